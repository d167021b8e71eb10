/*
 * Collects feedback text and an optional contact field and sends them, with the user's
 * credentials, as a FEEDBACK request. doResponse then shows a thanks message, the server's
 * message, or a fixed error text.
 */
package com.privivex.android.umeeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privivex.android.net.HttpListener;
import com.privivex.android.net.HttpThread;
import com.privivex.android.umeeting.bean.ResultBean;
import com.privivex.android.umeeting.model.UserInfo;
import com.privivex.android.umeeting.net.RequestArgument;
import com.privivex.android.umeeting.net.RequestCommand;
import com.privivex.android.umeeting.net.Response;

public class FeedBackActivity extends SuperActivity implements View.OnClickListener,
		HttpListener {
	private ResultBean resultBean;
	private EditText editTextContent;
	private EditText editTextContact;
	private Button buttonSend;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// setTitle sets the window title. The visible header text is set separately by
		// setTitleString in initTitle.
		setTitle("\u53cd\u9988\u5185\u5bb9");

		initUI();
	}

	private void initUI() {
		initTitle();

		editTextContent = (EditText) findViewById(R.id.editTextContent);
		editTextContact = (EditText) findViewById(R.id.editTextContact);

		buttonSend = (Button) findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
	}

	private void initTitle() {
		initTitleBack();

		setTitleString("\u610f\u89c1\u53cd\u9988");
	}

	public void onClick(View v) {
		super.onClick(v);
		
		// Content that is empty after trimming is rejected before any request; the contact field
		// is not checked and may be empty.
		if (v == buttonSend) {
			String content = editTextContent.getText().toString().trim();

			if (content.length() == 0) {
				showInfo("\u53cd\u9988\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
			} else {
				String contact = editTextContact.getText().toString().trim();

				// 联网提交反馈
				netThread = new HttpThread(RequestCommand.FEEDBACK,
						RequestArgument.getFeedback(new UserInfo(logic.user, logic.pwd),
								content, contact), this);
			}
		}
	}

	public void doResponse(byte command, String response) {
		super.doResponse(command, response);

		switch (command) {
		case RequestCommand.FEEDBACK:
			try {
				// Any exception while parsing or reading the reply goes to the catch, which shows
				// a fixed error text.
				resultBean = Response.parseResult(response);

				if (resultBean.isResult()) {
					showInfo("\u5df2\u6536\u5230\u60a8\u7684\u5efa\u8bae,\u7279\u522b\u611f\u8c22\uff01");
				} else {
					showInfo(resultBean.getMsg());
				}
			} catch (Exception e) {
				showInfo("\u6570\u636e\u9519\u8bef");
			}

			break;
		}
	}

}
