/*
 * Stand-in for the UMeeting service's server, for running and testing the app; not the real service.
 * It answers the app's requests (the JSON requests by ctype that the app's RequestArgument builds,
 * with the replies its Response reads) from state kept in memory.
 * What the service does on the phone network is imitated: a text it would send by SMS goes to an
 * outbox that is printed and that tests read, and a member being called joins the meeting at the
 * next status query, unless the number has fewer than five digits: that call reaches nobody and is
 * failed (callstate 3) at the next status query. The tests (AppTestCase) and the README's start
 * (AppStart) run it in-process with StubServer.start(port) and point the app at it with
 * -Dumeeting.server=host:port.
 */
package com.privivex.android.umeeting.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	public static final String CONTENT_TYPE = "umeeting/json; charset=UTF-8";
	public static final String APK_PATH = "/UMeeting.apk";
	public static final int CURRENT_VERSION = 1110;

	private static final String BAD_DATA = "请求数据错误";
	private static final String BAD_LOGIN = "用户名或密码错误";
	private static final String NO_MEETING = "会议不存在";
	private static final String BAD_TIME = "预约时间错误";
	private static final String NO_GROUP = "分组不存在";
	private static final String NO_CONTACT = "联系人不存在";
	private static final String UNGROUPED = "未分组";
	private static final String MEETCALLER = "4008000000";
	private static final String PARTNER = "2088000000000000";
	private static final String APP_KEY = "umeeting-stub";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final int INTERVAL = 5;
	// ctypes signed with the account's password
	private static final String PASSWORD_SIGNED_CTYPES = ",10,15,20,22,36,40,70,80,82,83,84,86,100,101,105,106,107,108,110,120,";

	private static StubServer running;
	private static KeyPair keyPair;

	private final HttpServer http;
	private final int port;
	private final Random random = new SecureRandom();

	private int latestVersion;
	private Map<String, Account> accounts;
	private Map<String, String> agents;
	private Map<String, String> codes;
	private List<String[]> outbox;
	private List<Meeting> meetings;
	private List<Contact> contacts;
	private List<Group> groups;
	private List<String[]> feedback;
	private List<String[]> orders;
	private int nextConfid, nextAddressNo, nextGroupId, nextOrder;

	static class Account {
		String phone, pwd, expire, chairPwd, partPwd, listenPwd;
		long fen;
	}

	static class Member {
		String phone, name;
		int phonetype, callstate = 2, speakstate = 1;

		Member(String phone, String name, int phonetype) {
			this.phone = phone;
			this.name = name == null || name.trim().equals("null") ? "" : name.trim();
			this.phonetype = phonetype;
		}
	}

	static class Meeting {
		String confid, owner, title, call, meettime, chairPwd, meetPwd, listenPwd;
		int smsflag, recflag, autocallflag, shutupflag, mode, state;
		boolean reserved, cancelled, allGag;
		List<Member> members = new ArrayList<>();
	}

	static class Contact {
		String owner, name, phone;
		int no, groupId;
		List<Integer> confGroups = new ArrayList<>();
	}

	static class Group {
		String owner, name;
		int id, type;
	}

	/** Starts the server on port, or resets the one already running there, and returns it. */
	public static synchronized StubServer start(int port) throws IOException {
		if (running != null && running.port == port) {
			running.reset();
			return running;
		}
		if (running != null)
			running.stop();
		running = new StubServer(port);
		return running;
	}

	private StubServer(int port) throws IOException {
		this.port = port;
		reset();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
		synchronized (StubServer.class) {
			if (running == this)
				running = null;
		}
	}

	/** Drops all state: only the seeded agent 000000000 / 11111111 stays; the latest version is the app's. */
	public synchronized void reset() {
		latestVersion = CURRENT_VERSION;
		accounts = new LinkedHashMap<>();
		agents = new HashMap<>();
		agents.put("000000000", "11111111");
		codes = new HashMap<>();
		outbox = new ArrayList<>();
		meetings = new ArrayList<>();
		contacts = new ArrayList<>();
		groups = new ArrayList<>();
		feedback = new ArrayList<>();
		orders = new ArrayList<>();
		nextConfid = nextAddressNo = nextGroupId = nextOrder = 1;
	}

	/** The version that update checks (ctype 5) compare the app's appver with. */
	public synchronized void setLatestVersion(int version) {
		latestVersion = version;
	}

	/** An account as registration makes it (balance 5.00, call-in passwords). */
	public synchronized void addAccount(String phone, String pwd) {
		newAccount(phone, pwd);
	}

	/** Every text "sent by SMS", oldest first, as {phone, text}. */
	public synchronized List<String[]> outbox() {
		return new ArrayList<>(outbox);
	}

	/** The last text sent to phone, or null. */
	public synchronized String lastSms(String phone) {
		for (int i = outbox.size() - 1; i >= 0; i--)
			if (outbox.get(i)[0].equals(phone))
				return outbox.get(i)[1];
		return null;
	}

	/** Stored feedback as {login, feedback, address}. */
	public synchronized List<String[]> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Pay orders as {orderid, login, chargeid, charge (fen), chargetype}. */
	public synchronized List<String[]> payOrders() {
		return new ArrayList<>(orders);
	}

	/** The merchant public key that pay orders are checked against (X.509, Base64). */
	public String publicKey() throws Exception {
		return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
	}

	/** The body served at APK_PATH: a small zip standing in for the new version's package. */
	public synchronized byte[] apk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			ZipEntry entry = new ZipEntry("AndroidManifest.xml");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(("UMeeting stand-in package, version " + latestVersion).getBytes("UTF-8"));
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			if ("GET".equalsIgnoreCase(ex.getRequestMethod())) {
				if (APK_PATH.equals(ex.getRequestURI().getPath()))
					send(ex, 200, "application/vnd.android.package-archive", apk());
				else
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.length() == 0)
				host = "localhost:" + port;
			send(ex, 200, CONTENT_TYPE, answer(new String(body.toByteArray(), "UTF-8"), host).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	synchronized String answer(String text, String host) {
		int ctype = 0;
		JSONObject resp = new JSONObject();
		String err;
		try {
			JSONObject obj = new JSONObject(text);
			ctype = obj.getInt("ctype");
			JSONObject req = obj.optJSONObject("request");
			err = command(ctype, obj, req == null ? new JSONObject() : req, resp, host);
		} catch (Exception e) {
			err = BAD_DATA;
		}
		try {
			JSONObject reply = new JSONObject();
			reply.put("rtype", ctype);
			reply.put("result", err == null);
			reply.put("msg", err == null ? "操作成功" : err);
			if (err == null)
				reply.put("response", resp);
			return reply.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String command(int ctype, JSONObject env, JSONObject req, JSONObject resp, String host) throws Exception {
		Account a = null;
		if (PASSWORD_SIGNED_CTYPES.contains("," + ctype + ",")) {
			a = accounts.get(req.optString("login"));
			if (a == null || !signed(req, a.pwd))
				return BAD_LOGIN;
		}
		switch (ctype) {
		case 5:
			if (latestVersion <= env.optInt("appver"))
				return "已是最新版本";
			resp.put("downloadurl", host + APK_PATH);
			return null;
		case 10:
			return null;
		case 15:
			return modifyPwd(a, req);
		case 20:
			return conference(a, req, resp);
		case 21:
			return attend(req, resp);
		case 22:
			return modifyReserve(a, req);
		case 30:
			return checkCode(req);
		case 31:
			return register(req);
		case 32:
			return bindPhone(req);
		case 35:
			return findPwd(req);
		case 36:
			a.chairPwd = newPwd();
			a.partPwd = newPwd();
			a.listenPwd = newPwd();
			resp.put("chairpersonpwd", a.chairPwd);
			resp.put("participantpwd", a.partPwd);
			resp.put("listenpwd", a.listenPwd);
			return null;
		case 40:
			resp.put("balance", money(a.fen));
			resp.put("expiretime", a.expire);
			return null;
		case 70:
			String text = req.optString("feedback").trim();
			if (text.length() == 0)
				return "请输入反馈内容";
			feedback.add(new String[] { a.phone, text, req.optString("address") });
			return null;
		case 80:
			return addressBook(a, req, resp);
		case 82:
			return editPerson(a, req, resp);
		case 83:
			return personContent(a, req, resp);
		case 84:
			return groupManage(a, req, resp);
		case 86:
			return addToGroup(a, req);
		case 100:
			return meetingControl(a, req);
		case 101:
			return reserveControl(a, req);
		case 105:
			return meetingList(a, resp, false);
		case 106:
			return meetingStatus(a, req, resp);
		case 107:
			return meetingList(a, resp, true);
		case 108:
			return reserveContent(a, req, resp);
		case 110:
			return payParams(a, req, resp, host);
		case 120:
			resp.put("chairpersonpwd", a.chairPwd);
			resp.put("participantpwd", a.partPwd);
			resp.put("listenpwd", a.listenPwd);
			resp.put("meetcaller", MEETCALLER);
			resp.put("intmeetcaller", "+86" + MEETCALLER);
			resp.put("balance", money(a.fen));
			resp.put("expiretime", a.expire);
			return null;
		}
		return BAD_DATA;
	}

	// ---- accounts and codes

	private String modifyPwd(Account a, JSONObject req) {
		String pwd = req.optString("newpassword");
		if (pwd.length() == 0)
			return "新密码不能为空";
		a.pwd = pwd;
		return null;
	}

	private String checkCode(JSONObject req) {
		String login = req.optString("login").trim();
		String agentPwd = agents.get(req.optString("salesid"));
		if (agentPwd == null || !agentSigned(req, agentPwd))
			return BAD_LOGIN;
		int type = req.optInt("codetype", -1);
		if (type != 0 && type != 1)
			return BAD_DATA;
		if (login.length() == 0)
			return "请输入手机号码";
		if (type == 0 && accounts.containsKey(login))
			return "该号码已注册";
		String code = digits(6);
		codes.put(type + ":" + login, code);
		sms(login, "您的验证码是" + code);
		return null;
	}

	private String register(JSONObject req) {
		String login = req.optString("login").trim();
		if (!signed(req, "00000000"))
			return BAD_LOGIN;
		if (login.length() == 0)
			return "请输入手机号码";
		if (accounts.containsKey(login))
			return "该号码已注册";
		if (!useCode(login, 0, req.optString("verifycode")))
			return "验证码错误";
		String pwd = req.optString("password");
		if (pwd.length() == 0)
			return "密码不能为空";
		newAccount(login, pwd);
		return null;
	}

	private String bindPhone(JSONObject req) {
		if (!signed(req, "00000000"))
			return BAD_LOGIN;
		// the phone is bound once its code is used up; nothing else reads the binding
		return useCode(req.optString("login").trim(), req.optInt("codetype", 1), req.optString("verifycode")) ? null : "验证码错误";
	}

	private boolean useCode(String login, int type, String code) {
		String key = type + ":" + login;
		if (codes.get(key) == null || !codes.get(key).equals(code.trim()))
			return false;
		codes.remove(key);
		return true;
	}

	private String findPwd(JSONObject req) {
		String login = req.optString("login").trim();
		Account a = accounts.get(login);
		if (a == null)
			return "该号码未注册";
		sms(login, "您的UMeeting密码是" + a.pwd);
		return null;
	}

	private Account newAccount(String phone, String pwd) {
		Account a = new Account();
		a.phone = phone;
		a.pwd = pwd;
		a.fen = 500;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 365);
		a.expire = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
		accounts.put(phone, a);
		a.chairPwd = newPwd();
		a.partPwd = newPwd();
		a.listenPwd = newPwd();
		return a;
	}

	// ---- meetings

	private String conference(Account a, JSONObject req, JSONObject resp) throws Exception {
		Meeting m = new Meeting();
		m.owner = a.phone;
		String err = fill(m, req, false);
		if (err != null)
			return err;
		m.confid = String.valueOf(nextConfid++);
		meetings.add(m);
		m.chairPwd = newPwd();
		m.meetPwd = newPwd();
		m.listenPwd = newPwd();
		if (!m.reserved) {
			List<Member> parts = m.members;
			m.members = new ArrayList<>();
			m.meettime = now();
			m.allGag = m.shutupflag == 1;
			Member chair = new Member(m.call, "主持人", 1);
			chair.callstate = 0;
			m.members.add(chair);
			for (Member x : parts) {
				x.callstate = m.mode == 1 ? 0 : 2;
				x.speakstate = m.allGag ? 2 : 1;
				m.members.add(x);
			}
		}
		if (m.smsflag == 1)
			notify(m, false);
		resp.put("confid", m.confid);
		return null;
	}

	/** Checks the fields that 20 and 22 share, then copies them into m. */
	private String fill(Meeting m, JSONObject req, boolean booking) {
		String time = req.optString("meettime").trim();
		if (booking && time.length() == 0)
			return BAD_TIME;
		if (time.length() > 0) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(DATE_TIME, Locale.US);
				f.setLenient(false);
				if (!f.parse(time).after(new Date()))
					return BAD_TIME;
			} catch (ParseException e) {
				return BAD_TIME;
			}
		}
		String call = req.optString("call").trim();
		if (call.length() == 0 || call.equals("null"))
			call = m.owner;
		String[] phones = req.optString("phone").split(",");
		String[] names = req.optString("address").split(",");
		List<Member> list = new ArrayList<>();
		boolean any = false;
		for (int i = 0; i < phones.length; i++) {
			String phone = phones[i].trim();
			if (phone.length() == 0)
				continue;
			any = true;
			if (!phone.equals(call) && find(list, phone) == null)
				list.add(new Member(phone, i < names.length ? names[i] : "", 0));
		}
		if (!any)
			return "请添加联系人";
		m.title = req.optString("title");
		m.call = call;
		m.meettime = time;
		m.reserved = time.length() > 0;
		m.members = list;
		m.smsflag = req.optInt("smsflag");
		m.recflag = req.optInt("recflag");
		m.autocallflag = req.optInt("autocallflag");
		m.shutupflag = req.optInt("shutupflag");
		m.mode = req.optInt("meetcallout", 1);
		return null;
	}

	private String modifyReserve(Account a, JSONObject req) {
		Meeting m = booking(a, req.optString("confid"));
		if (m == null)
			return NO_MEETING;
		String err = fill(m, req, true);
		if (err == null && m.smsflag == 1)
			notify(m, false);
		return err;
	}

	private String attend(JSONObject req, JSONObject resp) throws Exception {
		String login = req.optString("login").trim();
		if (!signed(req, "00000000"))
			return BAD_LOGIN;
		String pwd = req.optString("password").trim();
		Meeting m = null;
		int role = -1;
		for (int i = 0; i < meetings.size() && m == null; i++) {
			Meeting x = meetings.get(i);
			role = role(pwd, x.chairPwd, x.meetPwd, x.listenPwd);
			if (role >= 0 && live(x))
				m = x;
		}
		if (m != null && m.reserved)
			return "会议尚未开始";
		if (m == null) {
			for (Account a : accounts.values()) {
				role = role(pwd, a.chairPwd, a.partPwd, a.listenPwd);
				if (role > 0)
					return "会议尚未开始";
				if (role == 0) {
					// the chair password of an account's own room opens a meeting in it
					m = new Meeting();
					m.confid = String.valueOf(nextConfid++);
					m.owner = m.call = a.phone;
					m.title = "";
					m.meettime = now();
					m.mode = 1;
					m.chairPwd = a.chairPwd;
					m.meetPwd = a.partPwd;
					m.listenPwd = a.listenPwd;
					meetings.add(m);
					break;
				}
			}
		}
		if (m == null)
			return "会议密码错误";
		if (login.length() > 0) {
			Member x = find(m.members, login);
			if (x == null) {
				x = new Member(login, role == 0 ? "主持人" : "", role == 0 ? 1 : 0);
				x.speakstate = role == 2 || (role == 1 && m.allGag) ? 2 : 1;
				m.members.add(x);
			}
			if (req.optInt("meetcallout") == 0)
				x.callstate = 1;
			else if (x.callstate > 1)
				x.callstate = 0;
		}
		resp.put("meetcaller", MEETCALLER);
		return null;
	}

	private static int role(String pwd, String chair, String part, String listen) {
		if (pwd.length() == 0)
			return -1;
		return pwd.equals(chair) ? 0 : pwd.equals(part) ? 1 : pwd.equals(listen) ? 2 : -1;
	}

	private String meetingControl(Account a, JSONObject req) {
		Meeting m = current(a, req.optString("confid"));
		if (m == null || m.state > 1)
			return "会议不存在或已结束";
		int cmd = req.optInt("cmd", -1);
		String phone = req.optString("phone").trim();
		Member x = find(m.members, phone);
		switch (cmd) {
		case 12:
		case 13:
			for (Member y : m.members)
				y.speakstate = 1;
			m.allGag = false;
			return null;
		case 1:
			for (Member y : m.members)
				if (y.phonetype != 1)
					y.speakstate = 2;
			m.allGag = true;
			return null;
		case 0:
		case 16:
		case 17:
			// end speaking, mute and unmute act on the voice bridge only: no reply shows them
			return null;
		case 9:
			m.state = 2;
			for (Member y : m.members)
				if (y.callstate < 2)
					y.callstate = 2;
			return null;
		case 5:
			if (phone.length() == 0)
				return "请输入号码";
			if (x == null) {
				x = new Member(phone, req.optString("name"), 0);
				x.speakstate = m.allGag ? 2 : 1;
				m.members.add(x);
			} else if (x.callstate < 2)
				return "该号码已在会议中";
			x.callstate = 0;
			return null;
		case 2:
		case 3:
		case 6:
		case 10:
			if (x == null)
				return "成员不存在";
			if (cmd == 10 && x.callstate < 2)
				return "成员在会议中，不能删除";
			if (cmd == 10)
				m.members.remove(x);
			else if (cmd == 6)
				x.callstate = 2;
			else
				x.speakstate = cmd == 2 ? 2 : 1;
			return null;
		}
		return "未知命令";
	}

	private String reserveControl(Account a, JSONObject req) {
		Meeting m = booking(a, req.optString("confid"));
		if (m == null)
			return NO_MEETING;
		int cmd = req.optInt("cmd", -1);
		if (cmd == 0)
			m.cancelled = true;
		else if (cmd == 1)
			notify(m, true);
		else
			return "未知命令";
		return null;
	}

	private String meetingList(Account a, JSONObject resp, boolean reserved) throws Exception {
		List<Meeting> list = new ArrayList<>();
		for (Meeting m : meetings)
			if (m.owner.equals(a.phone) && !m.cancelled && (reserved ? m.reserved : !m.reserved && m.state < 2))
				list.add(m);
		if (reserved)
			Collections.sort(list, new Comparator<Meeting>() {
				public int compare(Meeting x, Meeting y) {
					return x.meettime.compareTo(y.meettime);
				}
			});
		JSONArray array = new JSONArray();
		for (Meeting m : list) {
			JSONObject o = new JSONObject();
			o.put("confid", m.confid);
			if (!reserved)
				o.put("confstate", m.state);
			o.put("meettitle", m.title);
			o.put("meetpwd", m.meetPwd);
			o.put("meettime", m.meettime);
			o.put("meetcallout", type(m));
			array.put(o);
		}
		resp.put("listnums", array.length());
		resp.put("list", array);
		return null;
	}

	private String meetingStatus(Account a, JSONObject req, JSONObject resp) throws Exception {
		Meeting m = current(a, req.optString("confid"));
		if (m == null)
			return NO_MEETING;
		if (m.state < 2) {
			// the stand-in's calls are answered at once: whoever was being called is now in,
			// but a number with fewer than five digits reaches nobody: its call failed (3)
			m.state = 1;
			for (Member x : m.members)
				if (x.callstate == 0)
					x.callstate = x.phone.replaceAll("\\D", "").length() < 5 ? 3 : 1;
		}
		JSONArray array = new JSONArray();
		for (int chair = 1; chair >= 0; chair--)
			for (Member x : m.members)
				if ((x.phonetype == 1) == (chair == 1)) {
					JSONObject o = new JSONObject();
					o.put("phone", x.phone);
					o.put("address", x.name);
					o.put("phonetype", x.phonetype);
					o.put("callstate", x.callstate);
					o.put("speakstate", x.speakstate);
					array.put(o);
				}
		resp.put("interval", INTERVAL);
		resp.put("confstate", m.state);
		resp.put("listnums", array.length());
		resp.put("list", array);
		return null;
	}

	private String reserveContent(Account a, JSONObject req, JSONObject resp) throws Exception {
		Meeting m = booking(a, req.optString("confid"));
		if (m == null)
			return NO_MEETING;
		resp.put("confid", m.confid);
		resp.put("meettime", m.meettime);
		resp.put("meettitle", m.title);
		resp.put("chairpersonpwd", m.chairPwd);
		resp.put("meetpwd", m.meetPwd);
		resp.put("listenpwd", m.listenPwd);
		resp.put("smsflag", m.smsflag);
		resp.put("recflag", m.recflag);
		resp.put("shutupflag", m.shutupflag);
		resp.put("autocallflag", m.autocallflag);
		resp.put("meetcallout", type(m));
		resp.put("meetcall", m.call);
		resp.put("listnums", m.members.size());
		JSONArray array = new JSONArray();
		for (Member x : m.members) {
			JSONObject o = new JSONObject();
			o.put("phone", x.phone);
			o.put("address", x.name.length() > 0 ? x.name : x.phone);
			array.put(o);
		}
		resp.put("list", array);
		return null;
	}

	/** Request meetcallout is the call-out mode; replies carry the type the app shows (0 dial-in, 1 call-out). */
	private static int type(Meeting m) {
		return m.mode == 0 ? 1 : 0;
	}

	private void notify(Meeting m, boolean withChair) {
		String text = "UMeeting会议通知：" + m.title + "，时间" + m.meettime + "，会议密码" + m.meetPwd + "，接入号" + MEETCALLER;
		for (Member x : m.members)
			if (x.phonetype == 0)
				sms(x.phone, text);
		if (withChair)
			sms(m.call, text);
	}

	private Meeting meeting(Account a, String confid) {
		for (Meeting m : meetings)
			if (m.confid.equals(confid) && m.owner.equals(a.phone) && !m.cancelled)
				return m;
		return null;
	}

	private Meeting booking(Account a, String confid) {
		Meeting m = meeting(a, confid);
		return m != null && m.reserved ? m : null;
	}

	private Meeting current(Account a, String confid) {
		Meeting m = meeting(a, confid);
		return m != null && !m.reserved ? m : null;
	}

	private static boolean live(Meeting m) {
		return !m.cancelled && (m.reserved || m.state < 2);
	}

	private static Member find(List<Member> list, String phone) {
		for (Member x : list)
			if (x.phone.equals(phone))
				return x;
		return null;
	}

	// ---- address book

	private String addressBook(Account a, JSONObject req, JSONObject resp) throws Exception {
		int type = req.optInt("grouptype", -1);
		if (type != 0 && type != 1)
			return BAD_DATA;
		JSONArray list = new JSONArray();
		if (type == 0) {
			JSONArray none = members(a, 0, 0);
			if (none.length() > 0)
				list.put(group(0, UNGROUPED, none));
		}
		for (Group g : groups)
			if (g.owner.equals(a.phone) && g.type == type)
				list.put(group(g.id, g.name, members(a, type, g.id)));
		resp.put("listnums", list.length());
		resp.put("grouplist", list);
		return null;
	}

	private static JSONObject group(int id, String name, JSONArray members) throws Exception {
		JSONObject o = new JSONObject();
		o.put("groupid", id);
		o.put("groupname", name);
		o.put("memberlist", members);
		return o;
	}

	private JSONArray members(Account a, int type, int groupId) throws Exception {
		JSONArray array = new JSONArray();
		for (Contact c : contacts)
			if (c.owner.equals(a.phone) && (type == 0 ? c.groupId == groupId : c.confGroups.contains(groupId))) {
				JSONObject o = new JSONObject();
				o.put("addressno", c.no);
				o.put("name", c.name);
				o.put("phone", c.phone);
				array.put(o);
			}
		return array;
	}

	private String editPerson(Account a, JSONObject req, JSONObject resp) throws Exception {
		int opr = req.optInt("oprflag", -1);
		Contact c = null;
		if (opr == 1 || opr == 2) {
			c = contact(a, req.optInt("addressno"));
			if (c == null)
				return NO_CONTACT;
		}
		if (opr == 2) {
			contacts.remove(c);
			return null;
		}
		if (opr != 0 && opr != 1)
			return BAD_DATA;
		String phone = req.optString("phone").trim();
		if (phone.length() == 0)
			return "请输入电话号码";
		int groupId = groupId(a, req.opt("groupid"));
		List<Integer> conf = confGroups(a, req.optString("confgrouplist"));
		if (groupId < 0 || conf == null)
			return NO_GROUP;
		if (c == null) {
			c = new Contact();
			c.owner = a.phone;
			c.no = nextAddressNo++;
			contacts.add(c);
		}
		c.name = name(req.optString("address"), phone);
		c.phone = phone;
		c.groupId = groupId;
		c.confGroups = conf;
		resp.put("addressno", c.no);
		return null;
	}

	private String personContent(Account a, JSONObject req, JSONObject resp) throws Exception {
		int no = req.optInt("addressno");
		Contact c = contact(a, no);
		if (no != 0 && c == null)
			return NO_CONTACT;
		JSONArray[] lists = { new JSONArray(), new JSONArray() };
		for (Group g : groups)
			if (g.owner.equals(a.phone)) {
				boolean in = c != null && (g.type == 0 ? c.groupId == g.id : c.confGroups.contains(g.id));
				JSONObject o = new JSONObject();
				o.put("groupid", String.valueOf(g.id));
				o.put("groupname", g.name);
				o.put("joinflag", in ? 1 : 0);
				lists[g.type].put(o);
			}
		resp.put("grouplist", lists[0]);
		resp.put("confgrouplist", lists[1]);
		return null;
	}

	private String groupManage(Account a, JSONObject req, JSONObject resp) throws Exception {
		int type = req.optInt("grouptype", -1);
		int opr = req.optInt("oprflag", -1);
		if (type != 0 && type != 1 || opr < 0 || opr > 2)
			return BAD_DATA;
		String name = req.optString("groupname").trim();
		Group g = null;
		if (opr > 0) {
			int id = req.optInt("groupid", -1);
			if (id == 0)
				return "默认分组不能修改";
			g = group(a, id, type);
			if (g == null)
				return NO_GROUP;
		}
		if (opr == 2) {
			groups.remove(g);
			for (Contact c : contacts) {
				if (c.groupId == g.id)
					c.groupId = 0;
				c.confGroups.remove(Integer.valueOf(g.id));
			}
		} else {
			if (name.length() == 0)
				return "请输入分组名称";
			boolean taken = name.equals(UNGROUPED);
			for (Group o : groups)
				taken |= o != g && o.owner.equals(a.phone) && o.type == type && o.name.equals(name);
			if (taken)
				return "分组名称已存在";
			if (g == null) {
				g = new Group();
				g.owner = a.phone;
				g.id = nextGroupId++;
				g.type = type;
				groups.add(g);
			}
			g.name = name;
		}
		resp.put("groupid", g.id);
		return null;
	}

	private String addToGroup(Account a, JSONObject req) {
		int groupId = groupId(a, req.opt("groupid"));
		List<Integer> conf = confGroups(a, req.optString("confgrouplist"));
		if (groupId < 0 || conf == null)
			return NO_GROUP;
		JSONArray list = req.optJSONArray("memberlist");
		if (list == null || list.length() == 0)
			return "请选择联系人";
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			String phone = o == null ? "" : o.optString("phone").trim();
			if (phone.length() == 0)
				continue;
			Contact c = null;
			for (Contact x : contacts)
				if (x.owner.equals(a.phone) && x.phone.equals(phone))
					c = x;
			if (c == null) {
				c = new Contact();
				c.owner = a.phone;
				c.no = nextAddressNo++;
				c.phone = phone;
				c.name = name(o.optString("address"), phone);
				contacts.add(c);
			}
			c.groupId = groupId;
			for (Integer id : conf)
				if (!c.confGroups.contains(id))
					c.confGroups.add(id);
		}
		return null;
	}

	private Contact contact(Account a, int no) {
		for (Contact c : contacts)
			if (c.no == no && c.owner.equals(a.phone))
				return c;
		return null;
	}

	private Group group(Account a, int id, int type) {
		for (Group g : groups)
			if (g.id == id && g.type == type && g.owner.equals(a.phone))
				return g;
		return null;
	}

	/** A contact group id sent as an int or as "" (none): 0 for none, -1 when it is not the owner's. */
	private int groupId(Account a, Object value) {
		String s = value == null ? "" : String.valueOf(value).trim();
		if (s.length() == 0 || s.equals("0"))
			return 0;
		try {
			return group(a, Integer.parseInt(s), 0) != null ? Integer.parseInt(s) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Meeting group ids "3,7", or null when one is not the owner's. */
	private List<Integer> confGroups(Account a, String value) {
		List<Integer> list = new ArrayList<>();
		for (String s : value.split(",")) {
			if (s.trim().length() == 0)
				continue;
			try {
				Group g = group(a, Integer.parseInt(s.trim()), 1);
				if (g == null)
					return null;
				if (!list.contains(g.id))
					list.add(g.id);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return list;
	}

	private static String name(String name, String phone) {
		name = name.trim();
		return name.length() == 0 || name.equals("null") ? phone : name;
	}

	// ---- payment

	private String payParams(Account a, JSONObject req, JSONObject resp, String host) throws Exception {
		String chargeid = req.optString("chargeid").trim();
		if (!accounts.containsKey(chargeid))
			return "帐号不存在";
		int charge = req.optInt("charge");
		if (charge <= 0)
			return "充值金额错误";
		String orderid = String.format(Locale.US, "UM%08d", nextOrder++);
		orders.add(new String[] { orderid, a.phone, chargeid, String.valueOf(charge), String.valueOf(req.optInt("chargetype")) });
		KeyPair keys = keys();
		Base64.Encoder b64 = Base64.getEncoder();
		resp.put("orderid", orderid);
		resp.put("partner", PARTNER);
		resp.put("key", APP_KEY);
		resp.put("rsa_public", b64.encodeToString(keys.getPublic().getEncoded()));
		resp.put("rsa_private", b64.encodeToString(keys.getPrivate().getEncoded()));
		resp.put("notify_url", "http://" + host + "/notify");
		resp.put("return_url", "http://" + host + "/return");
		resp.put("extra_common_param", chargeid);
		return null;
	}

	/** The merchant key pair, made once: private key PKCS#8, public key X.509. */
	private static synchronized KeyPair keys() throws Exception {
		if (keyPair == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			keyPair = g.generateKeyPair();
		}
		return keyPair;
	}

	// ---- helpers

	private void sms(String phone, String text) {
		outbox.add(new String[] { phone, text });
		System.out.println("SMS to " + phone + ": " + text);
	}

	/** A random 6-digit password that no account or live meeting uses. */
	private String newPwd() {
		List<String> used = new ArrayList<>();
		for (Account a : accounts.values())
			Collections.addAll(used, a.chairPwd, a.partPwd, a.listenPwd);
		for (Meeting m : meetings)
			if (live(m))
				Collections.addAll(used, m.chairPwd, m.meetPwd, m.listenPwd);
		String pwd;
		do
			pwd = digits(6);
		while (used.contains(pwd));
		return pwd;
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	private static String money(long fen) {
		return String.format(Locale.US, "%d.%02d", fen / 100, fen % 100);
	}

	private static String now() {
		return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
	}

	/** Signed with the account's password, or with the password "00000000": md5(login + pwd + time + "m_iphone"). */
	private static boolean signed(JSONObject req, String pwd) {
		return md5(req.optString("login") + pwd + req.optString("time") + "m_iphone").equalsIgnoreCase(req.optString("md5"));
	}

	/** Signed by the agent: md5(login + agentPwd + time + salesid), where the caller's time may be a second before "time". */
	private static boolean agentSigned(JSONObject req, String agentPwd) {
		String time = req.optString("time");
		String earlier = time;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			earlier = f.format(new Date(f.parse(time).getTime() - 1000));
		} catch (ParseException e) {
		}
		String md5 = req.optString("md5");
		String head = req.optString("login") + agentPwd;
		String tail = req.optString("salesid");
		return md5(head + time + tail).equalsIgnoreCase(md5) || md5(head + earlier + tail).equalsIgnoreCase(md5);
	}

	/** The app's MD5: each char cut to its low byte, lower-case hex. */
	static String md5(String s) {
		byte[] bytes = new byte[s.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) s.charAt(i);
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
