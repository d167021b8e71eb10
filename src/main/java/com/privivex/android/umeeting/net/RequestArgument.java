/*
 * Builds the JSON request bodies the client sends to its server, with one static method per
 * command, each returning the body as UTF-8 bytes. Every builder writes the same envelope: ctype
 * from RequestCommand, the fixed term and appver numbers, and a nested request object. Most
 * builders sign the request with the user's phone as login, a fresh timestamp, and an MD5 hex
 * digest of phone, password, that same timestamp and a fixed suffix. If any step throws, the
 * method returns a one-byte zero array instead of propagating the exception.
 */
package com.privivex.android.umeeting.net;

import com.privivex.android.umeeting.model.AddressBookGroup;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.UserInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestArgument {
	/**
	 * Written unchanged into the term field of every envelope, so changing it affects every
	 * command at once.
	 */
	private static final int TERM = 20;
	/**
	 * Written unchanged into the appver field of every envelope.
	 */
	private static final int APPVER = 1110;
	
	/**
	 * Formats the current moment in the default time zone as 14 digits, from year down to seconds,
	 * with no separators. A new formatter is made on each call because SimpleDateFormat instances
	 * are not thread-safe to share.
	 */
	private static String getTimeStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date());
	}
	

	/**
	 * Concatenates phone, password, the timestamp and the literal suffix with no separators, then
	 * hashes the result. Callers put this same time string in the time field next to the digest.
	 */
	private static String getMd5(UserInfo user, String time) {
		String original = user.getPhone() + user.getPwd() + time + "m_iphone";
		return MD5(original);
	}

	/**
	 * Returns the lowercase hex MD5 of input, 32 characters for the 16 digest bytes. If no MD5
	 * provider is available it returns an empty string, and that empty string is then sent as md5.
	 */
	public static String MD5(String input) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			return "";
		}
		
		// Each char is narrowed to its low 8 bits instead of being encoded as UTF-8, so only
		// characters up to U+00FF hash as their own byte value.
		char[] charArray = input.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		int i;
		
		for (i = 0; i < charArray.length; i++) {
			byteArray[i] = (byte) charArray[i];
		}

		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (i = 0; i < md5Bytes.length; i++) {
			// Masking maps the signed byte into 0..255; for example, byte -1 becomes 255 and
			// prints as ff.
			int val = md5Bytes[i] & 0xff;
			// toHexString drops leading zeros, so values below 16 get a 0 prefix. For example, 10
			// prints as 0a, which keeps every byte at exactly two characters.
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
	


	
	/**
	 * Unsigned request: login is empty and only the agent id is sent, in salesid, so no user
	 * credentials are needed.
	 */
	public static byte[] getUpdate(String agentId) {
		// This single zero byte is what the caller receives if anything inside the try throws,
		// because the catch is empty. The same pattern appears in every builder below.
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.UPDATE);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", "");
			request.put("salesid", agentId);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed login. The password itself is never sent; it only enters the md5 digest together with
	 * phone and time.
	 */
	public static byte[] getLogin(UserInfo user) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.LOGIN);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			// time is read once and reused for both the time field and the digest, so the two
			// always agree even if the clock ticks between the two puts.
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	

	/**
	 * The digest is computed from the password currently held in user, while the new password is
	 * sent in plain newpassword. user must therefore still hold the old password when this is
	 * called.
	 */
	public static byte[] getModifyPwd(UserInfo user, String newPwd) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.MODIFY_PWD);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("newpassword", newPwd);
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Creates a conference from meeting's title, call, contact, address, time and flag fields,
	 * plus the signed login.
	 */
	public static byte[] getConference(UserInfo user, MeetingInfo meeting) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.CONFERENCE);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("title", meeting.getTitle());
			request.put("call", meeting.getCall());
			request.put("name", meeting.getName());
			request.put("phone", meeting.getPhone());
			request.put("address", meeting.getAddress());
			request.put("meettime", meeting.getMeettime());
			request.put("smsflag", meeting.getSmsflag());
			request.put("recflag", meeting.getRecflag());
			request.put("autocallflag", meeting.getAutocallflag());
			request.put("shutupflag", meeting.getShutupflag());
			// The stored callout value is mapped inversely: callout 1 sends meetcallout 0, and any
			// other value, such as 0 or 2, sends 1.
			if (meeting.callout == 1)
				request.put("meetcallout", 0); //主持人呼出
			else
				request.put("meetcallout", 1); //自动呼出
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Carries the same field set as getConference, plus confid taken from meeting.getId() to
	 * identify which reserved meeting to change.
	 */
	public static byte[] getModifyReserveMeeting(UserInfo user, MeetingInfo meeting) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.MODIFY_RESERVE_MEETING);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("confid", meeting.getId());
			request.put("title", meeting.getTitle());
			request.put("call", meeting.getCall());
			request.put("name", meeting.getName());
			request.put("phone", meeting.getPhone());
			request.put("address", meeting.getAddress());
			request.put("meettime", meeting.getMeettime());
			request.put("smsflag", meeting.getSmsflag());
			request.put("recflag", meeting.getRecflag());
			request.put("autocallflag", meeting.getAutocallflag());
			request.put("shutupflag", meeting.getShutupflag());
			// Uses the same inverse mapping as getConference; the two must be changed together to
			// stay consistent.
			if (meeting.callout == 1)
				request.put("meetcallout", 0); //主持人呼出
			else
				request.put("meetcallout", 1); //自动呼出
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * The digest uses a temporary UserInfo built from the given phone and a fixed password
	 * literal, not from pwd. pwd is sent in plain password together with the agent id and the
	 * verification code.
	 */
	public static byte[] getRegister(String phone, String pwd, String agentId, String code) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.REGISTER);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", phone);
			String time = getTimeStamp();
			request.put("time", time);
			UserInfo user = new UserInfo();
			user.setPhone(phone);
			user.setPwd("00000000");
			request.put("md5", getMd5(user, time));
			request.put("salesid", agentId);
			request.put("password", pwd);
			request.put("verifycode", code);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Unsigned, like getUpdate: only phone and agent id are sent, with no time or md5.
	 */
	public static byte[] getFindPwd(String phone, String agentId) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.FIND_PWD);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", phone);
			request.put("salesid", agentId);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that carries nothing beyond login, time and md5.
	 */
	public static byte[] getResetMeetPwd(UserInfo user) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.RESET_MEET_PWD);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that carries nothing beyond login, time and md5.
	 */
	public static byte[] getQueryBalance(UserInfo user) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.QUERY_BALANCE);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Adds the free-text content as feedback and address as given; neither is checked or trimmed.
	 */
	public static byte[] getFeedback(UserInfo user, String content, String address) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.FEEDBACK);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("feedback", content);
			request.put("address", address);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Targets one participant, by phone and name, in the meeting identified by confid and call.
	 * cmd selects the action and is passed through unchecked.
	 */
	public static byte[] getMeetingControl(UserInfo user, MeetingInfo meeting, String phone, String name, int cmd) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.MEETING_CONTROL);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("confid", meeting.getId());
			request.put("call", meeting.getCall());
			request.put("phone", phone);
			request.put("name", name);
			request.put("cmd", cmd);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	
	/**
	 * Like getMeetingControl, but for a reserved meeting: it carries only confid and cmd, with no
	 * participant.
	 */
	public static byte[] getReserveMeetingControl(UserInfo user, MeetingInfo meeting, int cmd) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.RESERVE_MEETING_CONTROL);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("confid", meeting.getId());
			request.put("cmd", cmd);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that carries nothing beyond login, time and md5.
	 */
	public static byte[] getMeetingList(UserInfo user) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.MEETING_LIST);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that adds only confid from meeting.getId().
	 */
	public static byte[] getMeetingStatus(UserInfo user, MeetingInfo meeting) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.MEETING_STATUS);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("confid", meeting.getId());
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that carries nothing beyond login, time and md5.
	 */
	public static byte[] getReserveMeetingList(UserInfo user) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.RESERVE_MEETING_LIST);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that adds only confid from meeting.getId(), like getMeetingStatus but sent
	 * under a different ctype.
	 */
	public static byte[] getReserveMeetingContent(UserInfo user, MeetingInfo meeting) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.RESERVE_MEETING_CONTENT);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("confid", meeting.getId());
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Sent under the WECHAT_PAY_PARAMS ctype. chargeid, charge and chargeType are passed through
	 * exactly as given.
	 */
	public static byte[] getPayParams(UserInfo user, String chargeid, int charge, int chargeType) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.WECHAT_PAY_PARAMS);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("chargeid", chargeid);
			request.put("charge", charge);
			request.put("chargetype", chargeType);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed request that carries nothing beyond login, time and md5.
	 */
	public static byte[] getCallInPwd(UserInfo user) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.CALL_IN_PWD);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * groupType is passed through as grouptype to choose which address book to download.
	 */
	public static byte[] getDownloadAddressBook(UserInfo user, int groupType) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.DOWNLOAD_ADDRESSBOOK);
			obj.put("term", TERM);
			obj.put("appver", APPVER);

			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("grouptype", groupType);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Adds or edits one contact, with oprflag passed through unchanged. The contact's name is sent
	 * under the key address, and email is always empty.
	 */
	public static byte[] getEditPerson(UserInfo user, PersonInfo person, int oprflag) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.EDIT_PERSON);
			obj.put("term", TERM);
			obj.put("appver", APPVER);

			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("addressno", person.addressNo);
			request.put("address", person.getName());
			request.put("phone", person.getPhone());
			request.put("email", "");
			// An empty groupId sends an empty string. Otherwise groupId must parse as an int: "12"
			// sends the number 12, while a non-numeric value throws and the method returns the
			// one-byte fallback.
			if (person.groupId.length() > 0)
				request.put("groupid", Integer.parseInt(person.groupId));
			else
				request.put("groupid", "");
			// person.confgroupId is sent as it stands, with no parsing.
			request.put("confgrouplist", person.confgroupId);
			request.put("oprflag", oprflag);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Sends every list entry as a new member with addressno 0 in group groupId. The members field
	 * repeats list.size(), so it always matches the length of memberlist, and an empty list sends
	 * members 0 with an empty array.
	 */
	public static byte[] getAddToGroup(UserInfo user, ArrayList<PersonInfo> list, String groupId, String confgrouplist) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.ADD_TO_GROUP);
			obj.put("term", TERM);
			obj.put("appver", APPVER);

			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("members", list.size());
			
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject child = new JSONObject();
				PersonInfo info = list.get(i);

				child.put("addressno", 0);
				child.put("address", info.getName());
				child.put("phone", info.getPhone());
				child.put("email", "");
				array.put(child);
			}
			
			request.put("memberlist", array);
			// groupId must parse as an int. If parsing fails, the method returns the one-byte
			// fallback even though memberlist has already been built.
			request.put("groupid", Integer.parseInt(groupId));
			request.put("confgrouplist", confgrouplist);
			// oprflag is fixed at 0 for this command, unlike getEditPerson, where the caller
			// chooses it.
			request.put("oprflag", 0);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}

	
	/**
	 * Looks up a single contact by its addressNo only.
	 */
	public static byte[] getPersonContent(UserInfo user, PersonInfo personInfo) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.GET_PERSON_CONTENT);
			obj.put("term", TERM);
			obj.put("appver", APPVER);

			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("addressno", personInfo.addressNo);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}

	
	/**
	 * groupType, the group's name and oprflag are sent as given.
	 */
	public static byte[] getGroupManage(UserInfo user, int groupType, AddressBookGroup addressBookGroup, int oprflag) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.GROUP_MANAGE);
			obj.put("term", TERM);
			obj.put("appver", APPVER);

			JSONObject request = new JSONObject();
			request.put("login", user.getPhone());
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", getMd5(user, time));
			request.put("grouptype", groupType);
			// When oprflag is 0, no groupid key is written and addressBookGroup.groupId is never
			// read; groupname is sent for every oprflag.
			if (oprflag != 0)//非添加分组
				request.put("groupid", addressBookGroup.groupId);
			request.put("groupname", addressBookGroup.getGroupName());
			request.put("oprflag", oprflag);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
			
	/**
	 * Joins a meeting by its password without a stored account. The digest uses the phone and the
	 * fixed password literal, and type goes straight into meetcallout without the inversion used
	 * in getConference.
	 */
	public static byte[] getAttendMeeting(String phone, String password, int type) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.ATTEND_MEETING);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", phone);
			String time = getTimeStamp();
			request.put("time", time);
			UserInfo user = new UserInfo();
			user.setPhone(phone);
			user.setPwd("00000000");
			request.put("md5", getMd5(user, time));
			request.put("password", password);
			request.put("meetcallout", type);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * The caller supplies the md5 value, so unlike the other signed builders, the time field here
	 * is not tied to any digest computed in this class.
	 */
	public static byte[] getCheckCode(String phone, String md5, String agentId, int type) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.GET_CHECK_CODE);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", phone);
			String time = getTimeStamp();
			request.put("time", time);
			request.put("md5", md5);
			request.put("salesid", agentId);
			request.put("codetype", type);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	/**
	 * Signed with the same phone-plus-fixed-password digest as getRegister. verifycode and
	 * codetype carry the code to check and its kind.
	 */
	public static byte[] getCheckCheckCode(String phone, String checkCode, int type) {
		byte[] data = new byte[1];
		try {
			JSONObject obj = new JSONObject();
			obj.put("ctype", RequestCommand.CHECK_CHECK_CODE);
			obj.put("term", TERM);
			obj.put("appver", APPVER);
			
			JSONObject request = new JSONObject();
			request.put("login", phone);
			String time = getTimeStamp();
			request.put("time", time);
			UserInfo user = new UserInfo();
			user.setPhone(phone);
			user.setPwd("00000000");
			request.put("md5", getMd5(user, time));
			request.put("verifycode", checkCode);
			request.put("codetype", type);
			obj.put("request", request);
			data = obj.toString().getBytes("UTF-8");
		} catch (Exception e) {}
		return data;
	}
	
	
	
}
