/*
 * Tops up an account through the Alipay SDK. The amount comes from a text field or a preset
 * button, and the account is logic.payUserId. pay() checks the input, stores id and amount in
 * centimes and requests payment parameters from the app server. When that reply is good, handler
 * calls aliPay(). aliPay() builds the order string from the parsed parameters, signs it and calls
 * PayTask.pay on a worker thread; mHandler then turns the SDK's result status into a toast.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.PayParamsBean;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

import java.net.URLEncoder;

/**
 * 支付宝充值
 */
public class AliPayActivity extends SuperActivity {
	/** 支付标志 */
	private static final int SDK_PAY_FLAG = 1;

	/** 检测 */
	private static final int SDK_CHECK_FLAG = 2;

	/** 充值金额 */
	private EditText editTextAmount;
	
	/** 金额选择按钮 */
	private Button[] buttonMoney;
	
	/** 充值按钮 */
	private Button buttonPay;
	
	/** 支付参数 */
	private PayParamsBean payParamsBean;
	
	/** 充值帐号，作为商品名称 */
	private String id = "";
	
	/** 充值金额（分） */
	private int amount = 0;
	
	/** 弹窗显示内容 */
	private String toastMsg = "";
	
	/**
	 * 在主线程中接收消息并处理
	 */
	private Handler handler = new Handler() {

		// Code 0 starts the Alipay call once parameters are parsed; code 1 shows toastMsg, which
		// doResponse sets just before sending it.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				aliPay();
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
		setContentView(R.layout.activity_alipay);
		
		initUI();
	}
	/**
	 * 获取支付参数
	 */
	private void getPayParams(String id, int amount) {
		// amount is in centimes here; pay() has already multiplied by 100.
		netThread = new HttpThread(RequestCommand.ALI_PAY_PARAMS,
				RequestArgument.getPayParams(logic.userInfo, id, amount, 0),
				this);
	}

