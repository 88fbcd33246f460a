/*
 * Stand-in for the barcode scanner screen (com.sitech.oncon.barcode.core): the camera is a device, so this plain
 * Activity takes the WeChat order registered by the cashier ("regist_resp", an OrderRegistResp) and hands it on
 * to WXScanCodeActivity as payUrl (the order's pay page), amount (the money text) and orderCode. It stays in the
 * AppManager stack, where WXScanCodeActivity finishes it once the order is paid; shown again after a back
 * press from that screen, it closes itself.
 */
package com.sitech.oncon.barcode.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.Order;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.util.AppManager;
import com.evsarel.merchants.v2.activity.WXScanCodeActivity;

import java.text.DecimalFormat;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		OrderRegistResp registResp = (OrderRegistResp) getIntent().getSerializableExtra("regist_resp");
		Order order = registResp != null ? registResp.getOrder() : null;
		if (order == null) {
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		String amount = "";
		if (order.getAmount() != null) {
			amount = String.format(getString(R.string.format_money),
					new DecimalFormat("0.00").format(order.getAmount().doubleValue()));
		}
		Intent intent = new Intent(this, WXScanCodeActivity.class);
		intent.putExtra("payUrl", registResp.getWapUrl());
		intent.putExtra("amount", amount);
		intent.putExtra("orderCode", order.getOrderCode());
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
