/*
 * Lets the user choose a payment type and an account to top up, then asks the server for payment
 * parameters before opening the chosen payment screen. onItemClick stores the tapped row in
 * position and the account in logic.payUserId, and getPayParams starts the request. doResponse
 * parses the reply and posts to handler, which runs on the main thread and either opens the next
 * screen through showNext or shows the server's message. onResume closes this screen once the
 * shared LogicData.isWeChatPaySuccess flag is set.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.adapter.PayMainListAdapter;
import com.privivex.android.umeeting.bean.WeChatPayParamsBean;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

/**
 * Lists the two payment types. Tapping one fetches pay parameters for the typed account (command
 * 110) and, on success, opens the Alipay or WeChat screen for that row.
 */
public class PayMainActivity extends SuperActivity
		implements AdapterView.OnItemClickListener
{
	private ListView listViewPayMain;
	private EditText editTextId;
	private WeChatPayParamsBean weChatPayParamsBean;
	/**
	 * Written in doResponse before message 1 is sent, because handler reads it only when it
	 * handles that message.
	 */
	private String toastMsg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_main);
		initUI();
	}

	/**
	 * Command 110 must match the case in doResponse, where the reply arrives. The last argument
	 * is always 1 here.
	 */
	private void getPayParams(String userid, int charge)
	{
		// Replaces netThread with a new request; the reply comes back through doResponse under the
		// same command.
		netThread = new HttpThread(RequestCommand.WECHAT_PAY_PARAMS,
				RequestArgument.getPayParams(logic.userInfo, userid, charge, 1), this);
	}

	private Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) 
        {
        	// Message 0 means the server accepted the request, so the next screen opens; message 1
        	// shows the refusal text held in toastMsg.
        	switch(msg.what)
	        {
	        case 0:
	        	showNext();
	        	break;
	        case 1:
	        	showToast(toastMsg);
	        	break;
	        }
            super.dispatchMessage(msg);
        }
        
    };
    
    @Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before finishing so that a later instance of this screen is not
		// closed on its first resume.
		if(LogicData.isWeChatPaySuccess)
		{
			LogicData.isWeChatPaySuccess = false;
			finish();
		}
	}

	private void initUI() 
	{
		initTitle();
		initInput();
		initListView();
	}
	
	private void initTitle() 
	{
		initTitleBack();
		setTitleString("账户充值");
	}
	
	private void initInput()
	{
		editTextId = (EditText)findViewById(R.id.editTextId);
		editTextId.setText(logic.user);
		// Puts the cursor after the prefilled account; logic.user must not be null here, since its
		// length is read.
		editTextId.setSelection(logic.user.length());
	}
	
	private void initListView() 
	{
		listViewPayMain = (ListView)findViewById(R.id.listPayMain);
		listViewPayMain.setSelector(android.R.color.transparent);
		listViewPayMain.setOnItemClickListener(this);
		initListData();
	}

	private void initListData() 
	{
		// The three arrays are read by the same index, and their order sets each row's meaning:
		// row 0 is Alipay and row 1 is WeChat, matching the cases in showNext.
		int[] iconIds = new int[]{R.drawable.paytype0, R.drawable.paytype1};
		String[] nameArray = new String[]{"支付宝", "微信支付"};
		String[] introArray = new String[]{"推荐有支付宝账户的用户使用", "推荐有微信支付的用户使用"};
		listViewPayMain.setAdapter(new PayMainListAdapter(this, iconIds, nameArray, introArray));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		if(parent == listViewPayMain)
		{
			String userId = editTextId.getText().toString().trim();
			if(userId.length() == 0)
			{
				showToast("请输入帐号");
			}else
			{
				logic.payUserId = userId;
				// Stored now because showNext reads it only after the reply arrives; a second tap
				// before then replaces it.
				this.position = position;
				// The charge is fixed at 1000 for both rows.
				getPayParams(userId, 1000);
			}
		}
	}
	
	private int position;
	private void showNext() 
	{
		// Row 0 opens AliPayActivity and row 1 opens WeChatPayActivity; any other position does
		// nothing.
		switch(position)
		{
		case 0:
			changeActivity(AliPayActivity.class);
			break;
		case 1:
			changeActivity(WeChatPayActivity.class);
			break;
		}
	}

	@Override
	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		switch(command)
		{
		case RequestCommand.WECHAT_PAY_PARAMS:
			try
			{
				// Both rows parse the same WeChat parameter reply. A null result goes to
				// errorHandler with code 100, and any exception is caught with nothing shown.
				weChatPayParamsBean = Response.parseWeChatPayParams(response);
				if(weChatPayParamsBean != null)
				{
					if(weChatPayParamsBean.isResult())
					{
						handler.sendEmptyMessage(0);
					}else
					{
						toastMsg = weChatPayParamsBean.getMsg();
						handler.sendEmptyMessage(1);
					}
				}else
				{
					errorHandler.sendEmptyMessage(100);
				}
			}catch(Exception ex)
			{
				
			}
			break;
		}
		
	}
	
}
