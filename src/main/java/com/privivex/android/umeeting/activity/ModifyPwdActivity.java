/*
 * Changes the logged-in user's password. onClick checks the three fields in order and sends
 * MODIFY_PWD with the user name, the old password and the new one. doResponse parses the result;
 * on success it posts message 0 so modifyPwdSuccess runs through the handler. That method updates
 * the shared logic state and saved credentials, then finishes with RESULT_OK. The newPwd field
 * carries the value from the click to the success step.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 修改密码界面
 *
 */
public class ModifyPwdActivity extends SuperActivity implements View.OnClickListener, HttpListener
{
	private Button btnOk;
	private EditText txtOldPwd;
	private EditText txtNewPwd;
	private EditText txtConfirmPwd;
	/**
	 * Set at click time, so the value saved on success is the one that was sent, even if the field
	 * is edited while the request runs.
	 */
	private String newPwd;
	
	private ResultBean resultBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypwd);
		initTitle();
		
		txtOldPwd = (EditText)findViewById(R.id.txtModifyPwdOldPwd);
		txtNewPwd = (EditText)findViewById(R.id.txtModifyPwdNewPwd);
		txtConfirmPwd = (EditText)findViewById(R.id.txtModifyPwdConfirmPwd);
		btnOk = (Button)findViewById(R.id.btnModifyPwdOk);
		btnOk.setOnClickListener(this);
	}
	
	/**
	 * 初始化顶部
	 * 一个返回按钮，一个“修改密码”字样
	 */
	private void initTitle()
	{
		initTitleBack();
		setTitleString("修改密码");
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		if(v == btnOk)
		{
			// Values are trimmed, so a field holding only spaces counts as empty.
			String oldPwdStr = txtOldPwd.getText().toString().trim();
			newPwd = txtNewPwd.getText().toString().trim();
			String confirmPwdStr = txtConfirmPwd.getText().toString().trim();
			
			// Only the first failing check is reported: old, then new, then confirm, then the
			// match of new and confirm.
			if(oldPwdStr.length() == 0)
			{
				UIUtil.displayInfo("原始密码不能为空!", this);
			}
			else if(newPwd.length() == 0)
			{
				UIUtil.displayInfo("新的密码不能为空!", this);
			}
			else if(confirmPwdStr.length() == 0)
			{
				UIUtil.displayInfo("确认密码不能为空!", this);
			}
			else if(!newPwd.equals(confirmPwdStr))
			{
				UIUtil.displayInfo("新的密码和确认密码不一致!", this);
			}		
			else
			{
				// The old password travels inside a UserInfo built from logic.user; the new one is
				// a separate argument.
				netThread = new HttpThread(RequestCommand.MODIFY_PWD, 
						RequestArgument.getModifyPwd(new UserInfo(logic.user, oldPwdStr), newPwd), this);
			}
		}
	}

	@Override
	public void doResponse(byte command, String response) 
	{
		// super.doResponse is not called, so the progress dialog pd is dismissed and cleared here
		// directly.
		if(pd != null)
		{
			pd.dismiss();
			pd = null;
		}
		switch(command)
		{
			case RequestCommand.MODIFY_PWD:
			try
			{
				resultBean = Response.parseResult(response);
				// On failure the server's message is shown as a toast and the screen stays open.
				if(resultBean.isResult())
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					showToast(resultBean.getMsg());
				}
			}
			catch(Exception e)
			{
				showInfo("数据错误");
			}
			break;
			
		}
	}
	
	private void modifyPwdSuccess()
	{
		// Besides the stored user, logic.pwd and userInfo are updated. Later requests built from
		// them, such as the address book download in MoreActivity, therefore carry the new
		// password.
		logic.isLogin = true;
		logic.pwd = newPwd;
		logic.hostTel = logic.user;
		logic.userInfo.setPwd(newPwd);
		DataSaveUtil.saveUser(this, logic.user, newPwd);
		showInfo("修改成功!");
		setResult(RESULT_OK);
		finish();
	}
	
	protected Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) 
		{		
			switch(msg.what)
			{
			case 0:
				modifyPwdSuccess();
				break;
			}		
			super.dispatchMessage(msg);
		}
	};
}
