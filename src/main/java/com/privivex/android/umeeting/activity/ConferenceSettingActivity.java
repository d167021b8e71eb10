/*
 * Edits the shared logic.meetingInfo in place. onCreate loads the title, caller, four on/off
 * flags, call-out type and booking time into the form, and submit writes them back, with the flags
 * as 0 or 1, before finishing with RESULT_OK. The booking time is held in logic.reserveC; after
 * the time picker returns, the button shows it formatted as yyyy-MM-dd HH:mm:ss. Unchecking the
 * booking box clears reserveC and the stored time at once.
 */
package com.privivex.android.umeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConferenceSettingActivity extends SuperActivity {
	private EditText editTextTitle;
	private EditText editTextChairPhone;
	private CheckBox checkBoxRecord;
	private CheckBox checkBoxAutoAfterCall;
	private CheckBox checkBoxAllGag;
	private CheckBox checkBoxSmsNotication;
	private CheckBox checkBoxReserveMeeting;
	private RadioButton radioMeetingType0;
	private RadioButton radioMeetingType1;
	private Button buttonReserveTime;
	private Button buttonOk;

	// 常量

	private static final int SELECT_TIME_REQUEST = 100;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conference_setting);

		initUI();
	}

	private void initUI() {
		initTitle();
		initInput();
	}

	private void initTitle() {
		initTitleBack();
		setTitleString("\u4f1a\u8bae\u8bbe\u7f6e");
	}

	private void initInput() {
		editTextTitle = (EditText) findViewById(R.id.editTextTitle);
		editTextChairPhone = (EditText) findViewById(R.id.editTextChairPhone);
		checkBoxRecord = (CheckBox) findViewById(R.id.checkBoxRecord);
		checkBoxAutoAfterCall = (CheckBox) findViewById(R.id.checkBoxAutoAfterCall);
		checkBoxAllGag = (CheckBox) findViewById(R.id.checkBoxAllGag);
		checkBoxSmsNotication = (CheckBox) findViewById(R.id.checkBoxSmsNotication);
		checkBoxReserveMeeting = (CheckBox) findViewById(R.id.checkBoxReserveMeeting);
		// Unchecking clears reserveC and meettime on the shared meeting right away, so the booking
		// is dropped even if the screen is left without pressing OK. Checking only shows the time
		// row.
		checkBoxReserveMeeting
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LinearLayout layoutReserve = (LinearLayout) findViewById(R.id.layoutReserve);

						if (isChecked) {
							layoutReserve.setVisibility(View.VISIBLE);
						} else {
							layoutReserve.setVisibility(View.GONE);

							logic.reserveC = null;
							logic.meetingInfo.setMeettime("");
						}
					}
				});
		radioMeetingType0 = (RadioButton) findViewById(R.id.radioMeetingType0);
		radioMeetingType1 = (RadioButton) findViewById(R.id.radioMeetingType1);
		buttonReserveTime = (Button) findViewById(R.id.buttonReserveTime);
		buttonReserveTime.setOnClickListener(this);
		buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(this);

		editTextTitle.setText(logic.meetingInfo.getTitle());
		editTextChairPhone.setText(logic.meetingInfo.getCall());
		checkBoxRecord
				.setChecked(logic.meetingInfo.getRecflag() == 1);
		checkBoxAutoAfterCall
				.setChecked(logic.meetingInfo.getAutocallflag() == 1);
		checkBoxAllGag
				.setChecked(logic.meetingInfo.getShutupflag() == 1);
		checkBoxSmsNotication
				.setChecked(logic.meetingInfo.getSmsflag() == 1);
		// A callout of 0 selects the first radio button and any other value selects the second;
		// submit maps them back the same way.
		if (logic.meetingInfo.callout == 0) {
			radioMeetingType0.setChecked(true);
		} else {
			radioMeetingType1.setChecked(true);
		}

		// A stored time marks an existing booking. Checking the box here fires the listener above,
		// which shows the time row.
		if (logic.meetingInfo.getMeettime() != null
				&& logic.meetingInfo.getMeettime().length() > 0) {
			checkBoxReserveMeeting.setChecked(true);
			buttonReserveTime.setText(logic.meetingInfo.getMeettime());
		}
	}

	public void onClick(View v) {
		super.onClick(v);

		if (v == buttonReserveTime) {
			Intent intent = new Intent(this, SelectTimeActivity.class);
			startActivityForResult(intent, SELECT_TIME_REQUEST);
		} else if (v == buttonOk) {
			submit();
		}
	}

	/**
	 * The host number is required. With booking checked, a time must already have been picked, or
	 * a toast is shown and nothing is saved. With booking unchecked the time becomes empty, which
	 * ConferenceActivity reads as an immediate meeting. The other fields are written only after
	 * these checks pass.
	 */
	private void submit() {
		String call = editTextChairPhone.getText().toString().trim();

		if (call.length() == 0) {
			showToast("\u4e3b\u6301\u4eba\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		} else {
			if (checkBoxReserveMeeting.isChecked()) {
				if (formatTime().length() == 0) {
					showToast("\u8bf7\u9009\u62e9\u9884\u7ea6\u65f6\u95f4");
					return;
				} else {
					logic.meetingInfo.setMeettime(formatTime());
				}
			} else {
				logic.meetingInfo.setMeettime("");
			}

			logic.meetingInfo.setTitle(editTextTitle.getText().toString()
					.trim());
			logic.meetingInfo.setCall(call);
			logic.meetingInfo.setRecflag(checkBoxRecord.isChecked() ? 1 : 0);
			logic.meetingInfo.setSmsflag(checkBoxSmsNotication.isChecked() ? 1
					: 0);
			logic.meetingInfo.setAutocallflag(checkBoxAutoAfterCall.isChecked() ? 1
					: 0);
			logic.meetingInfo.setShutupflag(checkBoxAllGag.isChecked() ? 1 : 0);
			logic.meetingInfo.callout = radioMeetingType0.isChecked() ? 0 : 1;

			setResult(RESULT_OK);
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_TIME_REQUEST:
				buttonReserveTime.setText(formatTime());
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the empty string when reserveC is null, which submit treats as no time picked.
	 * Otherwise the format pads each part; for example, five past nine in the morning ends in
	 * 09:05:00.
	 */
	private String formatTime() {
		String str = "";
		if (logic.reserveC != null) {
			Date d = logic.reserveC.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = sdf.format(d);
		}
		return str;
	}

}
