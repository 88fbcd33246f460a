/*
 * Drives the cashier screen opened from the main menu: keypad rules, the card order leading to
 * CashierDeskWayActivity, and the WeChat order going through the scanner to WXScanCodeActivity.
 * The WeChat screen polls for payment, and poll advances two seconds of looper time and idles so
 * each answer arrives. The tests use it to see the paid dialog, no dialog once the screen is
 * destroyed, and the keep-waiting question after twenty unanswered polls. dialogText and texts
 * read what the latest dialog shows.
 */
package com.evsarel.merchants.v2.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.activity.CashierDeskWayActivity;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sitech.oncon.barcode.core.CaptureActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The keypad, the card order and the WeChat order from the cashier screen. */
@RunWith(RobolectricTestRunner.class)
public class SynthesisCashierActivityTest {

	private SynthesisCashierActivity cashier;

	@Before
	public void setUp() {
		cashier = openCashier();
	}

	/** Signs the merchant in and opens the cashier screen (the main menu's cashier tile opens it). */
	public static SynthesisCashierActivity openCashier() {
		TestSupport.server();
		return TestSupport.openTile(0);
	}

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps '7' to checkstand_button_7.
	 */
	private static final int[] DIGITS = { R.id.checkstand_button_0, R.id.checkstand_button_1,
			R.id.checkstand_button_2, R.id.checkstand_button_3, R.id.checkstand_button_4, R.id.checkstand_button_5,
			R.id.checkstand_button_6, R.id.checkstand_button_7, R.id.checkstand_button_8, R.id.checkstand_button_9 };

	/** Presses the keypad keys: digits, '.' for the point, '<' for back. */
	static void type(Activity cashier, String keys) {
		for (char c : keys.toCharArray()) {
			// Any character other than a digit, '.' or '<' indexes outside 0..9 and throws; for
			// example, 'a' - '0' is 49.
			int id = c == '.' ? R.id.checkstand_button_point : c == '<' ? R.id.checkstand_button_back : DIGITS[c - '0'];
			cashier.findViewById(id).performClick();
		}
	}

	static String money(Activity cashier) {
		return ((TextView) cashier.findViewById(R.id.money_text)).getText().toString();
	}

	/** Types the amount, opens the card dialog, fills it and confirms; returns the dialog. */
	public static Dialog cardOrder(Activity cashier, String keys, String product, String remark) {
		type(cashier, keys);
		cashier.findViewById(R.id.other_checkstand).performClick();
		// The card dialog is taken as the latest dialog, so nothing else may open one between the
		// click and this line.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.product)).setText(product);
		((TextView) dialog.findViewById(R.id.remark)).setText(remark);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
		return dialog;
	}

	@Test
	public void keypadKeepsAValidAmount() {
		assertEquals("0.00", money(cashier));
		type(cashier, "00");
		// A second leading zero is ignored, so "00" shows as "0".
		assertEquals("0", money(cashier));
		type(cashier, "123456");
		// The integer part stops at five digits, so the 6 of "123456" is dropped.
		assertEquals("12345", money(cashier));
		type(cashier, ".678");
		// Only two decimals are kept, so ".678" adds ".67".
		assertEquals("12345.67", money(cashier));
		type(cashier, "..<");
		// A second point is ignored, and back removes the last digit: "12345.67" becomes
		// "12345.6".
		assertEquals("12345.6", money(cashier));
		// A long press on back clears the whole amount.
		cashier.findViewById(R.id.checkstand_button_back).performLongClick();
		assertEquals("", money(cashier));
		type(cashier, ".");
		// A point typed on an empty amount gets a leading zero.
		assertEquals("0.", money(cashier));
		type(cashier, "<<<");
		// Backs remove "." and then "0", and the third finds nothing left.
		assertEquals("", money(cashier));

		type(cashier, "0.0");
		cashier.findViewById(R.id.other_checkstand).performClick();
		// "0.0" counts as no amount, so a toast appears and no card dialog opens.
		assertEquals("请输入金额", TestSupport.lastToast());
		assertNull(dialogText(R.id.product));
	}

	@Test
	public void cardOrderOpensTheWayToPayWithTheOrder() {
		// An empty product is refused with a toast; the dialog stays open and nothing is started.
		Dialog dialog = cardOrder(cashier, "12.34", "", "两杯");
		assertEquals(cashier.getString(R.string.toast_merchant_name_empty), TestSupport.lastToast());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(cashier).getNextStartedActivity());

