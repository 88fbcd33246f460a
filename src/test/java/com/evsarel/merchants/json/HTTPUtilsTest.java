/*
 * Pins down how HTTPUtils.getMessageSuccss reads a server reply. It returns true only for result
 * "00"; every other outcome returns false and shows something. Result "98" opens the relogin
 * dialog, other codes toast the server's message, unparsable JSON toasts exception_info and a null
 * reply toasts toast_network_error. Each test gets a fresh plain Activity to host these toasts and
 * dialogs.
 */
package com.evsarel.merchants.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HTTPUtilsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void successIsOnlyResult00() {
		assertTrue(HTTPUtils.getMessageSuccss(activity, "{\"result\":\"00\",\"message\":\"\"}"));
		// Success is silent: no toast and no dialog.
		assertNull(TestSupport.lastToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void result98OpensTheReloginDialog() {
		assertFalse(HTTPUtils.getMessageSuccss(activity, "{\"result\":\"98\",\"message\":\"token\"}"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.txt_again_login),
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void otherCodesBadJsonAndNullToast() {
		assertFalse(HTTPUtils.getMessageSuccss(activity, "{\"result\":\"11\",\"message\":\"余额不足\"}"));
		assertEquals("余额不足", TestSupport.lastToast());

		// Truncated JSON takes the parse-error path and does not throw out of the method.
		assertFalse(HTTPUtils.getMessageSuccss(activity, "{\"result\":"));
		assertEquals(activity.getString(R.string.exception_info), TestSupport.lastToast());

		assertFalse(HTTPUtils.getMessageSuccss(activity, null));
		assertEquals(activity.getString(R.string.toast_network_error), TestSupport.lastToast());
	}
}
