/*
 * Shows a page whose title and HTML body come from the starting Intent's title and content extras,
 * with the body rendered through Html.fromHtml. A missing title falls back to a fixed default.
 */
package com.privivex.android.umeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class ContentActivity extends SuperActivity {

	private TextView txtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content);
		initContent();
	}

	private void initContent() {
		initTitleBack();

		txtContent = (TextView) findViewById(R.id.txtContent);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null) {
			setTitleString(title);
		} else {
			setTitleString("\u8be6\u60c5");
		}

		String content = intent.getStringExtra("content");
		txtContent.setText(Html.fromHtml(content));
	}
  
}
