/*
 * Shows one notification's title, date and content from the serializable "detail_nc" extra, and
 * when that extra is missing shows an error toast and closes instead.
 */
package com.evsarel.merchants.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.NotificationMessageEntity;
import com.evsarel.merchants.util.ToastUtils;

/**
 * 详细的信息提示内容界面
 */
public class DetailNotificationMessageActivity extends MyActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_detail_notification_message);
		setRightButtonVisible(true);
		setActionBarTitle(R.string.notification_center);
		TextView ncTitle = (TextView) findViewById(R.id.nc_title);
		TextView ncTime = (TextView) findViewById(R.id.nc_time);
		TextView ncContent = (TextView) findViewById(R.id.nc_content);
		
		NotificationMessageEntity ncm =(NotificationMessageEntity)getIntent().getSerializableExtra("detail_nc");
		
		// A null entity means the screen was opened without the "detail_nc" extra, so nothing is
		// filled in.
		if (ncm == null) {
			showError();
		} else {
			ncTitle.setText(ncm.title);
			ncTime.setText(ncm.date);
			ncContent.setText(ncm.content);
		}
		
	}



	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * The toast is shown before finish(), so the message stays visible after the screen has
	 * closed.
	 */
	private void showError() {
		ToastUtils.showToast(this, "数据异常");
		finish();
	}

	
}
