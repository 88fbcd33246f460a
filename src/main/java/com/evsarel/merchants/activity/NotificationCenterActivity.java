/*
 * Shows notification messages in a striped list. onCreate starts GetNotificationTask, which
 * fetches JSON and, on a successful response, clears ncDate and refreshes the adapter. The adapter
 * and the item click handler both read ncDate by position. A tap opens
 * DetailNotificationMessageActivity with that entry under "detail_nc", and onDestroy cancels a
 * task still running.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.NotificationMessageEntity;
import com.evsarel.merchants.util.HttpUtils;

import java.util.ArrayList;

public class NotificationCenterActivity extends MyActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private NotificationCenterAdapter mAdapter;
    private GetNotificationTask mNotificationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        mNotificationTask = new GetNotificationTask();
        // Runs on AsyncTask's default executor; the string argument becomes params[0] for the
        // request.
        mNotificationTask.execute("------网络地址-----");
    }

    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle(R.string.notification_center);
        setRightButtonVisible(false);
        ListView mListNC = (ListView) findViewById(R.id.list_nc);
        mAdapter = new NotificationCenterAdapter();
        mListNC.setAdapter(mAdapter);
        mListNC.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) stops onPostExecute from running, so the adapter is not touched after the
        // activity is destroyed.
        if(mNotificationTask != null && !mNotificationTask.isCancelled()){
            mNotificationTask.cancel(true);
            mNotificationTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The single data source for both the adapter and onItemClick, so a list position always
     * indexes the same entry in both.
     */
    private ArrayList<NotificationMessageEntity> ncDate = new ArrayList<NotificationMessageEntity>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // putExtra accepts the entity only because NotificationMessageEntity is Serializable or
        // Parcelable; the detail screen reads it back under the same key.
        intent.putExtra("detail_nc", ncDate.get(position));
        intent.setClass(this, DetailNotificationMessageActivity.class);
        startActivity(intent);
    }


    private class NotificationCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ncDate != null ? ncDate.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView; even positions get
            // grey and odd ones white, so row 0 is grey and row 1 is white.
            View v = LayoutInflater.from(NotificationCenterActivity.this).inflate(R.layout.list_nc_item, null);
            TextView ncTime = (TextView) v.findViewById(R.id.nc_time);
            TextView ncTitle = (TextView) v.findViewById(R.id.nc_title);
            NotificationMessageEntity entity = ncDate.get(position);
            ncTime.setText(entity.date);
            ncTitle.setText(entity.title);
            if (position % 2 == 0) {
                v.setBackgroundColor(getResources().getColor(R.color.stone_grey));
            } else {
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            return v;
        }
    }

    private class GetNotificationTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.getJsonObject(NotificationCenterActivity.this, params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // When the response is not a success, ncDate and the list stay as they were.
            boolean succss = HttpUtils.getMessageSuccss(NotificationCenterActivity.this, s);
            if (succss) {
                // TODO: 解析json数据
                ncDate.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
