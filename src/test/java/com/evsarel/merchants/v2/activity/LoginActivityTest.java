/*
 * Exercises LoginActivity. Merchant sign-in through TestSupport.signIn must leave a session in the
 * package-named shared preferences. Local checks stop a bad sign-in before any request. The clerk
 * path needs a clerk number, can be submitted with Enter and, with keep-password checked, refills
 * all three fields on the next start. The clerk test also measures the layout on a 360dp-wide
 * screen and uses ClearEditText's clear button.
 */
package com.evsarel.merchants.v2.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.activity.MerchantMenuActivity;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.widget.ClearEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void merchantSignsInToTheMainMenu() {
		LoginActivity login = TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MerchantMenuActivity.class.getName(), next.getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences session = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		// The token held by LoginMerchantsInfo and the one persisted under "authToken" must match
		// after sign-in.
		assertEquals(LoginMerchantsInfo.getAuthToken(), session.getString("authToken", null));
		assertEquals(MERCHANT, session.getString("loginName", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = TestSupport.signIn(MERCHANT, "999999");
		// No next activity means the failed sign-in stayed on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("用户名或密码错误", TestSupport.lastToast());
	}

	@Test
	public void emptyNameAndShortPasswordStopBeforeTheServer() {
		// An empty name is refused first. A three-character password is then refused as too short,
		// each with its own toast.
		LoginActivity login = TestSupport.signIn("", MERCHANT_PASSWORD);
		assertEquals(login.getString(R.string.toast_user_empty), TestSupport.lastToast());
		TestSupport.signIn(MERCHANT, "123");
		assertEquals(login.getString(R.string.toast_pwd_little), TestSupport.lastToast());
	}

	@Test
	@Config(qualifiers = "w360dp")
	public void clerkSignsInWithTermIdByEnterAndIsRememberedNextTime() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Tapping type_img switches to clerk mode: the clerk field appears and the button text
		// changes.
		login.findViewById(R.id.type_img).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.clerk_layout).getVisibility());
		assertEquals(login.getString(R.string.login_btn_type_clerk), text(login, R.id.login));
		((TextView) login.findViewById(R.id.edit_user)).setText(MERCHANT);
		((TextView) login.findViewById(R.id.edit_pwd)).setText("111111");
		login.findViewById(R.id.login).performClick();
		// Without a clerk number the clerk sign-in is refused locally.
		assertEquals(login.getString(R.string.toast_clerk_little), TestSupport.lastToast());

		((TextView) login.findViewById(R.id.edit_clerk)).setText("88000001");
		((CheckBox) login.findViewById(R.id.company_keep_pwd)).setChecked(true);
		// Enter on the password field submits like the login button; idle lets the response
		// arrive.
		login.findViewById(R.id.edit_pwd).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		TestSupport.idle();
		assertEquals(MerchantMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences session = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		assertEquals("李丽", session.getString("clerkName", null));
		// userType "2" and the clerk's name are what the clerk sign-in left in the session.
		assertEquals("2", session.getString("userType", null));

		// The window gains focus right after setup, so the position checks below see the layout
		// that is in place by then.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.clerk_layout).getVisibility());
		assertEquals(MERCHANT, text(again, R.id.edit_user));
		assertEquals("111111", text(again, R.id.edit_pwd));
		assertEquals("88000001", text(again, R.id.edit_clerk));
		// setEditLayout centres the three fields: whole on screen and aligned
		int screen = again.getResources().getDisplayMetrics().widthPixels;
		for (int id : new int[] { R.id.edit_user, R.id.edit_pwd, R.id.edit_clerk }) {
			View field = again.findViewById(id);
			int[] at = new int[2];
			field.getLocationOnScreen(at);
			// Centred means equal gaps on both sides, so 2·x equals screen width minus field
			// width. For example, a 300 px field on a 360 px screen sits at x = 30.
			assertEquals(screen - field.getWidth(), 2 * at[0]);
		}
		// a focused field with text shows its clear button, and a tap on it empties the field
		ClearEditText user = again.findViewById(R.id.edit_user);
		user.requestFocus();
		assertNotNull(user.getCompoundDrawables()[2]);
		// Aims at the middle of the right compound drawable: width minus right padding minus half
		// the icon's width.
		float x = user.getWidth() - user.getPaddingRight() - user.getCompoundDrawables()[2].getBounds().width() / 2f;
		user.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, user.getHeight() / 2f, 0));
		assertEquals("", text(again, R.id.edit_user));
		// Back on the login screen finishes it.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	private static String text(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}
}
