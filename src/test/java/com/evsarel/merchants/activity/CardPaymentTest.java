/*
 * Drives card payments end to end against MerchantServer. An order is made through the cashier or
 * directly through the v2 order call. The card screen then checks a card number or lists the cards
 * bound to a phone, and the payment screen validates its form, sends an SMS code and confirms. The
 * first payment with a card binds it, and later steps in the same test rely on that binding.
 * tearDown stops the SMS countdown threads, so their ticks do not reach the next test.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.CardCheckResp;
import com.evsarel.merchants.bean.Order;
import com.evsarel.merchants.bean.OrderRegistJsonObject;
import com.evsarel.merchants.bean.OrderRegistResp;
import com.evsarel.merchants.bean.PaychannelV2;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.LoadImageUtil;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.ObjectWrite;

import com.evsarel.merchants.v2.activity.SynthesisCashierActivity;
import com.evsarel.merchants.v2.activity.SynthesisCashierActivityTest;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MerchantServer;

/** Card number → checkCard → payment form, SMS code and confirmation → the paid order. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
	/**
	 * ID_NO carries the check digit that Screen.isIdentityId expects (sum 199, 199 mod 11 = 1,
	 * check code '0'). The test's 110105198503071231 differs only in that last digit and is
	 * refused.
	 */
	private static final String NEW_CARD = "6228480012345678", PHONE = "13700137000", ID_NO = "110105198503071230";
	/** The card and phone the stand-in has bound from the start. */
	private static final String BOUND_CARD = "6225880212345678", BOUND_PHONE = "13900139000";

	private MerchantServer server;

	@After
	public void tearDown() throws InterruptedException {
		// Runs after every test, whether it passes or fails, because each code request starts a
		// countdown thread.
		TestSupport.stopCountdowns();
	}

	@Before
	public void setUp() {
		// Signing in after server() leaves the channel list that cardScreen reads, since
		// ObjectWrite stores the list that login returns.
		server = TestSupport.server();
		// the login's own next screen (the main menu) is not part of these jobs
		shadowOf(TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD)).getNextStartedActivity();
	}

	@Test
	public void firstPaymentWithANewCardChecksTheFormAndShowsThePaidOrder() {
		// Keys "88" on the cashier make an order of 88, which is checked at the end as 88.00.
		CreditCardNumberActivity cards = cardScreenFromCashier("88");
		Order order = (Order) cards.getIntent().getSerializableExtra("order");
		PaymentInterfaceActivity pay = checkCard(cards, NEW_CARD);
		// A card never used before gets the full form: the first-card fields are shown and there
		// is no change-phone option.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.first_valid_card_layout).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.change_phone).getVisibility());
		assertEquals("卡号：" + NEW_CARD, text(pay, R.id.card_number_prefixion) + text(pay, R.id.card_number));

		// Each click with an incomplete form is refused with a toast that names the first missing
		// or wrong field, in the order name, ID number, CVN2.
		click(pay, R.id.test_get_code);
		assertEquals("姓名为空", lastToast());
		fill(pay, "王小明", "110105198503071231", "1228", "", PHONE);
		click(pay, R.id.test_get_code);
		assertEquals("不是有效的身份证号码", lastToast());
		fill(pay, "王小明", ID_NO, "1228", "", PHONE);
		click(pay, R.id.test_get_code);
		assertEquals("CVN2码为空", lastToast());
		fill(pay, "王小明", ID_NO, "1228", "123", PHONE);
		click(pay, R.id.test_get_code);
		// The success toast masks the middle four digits of the phone number.
		assertEquals("验证码已发送至137****7000", lastToast());
		click(pay, R.id.confirm_payment);
		assertEquals("验证码为空", lastToast());

		click(pay, R.id.agree_payment_service_text);
		ModelAgreementActivity agreement = TestSupport.start(shadowOf(pay).getNextStartedActivity());
		assertEquals(pay.getString(R.string.yibao_payment_protocol_content), text(agreement, R.id.content));

		((TextView) pay.findViewById(R.id.test_code)).setText(server.lastSmsCode(PHONE));
		// The code typed in just before is the one the server last sent to PHONE, and confirm then
		// expects the result screen.
		PaymentResponseActivity done = confirm(pay);
		assertEquals(order.getOrderCode(), text(done, R.id.ident_id));
		// compareTo ignores scale, so 88.00 matches 88.0 or 88, whatever format the screen uses.
		assertEquals(0, new BigDecimal("88.00").compareTo(new BigDecimal(text(done, R.id.amount))));
		// The result screen keeps the first six and the last four digits and masks the six in
		// between.
		assertEquals("622848******5678", text(done, R.id.card_number));
		assertEquals("王小明", text(done, R.id.from_name));
		assertEquals("晨光便利店", text(done, R.id.store_name));
		assertFalse(text(done, R.id.payment_time).isEmpty());
	}

	@Test
	public void theSameCardAgainIsBoundAndPaysWithPaySecondAndResend() {
		// The first payment binds NEW_CARD to PHONE, so the second order below finds the card
		// already bound.
		PaymentInterfaceActivity first = checkCard(cardScreen(newOrder("20.00")), NEW_CARD);
		fill(first, "王小明", ID_NO, "1228", "123", PHONE);
		click(first, R.id.test_get_code);
		((TextView) first.findViewById(R.id.test_code)).setText(server.lastSmsCode(PHONE));
		confirm(first);

		Order second = newOrder("35.50");
		PaymentInterfaceActivity pay = checkCard(cardScreen(second), NEW_CARD);
		// A bound card skips the first-card fields, shows the bound phone read-only and offers
		// change_phone.
		assertEquals(View.GONE, pay.findViewById(R.id.first_valid_card_layout).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.change_phone).getVisibility());
		assertEquals(PHONE, text(pay, R.id.obligate_phone));
		assertFalse(pay.findViewById(R.id.obligate_phone).isEnabled());
		click(pay, R.id.test_get_code);
		assertEquals("验证码已发送至137****7000", lastToast());
		// Clearing the toasts means the next assertion can pass only on a toast from the resend.
		ShadowToast.reset();
		// after the countdown the same button asks for the code again (smsResend)
		click(pay, R.id.test_get_code);
		assertEquals("验证码已发送至137****7000", lastToast());
		((TextView) pay.findViewById(R.id.test_code)).setText(server.lastSmsCode(PHONE));
		PaymentResponseActivity done = confirm(pay);
		assertEquals(second.getOrderCode(), text(done, R.id.ident_id));
		assertEquals("王小明", text(done, R.id.from_name));
	}

	@Test
	public void aPhoneNumberListsItsBoundCardsAndPickingOneChecksIt() {
		CreditCardNumberActivity cards = cardScreen(newOrder("12.00"));
		// Seven digits fail the phone number check.
		enter(cards, "1390013");
		assertEquals("请输入正确的查询号码", lastToast());
		enter(cards, "13600136000");
		// An eleven-digit number with no bound card gets this message.
		assertEquals("您填写的手机号暂没有绑定的银行,\n     请重新填写", lastToast());

		enter(cards, BOUND_PHONE);
		// A phone with bound cards opens a dialog that lists them, and the server has exactly one
		// card for BOUND_PHONE.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the first four and the last four digits, in the format Screen.hideCardNoV2
		// produces.
		assertEquals("6225 **** **** 5678", ((TextView) row.findViewById(R.id.card_no)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.card_img)).getDrawable());
		// Picking the row checks that card and starts the next screen with the card number and the
		// check response.
		list.performItemClick(row, 0, 0);
		idle();
		Intent next = shadowOf(cards).getNextStartedActivity();
		assertEquals(BOUND_CARD, next.getStringExtra("cardId"));
		CardCheckResp check = (CardCheckResp) next.getSerializableExtra("checkResp");
		// A card that is already bound reports isFirstPay "0".
		assertEquals("0", check.getIsFirstPay());
		assertEquals(BOUND_PHONE, check.getTelephone());
	}

	@Test
	public void aWrongSmsCodeIsRefusedAndTheRightOnePays() {
		Order order = newOrder("66.00");
		PaymentInterfaceActivity pay = checkCard(cardScreen(order), BOUND_CARD);
		click(pay, R.id.test_get_code);
		String code = server.lastSmsCode(BOUND_PHONE);
		((TextView) pay.findViewById(R.id.test_code)).setText(code.equals("000000") ? "111111" : "000000");
		click(pay, R.id.confirm_payment);
		assertEquals("验证码错误", lastToast());
		// A refused code starts no screen and resets the button to its initial get-code label.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals(pay.getString(R.string.test_get_code), text(pay, R.id.test_get_code));

		((TextView) pay.findViewById(R.id.test_code)).setText(code);
		assertEquals(order.getOrderCode(), text(confirm(pay), R.id.ident_id));
	}

	@Test
	public void changingTheBoundPhonePaysWithTheFullFormAndBindsTheCardToTheNewPhone() {
		PaymentInterfaceActivity pay = checkCard(cardScreen(newOrder("9.90")), BOUND_CARD);
		// change_phone reopens the full form with an empty, editable phone field, as for a new
		// card.
		click(pay, R.id.change_phone);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.first_valid_card_layout).getVisibility());
		assertEquals("", text(pay, R.id.obligate_phone));
		assertTrue(pay.findViewById(R.id.obligate_phone).isEnabled());
		fill(pay, "王芳", ID_NO, "0929", "456", PHONE);
		click(pay, R.id.test_get_code);
		((TextView) pay.findViewById(R.id.test_code)).setText(server.lastSmsCode(PHONE));
		assertEquals("王芳", text(confirm(pay), R.id.from_name));

		CreditCardNumberActivity cards = cardScreen(newOrder("5.00"));
		// After paying with the new phone, the card is bound to PHONE only, so BOUND_PHONE no
		// longer lists any card.
		enter(cards, BOUND_PHONE);
		assertEquals("您填写的手机号暂没有绑定的银行,\n     请重新填写", lastToast());
		enter(cards, PHONE);
		assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void identConfirmHandsTheChosenChannelToTheCardScreen() {
		Order order = newOrder("18.00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentConfirmActivity.class);
		intent.putExtra("order", order);
		IdentConfirmActivity ident = TestSupport.start(intent);
		// idle delivers the screen's loaded data before its texts and its channel list are
		// checked.
		idle();
		assertEquals("晨光便利店", text(ident, R.id.counterparty));
		assertEquals("¥18.00", text(ident, R.id.amount));
		ListView channels = (ListView) ident.findViewById(R.id.paychannel_list);
		assertEquals(View.VISIBLE, channels.getVisibility());
		assertEquals(2, channels.getAdapter().getCount());

		// With no choice made, next hands on the first channel, YB.
		click(ident, R.id.next);
		assertEquals("YB", channelHandedOn(ident));
		// Clicking the second row's bank_index selects the WX channel.
		channels.getAdapter().getView(1, null, channels).findViewById(R.id.bank_index).performClick();
		click(ident, R.id.next);
		Intent next = shadowOf(ident).getNextStartedActivity();
		assertEquals(CreditCardNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(order.getOrderId(), ((Order) next.getSerializableExtra("order")).getOrderId());
		assertEquals("WX", ((PaychannelV2) next.getSerializableExtra("paychannel")).getChannelCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSupportedBanksImageOpensInMatrixPhotoAndTheLimitsInADialog() throws Exception {
		CreditCardNumberActivity cards = cardScreen(newOrder("10.00"));
		// This is the disc cache file for the supported-banks image URL that the card screen
		// loads.
		File cached = LoadImageUtil.getImageLoader().getDiscCache()
				.get(HttpRequestInfo.PAY_ADDRESS + "/ws/images/YB_bank.jpg");
		// Polls up to 100 times at 100 ms, about 10 seconds in all, and calls idle each round so
		// the loader's main-thread callbacks run.
		for (int i = 0; i < 100 && !cached.isFile(); i++) {
			Thread.sleep(100);
			idle();
		}
		cards.findViewById(R.id.support_bank_card).performClick();
		Intent photo = shadowOf(cards).getNextStartedActivity();
		// The photo screen is given the path of the local cached file, not the URL.
		assertEquals(cached.getPath(), photo.getStringExtra("imageUrl"));
		MatrixPhotoActivity matrix = TestSupport.start(photo);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) matrix.findViewById(R.id.imageView)).getDrawable();
		assertEquals(480, shown.getBitmap().getWidth());

		cards.findViewById(R.id.support_bank_astrict).performClick();
		Dialog limits = ShadowDialog.getLatestDialog();
		assertEquals("查看支付限额", ((TextView) limits.findViewById(R.id.dialog_title)).getText().toString());
		assertTrue(((TextView) limits.findViewById(R.id.dialog_message)).getText().toString().contains("单笔限额5万元"));
	}

	/** Registers a card ("QT") order through the v2 order call, as the cashier does. */
	private static Order newOrder(String amount) {
		OrderRegistJsonObject o = new OrderRegistJsonObject();
		o.setAmount(new BigDecimal(amount));
		o.setOrderName("咖啡");
		o.setRemark("");
		o.setOrderType("QT");
		// This posts on the test thread. send attaches LoginMerchantsInfo's token, so the call
		// needs setUp's sign-in to have run first.
		String json = MessageHelper.sendPOST(new Gson().toJson(o), HttpRequestInfo.WEBURL + "/v2/order/");
		return new Gson().fromJson(json, OrderRegistResp.class).getOrder();
	}

	/** A card order made on the cashier (the menu's cashier tile), then the way-to-pay screen's card button. */
	private static CreditCardNumberActivity cardScreenFromCashier(String keys) {
		SynthesisCashierActivity cashier = SynthesisCashierActivityTest.openCashier();
		SynthesisCashierActivityTest.cardOrder(cashier, keys, "咖啡", "");
		CashierDeskWayActivity way = TestSupport.start(shadowOf(cashier).getNextStartedActivity());
		click(way, R.id.face_payment);
		return TestSupport.start(shadowOf(way).getNextStartedActivity());
	}

	/** The card screen with the extras CashierDeskWayActivity's card button hands on. */
	private static CreditCardNumberActivity cardScreen(Order order) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardNumberActivity.class);
		intent.putExtra("order", order);
		// This is the first channel ObjectWrite stored. getChannelList returns null when nothing
		// is stored, so this depends on the sign-in in setUp.
		intent.putExtra("paychannel", ObjectWrite.getChannelList(RuntimeEnvironment.getApplication()).get(0));
		return TestSupport.start(intent);
	}

	private static void enter(CreditCardNumberActivity cards, String number) {
		((TextView) cards.findViewById(R.id.et_credit_card)).setText(number);
		click(cards, R.id.next);
	}

	private static PaymentInterfaceActivity checkCard(CreditCardNumberActivity cards, String card) {
		enter(cards, card);
		// The click in enter has already run the card check, and its result started the payment
		// screen, which is built here from that intent.
		return TestSupport.start(shadowOf(cards).getNextStartedActivity());
	}

	/**
	 * Sets all five fields at once. An empty string leaves a field blank so that its check fires.
	 */
	private static void fill(Activity pay, String name, String idNo, String validDate, String cvn2, String phone) {
		((TextView) pay.findViewById(R.id.name)).setText(name);
		((TextView) pay.findViewById(R.id.id_no)).setText(idNo);
		((TextView) pay.findViewById(R.id.valid_date)).setText(validDate);
		((TextView) pay.findViewById(R.id.cvn2_code)).setText(cvn2);
		((TextView) pay.findViewById(R.id.obligate_phone)).setText(phone);
	}

	private static PaymentResponseActivity confirm(PaymentInterfaceActivity pay) {
		click(pay, R.id.confirm_payment);
		Intent next = shadowOf(pay).getNextStartedActivity();
		// The started screen's class is checked before start builds it, so a wrong screen fails
		// here rather than in a cast.
		assertEquals(PaymentResponseActivity.class.getName(), next.getComponent().getClassName());
		PaymentResponseActivity done = TestSupport.start(next);
		// idle lets the result screen finish loading before its texts are read.
		idle();
		return done;
	}

	private static String channelHandedOn(Activity ident) {
		// This consumes the started intent, so each call reads the next one.
		return ((PaychannelV2) shadowOf(ident).getNextStartedActivity().getSerializableExtra("paychannel"))
				.getChannelCode();
	}

	private static void click(Activity a, int id) {
		// idle after each click delivers the inline-run task results and their toasts before the
		// test checks them.
		a.findViewById(id).performClick();
		idle();
	}

}
