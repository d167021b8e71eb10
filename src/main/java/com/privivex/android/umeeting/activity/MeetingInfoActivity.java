/*
 * Shows the time, title and status of the meeting held in logic.currMeeting as three labelled text
 * fields under a title bar with a back button. onCreate sets the layout before initUI, so the view
 * lookups in initContent find their widgets.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.widget.TextView;

public class MeetingInfoActivity extends SuperActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);    
        setContentView(R.layout.activity_meeting_info);
        initUI();
	}
	
	private void initUI()
	{
		initTitle();
		initContent();
	}
	
	private void initTitle()
	{
		initTitleBack();
		setTitleString("会议信息");
	}
	
	private void initContent()
	{
		// With no current meeting set, the three fields keep whatever text the layout gives them.
		if(logic.currMeeting != null)
		{
			TextView textViewMeetingTime = (TextView)findViewById(R.id.textViewMeetingTime);
			TextView textViewMeetingTitle = (TextView)findViewById(R.id.textViewMeetingTitle);
			TextView textViewMeetingStatus = (TextView)findViewById(R.id.textViewMeetingStatus);
			textViewMeetingTime.setText("会议时间："+logic.currMeeting.getMeettime());
			textViewMeetingTitle.setText("会议主题："+logic.currMeeting.getTitle());
			textViewMeetingStatus.setText("会议状态："+logic.currMeeting.getStatusString());
		}
	}
}
