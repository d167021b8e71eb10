/*
 * Recharge screen. pay() checks the amount and user and then starts an HttpThread with a
 * WECHAT_PAY_PARAMS request of charge type 1. doResponse parses the reply on that network thread
 * and posts message 0 or 1 to the handler, so weChatPay() and the error toast run on the main
 * thread. The amount field is shared by pay() and weChatPay(), and by the time the order is paid
 * it holds fen.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.WeChatPayParamsBean;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.umeeting.wxpay.WeChatPay;

/**
 * 微信充值: the same screen as AliPayActivity. The order parameters (110, chargetype 1) are paid
 * through WeChatPay; a paid order sets LogicData.isWeChatPaySuccess, so PayMainActivity closes too.
 */
public class WeChatPayActivity extends SuperActivity {
	/** 充值金额 */
	private EditText editTextAmount;
	
	/** 金额选择按钮 */
	private Button[] buttonMoney;
	
	/** 充值按钮 */
	private Button buttonPay;
	
	/** 支付参数 */
	private WeChatPayParamsBean weChatPayParamsBean;
	
	/** 充值金额（分） */
	private int amount = 0;
	
	/** 弹窗显示内容 */
	private String toastMsg = "";
	
	/**
	 * 在主线程中接收消息并处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Message 0 pays with the parameters that doResponse stored just before. Message 1
			// shows the toastMsg it set just before.
			switch (msg.what) {
			case 0:
				weChatPay();
				break;
			
			case 1:
				showToast(toastMsg);
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_we_chat_pay);
		
		initTitleBack();
		setTitleString("微信支付");
		
		editTextAmount = (EditText) findViewById(R.id.editTextAmount);
		
		int buttonIds[] = { R.id.buttonMoney0, R.id.buttonMoney1, R.id.buttonMoney2, R.id.buttonMoney3 };
		buttonMoney = new Button[buttonIds.length];
		for (int i = 0; i < buttonIds.length; i++) {
			buttonMoney[i] = (Button) findViewById(buttonIds[i]);
			buttonMoney[i].setOnClickListener(this);
		}
		
		buttonPay = (Button) findViewById(R.id.buttonPay);
		buttonPay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == buttonPay) {
			pay();
		} else {
			// Preset amounts are in yuan and are matched to buttonMoney by index. Tapping the
			// first button fills in "500", which pay() later turns into 50000 fen.
			int moneys[] = { 500, 1000, 2000, 5000 };
			
			for (int i = 0; i < buttonMoney.length; i++) {
				if (v == buttonMoney[i]) {
					editTextAmount.setText(moneys[i] + "");
					// This puts the cursor after the filled-in amount, so further typing adds to
					// it.
					editTextAmount.setSelection(editTextAmount.getText().length());
					return;
				}
			}
		}
	}
	
	/** 支付: the same checks as AliPayActivity */
	private void pay() {
		String id = logic.payUserId;
		String money = editTextAmount.getText().toString().trim();
		
		// The account is checked first, so with both fields empty only the account toast shows.
		if (id.length() == 0) {
			showToast("帐号不能为空");
		} else if (money.length() == 0) {
			showToast("金额不能为空");
		} else {
			try {
				// Text that is not a whole number, such as "12.5", or that is too large for an int
				// ends in the catch. The amount becomes 0 and is refused below.
				amount = Integer.parseInt(money);
			} catch (Exception e) {
				amount = 0;
			}
			if (amount <= 0) {
				showToast("金额非法");
				return;
			}
			// For example, "20" yuan becomes 2000 fen. This converted value is what both the
			// request and weChatPay() use.
			amount *= 100; /*换算成分*/
			
			netThread = new HttpThread(RequestCommand.WECHAT_PAY_PARAMS,
					RequestArgument.getPayParams(logic.userInfo, id, amount, 1), this);
		}
	}
	
	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		
		switch (command) {
		case RequestCommand.WECHAT_PAY_PARAMS:
			/** 获取支付参数 */
			weChatPayParamsBean = Response.parseWeChatPayParams(response);
			// The bean is kept in a field because weChatPay() reads its appId, mchId and orderId
			// later, on the main thread.
			if (weChatPayParamsBean.isResult()) {
				handler.sendEmptyMessage(0);
			} else {
				toastMsg = weChatPayParamsBean.getMsg();
				handler.sendEmptyMessage(1);
			}
			break;
		}
	}
	
	/** 调用微信支付 */
	private void weChatPay() {
		// A true return from WeChatPay.pay counts as paid. On a false return the screen stays
		// open, so the user can try again.
		if (WeChatPay.pay(weChatPayParamsBean.appId, weChatPayParamsBean.mchId,
				weChatPayParamsBean.orderId, amount)) {
			LogicData.isWeChatPaySuccess = true;
			showToast("支付成功");
			finish();
		} else {
			showToast("支付失败");
		}
	}
}
