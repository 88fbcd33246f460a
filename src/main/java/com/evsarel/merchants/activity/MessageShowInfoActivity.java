/*
 * Shows one system message's title, date and HTML content, reached by one of two paths. With the
 * "isNotify" extra it reads "meassageId" and fetches that message from the server with
 * MessageTask, filling the views in onPostExecute. Otherwise it shows the SystemMessage passed in
 * the "message" extra straight away. isMessage and mMeassageId are kept so a session timeout can
 * reopen the login dialog for the same message.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.SystemMessage;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageShowInfoActivity extends MyActionBarActivity {

	private TextView mTitle;
	private TextView mDate;
	private TextView mContent;
	
	//判断是推送消息还是传递消息
	private boolean isMessage = false;
	
	//消息id
	private long mMeassageId;

	/**
	 * Comes either from the intent extra or from the server response. Its null fields leave the
	 * matching views unchanged.
	 */
	private SystemMessage mMessage;
	
	/**
	 * Kept so an earlier request can be cancelled before a new one starts, and so it can be
	 * cancelled in onDestroy.
	 */
	private MessageTask mMessageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_show_info);
		setActionBarTitle(R.string.notification_center);
				
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();

		mTitle = (TextView) findViewById(R.id.message_title);
		mDate = (TextView) findViewById(R.id.message_date);
		mContent = (TextView) findViewById(R.id.message_content);

		Intent intent = getIntent();
		//判断是否是推送消息,true为推送消息
		if(intent.getBooleanExtra("isNotify", false)){
			
			// An id of 0 is the default when the extra is missing, and it is treated as invalid
			// below.
			mMeassageId = intent.getLongExtra("meassageId", 0L);
			//首先调用数据
			if(mMeassageId != 0){
				isMessage = true;
				if(mMessageTask != null && !mMessageTask.isCancelled()){
					mMessageTask.cancel(true);
					mMessageTask = null;
				}
				
				//执行任务
				mMessageTask = new MessageTask();
				
				// Since Honeycomb, plain execute runs tasks one at a time on a shared serial
				// executor, so on those versions the request goes to
				// PoolThread.THREAD_POOL_EXECUTOR instead.
				if(!Screen.getIsAboveHoneycomb()){
					mMessageTask.execute(WEBURL + "/v1/authorization/systemMessage/" + mMeassageId);
				} else {
					mMessageTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v1/authorization/systemMessage/" + mMeassageId);
				}
				
			}else{
				// A missing id gives only a toast, and the views keep their layout text.
				ToastUtils.showToast(MessageShowInfoActivity.this, "公共信息异常");
			}
			
		} else {
			//传进来一条具体的信息
			mMessage = (SystemMessage) intent.getSerializableExtra("message");
			
			// Each field is set only when present, so a missing value keeps whatever the layout
			// shows.
			if (mMessage.getTitle() != null) {
				mTitle.setText(mMessage.getTitle());
			}
			if (mMessage.getRegTime() != null) {
				mDate.setText(mMessage.getRegTime());
			}
			if (mMessage.getContent() != null) {
				// The content is treated as HTML markup and rendered as styled text.
				mContent.setText(Html.fromHtml(mMessage.getContent()));
			}
		}

	}
	
    class MessageTask extends JsonAsyncTask{

		MessageTask() {
			super(MessageShowInfoActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null && !"".equals(result)){
				try {
					//返回数据解析
					JSONObject json = new JSONObject(result);
					// An OK result renders the message; a timeout opens AgainLoginDialog with
					// isMessage, false and the message id; any other result code shows the
					// server's message as a toast.
					if(HttpResultCode.RESULT_OK.equals(json.getString("result"))) {
						//处理消息
						String messageJson = json.getString("systemMessage");

						Gson gson = new Gson();
						// Gson can return null here, for example for a JSON null, which is why the
						// views are updated only inside the null check.
						mMessage = gson.fromJson(messageJson,SystemMessage.class);
						
						if(mMessage != null){
							if (mMessage.getTitle() != null) {
								mTitle.setText(mMessage.getTitle());
							}
							if (mMessage.getRegTime() != null) {
								mDate.setText(mMessage.getRegTime());
							}
							if (mMessage.getContent() != null) {
								mContent.setText(Html.fromHtml(mMessage.getContent()));
							}
						}
						
					} else if(HttpResultCode.RESULT_TIMEOUT.equals(json.getString("result"))) {
						//重新登录
						new AgainLoginDialog(mContext,isMessage,false,mMeassageId);
					} else {
						//异常信息
						String message = json.getString("message");
						ToastUtils.showToast(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(mContext, getString(R.string.exception_info));
				}
			}else{
				// A null or empty result gets a network-error toast and leaves the views
				// untouched.
				ToastUtils.showToast(mContext, "网络异常");
			}
		}

    }

    @Override
    public void onClick(View v) {
        // Back finishes through mAppManager; the close button calls close().
        switch (v.getId()){
        	//返回键
            case R.id.action_bar_back:
                mAppManager.finishActivity();
                break;
            //关闭
            case R.id.action_bar_close:
                close();
            	
            default:
                break;
        }

    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling is skipped when the task is absent or already cancelled; the reference is
		// then dropped.
		if(mMessageTask != null && !mMessageTask.isCancelled()){
			mMessageTask.cancel(true);
			mMessageTask = null;
		}
	}
}
