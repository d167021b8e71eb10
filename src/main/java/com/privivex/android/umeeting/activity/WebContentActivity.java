/*
 * Displays HTML passed in the intent. The "title" extra sets the title bar, falling back to 详情,
 * and the "content" extra is loaded into the WebView as UTF-8 text/html with an empty base URL.
 */
package com.privivex.android.umeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebContentActivity extends SuperActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_content);

		initUI();
	}

	/***************************
	 * 
	 * 界面初始化工作
	 * 
	 ***************************/
	protected void initUI() 
	{
		// The left title image, when found in the layout, closes this screen through
		// SuperActivity's onClick.
		initTitleBack();
		initContent();
	}
	
	/**
	 * 初始化webview
	 */
	private void initContent()
	{
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if(title != null)
		{
			setTitleString(title);
		}
		else
		{
			setTitleString("详情");
		}
		
		String content = intent.getStringExtra("content");
		
		WebView webViewContent = (WebView) findViewById(R.id.webViewContent);
		webViewContent.loadDataWithBaseURL("",content, "text/html", "UTF-8", "");
	}
}
