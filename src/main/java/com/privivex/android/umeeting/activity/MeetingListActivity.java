/*
 * Lists meetings of one of two kinds, chosen by the "type" intent extra, and opens a detail screen
 * for the meeting the user picks. The rows come from meetingListBean. doResponse fills that field
 * from a MEETING_LIST or RESERVE_MEETING_LIST reply, then posts message 0 so the handler rebuilds
 * the adapter. A row click and a click on a tagged view both set logic.currMeeting before
 * switching screens. onResume drops that meeting from the list when logic.isDeleteCurrMeeting has
 * been set.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.MeetingListAdapter;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.util.ArrayList;

public class MeetingListActivity extends SuperActivity implements AdapterView.OnItemClickListener
{
	public static final int IMMEDIA_MEETING_TYPE = 0;
	public static final int RESERVE_MEETING_TYPE = 1;
	
	private int type;
	private ListView listMeeting;
	private ArrayList<MeetingInfo> list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);    
        setContentView(R.layout.activity_meeting_list);
        // Without the extra the screen shows immediate meetings.
        type = getIntent().getIntExtra("type", IMMEDIA_MEETING_TYPE);
        // initUI runs initListData first, so any list already held in meetingListBean is shown
        // before the request for a fresh one goes out.
        initUI();
        sendListRequest();
	}

	private void sendListRequest() 
	{
		switch(type)
		{
		case IMMEDIA_MEETING_TYPE:
			showMeetingControl();
			break;
		case RESERVE_MEETING_TYPE:
			getReserveMeetingList();
			break;
		}
	}

	protected void getReserveMeetingList() 
	{
		// Keeping the thread in netThread lets doResponse test isAbandonData; the reply comes back
		// to this activity's doResponse as RESERVE_MEETING_LIST.
		netThread = new HttpThread(RequestCommand.RESERVE_MEETING_LIST, 
				RequestArgument.getReserveMeetingList(logic.userInfo), this);
	}
	
	protected Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) 
		{		
			// Only doResponse sends message 0, after a successful parse; the adapter is then set
			// from this handler rather than from the network callback.
			switch(msg.what)
			{
			case 0:
				initListData();
				break;
			}		
			super.dispatchMessage(msg);
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		
		// list is the bean's own list, so the removal also holds when initListData reads getList()
		// again. Because currMeeting was taken from this list, the same object is found. The flag
		// is cleared on every resume, so a later resume removes nothing.
		if(logic.isDeleteCurrMeeting && list != null && list.size() > 0)
		{
			list.remove(logic.currMeeting);
			initListData();
		}
		logic.isDeleteCurrMeeting = false;
	}
	
	protected void initUI() 
	{
		initTitle();
		initList();
		initListData();
	}
	
	private void initTitle()
	{
		initTitleBack();
		switch(type)
		{
		case IMMEDIA_MEETING_TYPE:
			setTitleString("当前会议列表");
			break;
		case RESERVE_MEETING_TYPE:
			setTitleString("预约会议列表");
			break;
		}
	}

	private void initList() 
	{
		listMeeting = (ListView)findViewById(R.id.listMeeting);
		listMeeting.setOnItemClickListener(this);
	}

	private void initListData() 
	{
		// Before any reply has been parsed the list view has no adapter, and list stays null.
		if(meetingListBean != null && meetingListBean.getList() != null)
		{
			list = meetingListBean.getList();
			MeetingListAdapter adapter = new MeetingListAdapter(this, list);
			listMeeting.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		if(parent == listMeeting)
		{
			// position indexes list, the same list the adapter was built on.
			logic.currMeeting = list.get(position);
			showToast("type:"+type);
			if(type == IMMEDIA_MEETING_TYPE)
			{
				// A confstate of 1 opens the control screen; any other value opens the read-only
				// info screen.
				if(logic.currMeeting.getConfstate() == 1)
				{
					changeActivity(MeetingControlActivity.class);
				}
				else
				{
					changeActivity(MeetingInfoActivity.class);
				}
			}
			else
			{
				changeActivity(ReserveMeetingContentActivity.class);
			}
		}
	}
	
	@Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		// Replies to an abandoned request are dropped.
		if(netThread != null && netThread.isAbandonData)
		{
			//do nothing.
		}
		else
		{
			switch(command)
			{
			case RequestCommand.MEETING_LIST:
			case RequestCommand.RESERVE_MEETING_LIST:
				try
				{
					meetingListBean = Response.parseMeetingList(response);
					if(meetingListBean != null)
					{
						// A failed result or a missing list sends error 101 with the server's
						// message, and a null bean sends 100. For example, a reply with result
						// true and three meetings posts message 0.
						if (!meetingListBean.isResult()
								|| meetingListBean.getList() == null) 
						{
							Message msg = new Message();
							msg.what = 101;
							msg.obj = meetingListBean.getMsg();
							errorHandler.sendMessage(msg);
						} 
						else 
						{
							handler.sendEmptyMessage(0);
						}
					}
					else
					{
						errorHandler.sendEmptyMessage(100);
					}
				}
				catch(Exception e)
				{
					showInfo("数据错误");
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() 
	{
		// Back goes to the main menu after clearActivityStack, not to the previous screen.
		clearActivityStack();
		changeActivity(MainMenuActivity.class);
	}

	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		
		// The view's tag is matched as a string against each meeting id, and every match sets
		// currMeeting and changes screen by the same rules as onItemClick. Exceptions are
		// swallowed.
		Object tag = v.getTag();
		if(tag != null)
		{
			try
			{
				if(list != null)
				{
					String meetingId = tag.toString();
					for(int i=0; i<list.size(); i++)
					{
						MeetingInfo m = list.get(i);
						if(meetingId.equals(m.getId()))
						{
							logic.currMeeting = list.get(i);
							if(type == IMMEDIA_MEETING_TYPE)
							{
								if(logic.currMeeting.getConfstate() == 1)
								{
									changeActivity(MeetingControlActivity.class);
								}
								else
								{
									changeActivity(MeetingInfoActivity.class);
								}
							}
							else
							{
								changeActivity(ReserveMeetingContentActivity.class);
							}
						}
					}
				}
			}
			catch(Exception e)
			{
			}
		}
	}
}
