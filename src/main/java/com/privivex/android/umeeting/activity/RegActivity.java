/*
 * Registers a new account. Both buttons first need the account, password and confirmation to be
 * filled and to match. The get-code button asks for a verification code for the typed number and
 * stays disabled until that request is answered or fails, when enableGetCode enables it again on
 * the main thread. The register button sends the account with the code. On success the credentials
 * go into logic and are saved through DataSaveUtil, and the main menu opens.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegActivity extends SuperActivity implements HttpListener {

	private Button btnReg;
	private Button btnGetCode;
	private EditText txtUser;
	private EditText txtPwd;
	private EditText txtConfirmPwd;
	private EditText txtCode;
	
	private ResultBean resultBean;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		
		initUI();
	}
	
	private void sendCheckCodeRequest(String phoneNo)
	{
		// A 14-digit local timestamp, from year down to second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = sdf.format(new Date());
		// The MD5 covers the number, agent password, timestamp and agent id in this order; any
		// other order gives a different hash.
		String infoStr = phoneNo + logic.agentPwd + time + logic.agentId;
		String md5 = RequestArgument.MD5(infoStr);
		
		netThread = new HttpThread(RequestCommand.GET_CHECK_CODE, RequestArgument.getCheckCode(phoneNo, md5, logic.agentId, 0), this);
	}

	private void initUI() {
		
		
		initTitleBack();
		setTitle(getString(R.string.app_name) + "->注册");

		btnReg = (Button) findViewById(R.id.btnRegOk);
		btnGetCode = (Button) findViewById(R.id.btnRegGetCode);

		txtUser = (EditText) findViewById(R.id.txtRegUser);
		txtPwd = (EditText) findViewById(R.id.txtRegPwd);

		txtConfirmPwd = (EditText) findViewById(R.id.txtRegConfirmPwd);
		txtCode = (EditText) findViewById(R.id.txtRegCode);

		btnReg.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		if (!(v instanceof Button)) return;	// the title bar's back image is handled above
		Button btn = (Button) v;
		String user = txtUser.getText().toString().trim();
		String pwd = txtPwd.getText().toString().trim();
		String confirmPwd = txtConfirmPwd.getText().toString().trim();
		// The code is not trimmed, unlike the other fields, so spaces count toward its length.
		String code = txtCode.getText().toString();

		// These checks run for both buttons, so asking for a code also needs a matching password
		// and confirmation.
		if (user.length() == 0)
		{
			UIUtil.displayInfo("注册账号不能为空!", this);
		}
		else if (pwd.length() == 0)
		{
			UIUtil.displayInfo("密码不能为空!", this);
		}
		else if (confirmPwd.length() == 0)
		{
			UIUtil.displayInfo("确认密码不能为空!", this);
		}
		else if (!pwd.equals(confirmPwd))
		{
			UIUtil.displayInfo("密码和确认密码必须相同!", this);
		}
		else if (btn == btnReg)
		{
			if (code.length() == 0)
			{
				UIUtil.displayInfo("验证码不能为空!", this);
			}else
			{
				netThread = new HttpThread(RequestCommand.REGISTER,
						RequestArgument.getRegister(user, pwd, logic.agentId, code), this);
			}
		}else if(btn == btnGetCode)
		{
			sendCheckCodeRequest(user);
			// Disabled to stop repeat requests until the request is answered or fails.
			btnGetCode.setEnabled(false);
		}
	}

	public void doResponse(byte command, String response) 
	{
		super.doResponse(command, response);
		switch(command)
		{
		case RequestCommand.GET_CHECK_CODE:
			// Enabled again before parsing, so the button is usable even if the reply cannot be
			// parsed.
			runOnUiThread(enableGetCode);
			try
			{
				resultBean = Response.parseResult(response);
				if(resultBean.isResult())
				{
					showInfo("请稍后接听电话或查收短信得到验证码!");
				}else
				{
					showInfo(resultBean.getMsg());
				}
			}catch(Exception ex)
			{
				showToast("数据错误!");
			}
			break;
		case RequestCommand.REGISTER:
			try
			{
				resultBean = Response.parseResult(response);
				if(resultBean.isResult())
				{
					logic.isLogin = true;
					// The fields are read again now, so the saved values are whatever the form
					// holds when the reply arrives.
					logic.user = this.txtUser.getText().toString().trim();
					logic.pwd = this.txtPwd.getText().toString().trim();
					logic.userInfo = new UserInfo(logic.user, logic.pwd);
					// hostTel falls back to the new account when it is null or empty.
					if(logic.hostTel == null || logic.hostTel.length() == 0)
					{
						logic.hostTel = logic.user;
					}
					DataSaveUtil.saveUser(this, logic.user, logic.pwd);
					showInfo("注册成功!");
					changeActivity(MainMenuActivity.class);
					finish();
				}else
				{
					showInfo(resultBean.getMsg());
				}
			}catch(Exception ex)
			{
				showToast("数据错误!");
			}
			break;
		}
	}

	public void doError(byte command, String info)
	{
		super.doError(command, info);
		// Only the code request disables a button, so only its failure needs to enable it again.
		if(command == RequestCommand.GET_CHECK_CODE)
		{
			runOnUiThread(enableGetCode);
		}
	}

	// Lets the user ask for a new code once the last request is answered or has failed.
	private Runnable enableGetCode = new Runnable()
	{
		public void run()
		{
			btnGetCode.setEnabled(true);
		}
	};
}
