/*
 * Shows the signed-in account's details and call-in meeting passwords, and lets the user reset
 * those passwords. onCreate builds the list view and immediately requests call-in data; a
 * confirmed reset sends a second request. Both replies arrive in doResponse on the HttpThread,
 * copy fields into the shared logic.userInfo, and post message 0 to the handler, which rebuilds
 * the list adapter from userInfo.
 */
package com.privivex.android.umeeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.AccountInfoListAdapter;
import com.privivex.android.umeeting.bean.CallInPwdBean;
import com.privivex.android.umeeting.bean.ResetMeetPwdBean;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

public class AccountInfoActivity extends SuperActivity {

	private ListView listViewAccountInfo;

	private CallInPwdBean callInPwdBean;
	private ResetMeetPwdBean resetMeetPwdBean;

	/**
	 * Request code that ties the reset confirmation to onActivityResult.
	 */
	private static final int RESET_MEET_PWD_REQUEST = 1001;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);

		initUI();
		getCallInPwd();
	}

	private void getCallInPwd(){
		netThread = new HttpThread(RequestCommand.CALL_IN_PWD, RequestArgument.getCallInPwd(logic.userInfo), this);
	}

	private void resetMeetPwd(){
		netThread = new HttpThread(RequestCommand.RESET_MEET_PWD, RequestArgument.getResetMeetPwd(logic.userInfo), this);
	}

	public void initUI(){
		initTitle();
		initListView();
	}

	private void initTitle(){
		initTitleBack();
		setTitleString("账户信息");
	}

	private void initListView(){
		listViewAccountInfo = (ListView)findViewById(R.id.listViewAccountInfo);
		listViewAccountInfo.setSelector(android.R.color.transparent);
	}

	/**
	 * Created with the activity on the main thread, so posting message 0 here moves the list
	 * rebuild off the network thread that calls doResponse.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initListData();
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	private void initListData(){
		// The list is made visible only once data has arrived; a fresh adapter reads the current
		// userInfo each time.
		listViewAccountInfo.setVisibility(View.VISIBLE);
		AccountInfoListAdapter adapter = new AccountInfoListAdapter(this, logic.userInfo);
		listViewAccountInfo.setAdapter(adapter);
	}

	public void doResponse(byte command, String response) {
		super.doResponse(command, response);

		switch(command){
		case RequestCommand.CALL_IN_PWD://获取呼入信息
			try {
				callInPwdBean = Response.parseCallInPwd(response);
				// A null bean or a parse exception is ignored silently, leaving the list
				// unchanged.
				if(callInPwdBean!=null){
					if(callInPwdBean.isResult()){
						logic.userInfo.setChairpersonpwd(callInPwdBean.getChairpersonpwd());
						logic.userInfo.setParticipantpwd(callInPwdBean.getParticipantpwd());
						logic.userInfo.setListenpwd(callInPwdBean.getListenpwd());

						// Besides the three passwords, meetcaller, intmeetcaller, balance and
						// expiretime are copied directly into userInfo.
						logic.userInfo.meetcaller = callInPwdBean.meetcaller;
						logic.userInfo.intmeetcaller = callInPwdBean.intmeetcaller;
						logic.userInfo.balance = callInPwdBean.balance;
						logic.userInfo.expiretime = callInPwdBean.expiretime;

						handler.sendEmptyMessage(0);
					}else{
						showToast(callInPwdBean.getMsg());
					}
				}
			} catch (Exception e) {

			}
			break;
		case RequestCommand.RESET_MEET_PWD://重置呼入会议密码
			try {
				resetMeetPwdBean = Response.parseResetMeetPwd(response);
				if(resetMeetPwdBean!=null){
					if(resetMeetPwdBean.isResult()){
						// A reset reply updates only the three passwords; the other userInfo
						// fields keep their call-in values.
						logic.userInfo.setChairpersonpwd(resetMeetPwdBean.chairpersonpwd);
						logic.userInfo.setParticipantpwd(resetMeetPwdBean.participantpwd);
						logic.userInfo.setListenpwd(resetMeetPwdBean.listenpwd);

						handler.sendEmptyMessage(0);
					}else{
						showToast(resetMeetPwdBean.getMsg());
					}
				}
			} catch (Exception e) {

			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Object object = v.getTag();
		if(object!=null && object.toString().length()>0){
			try{
				String objectText = object.toString();
				// Only a view tagged "refresh" asks for confirmation; the reset itself waits for
				// the confirmation result.
				if(objectText.equals("refresh")){
					showConfirm("确定要重置呼入会议密码吗？", RESET_MEET_PWD_REQUEST);
				}
			}catch(Exception exception){

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the OK result and the matching request code are required, so a cancelled
		// confirmation or another screen's result sends nothing.
		if(resultCode==Activity.RESULT_OK && requestCode==RESET_MEET_PWD_REQUEST){
			resetMeetPwd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
