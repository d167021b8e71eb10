/*
 * Signs the user in and links to password recovery, registration and joining a meeting. The fields
 * start from logic.user and logic.pwd. On a login click, the entered values are kept in user and
 * pwd, checked for emptiness and sent as a LOGIN request. On a successful reply, doResponse copies
 * those values into logic, saves or blanks the remembered login according to the remember box, and
 * sets or clears the autoLogin preference. It then opens MainMenuActivity and finishes.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.bean.UpdateBean;
import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.umeeting.datasave.SPUtils;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;
import com.privivex.android.util.UIUtil;

public class LoginActivity extends SuperActivity implements HttpListener {
	private Button btnLogin;
	private Button btnLoginAttend;
	private TextView textViewForgotPwd;
	private TextView textViewReg;
	private EditText txtUser;
	private EditText txtPwd;
	private CheckBox checkBoxRemeberPwd;
	private CheckBox checkBoxAutoLogin;

	private ResultBean resultBean;
	private UpdateBean updateBean;

	private String user;
	private String pwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initUI();
		// The flag is cleared before the update prompt appears, so the prompt shows only once for
		// each time the flag is set.
		if (logic.isUpdate) {
			logic.isUpdate = false;
			displayUpdateConfirm(logic.url);
		}
	}

	/**
	 * 添加控件
	 */
	private void initUI() {
		initTitle();
		btnLogin = (Button) findViewById(R.id.btnLoginLogin);
		btnLogin.setOnClickListener(this);
		btnLoginAttend = (Button) findViewById(R.id.btnLoginAttend);
		btnLoginAttend.setOnClickListener(this);
		textViewForgotPwd = (TextView) findViewById(R.id.textViewForgotPwd);
		textViewReg = (TextView) findViewById(R.id.textViewReg);
		txtUser = (EditText) findViewById(R.id.txtLoginUser);
		txtPwd = (EditText) findViewById(R.id.txtLoginPwd);
		checkBoxRemeberPwd = (CheckBox) findViewById(R.id.checkBoxRemerberPwd);
		checkBoxAutoLogin = (CheckBox) findViewById(R.id.checkBoxAutoLogin);
		// the login that the launcher read back (readUser)
		txtUser.setText(logic.user);
		txtPwd.setText(logic.pwd);

		textViewForgotPwd.setOnClickListener(this);
		textViewReg.setOnClickListener(this);
		// auto login is only available while the password is remembered
		checkBoxRemeberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							checkBoxAutoLogin.setEnabled(true);
						} else {
							// Disabling the box does not uncheck it, which is why the save step in
							// doResponse checks the remember box as well.
							checkBoxAutoLogin.setEnabled(false);
						}
					}
				});
	}

	private void initTitle() {
		setTitleString("用户登录");
	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			// The typed values are kept in fields because doResponse runs later and saves exactly
			// what was submitted, not what the boxes hold by then.
			user = txtUser.getText().toString();
			pwd = txtPwd.getText().toString();
			if (user.length() == 0) {
				UIUtil.displayInfo("注册账号不能为空!", this);
			} else if (pwd.length() == 0) {
				UIUtil.displayInfo("密码不能为空!", this);
			} else {
				netThread = new HttpThread(RequestCommand.LOGIN, RequestArgument
						.getLogin(new UserInfo(user, pwd)), this);
			}
		} else if (v == textViewForgotPwd) {
			changeActivity(FindPwdActivity.class);
		} else if (v == textViewReg) {
			changeActivity(RegActivity.class);
		} else if (v == btnLoginAttend) {
			changeActivity(AttendMeetingActivity.class);
		}
	}

	@Override
	public void doResponse(byte command, String response) {
		super.doResponse(command, response);
		switch (command) {
		case RequestCommand.LOGIN:
			try {
				resultBean = Response.parseResult(response);
				if (resultBean.isResult()) {
					logic.isLogin = true;
					logic.user = user;
					logic.pwd = pwd;
					logic.hostTel = user;
					logic.userInfo = new UserInfo(user, pwd);
					if (checkBoxRemeberPwd.isChecked()) {
						DataSaveUtil.saveUser(this, user, pwd);
					} else {
						// Saving empty strings overwrites any login remembered from an earlier
						// session.
						DataSaveUtil.saveUser(this, "", "");
					}
					// Auto login is recorded only when both boxes are checked; the value "true"
					// marks it on and an empty string marks it off.
					if (checkBoxRemeberPwd.isChecked() && checkBoxAutoLogin.isChecked()) {
						SPUtils.saveString(this, "autoLogin", "true");
					} else {
						SPUtils.saveString(this, "autoLogin", "");
					}
					showInfo("登录成功!");
					changeActivity(MainMenuActivity.class);
					finish();
				} else {
					showToast(resultBean.getMsg());
				}
			} catch (Exception e) {
				showInfo("数据错误");
			}
			break;

		}
	}

}
