/*
 * Lets the user pick a start and end date, then fetches paid orders in that range page by page and
 * lists them. Pressing search validates the dates, resets paging and starts a SearchOrderTask that
 * replaces the list, while onLoadMore asks for the next page and appends to it. mStart, mEnd and
 * mPage are shared by the click handler, search and the task's callback, and search cancels any
 * running task before starting a new one. Tapping a row opens OrderDetailActivity with that order.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.adapter.OrderAdapter;
import com.evsarel.merchants.bean.ViewOrderBase;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.HttpUtils;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按起止日期查询已收款订单
 */
@SuppressLint("SimpleDateFormat")
public class SearchActivity extends MyActionBarActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	private TextView mStartTime;
	private TextView mEndTime;
	private XListView mResultList;
	private OrderAdapter mAdapter;
	private ArrayList<ViewOrderBase> mAllOrderData = new ArrayList<ViewOrderBase>();
	private SearchOrderTask mTask;

	/**
	 * 页码 从1开始
	 */
	private long mPage = 1;

	/**
	 * 当前查询的起止日期
	 */
	private String mStart;
	private String mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		setActionBarTitle(R.string.search);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}

	@Override
	protected void initView() {
		super.initView();
		// Both dates start at today, so an unchanged search covers a single day.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		mStartTime = (TextView) findViewById(R.id.start_time);
		mEndTime = (TextView) findViewById(R.id.end_time);
		mStartTime.setText(today);
		mEndTime.setText(today);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);

		mResultList = (XListView) findViewById(R.id.search_result);
		// Load-more is switched on only after a result shows that more pages exist.
		mResultList.setPullRefreshEnable(false);
		mResultList.setPullLoadEnable(false);
		mResultList.setXListViewListener(this);
		mAdapter = new OrderAdapter(this, mAllOrderData);
		mResultList.setAdapter(mAdapter);
		mResultList.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
			mTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start_time:
		case R.id.end_time:
			pickDate((TextView) v);
			break;
		case R.id.search:
			String start = mStartTime.getText().toString();
			String end = mEndTime.getText().toString();
			// String comparison is chronological here because both fields use zero-padded
			// yyyy-MM-dd, so year, month and day compare digit by digit; equal dates pass.
			if (start.compareTo(end) > 0) {
				ToastUtils.showToast(this, "开始日期不能晚于结束日期");
				return;
			}
			mStart = start;
			mEnd = end;
			mPage = 1;
			search(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择日期, 以 yyyy-MM-dd 写入 view
	 */
	private void pickDate(final TextView view) {
		Calendar c = Calendar.getInstance();
		try {
			// Opens the picker at the date already shown; if parsing fails the calendar keeps
			// today.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(view.getText().toString()));
		} catch (Exception e) {
			// 用今天
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// DatePicker months are zero-based, so month 0 and day 7 become -01-07, keeping
				// the padded form the comparison in onClick relies on.
				view.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void search(boolean cleanData) {
		if (mTask != null) {
			mTask.cancel(true);
		}
		mTask = new SearchOrderTask(cleanData);
		// Page size is fixed at 15 and only orders with status order_status_success are requested.
		String url = WEBURL + "/v2/order/?pageNo=" + mPage + "&pageSize=15&status="
				+ ViewOrderBase.order_status_success + "&startTime=" + mStart + "&endTime=" + mEnd;
		// Depending on Screen.getIsAboveHoneycomb, the task runs through plain execute or on
		// PoolThread.THREAD_POOL_EXECUTOR.
		if (!Screen.getIsAboveHoneycomb()) {
			mTask.execute(url);
		} else {
			mTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, url);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView 自带一个下拉头
		int index = position - 1;
		if (index >= 0 && index < mAllOrderData.size()) {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order_base", mAllOrderData.get(index));
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		mResultList.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		mPage += 1;
		search(false);
	}

	/**
	 * 查询订单
	 */
	private class SearchOrderTask extends JsonAsyncTask {
		/**
		 * True for a fresh search that replaces the list, false when appending a further page.
		 */
		private boolean cleanData;

		public SearchOrderTask(boolean cleanData) {
			super(SearchActivity.this);
			this.cleanData = cleanData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mResultList.stopLoadMore();
			// Clearing happens before the response is checked, so a failed fresh search leaves an
			// empty list.
			if (cleanData) {
				mAllOrderData.clear();
			}
			try {
				if (HttpUtils.getMessageSuccss(SearchActivity.this, result)) {
					JSONObject pageEntity = new JSONObject(result).getJSONObject("pageEntity");
					long totalPage = pageEntity.getLong("pageCount");
					JSONArray list = pageEntity.getJSONArray("list");
					Gson gson = new Gson();
					for (int i = 0; i < list.length(); i++) {
						mAllOrderData.add(gson.fromJson(list.getString(i), ViewOrderBase.class));
					}
					// With pageCount 3, load-more stays on after pages 1 and 2 and is switched off
					// once page 3 arrives.
					mResultList.setPullLoadEnable(totalPage > mPage);
					if (mAllOrderData.isEmpty()) {
						ToastUtils.showToast(SearchActivity.this, "该时间段内没有订单");
					}
				} else if (mPage > 1) {
					mPage -= 1;// 加载更多失败: 下次仍加载这一页
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The adapter is notified on every path, including failures and parse errors, so the
			// list always matches mAllOrderData.
			mAdapter.notifyDataSetChanged();
		}
	}
}
