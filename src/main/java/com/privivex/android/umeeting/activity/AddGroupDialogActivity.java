/*
 * Dialog-style screen that collects a group name for adding or renaming a group and returns it to
 * the caller. The caller supplies a type extra that picks the title and an optional content extra
 * used as the starting text. OK returns the trimmed name in a content extra with RESULT_OK, while
 * cancel finishes without setting a result.
 */
package com.privivex.android.umeeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class AddGroupDialogActivity extends SuperActivity {
	
	private EditText edtGroupName;
	public static final int ADD_GROUP_TYPE = 0;
	public static final int MODIFY_GROUP_TYPE = 1;
	private int type = ADD_GROUP_TYPE;
	
	private Button btnOk;
	private Button btnCancel;
	
	private String content = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_group_dialog);
		
		// A missing type extra keeps ADD_GROUP_TYPE; an unknown value leaves the title as laid
		// out.
		type = getIntent().getIntExtra("type", type);
		content = getIntent().getStringExtra("content");
		
		initUI();
	}

	private void initUI(){
		initTitle();
		initInput();
		initButton();
	}
	
	private void initTitle(){
		TextView textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		switch(type){
		case ADD_GROUP_TYPE:
			textViewTitle.setText("添加分组");
			break;
		case MODIFY_GROUP_TYPE:
			textViewTitle.setText("修改分组");
			break;
		}
	}
	
	private void initInput(){
		edtGroupName = (EditText)findViewById(R.id.edtGroupName);
		// content is null when the extra is absent; the cursor is placed after the prefilled text.
		if(content!=null && content.length()>0){
			edtGroupName.setText(content);
			edtGroupName.setSelection(content.length());
		}
	}
	
	private void initButton(){
		btnOk = (Button)findViewById(R.id.btnBind);
		btnOk.setOnClickListener(this);
		
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==btnOk){
			String name = edtGroupName.getText().toString().trim();
			// A name of only spaces trims to empty and is rejected with a toast, keeping the
			// dialog open.
			if(name.length()==0){
				showToast("组名不能为空");
			}else{
				Intent intent = new Intent();
				intent.putExtra("content", name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}else if(v==btnCancel){
			finish();
		}
	}

}
