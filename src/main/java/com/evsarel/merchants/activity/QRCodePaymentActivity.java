/*
 * Shows a QR code for paying an order. onCreate takes the order id and transaction code from an
 * OrderRegistResp extra, or from an OrderInfoResp extra when the first is absent. It serializes
 * them with Gson into a QrcodeRegistJsonObject body and starts JsonQRCode to POST it to the qrcode
 * endpoint. On a successful reply, the message field holds an image address that LoadImageUtil's
 * image loader draws into the ImageView bound in initView; onDestroy cancels a task still in
 * flight.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.Order;
import com.evsarel.merchants.bean.OrderInfoResp;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.bean.QrcodeRegistJsonObject;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.LoadImageUtil;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodePaymentActivity extends MyActionBarActivity {
	private ImageView mQRIcon;
	private JsonQRCode jsonQRCode;
	private OrderRegistResp mRegistResp;
	private OrderInfoResp mOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.activity_qrcode_payment);
		setActionBarTitle(R.string.cashier_desk);
		setLeftButtonVisible(true);
		// regist_resp takes priority: because of the else-if, order_info is used only when
		// regist_resp is missing.
		mRegistResp = (OrderRegistResp) intent
				.getSerializableExtra("regist_resp");
		mOrderInfo = (OrderInfoResp) intent
				.getSerializableExtra("order_info");
		String url = PAY_ADDRESS + "/ws/service/v1/order/qrcode";
		if (mRegistResp != null) {
			Order order = mRegistResp.getOrder();
			if (order != null) {
				String orderTransCode = order.getOrderTransCode();
				Long orderId = order.getOrderId();
				// Both values are required; if either is null no request is sent and the image
				// stays empty.
				if (orderId != null && orderTransCode != null) {
					QrcodeRegistJsonObject qrJson = new QrcodeRegistJsonObject();
					qrJson.setOrderId(orderId);
					qrJson.setOrderTransCode(orderTransCode);
					Gson gson = new Gson();
					String json = gson.toJson(qrJson);
					// The task keeps the ImageView reference it gets at this moment, so mQRIcon
					// must already be bound by initView when this line runs.
					jsonQRCode = new JsonQRCode(json, mQRIcon);
					if (!Screen.getIsAboveHoneycomb()) {
						jsonQRCode.execute(url);
					} else {
						jsonQRCode.executeOnExecutor(
								PoolThread.THREAD_POOL_EXECUTOR, url);
					}
				}
			}
		} else if (mOrderInfo != null) {
			// Builds the same request as the regist_resp branch, with the fields taken from the
			// nested order info.
			String orderTransCode = mOrderInfo.getOrderInfo().getOrderTransCode();
			Long orderId = mOrderInfo.getOrderInfo().getOrderId();
			if (orderId != null && orderTransCode != null) {
				QrcodeRegistJsonObject qrJson = new QrcodeRegistJsonObject();
				qrJson.setOrderId(orderId);
				qrJson.setOrderTransCode(orderTransCode);
				Gson gson = new Gson();
				String json = gson.toJson(qrJson);
				jsonQRCode = new JsonQRCode(json, mQRIcon);
				if (!Screen.getIsAboveHoneycomb()) {
					jsonQRCode.execute(url);
				} else {
					jsonQRCode.executeOnExecutor(
							PoolThread.THREAD_POOL_EXECUTOR, url);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		mQRIcon = (ImageView) findViewById(R.id.qrIcon);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (jsonQRCode != null && !jsonQRCode.isCancelled()) {
			jsonQRCode.cancel(true);
			jsonQRCode = null;
		}
	}

	private class JsonQRCode extends JsonAsyncTask {
		/**
		 * The request body is built in onCreate and kept on the task, because doInBackground
		 * receives only the URL.
		 */
		private String json;
		private ImageView view;

		public JsonQRCode(String json, ImageView view) {
			super(QRCodePaymentActivity.this);
			this.json = json;
			this.view = view;
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL given to execute or executeOnExecutor; the returned text is
			// passed to onPostExecute.
			return MessageHelper.sendPOST(json, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (HTTPUtils.getMessageSuccss(QRCodePaymentActivity.this, result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// In this reply, message carries the QR image address rather than readable
					// text.
					String qrCodeUrl = (String) jsonObject.get("message");
					DisplayImageOptions options = LoadImageUtil.getOptions();
					ImageLoader imageLoader = LoadImageUtil.getImageLoader();
					// displayImage loads the image asynchronously and sets the bitmap on the view
					// itself, using the shared display options.
					imageLoader.displayImage(qrCodeUrl, view, options);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
