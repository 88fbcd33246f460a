/*
 * Checks the phone-number change screen, reached from account management, against the stub server
 * kept in a field; the SMS codes that server recorded supply the verification code. openWithCode
 * fills in the new number and its code, and each test then adds the withdraw password and
 * confirms. tearDown ends the countdowns the code button starts, so none of them runs on after the
 * test.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.WITHDRAW_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.open;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.openAccount;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.v2.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneNumberActivityTest {

	private static final String NEW_PHONE = "13712345678";
	/**
	 * Kept to read the last SMS code sent, and in one test to stop the server.
	 */
	private MerchantServer server;

	@After
	public void tearDown() throws InterruptedException {
		// The code button starts a countdown; stopping it here keeps it from running on after the
		// test.
		TestSupport.stopCountdowns();
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	private ModifyPhoneNumberActivity openWithCode() {
		// Opens account management, then the phone screen from its telephone row.
		ModifyPhoneNumberActivity phone = open(openAccount(), R.id.layout_telephone);
		type(phone, R.id.new_tephone, NEW_PHONE);
		phone.findViewById(R.id.new_phone_test_code).performClick();
		idle();
		assertEquals(phone.getString(R.string.toast_seccode_ok), lastToast());
		// The code the stub recorded for NEW_PHONE, so it is the one the server expects back.
		type(phone, R.id.new_test_code, server.lastSmsCode(NEW_PHONE));
		return phone;
	}

	@Test
	public void newPhoneWithItsCodeBecomesTheLoginName() {
		ModifyPhoneNumberActivity phone = openWithCode();
		type(phone, R.id.pay_password, WITHDRAW_PASSWORD);
		phone.findViewById(R.id.confirm_modified).performClick();
		idle();

		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("手机号已修改成功，请重新登录", ((TextView) again.findViewById(R.id.dialog_message)).getText().toString());
		again.findViewById(R.id.dialog_btn_ok).performClick();
		Intent login = shadowOf(phone).getNextStartedActivity();
		// The dialog's OK asks for a new sign-in through the login action.
		assertEquals(phone.getString(R.string.action_login), login.getAction());

		// Signing in with the new number and the old password reaches the merchant menu, which
		// shows that the server stored the change.
		LoginActivity signIn = TestSupport.signIn(NEW_PHONE, MERCHANT_PASSWORD);
		assertEquals(MerchantMenuActivity.class.getName(),
				shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badPhoneAndWrongWithdrawPasswordAreRefused() {
		ModifyPhoneNumberActivity phone = openWithCode();
		type(phone, R.id.pay_password, "000000");
		phone.findViewById(R.id.confirm_modified).performClick();
		idle();
		assertEquals("结算密码错误", lastToast());

		// Seven digits fail the format check on the screen before any request, so no idle() is
		// needed.
		type(phone, R.id.new_tephone, "1371234");
		phone.findViewById(R.id.confirm_modified).performClick();
		assertEquals(phone.getString(R.string.toast_phone_parse_wrong), lastToast());
		type(phone, R.id.new_tephone, "");
		phone.findViewById(R.id.confirm_modified).performClick();
		assertEquals(phone.getString(R.string.toast_phone_empty), lastToast());
		// The latest dialog has no dialog_message view, so the success dialog never appeared.
		assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message));

		server.stop(); // the next test's server() starts it again
		type(phone, R.id.new_tephone, NEW_PHONE);
		// With no server running, the code request fails and the screen reports a network error.
		phone.findViewById(R.id.new_phone_test_code).performClick();
		idle();
		assertEquals(phone.getString(R.string.toast_network_error), lastToast());
	}
}
