/*
 * Sends one binary POST to a fixed server on its own thread and reports the outcome to an
 * HttpListener, keyed by the command byte. Each constructor stores the request and starts the
 * thread at once, optionally calling initHttp first on the caller's thread. run posts the body,
 * resends once on a fresh connection if the reply lacks the expected Content-Type prefix, reads
 * the whole body and hands it back as UTF-8 text. restart starts a new thread with the same
 * command, body and listener.
 */
package com.privivex.android.net;

import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpThread extends Thread {
	/**
	 * Host and port come from the system property umeeting.server, falling back to the built-in
	 * default when it is unset.
	 */
	public static final String SERVER = System.getProperty("umeeting.server", "service.example:8088");

	private byte command;
	public byte data[] = new byte[1];
	private HttpListener listener;
	/**
	 * When true, run skips doResponse and the non-200 doError; connection and read failures are
	 * still reported.
	 */
	public boolean isAbandonData;

	public HttpThread(byte command, byte data[], HttpListener listener,
			boolean isShowDialog) {
		this.listener = listener;
		this.data = data;
		this.command = command;
		if (isShowDialog)
			listener.initHttp(command);
		// start runs last so run sees every field already assigned.
		start();
	}

	public HttpThread(byte command, byte data[], HttpListener listener) {
		this(command, data, listener, true);
	}

	public HttpThread(byte command, HttpListener listener) {
		this.listener = listener;
		// With no data given, a one-byte body is sent.
		this.data = new byte[1];
		this.command = command;
		listener.initHttp(command);
		start();
	}

	public void run() {
		Looper.prepare();
		HttpURLConnection hc = null;
		OutputStream os = null;
		InputStream is = null;

		try {
			URL myUrl = new URL("http://" + SERVER);
			try {
				hc = (HttpURLConnection) myUrl.openConnection();
				hc.setDoInput(true);
				hc.setDoOutput(true);
				hc.setRequestMethod("POST");
				hc.setUseCaches(false);
				hc.setInstanceFollowRedirects(true);
				hc.setRequestProperty("Content-Type", "application/octet-stream");
				hc.setRequestProperty("Accept", "*/*");
				hc.setRequestProperty("Content-Length", String.valueOf(data.length));

				os = hc.getOutputStream();
				os.write(data);
				os.flush();

				// retry once when the reply does not come from the expected server
				String responseType = hc.getHeaderField("Content-Type");
				// Reading the header sends the first request; a missing or foreign type triggers
				// exactly one resend, and that reply is used without checking its type.
				if (responseType == null || !responseType.startsWith("umeeting")) {
					hc.disconnect();
					hc = (HttpURLConnection) myUrl.openConnection();
					hc.setDoInput(true);
					hc.setDoOutput(true);
					hc.setRequestMethod("POST");
					hc.setUseCaches(false);
					hc.setInstanceFollowRedirects(true);
					hc.setRequestProperty("Content-Type", "application/octet-stream");
					hc.setRequestProperty("Accept", "*/*");
					hc.setRequestProperty("Content-Length", String.valueOf(data.length));

					hc.connect();
					os = hc.getOutputStream();
					os.write(data);
					os.flush();
				}
			} catch (Exception e) {
				listener.doError(command, "无法连接服务器！");
				return;
			}
			// Only status 200 counts as success; any other code, including other 2xx codes, goes
			// to doError.
			if (hc.getResponseCode() == 200) {
				is = hc.getInputStream();
				byte temp[] = new byte[1024000], response[];
				int read = is.read(), count = 0;
				while (true) {
					if (read == -1)
						break;
					else {
						temp[count++] = (byte) read;
						read = is.read();
					}
				}
				response = new byte[count];
				System.arraycopy(temp, 0, response, 0, count);
				if (!isAbandonData) {
					listener.doResponse(command, new String(response, "UTF-8"));
				}
			} else {
				if (!isAbandonData) {
					listener.doError(command, "服务器未正确响应！");
				}
			}
		} catch (Exception e) {
			listener.doError(command, "网络异常");
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
				if (hc != null)
					hc.disconnect();
			} catch (Exception e) {
			}
		}
		Looper.myLooper().quit();
	}

	public HttpThread restart(){
		return new HttpThread(command, data, listener);
	}
}
