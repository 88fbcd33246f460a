/*
 * Lists payment channels and opens the income screen for the one tapped. onCreate starts two
 * independent requests: one fills channelData and refreshes the list, and the other fills balance.
 * A tap looks up the tapped channel's code in balance and passes both the code and the balance to
 * MineIncomeActivity, so a tap only proceeds once the balance request has succeeded.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.adapter.MyBaseAdapter;
import com.evsarel.merchants.bean.AccountBalanceResp;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.Paychannel;
import com.evsarel.merchants.bean.PaychannelResp;
import com.evsarel.merchants.bean.ViewAccountBalance;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * 收款通道列表
 */
@SuppressWarnings("deprecation")
public class WithdrawChannelActivity extends MyActionBarActivity {

	private ListView mChannelList;
	private WithdrawChannelAdapter mAdapter;

	/**
	 * Null until the channel request succeeds; in the meantime the adapter reports zero rows.
	 */
	private List<Paychannel> channelData;
	/**
	 * Null until the balance request succeeds; only getSelectedChannelCodeBalance reads it.
	 */
	private List<ViewAccountBalance> balance;

	private JsonPaychannelList jsonPaychannelList;
	private JsonWithdrawChannelBalance jsonWithdrawChannelBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_withdraw_channel);

		setActionBarTitle(R.string.mine_income);
		setLeftButtonVisible(true);

		// Both tasks start together and may finish in either order; neither waits for the other.
		jsonPaychannelList = new JsonPaychannelList();
		jsonWithdrawChannelBalance = new JsonWithdrawChannelBalance();
		if (!Screen.getIsAboveHoneycomb()) {
			jsonPaychannelList.execute(WEBURL + "/v1/base/payChannel");
			jsonWithdrawChannelBalance.execute(WEBURL + "/v1/withdraw/channelBalance");

		} else {
			jsonPaychannelList.executeOnExecutor(
					PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v1/base/payChannel");
			jsonWithdrawChannelBalance.executeOnExecutor(
					PoolThread.THREAD_POOL_EXECUTOR, WEBURL + "/v1/withdraw/channelBalance");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) keeps onPostExecute from touching the list or the fields after the activity
		// is destroyed.
		if (jsonPaychannelList != null && !jsonPaychannelList.isCancelled()) {
			jsonPaychannelList.cancel(true);
			jsonPaychannelList = null;
		}

		if (jsonWithdrawChannelBalance != null
				&& !jsonWithdrawChannelBalance.isCancelled()) {
			jsonWithdrawChannelBalance.cancel(true);
			jsonWithdrawChannelBalance = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();

		mChannelList = (ListView) findViewById(R.id.withdraw_channel_list);
		mAdapter = new WithdrawChannelAdapter();

		mChannelList.setAdapter(mAdapter);

		mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes channelData directly because the adapter renders that list in
				// order.
				Paychannel paychannel = channelData.get(position);
				String channelCode = paychannel.getChannelCode();
				ViewAccountBalance accountBalance = getSelectedChannelCodeBalance(channelCode);

				// Null when balance has not arrived yet, when its request failed, or when no entry
				// has this channel code; the user is asked to retry instead of moving on.
				if (accountBalance == null) {
					ToastUtils.showToast(WithdrawChannelActivity.this,
							"数据加载失败，请稍候重试");
				} else {
					Intent intent = new Intent(WithdrawChannelActivity.this,
							MineIncomeActivity.class);
					intent.putExtra("channelCode", channelCode);
					intent.putExtra("accountBalance", accountBalance);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Scans the list in order and returns the first entry whose code equals channelCode, so later
	 * duplicates are ignored. Returns null when balance is null or nothing matches.
	 */
	private ViewAccountBalance getSelectedChannelCodeBalance(String channelCode) {
		if (balance != null) {
			for (int i = 0; i < balance.size(); i++) {
				ViewAccountBalance accountBalance = balance.get(i);
				String code = accountBalance.getChannelCode();

				if (code.equals(channelCode)) {
					return accountBalance;
				}
			}
		}

		return null;
	}

	private class JsonPaychannelList extends JsonAsyncTask {

		public JsonPaychannelList() {
			// Built with the auth token, while the balance task is built with this activity as its
			// context.
			super(LoginMerchantsInfo.getAuthToken());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (HTTPUtils.getMessageSuccss(WithdrawChannelActivity.this, result)) {
				Gson gson = new Gson();
				PaychannelResp paychannelResp = gson.fromJson(result,
						PaychannelResp.class);
				// Replaces the list as a whole; notifyDataSetChanged then redraws the rows from
				// it.
				channelData = paychannelResp.getPaychannelList();

				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private class JsonWithdrawChannelBalance extends JsonAsyncTask {

		public JsonWithdrawChannelBalance() {
			super(WithdrawChannelActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (HTTPUtils.getMessageSuccss(mContext, result)) {
				Gson gson = new Gson();
				AccountBalanceResp balanceResp = gson.fromJson(result,
						AccountBalanceResp.class);
				// Only stored, with no redraw, because the balance is used only when a row is
				// clicked.
				balance = balanceResp.getAccountBalance();
			}
		}
	}

	private class WithdrawChannelAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return channelData != null ? channelData.size() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(WithdrawChannelActivity.this)
					.inflate(R.layout.textview, null);

			// Rows alternate: even positions (0, 2, …) get stone_grey and odd ones white.
			if (position % 2 == 0) {
				view.setBackgroundColor(getResources().getColor(
						R.color.stone_grey));
			} else {
				view.setBackgroundColor(getResources().getColor(
						android.R.color.white));
			}

			TextView text = (TextView) view
					.findViewById(R.id.list_item_textview);

			Paychannel paychannel = channelData.get(position);
			String channelName = paychannel.getChannelName();
			// A null name is shown as an empty row.
			if (channelName == null) {
				channelName = "";
			}

			text.setText(channelName);

			return view;
		}

	}
}