	/** 初始化UI */
	private void initUI() {
		initTitle();
		
		initInput();
		
		initButton();
	}
	/** 初始化标题 */
	private void initTitle() {
		initTitleBack();
		setTitleString("支付宝支付");
	}
	/** 初始化输入框 */
	private void initInput() {
		editTextAmount = (EditText) findViewById(R.id.editTextAmount);
	}
	/** 初始化按钮 */
	private void initButton() {
		// The button order must match the moneys array in onClick, where index i picks the preset
		// value.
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
			// Presets are whole yuan written into the text field: the first button sets "500", and
			// pay() later turns that into 50000 centimes.
			int moneys[] = { 500, 1000, 2000, 5000 };
			
			if (buttonMoney != null && buttonMoney.length > 0) {
				for (int i = 0; i < buttonMoney.length; i++) {
					if (v == buttonMoney[i]) {
						editTextAmount.setText(moneys[i] + "");
						editTextAmount.setSelection(editTextAmount.getText().length());
						return;
					}
				}
			}
		}
	}
	/** 支付 */
	private void pay() {
		// The account comes from the shared logic object, not from a field on this screen.
		id = logic.payUserId;
		String money = editTextAmount.getText().toString().trim();
		
		if (id.length() == 0) {
			showToast("帐号不能为空");
			return; 
		} else if (money.length() == 0) {
			showToast("金额不能为空");
			return; 
		} else {
			try {
				// A non-numeric entry throws and is reported as invalid; zero or negative values
				// are rejected explicitly. Example: "20" becomes 2000 centimes.
				amount = Integer.parseInt(money);
				
				if (amount <= 0) {
					showToast("金额非法");
					return;
				}
				
				amount *= 100; /*换算成分*/
			} catch (Exception e) {
				showToast("金额非法");
				return;
			}
			
			// id and amount are kept in fields because getOrderInfo() reads them later, when the
			// parameters reply triggers aliPay().
			getPayParams(id, amount);
		}
	}
	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		
		switch (command) {
		case RequestCommand.ALI_PAY_PARAMS:
			/** 获取支付参数 */
			try {
				payParamsBean = Response.parsePayParams(response);
				// A null parse result goes to the inherited errorHandler with code 100 rather than
				// to this screen's handler.
				if (payParamsBean == null) {
					/** 解析结果为空 */
					errorHandler.sendEmptyMessage(100);
				} else {
					System.out.println(payParamsBean.isResult());
					if (payParamsBean.isResult()) {
						/** 获取数据成功 */
						handler.sendEmptyMessage(0);
					} else {
						/** 支付宝支付时获取订单信息失败 */
						toastMsg = payParamsBean.getMsg();
						handler.sendEmptyMessage(1);
					}
				}
				
			} catch (Exception e) {
				/** 解析失败时忽略 */
			}
			break;
		}
	}
	
	/**
	 * call alipay sdk pay. 调用alipay的接口
	 * 
	 */
	public void aliPay() {
		/**
		 * 订单
		 */
		String orderInfo = getOrderInfo();

		/**
		 * 对订单做RSA 签名
		 */
		String sign = sign(orderInfo);
		// The signature covers orderInfo exactly as built, using the private key from the parsed
		// parameters. The final payInfo has the form orderInfo&sign="…"&sign_type="RSA".
		try {
			/**
			 * 仅需对sign 做URL编码
			 */
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			showToast("操作失败");
			return;
		}

		/**
		 * 完整的符合支付宝参数规范的订单信息
		 */
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		// PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread; the
		// raw result string is posted to mHandler with SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				/** 构造PayTask 对象 */
				PayTask alipay = new PayTask(AliPayActivity.this);
				/** 调用支付接口，获取支付结果 */
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		/**
		 * 在子线程中调用支付接口
		 */
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// Uses the same worker-thread pattern as aliPay(); the boolean result reaches mHandler
		// with SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				/** 构造PayTask 对象 */
				PayTask payTask = new PayTask(AliPayActivity.this);
				/** 调用查询接口，获取查询结果 */
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		payTask.getVersion();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo() {

		// Needs payParamsBean to be non-null, which holds only after a successful ALI_PAY_PARAMS
		// reply. Every value is wrapped in double quotes and joined with &; total_fee converts
		// centimes back to yuan, so 2000 gives "20.0".
		StringBuffer sb = new StringBuffer();
		/**
		 * 签约合作者身份ID
		 */
		sb.append("partner=").append("\"").append(payParamsBean.getPartner()).append("\"");

		/**
		 * 卖家账号，使用合作者身份ID
		 */
		sb.append("&seller_id=").append("\"").append(payParamsBean.getPartner()).append("\"");

		/**
		 * 商户网站唯一订单号
		 */
		sb.append("&out_trade_no=").append("\"").append(payParamsBean.getOrderid()).append("\"");

		/**
		 * 商品名称
		 */
		sb.append("&subject=").append("\"").append(id).append("\"");

		/**
		 * 商品详情
		 */
		sb.append("&body=").append("\"").append("android").append("\"");

		/**
		 * 商品金额
		 */
		sb.append("&total_fee=").append("\"").append(amount / 100.0).append("\"");

		/**
		 * 服务器异步通知页面路径
		 */
		sb.append("&notify_url=").append("\"").append(URLEncoder.encode(payParamsBean.getNotify_url())).append("\"");

		/**
		 * 接口名称， 固定值
		 */
		sb.append("&service=").append("\"mobile.securitypay.pay\"");

		/**
		 * 支付类型， 固定值
		 */
		sb.append("&payment_type=").append("\"1\"");

		/**
		 * 参数编码， 固定值
		 */
		sb.append("&_input_charset=").append("\"utf-8\"");

		/**
		 * 未付款交易的超时时间
		 */
		sb.append("&it_b_pay=").append("\"30m\"");

		/**
		 * 支付完成后跳转的页面路径
		 */
		sb.append("&return_url=").append("\"m.alipay.com\"");

		return sb.toString();
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		// The key used here comes from the server's parameter reply, not from the app.
		return SignUtils.sign(content, payParamsBean.getRsa_private());
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Runs on the thread that created this activity, so toasts and finish() are called there and
	 * not on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The status string is taken from the SDK's result text and compared with the
				// codes below; any other value is treated as failure.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast("支付成功");
					finish();
				} else {
					/**
					 * “8000”代表支付结果还在等待确认
					 */
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");

					} else {
						/**
						 * 其他值判断为支付失败
						 */
						showToast("支付失败");

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				showToast("检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};
}
