/*
 * Dialog-style screen whose OK and Cancel buttons both send their clicks to this activity's
 * onClick, and the caller learns the answer only from the result code it receives.
 */
package com.privivex.android.umeeting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 通用确认框 (SuperActivity.showConfirm): shows the "content" extra; confirming returns
 * RESULT_OK, cancelling or Back returns no result.
 */
public class CommonConfirmDialogActivity extends SuperActivity {
	
	private Button buttonOk;
	private Button buttonCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if this call
		// comes after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_common_confirm_dialog);
		
		TextView textViewContent = (TextView)findViewById(R.id.textViewContent);
		textViewContent.setText(getIntent().getStringExtra("content"));
		
		buttonOk = (Button)findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(this);
		
		buttonCancel = (Button)findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==buttonOk){
			// The result has to be set before finish(), or the caller gets RESULT_CANCELED
			// instead.
			setResult(Activity.RESULT_OK);
			finish();
		}else if(v==buttonCancel){
			finish();
		}
	}
}
