/*
 * Account menu screen that routes list rows to account sub-screens and switches account on
 * request. The list is filled at creation, and every onResume sends a balance query without
 * calling initHttp. The reply arrives in doResponse on the network thread, stores the balance with
 * a currency suffix in logic.userInfo and posts message 0 so the handler rebuilds the adapter on
 * the main thread.
 */
package com.privivex.android.umeeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.AccountManageListAdapter;
import com.privivex.android.umeeting.bean.BalanceBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

public class AccountManageActivity extends SuperActivity implements
		AdapterView.OnItemClickListener {

	private ListView listAccountManage;
	private BalanceBean balanceBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Querying on every resume refreshes the balance after returning from sub-screens.
		getBalance();
	}

	private void getBalance(){
		// The query is built from a new UserInfo holding logic.user and logic.pwd rather than the
		// shared userInfo; false skips initHttp.
		netThread = new HttpThread(RequestCommand.QUERY_BALANCE, RequestArgument.getQueryBalance(new UserInfo(logic.user, logic.pwd)), this, false);
	}

	protected void initUI(){
		initTitle();
		initList();
		initListData();
	}

	private void initTitle(){
		initTitleBack();
		setTitleString("账户管理");
	}

	private void initList(){
		listAccountManage = (ListView)findViewById(R.id.listAccountManage);
		listAccountManage.setOnItemClickListener(this);
	}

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

	private void initListData() {
		AccountManageListAdapter adapter = new AccountManageListAdapter(this);
		listAccountManage.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (parent == listAccountManage) {
			// Positions 0 to 3 open screens and 5 asks to switch account; position 4 and any other
			// row do nothing.
			switch (position) {
			case 0:
				changeActivity(AccountInfoActivity.class);
				break;
			case 1:
				changeActivity(ModifyPwdActivity.class);
				break;
			case 2:
				changeActivity(MeetingChairPhoneActivity.class);
				break;
			case 3:
				changeActivity(FindPwdActivity.class);
				break;
			case 5:
				displayChangeAccountConfirm();
				break;
			}
		}
	}
	/**
	 * 切换用户信息
	 */
	public void displayChangeAccountConfirm() {
		// Only the positive button acts; the negative button has no listener and simply dismisses
		// the dialog.
		new AlertDialog.Builder(this)
		.setTitle(res.getString(R.string.app_name))
		.setMessage(R.string.changeAccountInfo)
		.setIcon(R.drawable.icon)
		.setPositiveButton(res.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				changeAccount();
			}
		})
		.setNegativeButton(res.getString(R.string.cancel), null)
		.show();
	}

	private void changeAccount(){
		clearActivityStack();
		// 回退到登录页面
		changeActivity(LoginActivity.class);
		// The saved user name and password are blanked after the login screen is requested, and
		// readUser is then called on the cleared values.
		DataSaveUtil.saveUser(this, "", "");
		DataSaveUtil.readUser(this);
	}

	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		// A reply is ignored when the current thread was marked to abandon its data.
		if(netThread==null || !netThread.isAbandonData){
			switch (command) {
			case RequestCommand.QUERY_BALANCE:
				try {
					balanceBean = Response.parseBalance(response);
					// A null bean throws inside the try and is reported like a parse error; a
					// false result is dropped without a message.
					if(balanceBean.isResult()){
						logic.userInfo.setAccount(balanceBean.balance + "元");
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					showInfo("数据错误");
				}
				break;
			}
		}
	}

}
