/*
 * Edits the meeting host's phone number. The field is prefilled from logic.hostTel, and OK stores
 * the trimmed entry back into logic, saves it with DataSaveUtil and closes the screen.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivex.android.umeeting.datasave.DataSaveUtil;
import com.privivex.android.util.UIUtil;

/**
 * 类描述：设置主持人电话页面类
 */
public class MeetingChairPhoneActivity extends SuperActivity implements View.OnClickListener {
	private EditText txtHostTel;
	private Button btnOk;

	/********************** 重写父类的方法 **********************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_chairphone);
		initTitle();
		txtHostTel = (EditText) findViewById(R.id.txtMeetingSettingHostTel);
		txtHostTel.setText(logic.hostTel);
		
		// 保存按钮
		btnOk = (Button) findViewById(R.id.btnMeetingSettingOk);
		btnOk.setOnClickListener(this);
	}

	/********************** 自定义函数 **********************/
	
	private void initTitle() {
		initTitleBack();
		setTitleString("设置主持人号码");		
	}

	/********************** 监听函数 **********************/
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnOk) {
			// Trimming first means a blank or all-space entry is rejected and the screen stays
			// open.
			String hostTel = txtHostTel.getText().toString().trim();
			if (hostTel.length() == 0) {
				UIUtil.displayInfo("主叫号码不能为空!", this);
			} else {
				// logic is updated before saveOptions, which receives the whole logic object to
				// save.
				logic.hostTel = hostTel;
				//保存数据
				DataSaveUtil.saveOptions(this, logic);
				showToast("设置成功!");
				finish();
			}
		}
	}

}
