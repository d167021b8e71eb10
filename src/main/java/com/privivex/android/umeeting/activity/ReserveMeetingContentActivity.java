/*
 * Shows the details of the meeting in logic.currMeeting and lets the user resend its notice.
 * onCreate builds the title and button, then requests the details. doResponse parses the reply
 * and, on a true result, posts to handler so that initContent fills the views on the main thread.
 * Failures go to errorHandler: code 101 with the server's message, or code 100 when parsing
 * returns null. The re-notice button sends the control request for the loaded meeting, or for
 * logic.currMeeting before the details arrive.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.ReserveContentListAdapter;
import com.privivex.android.umeeting.bean.ReserveMeetingContentBean;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.model.MeetingInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.SystemUtils;

/**
 * Shows one reserved meeting's details (command 108). The re-notify button sends a control request
 * (command 101).
 */
public class ReserveMeetingContentActivity extends SuperActivity 
{
	
	private ReserveMeetingContentBean reserveMeetingContentBean;
	private ResultBean resultBean;
	
	private Button btnReNotice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_meeting_content);
		initUI();
		getReserveMeetingContent();
	}
	
	protected void getReserveMeetingContent() 
	{
		// The meeting requested is logic.currMeeting.
		netThread = new HttpThread(RequestCommand.RESERVE_MEETING_CONTENT,
				RequestArgument.getReserveMeetingContent(logic.userInfo, logic.currMeeting), this);
	}
	
	protected void getReserveMeetingControl(MeetingInfo meet)
	{
		// The last argument is always 1 here.
		netThread = new HttpThread(RequestCommand.RESERVE_MEETING_CONTROL,
				RequestArgument.getReserveMeetingControl(logic.userInfo, meet, 1), this);
	}
	
	protected void initUI() 
	{
		initTitle();
		initButton();
	}
	
	private void initTitle() 
	{
		initTitleBack();
		setTitleString("预约会议详情");
	}
	
	private void initContent() 
	{
		TextView meetingTitle = (TextView)findViewById(R.id.textViewMeetingTitle);
		TextView meetingTime = (TextView)findViewById(R.id.textViewMeetingTime);
		TextView meetingType = (TextView)findViewById(R.id.textViewMeetingType);
		TextView chairpersonpwd = (TextView)findViewById(R.id.textViewChairpersonpwd);
		TextView meetingPwd = (TextView)findViewById(R.id.textViewMeetpwd);
		TextView chairPerson = (TextView)findViewById(R.id.textViewChairPerson);
		TextView meetNum = (TextView)findViewById(R.id.textViewMeetNum);
		ListView listViewPhone = (ListView)findViewById(R.id.listViewPhone);
		listViewPhone.setSelector(android.R.color.transparent);
		// Without a parsed bean and content the views keep their layout values; only the list
		// selector has been set.
		if(reserveMeetingContentBean != null && reserveMeetingContentBean.content != null)
		{
			meetingTitle.setText(reserveMeetingContentBean.content.getTitle());
			meetingTime.setText(reserveMeetingContentBean.content.getMeettime());
			// A callout of 0 shows dial-in text, and any other value shows dial-out text.
			if(reserveMeetingContentBean.content.callout == 0)
			{
				meetingType.setText("呼入会议");
			}else
			{
				meetingType.setText("呼出会议");
			}
			chairpersonpwd.setText(reserveMeetingContentBean.content.chairpersonpwd);
			meetingPwd.setText(reserveMeetingContentBean.content.getMeetpwd());
			chairPerson.setText(reserveMeetingContentBean.content.getCall());
			// participants plus the chairperson
			meetNum.setText((reserveMeetingContentBean.content.listnums + 1) + "人");
			listViewPhone.setAdapter(new ReserveContentListAdapter(this, reserveMeetingContentBean.content.getList()));
			SystemUtils.initListViewHeight(listViewPhone);
		}
	}
	
	private void initButton() 
	{
		btnReNotice = (Button)findViewById(R.id.btnReNotice);
		btnReNotice.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		if(v == btnReNotice)
		{
			// Falls back to logic.currMeeting when the details have not loaded or failed to load.
			if(reserveMeetingContentBean != null && reserveMeetingContentBean.content != null)
			{
				getReserveMeetingControl(reserveMeetingContentBean.content);
			}else
			{
				getReserveMeetingControl(logic.currMeeting);
			}
		}
	}
	
	protected Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) 
        {
        	switch(msg.what)
	        {
	        case 0:
	        	initContent();
	        	break;
	        }
            super.dispatchMessage(msg);
        }
        
    };
	
    @Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		// Replies that the current netThread marks as abandoned are ignored.
		if(netThread != null && netThread.isAbandonData)
		{
			//do nothing
		}else
		{
			// Shared by both cases below; a new Message is built only when an error text must
			// reach errorHandler.
			Message msg = null;
			switch(command)
			{
			case RequestCommand.RESERVE_MEETING_CONTROL:
				try
				{
					resultBean = Response.parseResult(response);
					if(resultBean.isResult())
					{
						showToast("操作成功");
					}else
					{
						msg = new Message();
						// Code 101 carries the server's text in obj for errorHandler to show.
						msg.what = 101;
						msg.obj = resultBean.getMsg();
						errorHandler.sendMessage(msg);
					}
				}catch(Exception ex)
				{
					showInfo("数据错误");
				}
				break;
			case RequestCommand.RESERVE_MEETING_CONTENT:
				try
				{
					reserveMeetingContentBean = Response.parseReserveMeetingContent(response);
					if(reserveMeetingContentBean != null)
					{
						if(reserveMeetingContentBean.isResult())
						{
							// Message 0 makes handler run initContent on the main thread.
							handler.sendEmptyMessage(0);
						}else
						{
							msg = new Message();
							msg.what = 101;
							msg.obj = reserveMeetingContentBean.getMsg();
							errorHandler.sendMessage(msg);
						}
					}else
					{
						// Code 100 is sent when the parser returns null; an exception instead
						// shows a data-error notice.
						errorHandler.sendEmptyMessage(100);
					}
				}catch(Exception ex)
				{
					showInfo("数据错误");
				}
				break;
			}
		}
	}
}
