/*
 * Lets the user ask for a lost password by typing the phone number twice. onClick rejects an empty
 * or mismatched pair, then builds an HttpThread for RequestCommand.FIND_PWD with this activity as
 * listener, sending the number along with logic.agentId. doResponse takes the FIND_PWD reply,
 * closes any progress dialog and parses it with Response.parseResult, showing either a success
 * notice or the server's own message.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.UIUtil;

public class FindPwdActivity extends SuperActivity implements HttpListener
{

	private Button btnOk;
	private EditText txtPhone;
	private EditText txtPhone2;
	private ResultBean resultBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		initUI();
	}

	/**
	 * 添加控件
	 */
	private void initUI() {

		initTitle();
		txtPhone = (EditText) findViewById(R.id.txtFindPwdPhone);
		txtPhone2 = (EditText) findViewById(R.id.txtFindPwdPhone2);
		btnOk = (Button) findViewById(R.id.btnFindPwdOk);
		btnOk.setOnClickListener(this);

	}
	
	private void initTitle() 
	{
		initTitleBack();
		setTitleString("找回密码");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnOk)
		{

			// Both fields are compared exactly as typed, with no trimming, so "123" and "123 "
			// count as different numbers and stop at the mismatch check.
			String phone = txtPhone.getText().toString();
			String confirmPhone = txtPhone2.getText().toString();

			if (phone.length() == 0) {
				UIUtil.displayInfo("注册号码不能为空!", this);
				return;
			}
			if (confirmPhone.length() == 0) {
				UIUtil.displayInfo("确认号码不能为空!", this);
				return;
			}
			if (!phone.equals(confirmPhone)) {
				UIUtil.displayInfo("注册号码和确认号码不相同!", this);
				return;
			}
			
			netThread = new HttpThread(RequestCommand.FIND_PWD, RequestArgument
					.getFindPwd(phone, logic.agentId), this);

		}
	}
	
	@Override
	public void doResponse(byte command, String response) 
	{
		// This override does not call super.doResponse, so it closes the progress dialog itself;
		// setting pd to null makes the null check skip it on any later reply.
		if (pd != null) 
		{
			pd.dismiss();
			pd = null;
		}
		switch (command) 
		{
			case RequestCommand.FIND_PWD:
				try 
				{
					resultBean = Response.parseResult(response);
					if (resultBean.isResult()) 
					{
						showInfo("密码找回成功,请查收文字或者语音短信！");
						//返回成功
					} 
					else 
					{
						showToast(resultBean.getMsg());
					}
				} 
				catch (Exception e) 
				{
					showInfo("数据错误");
				}
				break;

		}
	}

}
