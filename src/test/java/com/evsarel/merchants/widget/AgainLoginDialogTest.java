/*
 * Tests that once the stub server expires sessions, a "98" answer brings up the re-login dialog,
 * and that signing in again from it reaches the right screen. setUp signs in, empties the queue of
 * started activities and then expires the sessions, so the token it stored is now stale.
 * signInAgain checks the dialog (timeout title, no cancel button, not cancelable) and presses OK.
 * It then follows the action_login intent into a fresh LoginActivity, types the password and
 * returns whatever that screen starts next.
 */
package com.evsarel.merchants.widget;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.activity.MerchantMenuActivity;
import com.evsarel.merchants.activity.MessageShowInfoActivity;
import com.evsarel.merchants.activity.OrderDetailActivity;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.HTTPUtils;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.v2.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MerchantServer;

/** A "98" answer, the re-login dialog, and the screen that signing in again leads back to. */
@RunWith(RobolectricTestRunner.class)
public class AgainLoginDialogTest {

	private MerchantServer server;
	private LoginActivity session;

	@Before
	public void setUp() {
		server = TestSupport.server();
		session = TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD);
		// Drops the start that signIn itself queued, so that getNextStartedActivity in signInAgain
		// yields the intent sent by the dialog's OK button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Runs after signIn, so the token signIn stored is the one the server now answers with
		// "98".
		server.expireSessions();
	}

	/** Presses OK on the re-login dialog and signs in again on the login screen it opens by action_login. */
	private Intent signInAgain(String flag) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(session.getString(R.string.txt_timeout), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_canel).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialog_btn_ok).performClick();
		// OK must also finish the screen that showed the dialog, not only open the login screen.
		assertTrue(session.isFinishing());
		Intent intent = shadowOf(session).getNextStartedActivity();
		assertEquals(session.getString(R.string.action_login), intent.getAction());
		// Resolving through the package manager proves the action_login action is registered to
		// LoginActivity, not merely set on the intent.
		assertEquals(LoginActivity.class.getName(), session.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		// A null flag is the plain case, which checks no extra.
		if (flag != null) {
			assertTrue(intent.getBooleanExtra(flag, false));
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((TextView) login.findViewById(R.id.edit_pwd)).setText(MERCHANT_PASSWORD);
		login.findViewById(R.id.login).performClick();
		// Lets the login request finish, so the activity it starts is queued before it is read.
		TestSupport.idle();
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void staleTokenOpensTheReLoginDialogAndSigningInReachesTheMenu() throws Exception {
		// Uses the token kept from the sign-in in setUp, which expireSessions has made stale.
		String answer = HTTPUtils.HTTPGet(LoginMerchantsInfo.getAuthToken(), false, false,
				HttpRequestInfo.WEBURL + "/v1/authorization/merchantInfo");
		assertEquals("98", new JSONObject(answer).getString("result"));
		// Besides returning false on "98", this call must open the dialog that signInAgain reads
		// next.
		assertFalse(HTTPUtils.getMessageSuccss(session, answer));
		assertEquals(MerchantMenuActivity.class.getName(), signInAgain(null).getComponent().getClassName());
	}

	@Test
	public void reLoginLeadsBackToTheMessageOrOrderItCameFrom() {
		// The message case: the id 7 has to come back as the "meassageId" extra of the screen
		// opened after login.
		new AgainLoginDialog(session, true, false, 7L); // as MessageShowInfoActivity does on "98"
		Intent next = signInAgain("message");
		assertEquals(MessageShowInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isNotify", false));
		assertEquals(7L, next.getLongExtra("meassageId", 0));

		// The first session was finished by OK, so a new LoginActivity hosts the second dialog.
		session = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The order case: the id 1005 has to come back as the "ordered" extra.
		new AgainLoginDialog(session, false, true, 1005L); // as OrderDetailActivity does on "98"
		next = signInAgain("isOrdered");
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isOrdered", false));
		assertEquals(1005L, next.getLongExtra("ordered", 0));
	}
}
