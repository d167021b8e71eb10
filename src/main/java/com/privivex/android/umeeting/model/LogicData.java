/*
 * Lazily created singleton holding process-wide mutable state shared across screens: login fields,
 * the current user, meeting and person, contact and group lists, history, screen size and many UI
 * flags. Callers reach instance fields through getInstance. Static fields such as WIDTH, HEIGHT,
 * dx, isWeChatPaySuccess and isDirectCall live on the class and are reached without it.
 */
package com.privivex.android.umeeting.model;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 逻辑全局数据
 * 
 */
public class LogicData
{
	public static final String FOLDER = "/UMeeting/";

	public String agentId = "000000000";
	public String agentPwd = "11111111";

	public static boolean isWeChatPaySuccess = false;
	public byte latestOffers = 0;
	public String latestOffersStr = "";
	public byte payType = 0;
	public String payTypeStr = "成功注册即可获得五元免费体验话费。详情请登录www.conference-app.example。";

	public String recommendStr = "我正在使用Umeeting手机通话软件，支持多人同时通话，声音清晰，信号稳定，功能齐全，使用方便，资费便宜！推荐大家使用，现在下载注册使用还免费送5元话费，http://wap.conference-app.example";

	/**
	 * Screen size in pixels, defaulting to 480 by 800. Because these fields are static, every
	 * reader sees the same values.
	 */
	public static int WIDTH = 480;// 屏幕分辨率
	public static int HEIGHT = 800;
	
	public static double dx = 1.0;	
	
	
	private static LogicData instance;

	private LogicData()
	{
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call. The
	 * state it holds therefore lasts for the whole process unless fields are reset by hand.
	 */
	public static LogicData getInstance()
	{
		if (instance == null)
		{
			instance = new LogicData();
		}
		return instance;
	}

	public String user = "";
	public String pwd = "";
	public UserInfo userInfo;
	public MeetingInfo meetingInfo;
	public PersonInfo personInfo;
	public byte isRecord = 1;
	public byte isCallMyself = 0;
	public String hostTel = "";
	public byte netType = 0;

	public boolean isRemember;
	public boolean isAutoAnswer;
	public int callType;
	
	public int bottomBarHeight;
	

	/**
	 * Only concatsList starts as a list. selectList, group, history, groupList, meetingList,
	 * addressBookSelectedList and the info objects start as null until assigned, so readers must
	 * check for null.
	 */
	public ArrayList<ConcatsItem> concatsList = new ArrayList<ConcatsItem>();
	public boolean isReadConcats;
	public ArrayList<ConcatsItem> selectList;
	public Group[] group;
	public History[] history;
	public History currHistory;
	public int currGroupIndex;
	public boolean isEditPerson;
	public boolean isIntercept = true;

	public boolean isDeleteCurrMeeting;
	public boolean isUpdate;
	public String url;
	public boolean isRun = true;
	public boolean isRefresh = true;
	public static boolean isDirectCall;
	public boolean isEditReserveMeeting;
	public Calendar reserveC;
	public boolean isLogin;
	public ArrayList<AddressBookGroup> groupList;
	public ArrayList<PersonInfo> addressBookSelectedList;
	public ArrayList<AddressBookGroup> meetingList;
	public MeetingInfo currMeeting;
	public boolean isClearMeeting;

	public String payUserId ="";
	
}
