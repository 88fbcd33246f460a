/*
 * Shows a paged list of system messages fetched from the server and opens a message's details when
 * its row is tapped. initView requests page 1, and each pull-up in onLoadMore requests the next
 * page through a new MessageTask. onPostExecute parses the JSON, appends the items to mMessageList
 * and refreshes MessageAdapter, which renders the same list. It also keeps the largest message id
 * seen in the "messageCount" preferences. mPage, mtotalPage and isLoadMore are shared between the
 * listener callbacks and the task, and are only touched on the main thread.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.SystemMessage;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.AbstractAdapter;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfoActivity extends MyActionBarActivity implements XListView.IXListViewListener {

	/**
	 * 1-based number of the page last requested. It is raised before each load-more and lowered
	 * again when that load fails, so the same page is asked for next time.
	 */
	private int mPage = 1;
	/**
	 * The pageEntity.pageCount from the latest successful response, compared with mPage to decide
	 * whether loading more stays enabled.
	 */
	private long mtotalPage;

	private XListView mXListView;
	/**
	 * Set true on the first pull-up and never reset, so from then on every result, success or
	 * failure, stops the footer's loading state.
	 */
	private boolean isLoadMore = false;

	/**
	 * Holds messages from all loaded pages in arrival order. The adapter and the click listener
	 * both index into it.
	 */
	private List<SystemMessage> mMessageList = new ArrayList<SystemMessage>();

	/**
	 * Row views cached in each row's tag so getView can skip findViewById when a view is recycled.
	 */
	class ViewHolder {
		TextView date;
		TextView title;
	}

	private MessageAdapter mMessageAdapter;
	private MessageTask mMessageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		setActionBarTitle(R.string.notification_center);
		setLeftButtonVisible(true);
	}

	@Override
	protected void initView() {
		super.initView();
		mXListView = (XListView) findViewById(R.id.message_list);
		// Only pull-up paging is enabled, which is why onRefresh can stay empty.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(true);
		mXListView.setXListViewListener(this);

		mXListView.setOnItemClickListener(new OnItemClickListenerImpl());

		mMessageAdapter = new MessageAdapter();
		mXListView.setAdapter(mMessageAdapter);

		/**
		 * 初始化数据
		 */
		mMessageTask = new MessageTask();
		String url_query = getString(R.string.merchant_list_query);
		// The resource template is filled with MESSAGE_URL and the page number, "1" for this first
		// request.
		String url = String.format(url_query, MESSAGE_URL, String.valueOf(mPage));
		mMessageTask.execute(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;

		// Example: after pages 1 and 2 have loaded, mPage goes from 2 to 3 and page 3 is
		// requested.
		mPage++;
		String url_query = getString(R.string.merchant_list_query);
		String url = String.format(url_query, MESSAGE_URL, String.valueOf(mPage));

		// A fresh task is needed each time, because an AsyncTask instance can be executed only
		// once.
		mMessageTask = new MessageTask();
		// 执行任务
		mMessageTask.execute(url);
	}

	public void onLoadStop() {
		mXListView.stopLoadMore();
	}

	class MessageTask extends JsonAsyncTask {

		MessageTask() {
			super(MessageInfoActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Stops the footer spinner before parsing, so it also stops when the response is empty
			// or malformed.
			if (isLoadMore) {
				onLoadStop();
			}
			if (result != null && !"".equals(result)) {

				try {
					JSONObject json = new JSONObject(result);
					String result_code = json.getString("result");
					if (HttpResultCode.RESULT_OK.equals(result_code)) {
						String messageJson = "";

						// 获取总页数
						JSONObject pageEntity = json.getJSONObject("pageEntity");
						mtotalPage = pageEntity.getLong("pageCount");
						JSONArray array = pageEntity.getJSONArray("list");
						// 解析出消息列表 (从已保存的id起算, 加载更旧的一页时不会把它改小)
						Long lastMsgId = getSharedPreferences("messageCount", MODE_PRIVATE).getLong("message_count", 0L);
						// Example: stored id 40 and a page with ids 42 and 35 give lastMsgId 42; a
						// later, older page with ids 20 down to 10 leaves it at 42.
						for (int i = 0; i < array.length(); i++) {
							messageJson = array.getString(i);
							// 解析出单条信息对象
							Gson gson = new Gson();
							SystemMessage systemMessage = gson.fromJson(messageJson, SystemMessage.class);
							// 更新最后一条消息
							if (systemMessage.getMsgId() != null && systemMessage.getMsgId() > lastMsgId) {
								lastMsgId = systemMessage.getMsgId();
							}

							mMessageList.add(systemMessage);
						}
						// 保存最后一条消息的id
						SharedPreferences sp = getSharedPreferences("messageCount", MODE_PRIVATE);
						// commit writes the preference synchronously on the main thread before the
						// list is updated.
						sp.edit().putLong("message_count", lastMsgId).commit();
						// 如果消息列表大于0，则更新界面
						if (mMessageList.size() > 0) {
							// Example: pageCount 3 and mPage 3 turn paging off and show
							// toast_none. With pageCount 1 and mPage 1 paging turns off without a
							// toast, because a single page needs no notice.
							if (mtotalPage <= mPage) {
								// 数据全部加载完，增加显示信息
								mXListView.setPullLoadEnable(false);
								if (mPage > 1) {
									ToastUtils.showToast(MessageInfoActivity.this, getString(R.string.toast_none));
								}
							}
							mXListView.setVisibility(View.VISIBLE);
							// 更新界面
							mMessageAdapter.notifyDataSetChanged();
						} else {
							mXListView.setVisibility(View.VISIBLE);
						}

					} else if (HttpResultCode.RESULT_TIMEOUT.equals(result_code)) {
						new AgainLoginDialog(MessageInfoActivity.this);

					} else {
						// Any result code other than OK or timeout shows the server's own message
						// text.
						String reason = json.getString("message");
						ToastUtils.showToast(MessageInfoActivity.this, reason);
					}
				} catch (JSONException e) {
					// A missing key such as pageEntity, list or message also ends up here, so the
					// user sees the generic error.
					e.printStackTrace();
					ToastUtils.showToast(MessageInfoActivity.this, getResources().getString(R.string.exception_info));
				}
			} else {
				ToastUtils.showToast(MessageInfoActivity.this, getResources().getString(R.string.exception_info));
				// A null or empty response on the first page hides the list. On a later page it
				// rolls mPage back, so the next pull-up retries the failed page.
				if (mPage <= 1) {
					mXListView.setVisibility(View.GONE);
				} else {
					mPage--;// 下次仍加载这一页
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a running task is cancelled. A cancelled AsyncTask calls onCancelled instead of
		// onPostExecute, so its result never touches this destroyed activity.
		if (mMessageTask != null && mMessageTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMessageTask.cancel(true);
		}
	}

	class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(MessageInfoActivity.this, MessageShowInfoActivity.class);
			// The click position is one higher than the matching index in mMessageList, so
			// position - 1 is read. The SystemMessage goes to the detail screen as the "message"
			// extra.
			intent.putExtra("message", mMessageList.get(position - 1));
			
			startActivity(intent);
		}

	}

	class MessageAdapter extends AbstractAdapter {

		@Override
		public int getCount() {

			return mMessageList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View view = null;

			LayoutInflater layoutInflater = getLayoutInflater();

			if (convertView == null) {
				viewHolder = new ViewHolder();
				view =  layoutInflater.inflate(R.layout.item_message_list, null);
				
				viewHolder.date = (TextView) view.findViewById(R.id.message_date);
				viewHolder.title = (TextView) view.findViewById(R.id.message_title);

				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			String strRegTime = mMessageList.get(position).getRegTime();
			viewHolder.date.setText(strRegTime.toString());

			viewHolder.title.setText(mMessageList.get(position).getTitle());
			
			//判断是否为紧急消息
			boolean isUrgent = "1".equals(mMessageList.get(position).getUrgent());
			
			// Both branches set the colour because a recycled row keeps the colour of the row it
			// last showed; an urgent value of "1" turns the text red.
			if(isUrgent){
				viewHolder.date.setTextColor(getResources().getColor(R.color.red));
				viewHolder.title.setTextColor(getResources().getColor(R.color.red));
			} else {
				viewHolder.date.setTextColor(getResources().getColor(R.color.back));
				viewHolder.title.setTextColor(getResources().getColor(R.color.back));
			}

			return view;
		}

	}

}
