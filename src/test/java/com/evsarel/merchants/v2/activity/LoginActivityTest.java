package com.evsarel.merchants.v2.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.activity.MerchantMenuActivity;
import com.evsarel.merchants.bean.LoginMerchantsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertEquals(LoginMerchantsInfo.getAuthToken(), session.getString("authToken", null));
		assertEquals(MERCHANT, session.getString("loginName", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = TestSupport.signIn(MERCHANT, "999999");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("用户名或密码错误", TestSupport.lastToast());
	}

	@Test
	public void emptyNameAndShortPasswordStopBeforeTheServer() {
		LoginActivity login = TestSupport.signIn("", MERCHANT_PASSWORD);
		assertEquals(login.getString(R.string.toast_user_empty), TestSupport.lastToast());
		TestSupport.signIn(MERCHANT, "123");
		assertEquals(login.getString(R.string.toast_pwd_little), TestSupport.lastToast());
	}
}
