/*
 * Base AsyncTask that runs one HTTP call through HTTPUtils.HTTPGet with its stored token and
 * method flags. onPreExecute shows a full-screen loading dialog, doInBackground fetches the body,
 * and onPostExecute dismisses the dialog. The dialog appears only when the task has an Activity
 * context and showProgressDialog is still true. Subclasses that override onPostExecute must call
 * super to dismiss it.
 */
package com.evsarel.merchants.json;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.util.Screen;

public class JsonAsyncTask extends AsyncTask<String, Void, String> {
	
	// 指定显示进度条的context
	protected Context mContext;
	private ProgressDialog mProgressDialog;
	private String accessToken = null;
	private boolean isPost = false;
	private boolean isPut = false;
	private boolean showProgressDialog = true;

	/**
	 * Reads the login token once, when the task is built, so a later token change does not reach
	 * an existing task.
	 */
	public JsonAsyncTask() {
		this(LoginMerchantsInfo.getAuthToken());
	}

	/**
	 * The only constructors that set mContext are this one and the three-argument Context one; the
	 * others leave it null, so no dialog is shown.
	 */
	public JsonAsyncTask(Context context) {
		this(LoginMerchantsInfo.getAuthToken());
		mContext = context;
	}

	public JsonAsyncTask(String accessToken) {
		this.accessToken = accessToken;
	}

	public JsonAsyncTask(boolean isPost, String accessToken) {
		this.isPost = isPost;
		this.isPut = false;
		this.accessToken = accessToken;
	}

	public JsonAsyncTask(boolean isPost, boolean isPut, String accessToken) {
		this.isPost = isPost;
		this.isPut = isPut;
		this.accessToken = accessToken;
	}

	public JsonAsyncTask(Context mContext, boolean isPost, String accessToken) {
		this.mContext = mContext;
		this.isPost = isPost;
		this.isPut = false;
		this.accessToken = accessToken;
	}

	/**
	 * onPreExecute and onPostExecute read this flag, so set it before execute(); turning it off
	 * while the dialog is showing leaves it undismissed.
	 */
	public void setShowProgressDialog(boolean isShow) {
		this.showProgressDialog = isShow;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// 显示进度条
		if (mContext != null && showProgressDialog && mContext instanceof Activity) {
			mProgressDialog = new ProgressDialog(mContext);
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			View layout = inflater.inflate(R.layout.loading_progress, null);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			// The layout is set after show(), because showing runs the dialog's own content setup,
			// which would replace a layout set earlier.
			mProgressDialog.getWindow().setContentView(layout);
			WindowManager.LayoutParams layoutParams = mProgressDialog.getWindow().getAttributes();
			// Width and height are set to the full screen size so the loading layout covers the
			// whole window.
			layoutParams.width = Screen.getScreenWidth(mContext);
			layoutParams.height = Screen.getScreenHeight(mContext);
			mProgressDialog.getWindow().setAttributes(layoutParams);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return HTTPUtils.HTTPGet(accessToken, isPost, isPut, params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Dismisses only a dialog that is still showing, so a dialog already closed elsewhere is
		// left alone.
		if (mContext != null && mProgressDialog != null && mProgressDialog.isShowing() && showProgressDialog) {
			mProgressDialog.dismiss();
		}
	}

}
