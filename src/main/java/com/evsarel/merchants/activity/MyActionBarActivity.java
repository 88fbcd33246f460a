/*
 * Base class for screens that have a custom action bar: it wires the back and close controls,
 * hides both at first, and lets subclasses set the title and show either control. initView runs
 * inside setContentView, so subclass setup happens as soon as the layout is inflated.
 */
package com.evsarel.merchants.activity;

import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.DebugTest;
import com.evsarel.merchants.R;
import com.evsarel.merchants.util.Net;

public class MyActionBarActivity extends BaseActivity implements Net,
		View.OnClickListener, DebugTest {

	private TextView mActionbarMessage;
	private View mCloseLayout;
	private View mBackLayout;

	/**
	 * Every layout set here must contain the action bar views, because initView looks them up
	 * right away.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initView();
	}

	/**
	 * Overrides must call this first; both controls are hidden with INVISIBLE, so they keep their
	 * layout space.
	 */
	protected void initView() {
		findViewById(R.id.action_bar_close).setOnClickListener(this);
		mCloseLayout = findViewById(R.id.action_bar_close_layout);
		mCloseLayout.setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_back).setOnClickListener(this);
		mBackLayout = findViewById(R.id.action_bar_back_layout);
		mBackLayout.setVisibility(View.INVISIBLE);
		mActionbarMessage = (TextView) findViewById(R.id.action_bar_message);
	}

	protected void setActionBarTitle(String name) {
		mActionbarMessage.setText(name);
	}

	protected void setActionBarTitle(int name) {
		mActionbarMessage.setText(name);
	}
    protected void setRightButtonVisible(boolean visibility){
    	mCloseLayout.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
    }
    
    protected void setLeftButtonVisible(boolean visibility){
    	mBackLayout.setVisibility(visibility?View.VISIBLE:View.INVISIBLE);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Subclasses call super.onClick so that back and close keep working; both end in
	 * mAppManager.finishActivity().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			back();
			break;
		case R.id.action_bar_close:
			close();
			break;
		default:
			break;
		}
	}

	protected void close() {
		mAppManager.finishActivity();
	}

	protected void back() {
		mAppManager.finishActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
