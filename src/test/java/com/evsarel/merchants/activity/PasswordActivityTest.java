/*
 * Drives the password screen end to end. It is opened from the account screen, or in the last test
 * through the merchant-info screen and the password-choice screen. change fills the three fields
 * and clicks confirm, and each test reads the outcome from the latest dialog, the last toast or
 * the next started activity. The login-password test then signs in with the new password, so it
 * passes only if the change reached whatever TestSupport.signIn checks against.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.WITHDRAW_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.open;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.openAccount;
import static com.evsarel.merchants.TestSupport.text;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.JsonMerchantInfo;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.v2.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Fills old, new and confirm in that order and clicks confirm. It then idles the main looper
	 * so any request started by the click has answered before the caller reads a toast or dialog.
	 */
	private static void change(PasswordActivity pwd, String old, String now, String confirm) {
		type(pwd, R.id.et_old_password, old);
		type(pwd, R.id.et_new_password, now);
		type(pwd, R.id.et_new_password_confirm, confirm);
		pwd.findViewById(R.id.confirm_modified).performClick();
		idle();
	}

	@Test
	public void newLoginPasswordAsksForSignInAndSignsIn() {
		PasswordActivity pwd = open(openAccount(), R.id.layout_password_setting);
		change(pwd, TestSupport.MERCHANT_PASSWORD, "112233", "112233");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码修改成功，请重新登录", ((TextView) again.findViewById(R.id.dialog_message)).getText().toString());
		// OK on the "sign in again" dialog starts the login action instead of returning to the
		// account screen.
		again.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals(pwd.getString(R.string.action_login), shadowOf(pwd).getNextStartedActivity().getAction());

		LoginActivity login = TestSupport.signIn(MERCHANT, "112233");
		assertEquals(MerchantMenuActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawPasswordChangeToastsAndAWrongOldOneIsRefused() {
		PasswordActivity pwd = open(openAccount(), R.id.layout_password_setting);
		// The right tab switches the screen to the withdraw password; the changed hint on the
		// old-password field shows the switch happened before any change is tried.
		pwd.findViewById(R.id.tab_right).performClick();
		assertEquals(pwd.getString(R.string.old_withdraw_password_hint), ((EditText) pwd.findViewById(R.id.et_old_password)).getHint().toString());
		// New and confirm differ here ("135790" against "135791"), so the screen refuses locally.
		// Next a wrong old password is refused and the screen stays open, and only the third,
		// correct attempt finishes it.
		change(pwd, WITHDRAW_PASSWORD, "135790", "135791");
		assertEquals("两次输入的密码不同", lastToast());
		change(pwd, "000000", "135790", "135790");
		assertEquals("原结算密码错误", lastToast());
		assertFalse(pwd.isFinishing());
		change(pwd, WITHDRAW_PASSWORD, "135790", "135790");
		assertEquals(pwd.getString(R.string.toast_withdraw_change_ok), lastToast());
		assertTrue(pwd.isFinishing());
	}

	@Test
	public void merchantsInfoShowsWhatJsonMerchantInfoFetchedAndLeadsToPasswords() {
		AccountManagerActivity account = openAccount();
		// Runs the merchant-info fetch directly on the account screen. After idling, the account
		// screen has started MerchantsInfoActivity, which is then built from that intent.
		new JsonMerchantInfo(account, false, LoginMerchantsInfo.getAuthToken())
				.execute(HttpRequestInfo.WEBURL + "/v1/authorization/merchantInfo");
		idle();
		MerchantsInfoActivity info = TestSupport.start(shadowOf(account).getNextStartedActivity());
		assertEquals("店铺名称：晨光便利店", text(info, R.id.store_name));
		assertEquals("商户等级：1级商户", text(info, R.id.register_level));
		assertEquals("身份证号：110101198001011234", text(info, R.id.id_no));

		ModifiedPasswordActivity choice = open(info, R.id.layout_password_setting);
		PasswordActivity pwd = open(choice, R.id.modified_withdraw_password);
		// Entered through the withdraw-password entry, the screen opens already on the right tab,
		// with the withdraw hint in place.
		assertTrue(((RadioButton) pwd.findViewById(R.id.tab_right)).isChecked());
		assertEquals(pwd.getString(R.string.old_withdraw_password_hint), ((EditText) pwd.findViewById(R.id.et_old_password)).getHint().toString());
	}
}
