/*
 * Lets a merchant enter a product name, amount and remark, registers them as an order with the
 * server, and opens CashierDeskWayActivity with the server's reply. On creation it also fetches
 * the pay channel data in the background, only to show its two remarks as a tip. Both requests run
 * as JsonAsyncTask subclasses, and both are cancelled in onDestroy. The view fields are bound in
 * initView and read later by goPayment and by the tip callback.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.OrderRegistJsonObject;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.bean.PaychannelResp;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import java.math.BigDecimal;

public class CashierDeskActivity extends MyActionBarActivity {

	private JsonPaychannelList jsonPaychannelList;
	private JsonRegisterOrder registerOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashier_desk);
		setActionBarTitle(R.string.cashier_desk);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
		jsonPaychannelList = new JsonPaychannelList();
		String url = WEBURL + "/v1/base/payChannel";
		// executeOnExecutor is used only where Screen reports a newer platform, so the request
		// runs on the shared PoolThread executor; otherwise plain execute is used.
		if (!Screen.getIsAboveHoneycomb())
			jsonPaychannelList.execute(url);
		else
			jsonPaychannelList.executeOnExecutor(
					PoolThread.THREAD_POOL_EXECUTOR, url);
	}

	private class JsonPaychannelList extends JsonAsyncTask {

		public JsonPaychannelList() {
			super(CashierDeskActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The reply is parsed only when HTTPUtils reports success, so a failed request leaves
			// the tip unchanged.
			if (HTTPUtils.getMessageSuccss(CashierDeskActivity.this, result)) {
				Gson gson = new Gson();
				PaychannelResp paychannelResp = gson.fromJson(result,
						PaychannelResp.class);
				String remark1 = paychannelResp.getRemark1();
				String remark2 = paychannelResp.getRemark2();
				StringBuffer buffer = new StringBuffer();
				// With remark1 "A" and remark2 "B", the tip reads the fixed prefix, then "A", a
				// newline and "B". If both are null, the buffer stays empty and the tip keeps its
				// layout text.
				if (remark1 != null) {
					buffer.append("温馨提示：\n").append(remark1).append("\n");

				}
				if (remark2 != null) {
					buffer.append(remark2);
				}
				if (!"".equals(buffer.toString()))
					tip.setText(buffer.toString());
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private EditText mProduct, mAmount, mRemark;
	private TextView tip;

	@Override
	protected void initView() {
		super.initView();
		mProduct = (EditText) findViewById(R.id.product);
		mAmount = (EditText) findViewById(R.id.amount);
		mRemark = (EditText) findViewById(R.id.remark);
		tip = (TextView) findViewById(R.id.tip);
	}

	public void goPayment(View v) {
		String product = mProduct.getText().toString().trim();
		String amount = mAmount.getText().toString().trim();
		String remark = mRemark.getText().toString().trim();
		if (product.equals("")) {
			ToastUtils.showToast(CashierDeskActivity.this,
					getString(R.string.toast_merchant_name_empty));
		} else if (amount.equals("")) {
			ToastUtils.showToast(CashierDeskActivity.this,
					getString(R.string.toast_merchant_amount_empty));
		} else {
			OrderRegistJsonObject jsonObject = new OrderRegistJsonObject();
			try {
				// An input such as "12.50" parses. An input such as "abc" or "1,2" throws, shows a
				// toast and returns before any request is sent.
				jsonObject.setAmount(new BigDecimal(amount));
			} catch (NumberFormatException e) {
				ToastUtils.showToast(CashierDeskActivity.this, "请输入正确的收款金额");
				return;
			}
			jsonObject.setRemark(remark);
			jsonObject.setOrderName(product);
			Gson gson = new Gson();
			String json = gson.toJson(jsonObject);
			// An earlier order task is cancelled so that repeated taps leave only the newest task
			// live; a cancelled AsyncTask does not run onPostExecute.
			if (registerOrder != null)
				registerOrder.cancel(true);
			registerOrder = new JsonRegisterOrder(json);
			if (!Screen.getIsAboveHoneycomb())
				registerOrder.execute(WEBURL + "/v1/order/");
			else
				registerOrder.executeOnExecutor(
						PoolThread.THREAD_POOL_EXECUTOR,
						WEBURL + "/v1/order/");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each task is cancelled once and cleared, so late replies cannot start a new screen after
		// the activity is gone.
		if (registerOrder != null && !registerOrder.isCancelled()) {
			registerOrder.cancel(true);
			registerOrder = null;
		}
		if (jsonPaychannelList != null && !jsonPaychannelList.isCancelled()) {
			jsonPaychannelList.cancel(true);
			jsonPaychannelList = null;
		}
	}

	private class JsonRegisterOrder extends JsonAsyncTask {
		/**
		 * The Gson body built in goPayment, sent as the POST payload.
		 */
		String json;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the order URL passed to execute; the raw response string goes on to
			// onPostExecute.
			return MessageHelper.sendPOST(json, params[0]);
		}

		public JsonRegisterOrder() {
			super(CashierDeskActivity.this);
		}

		public JsonRegisterOrder(String json) {
			this();
			this.json = json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (HTTPUtils.getMessageSuccss(CashierDeskActivity.this, result)) {
				Gson gson = new Gson();
				OrderRegistResp registResp = gson.fromJson(result,
						OrderRegistResp.class);
				Intent intent = new Intent(CashierDeskActivity.this,
						CashierDeskWayActivity.class);
				// The reply goes as a Serializable extra under "regist_resp", the key
				// CashierDeskWayActivity reads.
				intent.putExtra("regist_resp", registResp);
				startActivity(intent);
			}
		}

	}
}
