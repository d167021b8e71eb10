/*
 * Callbacks a request thread uses to report start, reply text or error, keyed by command byte.
 */
package com.privivex.android.net;

public interface HttpListener {
	void initHttp(byte command);

	void doResponse(byte command, String response);

	void doError(byte command, String error);
}