		((TextView) dialog.findViewById(R.id.product)).setText("咖啡");
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
		assertFalse(dialog.isShowing());
		Intent next = shadowOf(cashier).getNextStartedActivity();
		assertEquals(CashierDeskWayActivity.class.getName(), next.getComponent().getClassName());
		OrderRegistResp resp = (OrderRegistResp) next.getSerializableExtra("regist_resp");
		// The pay URL must end with /ws/pay/ followed by the order's code.
		assertTrue(resp.getWapUrl().endsWith("/ws/pay/" + resp.getOrder().getOrderCode()));
		Activity way = TestSupport.start(next);
		assertEquals("咖啡", text(way, R.id.product));
		assertEquals("¥12.34", text(way, R.id.amount));
		assertEquals("两杯", text(way, R.id.remark));
	}

	@Test
	public void weChatOrderShowsThePayPageQrAndThePaidDialog() throws Exception {
		type(cashier, "8.8");
		cashier.findViewById(R.id.wx_checkstand).performClick();
		idle();
		Intent capture = shadowOf(cashier).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
		Activity scanner = TestSupport.start(capture);
		Intent next = shadowOf(scanner).getNextStartedActivity();
		String payUrl = next.getStringExtra("payUrl");
		WXScanCodeActivity scan = TestSupport.start(next);
		// The amount typed as "8.8" is shown with the currency sign and two decimals.
		assertEquals("¥8.80", text(scan, R.id.textView1));
		// The QR code must encode exactly the payUrl passed in the intent.
		assertEquals(payUrl, qrText((ImageView) scan.findViewById(R.id.imageView1)));

		poll();
		assertNull(dialogText(R.id.finish_text));
		// A GET on the pay URL answers 200. Since the next poll then shows the paid dialog,
		// fetching that page counts as paying here.
		assertEquals(200, ((HttpURLConnection) new URL(payUrl).openConnection()).getResponseCode());
		poll();
		assertEquals("支付成功！", dialogText(R.id.finish_text));
		assertEquals("交易金额：¥8.80", dialogText(R.id.finish_money));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(SynthesisCashierActivity.class.getName(),
				shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void closedWeChatScreenPollsNoMore() throws Exception {
		type(cashier, "6");
		cashier.findViewById(R.id.wx_checkstand).performClick();
		idle();
		Activity scanner = TestSupport.start(shadowOf(cashier).getNextStartedActivity());
		Intent next = shadowOf(scanner).getNextStartedActivity();
		// Built on its own and taken through pause, stop and destroy before payment, so a later
		// poll must show no dialog.
		Robolectric.buildActivity(WXScanCodeActivity.class, next).setup().pause().stop().destroy();
		assertEquals(200, ((HttpURLConnection) new URL(next.getStringExtra("payUrl")).openConnection()).getResponseCode());
		poll();
		assertNull(dialogText(R.id.finish_text));
	}

	@Test
	public void unansweredPollsAskWhetherToKeepWaiting() {
		type(cashier, "5");
		cashier.findViewById(R.id.wx_checkstand).performClick();
		idle();
		Activity scanner = TestSupport.start(shadowOf(cashier).getNextStartedActivity());
		WXScanCodeActivity scan = TestSupport.start(shadowOf(scanner).getNextStartedActivity());
		// Twenty polls are forty seconds of looper time with no payment, after which the screen
		// asks whether to keep waiting.
		for (int i = 0; i < 20; i++) {
			poll();
		}
		assertEquals("您是否继续等待扫码支付", dialogText(R.id.dialog_message));
		// Cancel on that question finishes the WeChat screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_canel).performClick();
		assertTrue(scan.isFinishing());
	}

	@Test
	public void warningsShowAndCloseOnATap() {
		cashier.findViewById(R.id.warn_text).performClick();
		Dialog warn = ShadowDialog.getLatestDialog();
		assertTrue(texts(warn.getWindow().getDecorView()).contains("上传交易凭证"));
		((ViewGroup) warn.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(warn.isShowing());

		// With supportWechat stored as "0", a freshly built cashier shows the WeChat warning and
		// hides the hint. A WeChat order then opens a dialog instead of the scanner.
		cashier.getSharedPreferences(cashier.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("supportWechat", "0").commit();
		cashier = Robolectric.buildActivity(SynthesisCashierActivity.class).setup().get();
		assertEquals(View.VISIBLE, cashier.findViewById(R.id.wx_wran).getVisibility());
		assertEquals(View.GONE, cashier.findViewById(R.id.wx_hint).getVisibility());
		type(cashier, "5");
		cashier.findViewById(R.id.wx_checkstand).performClick();
		idle();
		assertNull(shadowOf(cashier).getNextStartedActivity());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("尚未开通微信支付"));
	}

	/** The next poll: two seconds pass and its answer is delivered. */
	private static void poll() {
		// idleFor runs the tasks due within two seconds, and idle then runs what they posted, such
		// as a delivered response.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		idle();
	}


	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so reading a closed dialog gives null and not stale
		// text.
		View v = d == null || !d.isShowing() ? null : d.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	static String texts(View v) {
		// Collects text depth-first: the view's own text, then each child's in order. A view that
		// is neither a TextView nor a group adds "".
		StringBuilder out = new StringBuilder(v instanceof TextView t ? t.getText() : "");
		for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
			out.append(texts(g.getChildAt(i)));
		}
		return out.toString();
	}

	/** The text of the QR code an ImageView shows. */
	public static String qrText(ImageView view) throws Exception {
		// Requires the ImageView to hold a BitmapDrawable.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		// PURE_BARCODE tells the reader that the image holds only the code, so it need not locate
		// it in a scene. decode throws if no code is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
				Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
