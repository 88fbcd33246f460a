/*
 * Tests the older login screen on the v1 path. The signIn helper builds a fresh screen, types a
 * name and password, ticks the keep-password box, clicks login and idles. The success test checks
 * that the menu opens and that the name and token land in the shared preferences named after the
 * package. It also checks that a new login screen comes up with both fields filled in. The other
 * test checks that an empty name, a short password and a server refusal each stop at their
 * message.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.LoginMerchantsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older login screen, on the v1 path. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * The remember box is always ticked, so a successful sign-in here always stores its
	 * credentials.
	 */
	private static LoginActivity signIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_user)).setText(name);
		((TextView) login.findViewById(R.id.edit_pwd)).setText(password);
		((CheckBox) login.findViewById(R.id.company_keep_pwd)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		// Idling lets the server reply run before the caller inspects toasts or started intents.
		TestSupport.idle();
		return login;
	}

	@Test
	public void merchantSignsInAndThePasswordIsRemembered() {
		LoginActivity login = signIn(MERCHANT, MERCHANT_PASSWORD);
		assertEquals(MerchantMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MERCHANT, login.getSharedPreferences(login.getPackageName(), Context.MODE_PRIVATE).getString("loginName", null));
		// The stored token must equal the one LoginMerchantsInfo holds after this sign-in.
		assertEquals(LoginMerchantsInfo.getAuthToken(),
				login.getSharedPreferences(login.getPackageName(), Context.MODE_PRIVATE).getString("authToken", null));

		// A new instance has no state of its own, so the filled-in fields can only come from the
		// stored preferences.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MERCHANT, ((TextView) again.findViewById(R.id.edit_user)).getText().toString());
		assertEquals(MERCHANT_PASSWORD, ((TextView) again.findViewById(R.id.edit_pwd)).getText().toString());
	}

	@Test
	public void checksAndRefusalStopAtTheirMessage() {
		LoginActivity login = signIn("", MERCHANT_PASSWORD);
		assertEquals(login.getString(R.string.toast_user_empty), TestSupport.lastToast());
		// Five characters are refused locally as too short, while six ("999999") pass that check
		// and reach the server, which refuses them.
		signIn(MERCHANT, "12345");
		assertEquals(login.getString(R.string.toast_pwd_little), TestSupport.lastToast());
		login = signIn(MERCHANT, "999999");
		assertEquals("用户名或密码错误", TestSupport.lastToast());
		// A refused sign-in starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
