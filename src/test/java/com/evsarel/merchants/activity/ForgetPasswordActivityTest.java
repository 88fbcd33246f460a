/*
 * Tests the password reset screen reached from the v2 login screen's link. setUp starts the
 * server, which is kept so the test can read the SMS code it recorded. It then opens login, clicks
 * the link found by its text and starts the reset screen from the resulting intent. fill types all
 * four fields, submits and idles. One test walks requesting a code, a wrong code, the right code
 * and signing in with the old and new passwords; the other covers checks that stop before any
 * request. tearDown stops the countdowns that code requests start.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.v2.activity.LoginActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MerchantServer;

/** The forgotten password, reset with the SMS code the stand-in printed. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	/**
	 * Kept from setUp so lastSmsCode can return the code sent to a phone.
	 */
	private MerchantServer server;
	private ForgetPasswordActivity screen;

	@After
	public void tearDown() throws InterruptedException {
		// A code request starts a running countdown; stopping it after each test keeps it from
		// ticking into later ones.
		TestSupport.stopCountdowns();
	}

	@Before
	public void setUp() {
		server = TestSupport.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ArrayList<View> link = new ArrayList<View>();
		login.getWindow().getDecorView().findViewsWithText(link, "忘记密码", View.FIND_VIEWS_WITH_TEXT);
		link.get(0).performClick();
		screen = TestSupport.start(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Submits and idles, so the server's answer has produced its toast by the time the caller
	 * reads it.
	 */
	private void fill(String phone, String code, String pwd, String again) {
		((TextView) screen.findViewById(R.id.phone)).setText(phone);
		((TextView) screen.findViewById(R.id.test_code)).setText(code);
		((TextView) screen.findViewById(R.id.new_login_pwd)).setText(pwd);
		((TextView) screen.findViewById(R.id.confirm_new_login_pwd)).setText(again);
		screen.findViewById(R.id.confirm).performClick();
		TestSupport.idle();
	}

	@Test
	public void smsCodeResetsThePasswordAndAWrongCodeIsRefused() throws InterruptedException {
		TextView getCode = (TextView) screen.findViewById(R.id.test_get_code);
		((TextView) screen.findViewById(R.id.phone)).setText(MERCHANT);
		getCode.performClick();
		TestSupport.idle();
		assertEquals(screen.getString(R.string.toast_seccode_ok), TestSupport.lastToast());
		// The button stays disabled while the countdown runs.
		assertFalse(getCode.isEnabled());
		// Polls up to 50 times at 100 ms (about 5 s) until the label ends in "s", which means the
		// countdown text has replaced the button's label.
		for (int i = 0; i < 50 && !getCode.getText().toString().endsWith("s"); i++) {
			Thread.sleep(100);
			TestSupport.idle();
		}
		assertEquals("59s", getCode.getText().toString());

		String code = server.lastSmsCode(MERCHANT);
		// A wrong code is built by picking whichever of two six-digit strings differs from the
		// real one: if the real code were "000000" it uses "111111", otherwise "000000", so it can
		// never match.
		fill(MERCHANT, code.equals("000000") ? "111111" : "000000", "246810", "246810");
		assertEquals("验证码错误", TestSupport.lastToast());
		fill(MERCHANT, code, "246810", "246810");
		assertEquals(screen.getString(R.string.toast_retrieve_password_ok), TestSupport.lastToast());

		// After the reset, the old password starts no screen.
		assertNull(shadowOf(TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD)).getNextStartedActivity());
		LoginActivity login = TestSupport.signIn(MERCHANT, "246810");
		assertEquals(MerchantMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checksStopBeforeTheServer() {
		((TextView) screen.findViewById(R.id.phone)).setText("12345");
		screen.findViewById(R.id.test_get_code).performClick();
		assertEquals(screen.getString(R.string.toast_phone_parse_wrong), TestSupport.lastToast());
		// A malformed phone is refused locally and the button stays enabled, so no countdown was
		// started.
		assertTrue(screen.findViewById(R.id.test_get_code).isEnabled());

		fill(MERCHANT, "", "246810", "246810");
		assertEquals(screen.getString(R.string.toast_test_code_empty), TestSupport.lastToast());
		fill(MERCHANT, "123456", "246810", "246811");
		assertEquals(screen.getString(R.string.toast_password_error), TestSupport.lastToast());
		// A mismatched confirmation is cleared from the confirm field.
		assertEquals("", ((TextView) screen.findViewById(R.id.confirm_new_login_pwd)).getText().toString());
	}
}
