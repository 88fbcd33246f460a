/*
 * Shows a plain text page whose title and body come from Intent extras; a missing title falls back
 * to the activity's own title string and a missing body shows empty text instead of failing.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evsarel.merchants.R;

/**
 * 协议, 关于等文字页面: 标题和内容由 extras "title", "content" 传入
 */
public class ModelAgreementActivity extends MyActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_model_agreement);
		setRightButtonVisible(false);
		setLeftButtonVisible(true);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		setActionBarTitle(title != null ? title : getString(R.string.title_activity_model_agreement));
		((TextView) findViewById(R.id.content)).setText(content != null ? content : "");
	}
}
