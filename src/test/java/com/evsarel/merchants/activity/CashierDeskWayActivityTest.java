/*
 * Tests the screen that offers ways to pay for a card order. setUp registers an order through the
 * v2 cashier helpers and keeps the OrderRegistResp that the cashier put in its intent. It then
 * starts the way screen from that same intent, so every test can compare what the screen shares
 * against the server's response. One test follows the QR path and decodes the drawn code; the
 * other covers the SMS share, the WeChat share before and after the WeChat package is present, and
 * cancel.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.v2.activity.SynthesisCashierActivity;
import com.evsarel.merchants.v2.activity.SynthesisCashierActivityTest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The way-to-pay screen of a card order registered at the cashier. */
@RunWith(RobolectricTestRunner.class)
public class CashierDeskWayActivityTest {

	/**
	 * Set fresh in setUp for each test; resp is the same object the way screen received.
	 */
	private CashierDeskWayActivity way;
	private OrderRegistResp resp;

	@Before
	public void setUp() {
		SynthesisCashierActivity cashier = SynthesisCashierActivityTest.openCashier();
		SynthesisCashierActivityTest.cardOrder(cashier, "25", "水果", "");
		Intent next = shadowOf(cashier).getNextStartedActivity();
		resp = (OrderRegistResp) next.getSerializableExtra("regist_resp");
		// Starting from the cashier's own intent means the screen reads exactly the regist_resp
		// extra captured above.
		way = TestSupport.start(next);
	}

	@Test
	public void qrCodePaymentShowsTheServersQrOfThePayPage() throws Exception {
		way.findViewById(R.id.code_payment).performClick();
		QRCodePaymentActivity qr = TestSupport.start(shadowOf(way).getNextStartedActivity());
		ImageView icon = (ImageView) qr.findViewById(R.id.qrIcon);
		// The QR image is set asynchronously, so this polls up to 200 times at 50 ms (about 10 s),
		// idling each time so posted work runs, and stops as soon as a drawable appears.
		for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(resp.getWapUrl(), SynthesisCashierActivityTest.qrText(icon));
	}

	@Test
	public void sharesGoBySmsAndToWeChatOnceInstalled() {
		way.findViewById(R.id.mms_payment).performClick();
		Intent sms = shadowOf(way).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent carries no number, and the body must be the server's message, which
		// itself embeds the pay page URL.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(resp.getMessage(), sms.getStringExtra("sms_body"));
		assertTrue(resp.getMessage().contains(resp.getWapUrl()));

		// lastReq is static and outlives earlier clicks, so it is cleared for the null check below
		// to reflect only this click.
		WXAPIFactory.lastReq = null;
		way.findViewById(R.id.weichat_payment).performClick();
		// With no com.tencent.mm package known to the package manager, the screen only toasts and
		// sends no request.
		assertEquals("请先安装微信客户端", TestSupport.lastToast());
		assertNull(WXAPIFactory.lastReq);

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering the package with the shadow package manager is what lets the second click go
		// through to a share request.
		shadowOf(way.getPackageManager()).installPackage(weChat);
		way.findViewById(R.id.weichat_payment).performClick();
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		assertEquals(resp.getWapUrl(), req.message.mediaObject.webpageUrl);
		assertEquals("晨光便利店向您收款", req.message.title);
		assertEquals(resp.getWechatShare().getDescription(), req.message.description);
		assertTrue(req.message.thumbData.length > 0);
		assertEquals(0, req.scene);

		way.findViewById(R.id.cancel).performClick();
		// Cancel only finishes the screen; nothing else is checked.
		assertTrue(way.isFinishing());
	}
}
