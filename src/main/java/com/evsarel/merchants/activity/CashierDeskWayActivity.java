/*
 * Shows an order and offers ways to collect payment for it. The intent carries either an
 * OrderRegistResp under "regist_resp" or an OrderInfoResp under "order_info". initView prefers the
 * registration reply when it fills in the name, amount and remark. onClick routes the buttons to a
 * card entry screen with the first saved pay channel, to a QR code screen, to a WeChat share of
 * the order's link, to an SMS draft holding the order message, or closes the screen. mOrder is set
 * only from the registration reply, so it stays null when the screen is opened with order_info.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.DebugTest;
import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.Order;
import com.evsarel.merchants.bean.OrderInfoResp;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.bean.PaychannelV2;
import com.evsarel.merchants.util.ObjectWrite;
import com.evsarel.merchants.util.ToastUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CashierDeskWayActivity extends MyActionBarActivity implements
		DebugTest {

	private OrderRegistResp mRegistResp;
	private OrderInfoResp mOrderInfo;
	/**
	 * Set only in initView, from mRegistResp, and passed on to the card entry screen.
	 */
	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mRegistResp = (OrderRegistResp) intent
				.getSerializableExtra("regist_resp");
		mOrderInfo = (OrderInfoResp) intent.getSerializableExtra("order_info");
		setContentView(R.layout.activity_cashier_desk_way);
		setActionBarTitle(R.string.cashier_desk);
		setRightButtonVisible(false);
		setLeftButtonVisible(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void initView() {
		super.initView();
		TextView product = (TextView) findViewById(R.id.product);
		TextView amount = (TextView) findViewById(R.id.amount);
		TextView remark = (TextView) findViewById(R.id.remark);
		if (mRegistResp != null) {
			mOrder = mRegistResp.getOrder();
			if (mOrder != null) {
				String goodsName = mOrder.getOrderName();
				if (goodsName == null) {
					goodsName = "";
				}
				product.setText(goodsName);
				String formatMoney = getString(R.string.format_money);
				// DecimalFormat "0.00" always gives two decimals: an amount of 12.5 shows as
				// "12.50" inside format_money. A null amount leaves amou empty, so format_money is
				// filled with an empty string.
				BigDecimal bd = mOrder.getAmount();
				String amou = "";
				DecimalFormat df = new DecimalFormat("0.00");
				if (bd != null) {
					amou = df.format(bd.doubleValue());
				} else {
					amount.setText("");
				}
				amount.setText(String.format(formatMoney, amou));
				String re = mOrder.getRemark();
				if (re == null) {
					re = "";
				}
				remark.setText(re);
			}
		} else {
			if (mOrderInfo != null) {
				String goodsName = mOrderInfo.getOrderInfo().getOrderName();
				if (goodsName == null) {
					goodsName = "";
				}
				product.setText(goodsName);
				String formatMoney = getString(R.string.format_money);
				BigDecimal bd = mOrderInfo.getOrderInfo().getAmount();
				String amou = "";
				// NumberFormat uses the default locale, with grouping and up to three fraction
				// digits: 1234.5 shows as "1,234.5" in an English locale. A null amount clears the
				// text instead.
				NumberFormat fmt = NumberFormat.getInstance();
				if (bd != null) {
					amou = fmt.format(bd.doubleValue());
					amount.setText(String.format(formatMoney, amou));
				} else {
					amount.setText("");
				}
				String re = mOrderInfo.getOrderInfo().getRemark();
				if (re == null) {
					re = "";
				}
				remark.setText(re);
			}
		}

		// The activity itself handles all five buttons through onClick below.
		findViewById(R.id.face_payment).setOnClickListener(this);
		findViewById(R.id.code_payment).setOnClickListener(this);
		findViewById(R.id.weichat_payment).setOnClickListener(this);
		findViewById(R.id.mms_payment).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

	}

	public void cancleOperate(View v) {
		mAppManager.finishActivity();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.face_payment:
			intent = new Intent(CashierDeskWayActivity.this,
					CreditCardNumberActivity.class);
			ArrayList<PaychannelV2> list = ObjectWrite
					.getChannelList(CashierDeskWayActivity.this);
			// Takes the first channel saved by ObjectWrite, or null when none is stored.
			PaychannelV2 paychannelV2 = list != null && !list.isEmpty() ? list
					.get(0) : null;
			intent.putExtra("order", mOrder);
			intent.putExtra("order_info", mOrderInfo);
			intent.putExtra("paychannel", paychannelV2);
			startActivity(intent);
			break;
		case R.id.code_payment:
			intent = new Intent(CashierDeskWayActivity.this,
					QRCodePaymentActivity.class);
			intent.putExtra("regist_resp", mRegistResp);
			intent.putExtra("order_info", mOrderInfo);
			startActivity(intent);
			break;
		case R.id.weichat_payment:
			shareToFriend();
			break;
		case R.id.mms_payment:
			shareToTimeLine();
			break;
		case R.id.cancel:
			mAppManager.finishActivity();
			break;
		default:
			break;
		}

	}

	private void shareToTimeLine() {
		try {

			// "smsto:" without a number opens an SMS composer with no recipient, with the body
			// taken from setContent. Any failure, such as no app handling ACTION_SENDTO, ends in
			// the toast.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					smsToUri);

			intent.putExtra("sms_body", setContent());
			startActivity(intent);

		} catch (Exception e) {
			ToastUtils.showToast(CashierDeskWayActivity.this, "没有短信应用?");
		}
	}

	public final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	private IWXAPI api;

	private void shareToFriend() {
		// A new API object is created and registered on every share.
		api = WXAPIFactory.createWXAPI(CashierDeskWayActivity.this, APP_ID,
				false);
		api.registerApp(APP_ID);
		// Checks for the WeChat package before building the message.
		if (!isInstallWx("com.tencent.mm")) {
			ToastUtils.showToast(CashierDeskWayActivity.this, "请先安装微信客户端");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			String strURL = "";
			String strTitle = "";
			String strContent = "";
			// The link, title and description come from whichever reply is present, the
			// registration reply first.
			if (mRegistResp != null) {
				strURL = mRegistResp.getWechatShare().getUrl();
				strTitle = mRegistResp.getWechatShare().getTitle();
				strContent = mRegistResp.getWechatShare().getDescription();
			} else {
				if (mOrderInfo != null) {
					strURL = mOrderInfo.getWechatShare().getUrl();
					strTitle = mOrderInfo.getWechatShare().getTitle();
					strContent = mOrderInfo.getWechatShare().getDescription();
				} else {
					ToastUtils.showToast(CashierDeskWayActivity.this,
							"信息不对,请核对后重试");

				}
			}
			webpage.webpageUrl = strURL;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = strTitle;
			msg.description = strContent;

			// decodeResource returns null if the drawable cannot be decoded, and that case shows a
			// toast instead of sending.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.wx_share);
			if (thumb == null) {
				ToastUtils.showToast(CashierDeskWayActivity.this, "图片不能为空");
			} else {

				// needRecycle is true, so the thumbnail bitmap is freed once its bytes are taken.
				msg.thumbData = bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// 0: send to a chat session
				req.scene = 0;
				api.sendReq(req);
			}
		}
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only after
	 * compress has written its bytes, so the array is complete.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * getPackageInfo throws when the package is not installed; that is caught and reported as
	 * false.
	 */
	public boolean isInstallWx(String packageName) {
		// 判断是否安装了某客户端
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			return null != packageInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Makes a per-request id from the type and the current time: "webpage" at millis 12345 gives
	 * "webpage12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Returns the order message from the registration reply first, then from the order info, or an
	 * empty string when neither is present.
	 */
	public String setContent() {
		return mRegistResp != null ? mRegistResp.getMessage().toString()
				: mOrderInfo != null ? mOrderInfo.getMessage().toString() : "";
	}

}
