/*
 * Collects feedback text and an optional contact and posts them to the feedback endpoint. Pressing
 * the next button trims both fields, refuses an empty message with a toast, serializes them into a
 * FeedBackJsonObject with Gson, and starts a JsonFeekback task. That task sends the JSON by POST
 * in the background and shows a success toast when HTTPUtils accepts the reply. Any request still
 * pending is cancelled when a new one starts and when the screen is destroyed.
 */
package com.evsarel.merchants.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.FeedBackJsonObject;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.MyEditText;
import com.google.gson.Gson;

/**
 * 意见反馈
 */
public class BackFeedActivity extends MyActionBarActivity {
    private MyEditText mEditInfo;
    private MyEditText mEditLink;
    /**
     * Built from the inherited WEBURL when the activity is constructed.
     */
    String url = WEBURL + "/v1/authorization/feedBack";
    private JsonFeekback jsonFeekback;

    @Override
    protected void initView() {
        super.initView();


        mEditInfo = (MyEditText) findViewById(R.id.back_feed_info);
        mEditLink = (MyEditText) findViewById(R.id.back_feed_link);

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageInfo = mEditInfo.getText().toString().trim();
                // The message is checked only after trimming, so input made only of spaces is
                // refused; the contact field may be empty.
                if ("".equals(messageInfo)) {

                    ToastUtils.showToast(BackFeedActivity.this, "请输入意见和建议");
                } else {

                    FeedBackJsonObject object = new FeedBackJsonObject();

                    object.setMessage(messageInfo);

                    object.setContact(mEditLink.getText().toString().trim());

                    Gson gson = new Gson();
                    String json = gson.toJson(object);

                    // A second tap cancels the earlier request, so only the newest submission can
                    // show the success toast.
                    if (jsonFeekback != null) {
                        jsonFeekback.cancel(true);
                    }

                    jsonFeekback = new JsonFeekback(json, BackFeedActivity.this);
                    if (!Screen.getIsAboveHoneycomb())
                        jsonFeekback.execute(url);
                    else
                        jsonFeekback.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);


                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //销毁掉异步任务
        if (jsonFeekback != null && !jsonFeekback.isCancelled()) {
            jsonFeekback.cancel(true);
            jsonFeekback = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_back_feed);
        setActionBarTitle(R.string.action_bar_title_back_feed);
        setLeftButtonVisible(true);
        setRightButtonVisible(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class JsonFeekback extends JsonAsyncTask {

        private String json;

        public JsonFeekback(String json, Context context) {
            super(context);
            this.json = json;
        }

        @Override
        protected String doInBackground(String... params) {

            // Posts the JSON captured in the constructor to the URL passed to execute.
            return MessageHelper.sendPOST(json, params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (HTTPUtils.getMessageSuccss(mContext, s)) {
                ToastUtils.showToast(mContext, "提交成功");
            }
        }
    }
}
