/*
 * Turns JSON reply strings from the meeting server into bean objects, with one static parser per
 * reply type and no state shared between calls. Every parser first reads the envelope fields
 * "rtype" and "result". When result is true it reads the payload from the nested "response"
 * object, and when false it reads only the error text "msg". Each method catches its own parsing
 * exceptions, so callers get back the bean filled up to the first missing or mistyped key;
 * parseResult is the exception and returns null instead. List keys that are absent or JSON null
 * give an empty list rather than an error.
 */
package com.privivex.android.umeeting.net;

import com.privivex.android.umeeting.bean.AddPersonBean;
import com.privivex.android.umeeting.bean.AddressBookBean;
import com.privivex.android.umeeting.bean.AttendMeetingBean;
import com.privivex.android.umeeting.bean.BalanceBean;
import com.privivex.android.umeeting.bean.CallInPwdBean;
import com.privivex.android.umeeting.bean.ConferenceBean;
import com.privivex.android.umeeting.bean.GroupManageBean;
import com.privivex.android.umeeting.bean.MeetingListBean;
import com.privivex.android.umeeting.bean.MeetingStatusBean;
import com.privivex.android.umeeting.bean.PayParamsBean;
import com.privivex.android.umeeting.bean.PersonContentBean;
import com.privivex.android.umeeting.bean.ReserveMeetingContentBean;
import com.privivex.android.umeeting.bean.ResetMeetPwdBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.bean.UpdateBean;
import com.privivex.android.umeeting.bean.WeChatPayParamsBean;
import com.privivex.android.umeeting.model.AddressBookGroup;
import com.privivex.android.umeeting.model.AddressGroupInfo;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.model.PersonInfo;
import com.privivex.android.umeeting.model.PhoneInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Response {

	/**
	 * Handles replies that carry no payload. A success reply may omit "msg" or send it as null and
	 * still parse, but a failure reply must carry "msg" or the whole bean is discarded. For
	 * example, a reply with rtype 3, result false and no msg makes getString throw, so null is
	 * returned.
	 */
	public static ResultBean parseResult(String data) {
		ResultBean content = new ResultBean();
		try {
			// Malformed or non-object text throws here, and the catch below turns that into a null
			// return for this method only.
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				if (jsonObject.has("msg") && !jsonObject.isNull("msg")) {
					content.setMsg(jsonObject.getString("msg"));
				}
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
			// no bean for a reply that is not a result: callers show their data error
			return null;
		}
		return content;
	}
	
	public static UpdateBean parseUpdate(String data){
		UpdateBean content = new UpdateBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				content.url = response.getString("downloadurl");
				if(!content.url.startsWith("http://") && !content.url.startsWith("https://"))
					content.url = "http://" + content.url;
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Success yields only the conference id from "response.confid". On a parse error the bean
	 * keeps whatever rtype and result were read before the failure.
	 */
	public static ConferenceBean parseConference(String data) {
		ConferenceBean content = new ConferenceBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				content.setConfid(response.getString("confid"));

			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {

		}
		return content;
	}

	/**
	 * Both keys are required in "response". If "expiretime" is missing, balance is already set
	 * when the exception is caught, so the returned bean can be half filled.
	 */
	public static BalanceBean parseBalance(String data) {
		BalanceBean content = new BalanceBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				content.balance = response.getString("balance");
				content.expireTime = response.getString("expiretime");
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {

		}
		return content;
	}

	public static MeetingListBean parseMeetingList(String data) {
		MeetingListBean content = new MeetingListBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				// listnums is read from the response itself, separately from the array, so it is
				// not derived from the list length and need not match it.
				content.setListnums(response.getInt("listnums"));
				
				// The list is attached to the bean only after the loop finishes. An exception on
				// any entry skips setList, so the bean never holds a partial list.
				ArrayList<MeetingInfo> list = new ArrayList<>();
				if (response.has("list") && !response.isNull("list")) {
					JSONArray jsonArray = response.getJSONArray("list");
					// Each array element must be a JSON object. A non-object entry throws and ends
					// parsing for the whole reply.
					for (int index = 0; index < jsonArray.length(); index++) {
						MeetingInfo info = new MeetingInfo();

						JSONObject object = jsonArray.getJSONObject(index);
						
						info.setId(object.getString("confid"));
						// confstate, meetpwd and meetcallout are optional, and when absent the
						// MeetingInfo keeps its own defaults. confid, meettitle and meettime are
						// required.
						if (object.has("confstate"))
							info.setConfstate(object.getInt("confstate"));
						info.setTitle(object.getString("meettitle"));
						if (object.has("meetpwd"))
							info.setMeetpwd(object.getString("meetpwd"));
						info.setMeettime(object.getString("meettime"));
						if(object.has("meetcallout"))
							info.callout = object.getInt("meetcallout");
						
						list.add(info);
					}
				}

				content.setList(list);
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
		}
		return content;
	}

	public static MeetingStatusBean parseMeetingStatus(String data) {
		MeetingStatusBean content = new MeetingStatusBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				
				// interval, confstate and listnums are all required before the participant array
				// is read, so a reply missing any of them produces a bean with no list.
				content.setInterval(response.getInt("interval"));
				content.setConfstate(response.getInt("confstate"));
				content.setListnums(response.getInt("listnums"));
				
				ArrayList<PersonInfo> list = new ArrayList<>();
				if (response.has("list") && !response.isNull("list")) {
					JSONArray jsonArray = response.getJSONArray("list");
					for (int index = 0; index < jsonArray.length(); index++) {
						PersonInfo info = new PersonInfo();

						JSONObject object = jsonArray.getJSONObject(index);
						
						info.setPhone(object.getString("phone"));
						// The participant's display name comes from the "address" key, not from a
						// "name" key.
						info.setName(object.getString("address"));
						info.setPhonetype(object.getInt("phonetype"));
						info.setCallstate(object.getInt("callstate"));
						info.setSpeakstate(object.getInt("speakstate"));
						
						list.add(info);
					}
				}

				content.setList(list);
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Fills a single MeetingInfo with the full meeting settings. Every scalar key in "response" is
	 * required and read in this order, so a missing key leaves all later settings unset. The phone
	 * list goes on the MeetingInfo, not on the outer bean.
	 */
	public static ReserveMeetingContentBean parseReserveMeetingContent(String data) {
		ReserveMeetingContentBean content = new ReserveMeetingContentBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				
				content.content = new MeetingInfo();
				
				content.content.setId(response.getString("confid"));
				content.content.setMeettime(response.getString("meettime"));
				content.content.setTitle(response.getString("meettitle"));
				content.content.chairpersonpwd = response.getString("chairpersonpwd");
				content.content.setMeetpwd(response.getString("meetpwd"));
				content.content.listenpwd = response.getString("listenpwd");
				content.content.setSmsflag(response.getInt("smsflag"));
				content.content.setRecflag(response.getInt("recflag"));
				content.content.callout = response.getInt("meetcallout");
				content.content.setShutupflag(response.getInt("shutupflag"));
				content.content.setAutocallflag(response.getInt("autocallflag"));
				content.content.setCall(response.getString("meetcall"));
				content.content.listnums = response.getInt("listnums");
				
				ArrayList<PhoneInfo> list = new ArrayList<>();
				if (response.has("list") && !response.isNull("list")) {
					JSONArray jsonArray = response.getJSONArray("list");
					for (int index = 0; index < jsonArray.length(); index++) {
						PhoneInfo info = new PhoneInfo();

						JSONObject object = jsonArray.getJSONObject(index);
						
						info.setPhone(object.getString("phone"));
						// As in parseMeetingStatus, the name is taken from "address".
						info.setName(object.getString("address"));
						
						list.add(info);
					}
				}

				// As in the other list parsers, the list is set only after the loop completes, so
				// a failing entry leaves the MeetingInfo without a list.
				content.content.setList(list);
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Copies eight string keys from "response" into the bean unchanged. A missing key stops the
	 * copying at that point, leaving every later field unset.
	 */
	public static PayParamsBean parsePayParams(String data) {
		PayParamsBean content = new PayParamsBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				
				content.setOrderid(response.getString("orderid"));
				content.setPartner(response.getString("partner"));
				content.setKey(response.getString("key"));
				content.setRsa_public(response.getString("rsa_public"));
				content.setRsa_private(response.getString("rsa_private"));
				content.setNotify_url(response.getString("notify_url"));
				content.setReturn_url(response.getString("return_url"));
				content.setExtra_common_param(response.getString("extra_common_param"));
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Reads some of the same keys as parsePayParams but stores them under different names:
	 * "partner" becomes mchId, "key" becomes appId and "rsa_public" becomes apiKey. Keys such as
	 * "rsa_private", "return_url" and "extra_common_param" are not read here.
	 */
	public static WeChatPayParamsBean parseWeChatPayParams(String data) {
		WeChatPayParamsBean content = new WeChatPayParamsBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				
				content.mchId = response.getString("partner");
				content.appId = response.getString("key");
				content.apiKey = response.getString("rsa_public");
				content.notifyUrl = response.getString("notify_url");
				content.orderId = response.getString("orderid");
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Seven string keys are required. Besides the three call-in passwords, the bean also receives
	 * the caller numbers, balance and expiry from the same reply, so one missing password leaves
	 * those later fields empty too.
	 */
	public static CallInPwdBean parseCallInPwd(String data) {
		CallInPwdBean content = new CallInPwdBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				
				content.setChairpersonpwd(response.getString("chairpersonpwd"));
				content.setParticipantpwd(response.getString("participantpwd"));
				content.setListenpwd(response.getString("listenpwd"));
				content.meetcaller = response.getString("meetcaller");
				content.intmeetcaller = response.getString("intmeetcaller");
				content.balance = response.getString("balance");
				content.expiretime = response.getString("expiretime");
				
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * Builds a two-level structure: groups from "grouplist", each holding members from its own
	 * "memberlist". Unlike parsePersonContent, no extra front entry is added.
	 */
	public static AddressBookBean parseDownloadAddressBook(String data) {
		AddressBookBean content = new AddressBookBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			
			if(content.isResult()){
				JSONObject response = jsonObject.getJSONObject("response");
				ArrayList<AddressBookGroup> groupList = new ArrayList<>();
				if (response.has("grouplist") && !response.isNull("grouplist")) {
					JSONArray jsonArray = response.getJSONArray("grouplist");
					for (int index = 0; index < jsonArray.length(); index++) {
						AddressBookGroup group = new AddressBookGroup();
						JSONObject groupObject = jsonArray.getJSONObject(index);
						group.groupId = groupObject.getInt("groupid");
						group.setGroupName(groupObject.getString("groupname"));
						
						ArrayList<PersonInfo> memberList = new ArrayList<>();
						if (groupObject.has("memberlist") && !groupObject.isNull("memberlist")) {
							JSONArray memberArray = groupObject.getJSONArray("memberlist");
							for (int i = 0; i < memberArray.length(); i++) {
								JSONObject memberObject = memberArray.getJSONObject(i);
								PersonInfo person = new PersonInfo();
								person.addressNo = memberObject.getInt("addressno");
								person.setName(memberObject.getString("name"));
								person.setPhone(memberObject.getString("phone"));
								// Each person stores its group's numeric id as text. For example,
								// groupid 7 gives the member a groupId of "7".
								person.groupId = ""+group.groupId;
								memberList.add(person);
							}
						}
						// A group that lacks "memberlist", or has it as null, gets an empty member
						// list rather than null.
						group.setMemberList(memberList);
						groupList.add(group );
					}
				}
				// An exception anywhere in the nested loops skips this line, so the bean gets no
				// group list at all, not a partial one.
				content.setList(groupList);
			}else{
				content.setMsg( jsonObject.getString("msg"));
			}
			
			
		} catch (Exception e) {
		}
		
		return content;
	}

	/**
	 * Produces two group lists: groupList from "grouplist" with one fixed extra entry at the
	 * front, and confgroupList from "confgrouplist" exactly as sent.
	 */
	public static PersonContentBean parsePersonContent(String data) {
		PersonContentBean content = new PersonContentBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");
				
				ArrayList<AddressGroupInfo> list = new ArrayList<>();
				if (response.has("grouplist") && !response.isNull("grouplist")) {
					JSONArray jsonArray = response.getJSONArray("grouplist");
					for (int index = 0; index < jsonArray.length(); index++) {
						AddressGroupInfo info = new AddressGroupInfo();

						JSONObject object = jsonArray.getJSONObject(index);
						
						info.groupId = object.getString("groupid");
						info.groupName = object.getString("groupname");
						info.joinflag = object.getInt("joinflag");
						// joinGroup points to the entry whose joinflag is 1. If several entries
						// have it, the last one in the array wins. If none does, joinGroup keeps
						// whatever the bean held before.
						if(info.joinflag ==1){
							content.joinGroup = info;
						}
						
						list.add(info);
					}
				}
				//加入未分组
				AddressGroupInfo info = new AddressGroupInfo();
				// The front entry uses id "0" and is inserted at index 0 after the loop. For a
				// reply with groups A and B the list becomes [entry "0", A, B]. Its joinflag is
				// never set here, and joinGroup is assigned only inside the loop, so this entry
				// can never become joinGroup.
				info.groupId = "0";
				info.groupName= "未分组";
				list.add(0, info);
				content.groupList = list;
				
				ArrayList<AddressGroupInfo> confList = new ArrayList<>();
				if (response.has("confgrouplist") && !response.isNull("confgrouplist")) {
					JSONArray jsonArray = response.getJSONArray("confgrouplist");
					for (int index = 0; index < jsonArray.length(); index++) {
						AddressGroupInfo confGroup = new AddressGroupInfo();

						JSONObject object = jsonArray.getJSONObject(index);
						
						confGroup.groupId = object.getString("groupid");
						confGroup.groupName = object.getString("groupname");
						confGroup.joinflag = object.getInt("joinflag");
						
						confList.add(confGroup);
					}
				}
				// Unlike groupList, this list gets no extra entry and no joined group is tracked
				// from it.
				content.confgroupList = confList;
				
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {

		}
		return content;
	}

	/**
	 * A successful reply carries only the caller number in "response.meetcaller".
	 */
	public static AttendMeetingBean parseAttendMeeting(String data) {
		AttendMeetingBean content = new AttendMeetingBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");

				content.meetcaller = response.getString("meetcaller");
				
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {

		}
		return content;
	}

	/**
	 * Returns the numeric "groupid" from the response in id. A non-integer value throws, leaving
	 * id at the bean's default.
	 */
	public static GroupManageBean parseGroupManage(String data) {
		GroupManageBean content = new GroupManageBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");

				content.id = response.getInt("groupid");
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {

		}
		return content;
	}

	/**
	 * addressno is read as an int, so a reply without it leaves addressNo at the bean's default
	 * while result may already be true.
	 */
	public static AddPersonBean parseAddPerson(String data) {
		AddPersonBean content = new AddPersonBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if (content.isResult()) {
				JSONObject response = jsonObject.getJSONObject("response");

				content.addressNo = response.getInt("addressno");
			} else {
				content.setMsg(jsonObject.getString("msg"));
			}

		} catch (Exception e) {

		}
		return content;
	}

	/**
	 * Reads the same three password keys as parseCallInPwd, but without the caller, balance and
	 * expiry fields that parseCallInPwd also requires.
	 */
	public static ResetMeetPwdBean parseResetMeetPwd(String data) {
		ResetMeetPwdBean content = new ResetMeetPwdBean();
		try {
			JSONObject jsonObject = new JSONObject(data);
			content.setRtype(jsonObject.getInt("rtype"));
			content.setResult(jsonObject.getBoolean("result"));
			if(content.isResult()){
				JSONObject response = jsonObject.getJSONObject("response");
				content.chairpersonpwd = response.getString("chairpersonpwd");
				content.participantpwd  = response.getString("participantpwd");
				content.listenpwd = response.getString("listenpwd");
			}else{
				content.setMsg(jsonObject.getString("msg"));
			}
		} catch (Exception e) {

		}
		return content;
	}
	
}
