/*
 * Shows a generic page under an action bar titled 缺省模块, with both the left and right action-bar
 * buttons visible.
 */
package com.evsarel.merchants.activity;

import android.os.Bundle;

import com.evsarel.merchants.R;

public class MainActivity extends MyActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
		setActionBarTitle("缺省模块");
	}

	protected void onResume() {
		super.onResume();
	}
}
