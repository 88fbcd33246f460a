/*
 * Checks the DATE_CHANGED receiver through its effect on the login screen.
 * passwordShownAfterDateChange stores a remembered login in "LoginInfo" with a chosen day of
 * month, then broadcasts the intent. It returns what the password field shows on a freshly built
 * LoginActivity.
 */
package com.evsarel.merchants.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.v2.activity.LoginActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On DATE_CHANGED a password remembered on another day is forgotten, today's is kept. */
@RunWith(RobolectricTestRunner.class)
public class ClearPwdReceiverTest {

	private static String passwordShownAfterDateChange(int day) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit().putString("loginName", TestSupport.MERCHANT)
				.putString("password", TestSupport.MERCHANT_PASSWORD).putInt("check_box", 1).putInt("day", day).commit();
		// The broadcast goes to whatever receivers the app registers; idle lets it be handled
		// before the login screen reads the preferences.
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		TestSupport.idle();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return ((TextView) login.findViewById(R.id.edit_pwd)).getText().toString();
	}

	@Test
	public void passwordOfAnotherDayIsClearedAndTodaysKept() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// today % 28 + 1 lies in 1..28 and never equals today. Day 5 gives 6, day 28 gives 1 and
		// day 31 gives 4, so the first call always stores another day.
		assertEquals("", passwordShownAfterDateChange(today % 28 + 1));
		assertEquals(TestSupport.MERCHANT_PASSWORD, passwordShownAfterDateChange(today));
	}
}
