/*
 * Shows the details of a finished order. onCreate reads an order id from the launching intent and,
 * when it is present, starts JsonPaymentResponse against that order's endpoint. When the reply
 * arrives, onPostExecute checks it with HTTPUtils.getMessageSuccss, maps the orderInfo part into
 * ViewOrderInfo with Gson and fills the TextViews bound in initView. The cancel button and back()
 * both return to MerchantMenuActivity, and onDestroy cancels a task that is still running.
 */
package com.evsarel.merchants.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ViewOrderInfo;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.widget.MyTextView;
import com.google.gson.Gson;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PaymentResponseActivity extends MyActionBarActivity {
	private JsonPaymentResponse jsonPaymentResponse;
	private TextView storeName, identId, identTime, product, remark,
			paymentAmount, cardNumber, paymentTime, mFromName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is read as Serializable and cast to Long; when it is missing the task is
		// created but never executed, so the screen keeps the layout's default text.
		Long order_id = (Long) getIntent().getSerializableExtra("order_id");
		setContentView(R.layout.activity_payment_response);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
		setActionBarTitle(R.string.cashier_desk);

		if (jsonPaymentResponse != null) {
			jsonPaymentResponse.cancel(true);
		}
		jsonPaymentResponse = new JsonPaymentResponse();
		if (order_id != null) {
			String url = PAY_ADDRESS + "/ws/service/v1/order/" + order_id.toString();
			// From Honeycomb on, plain execute() runs tasks one after another, so
			// executeOnExecutor with the shared PoolThread pool lets this request run beside other
			// tasks.
			if (!Screen.getIsAboveHoneycomb()) {
				jsonPaymentResponse.execute(url);
			} else {
				jsonPaymentResponse.executeOnExecutor(
						PoolThread.THREAD_POOL_EXECUTOR, url);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) makes AsyncTask skip onPostExecute, so no TextView is written after the
		// activity is destroyed.
		if (jsonPaymentResponse != null && !jsonPaymentResponse.isCancelled()) {
			jsonPaymentResponse.cancel(true);
			jsonPaymentResponse = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		// success_text must be declared as a MyTextView in the layout, or this cast throws
		// ClassCastException.
		MyTextView myTextView = (MyTextView) findViewById(R.id.success_text);
		myTextView.setisDrawableLeftNeed(false);
		storeName = (TextView) findViewById(R.id.store_name);
		identId = (TextView) findViewById(R.id.ident_id);
		identTime = (TextView) findViewById(R.id.ident_time);
		product = (TextView) findViewById(R.id.product);
		remark = (TextView) findViewById(R.id.remark);
		paymentAmount = (TextView) findViewById(R.id.amount);
		cardNumber = (TextView) findViewById(R.id.card_number);
		paymentTime = (TextView) findViewById(R.id.payment_time);
		mFromName = (TextView) findViewById(R.id.from_name);
		// The activity itself is the listener; onClick picks the action by view id.
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancel:
			back();
			break;
		}
	}
	
	@Override
	protected void back() {
		mAppManager.backActivity(MerchantMenuActivity.class);
	}

	private class JsonPaymentResponse extends JsonAsyncTask {
		public JsonPaymentResponse() {
			super(PaymentResponseActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only replies that getMessageSuccss accepts are parsed; any other reply leaves every
			// field untouched.
			if (HTTPUtils.getMessageSuccss(PaymentResponseActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The order is read as text under orderInfo and parsed a second time by Gson;
					// a missing key throws JSONException, which the catch below only prints.
					String json = jsonObject.getString("orderInfo");
					Gson gson = new Gson();
					ViewOrderInfo viewOrderInfo = gson.fromJson(json,
							ViewOrderInfo.class);
					if (viewOrderInfo != null) {
						String merchantName = viewOrderInfo.getMerchantName();
						// Each field falls back to an empty string when null, so setText never
						// gets null and the layout's placeholder text is cleared.
						storeName.setText(merchantName != null ? merchantName : "");
						String orderCode = viewOrderInfo.getOrderCode();
						identId.setText(orderCode != null ? orderCode : "");
						String regTime = viewOrderInfo.getRegTime();
						identTime.setText(regTime != null ? regTime : "");
						String orderName = viewOrderInfo.getOrderName();
						product.setText(orderName != null ? orderName : "");
						String remarkText = viewOrderInfo.getRemark();
						remark.setText(remarkText != null ? remarkText : "");
						BigDecimal amount = viewOrderInfo.getAmount();
						// BigDecimal.toString keeps the scale from the server, e.g. 12.50 is shown
						// as 12.50, not 12.5.
						paymentAmount.setText(amount != null ? amount.toString()
								: "");
						String fromAccount = viewOrderInfo.getFromAccount();
						cardNumber.setText(fromAccount != null ? fromAccount : "");
						String transRegTime = viewOrderInfo.getTransRegTime();
						paymentTime.setText(transRegTime != null ? transRegTime : "");
						String fromName = viewOrderInfo.getTrueName();
						if (fromName != null) {
							mFromName.setText(fromName);
						} else {
							mFromName.setText("");
						}
					}
				} catch (Exception e) {
					// Any parse or mapping failure is only printed; the fields keep whatever they
					// showed before.
					e.printStackTrace();
				}
			}
		}
	}
}
