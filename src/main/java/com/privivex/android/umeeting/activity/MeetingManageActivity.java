/*
 * Meeting-management tab: a two-row list where position 0 opens the immediate meeting list and
 * position 1 opens the reserve meeting list. doResponse handles a MEETING_LIST reply. A list of
 * exactly one meeting goes straight to that meeting's control or info screen, and any other size
 * opens MeetingListActivity. setCurrIndex(2) marks this screen's slot in the bottom bar.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privivex.android.umeeting.adapter.MeetingManageListAdapter;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.umeeting.net.RequestCommand;

public class MeetingManageActivity extends SuperActivity implements AdapterView.OnItemClickListener 
{
	private ListView listMeetingManage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_manage);
		initUI();
	}
	
	private void initUI()
	{
		initTitle();
		initList();
		initBottomBar();
		setCurrIndex(2);
	}
	
	private void initTitle()
	{
		setTitleString(R.string.mainItem2);
	}
	
	private void initList()
	{
		listMeetingManage = (ListView)findViewById(R.id.listMeetingManage);
		// A transparent selector removes the list's default press highlight.
		listMeetingManage.setSelector(android.R.color.transparent);
		listMeetingManage.setAdapter(new MeetingManageListAdapter(this));
		listMeetingManage.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(parent == listMeetingManage)
		{
			switch(position)
			{
			case 0:
				// The type is passed explicitly here, whereas position 1 opens a separate
				// activity.
				changeActivity(MeetingListActivity.class, 
						MeetingListActivity.IMMEDIA_MEETING_TYPE);
				break;
			case 1:
				changeActivity(ReserveMeetingListActivity.class);
				break;
				
			}
		}
	}
	
	@Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		// Replies to an abandoned request are ignored.
		if(netThread != null && netThread.isAbandonData)
		{
			//do nothing.
		}
		else
		{
			switch(command)
			{
			case RequestCommand.MEETING_LIST:
				try
				{
					meetingListBean = Response.parseMeetingList(response);
					if(meetingListBean != null)
					{
						// A failed result or a null list reports error 101 with the server's
						// message; a null bean reports error 100.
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
							//如果只有一个就直接跳转到会议内容
							if(meetingListBean.getList().size() == 1)
							{
								logic.currMeeting = meetingListBean.getList().get(0);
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
								changeActivity(MeetingListActivity.class);
							}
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
}
