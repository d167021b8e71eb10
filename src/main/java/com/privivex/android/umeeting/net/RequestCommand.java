/*
 * Byte ctype codes that RequestArgument writes into each request envelope to tell the server which
 * command the body carries.
 */
package com.privivex.android.umeeting.net;

public interface RequestCommand {
	byte UPDATE = 5;
	byte LOGIN = 10;
	byte MODIFY_PWD = 15;
	byte CONFERENCE = 20;
	byte ATTEND_MEETING = 21;
	byte MODIFY_RESERVE_MEETING = 22;
	byte REGISTER = 31;
	byte FIND_PWD = 35;
	byte GET_CHECK_CODE = 30;
	byte CHECK_CHECK_CODE = 32;
	byte RESET_MEET_PWD = 36;
	byte QUERY_BALANCE = 40;
	byte FEEDBACK = 70;
	byte MEETING_CONTROL = 100;
	byte RESERVE_MEETING_CONTROL = 101;
	byte MEETING_LIST = 105;
	byte MEETING_STATUS = 106;
	byte RESERVE_MEETING_LIST = 107;
	byte RESERVE_MEETING_CONTENT = 108;
	/**
	 * ALI_PAY_PARAMS and WECHAT_PAY_PARAMS both hold 110, so the envelope is identical whichever
	 * of the two is used.
	 */
	byte ALI_PAY_PARAMS = 110;
	byte WECHAT_PAY_PARAMS = 110;
	byte CALL_IN_PWD = 120;
	byte DOWNLOAD_ADDRESSBOOK = 80;
	byte EDIT_PERSON = 82;
	byte GET_PERSON_CONTENT = 83;
	byte GROUP_MANAGE = 84;
	byte ADD_TO_GROUP = 86;
}
