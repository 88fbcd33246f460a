/*
 * Lists the banks the merchant can use and returns the chosen name to the calling screen. onCreate
 * starts GetSupportBankTask, which fetches the list through HttpUtils.getSupportBank, appends each
 * bankName to mBankList and notifies BankAdapter. Until the list arrives, the adapter shows five
 * empty striped rows, and onItemClick ignores taps on them. A real row is returned as the
 * bank_name extra before the activity is finished.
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
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.HttpUtils;
import com.evsarel.merchants.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportBankActivity extends MyActionBarActivity implements
		AdapterView.OnItemClickListener {

	private ListView mBankListView;
	private GetSupportBankTask mSupportBankTask;
	/**
	 * Written only by onPostExecute on the main thread, and read by the adapter and by the click
	 * handler.
	 */
	private ArrayList<String> mBankList = new ArrayList<String>();
	private BankAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support_bank);
		mSupportBankTask = new GetSupportBankTask();
		// Plain execute(): from Honeycomb on, this task runs on AsyncTask's serial executor.
		mSupportBankTask.execute();
		setActionBarTitle(R.string.support_bank);
		setLeftButtonVisible(true);
	}

	@Override
	protected void initView() {
		super.initView();
		mBankListView = (ListView) findViewById(R.id.support_bank_list);
		mAdapter = new BankAdapter();
		mBankListView.setAdapter(mAdapter);
		mBankListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) makes AsyncTask skip onPostExecute, so mBankList and the adapter are not
		// changed after destruction.
		if (!mSupportBankTask.isCancelled()) {
			mSupportBankTask.cancel(true);
			mSupportBankTask = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Placeholder rows are shown before the bank list is loaded
		if (position >= mBankList.size()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("bank_name", mBankList.get(position));
		// Result code 0 equals Activity.RESULT_CANCELED, so the caller has to look for bank_name
		// in the data rather than check for RESULT_OK.
		setResult(0, data);
		mAppManager.finishActivity();
	}

	private class GetSupportBankTask extends AsyncTask<String, Void, String> {
		private static final boolean DEBUG = false;
		private static final String TAG = "GetSupportBankTask";

		@Override
		protected String doInBackground(String... params) {
			return HttpUtils.getSupportBank(SupportBankActivity.this);
		}

		@Override
		protected void onPostExecute(String urlResult) {
			super.onPostExecute(urlResult);
			JSONObject object;
			try {
				// A reply that is not valid JSON throws JSONException and ends in the error toast
				// below.
				object = new JSONObject(urlResult);
				String result = (String) object.get("result");
				// Any result other than RESULT_OK is dropped without a toast, and the placeholder
				// rows stay.
				if (result.equals(HttpResultCode.RESULT_OK)) {
					String message = (String) object.get("message");
					JSONArray array = object.getJSONArray("bankList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String bankName = (String) obj.get("bankName");
						// Names are appended in array order. A missing bankName throws
						// JSONException part way through, which leaves the earlier names in
						// mBankList without notifyDataSetChanged being called.
						mBankList.add(bankName);
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(SupportBankActivity.this, getString(R.string.exception_info));
			}
		}
	}

	private class BankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no banks loaded, five placeholder rows are shown; e.g. 0 banks gives 5 rows and
			// 3 banks gives 3 rows.
			return mBankList.size() <= 0 ? 5 : mBankList.size();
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
			View itemView = LayoutInflater.from(SupportBankActivity.this)
					.inflate(R.layout.support_bank_item, null);
			TextView tvBankName = (TextView) itemView.findViewById(R.id.bankName);
			// Placeholder positions beyond the loaded list keep the layout's default text.
			if (position < mBankList.size()) {
				String bankName = mBankList.get(position);
				tvBankName.setText(bankName);
			}
			// Rows alternate by position: 0 is white, 1 is stone_grey, 2 is white, and so on.
			if (position % 2 == 0) {
				itemView.setBackgroundColor(getResources().getColor(
						android.R.color.white));
			} else {
				itemView.setBackgroundColor(getResources().getColor(
						R.color.stone_grey));
			}
			return itemView;
		}

	}

}
