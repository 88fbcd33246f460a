/*
 * Covers the new-bank-card screen and the pickers it uses, against the stub server. pickBank opens
 * the bank list that the server returns in a dialog and picks a bank by name. The city picker runs
 * as a separate activity, and its result is delivered back by hand. A successful change is
 * confirmed with the withdraw password and then read back from a freshly opened account manager.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.WITHDRAW_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.open;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.openAccount;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.pick;
import static com.evsarel.merchants.TestSupport.text;
import static com.evsarel.merchants.activity.AccountManagerActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.ChangeAccountJsonObject;
import com.evsarel.merchants.selectcity.CitySelect2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewBankInfoActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Opens the bank picker (the server's bank list) and picks a bank. */
	private static void pickBank(NewBankInfoActivity bank, String name) {
		// The click fetches the bank list; idle() lets it arrive before the dialog's list is
		// searched.
		bank.findViewById(R.id.bank_select_layout).performClick();
		idle();
		pick((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView), name);
	}

	@Test
	public void newCardWithBankProvinceAndCityChangesTheAccount() {
		ModifiedBankInfoActivity info = open(openAccount(), R.id.layout_bankcard_info);
		assertEquals("工商银行", text(info, R.id.bank_name));
		NewBankInfoActivity bank = open(info, R.id.modified_bank_info);
		type(bank, R.id.credid_card_id, "6217000010001234567");
		type(bank, R.id.bank_website, "深南大道支行");
		pickBank(bank, "建设银行");
		assertEquals("建设银行", text(bank, R.id.bank_select));

		bank.findViewById(R.id.bank_city_info_layout).performClick();
		// Robolectric records a for-result start instead of running it, so the same intent is kept
		// both to start the picker and to route its result back.
		Intent asked = shadowOf(bank).getNextStartedActivityForResult().intent;
		CitySelect2Activity city = TestSupport.start(asked);
		ListView cities = (ListView) city.findViewById(R.id.lv_city);
		// Province and city are picked from the same list, whose contents become the province's
		// cities after the first pick.
		pick(cities, "广东");
		pick(cities, "深圳");
		assertTrue(city.isFinishing());
		// The result is handed back with the recorded request, so the screen matches it to its
		// city request and fills both fields.
		shadowOf(bank).receiveResult(asked, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("广东", text(bank, R.id.bank_city_info));
		assertEquals("深圳", text(bank, R.id.bank_city_info_v2));

		// With card, branch, bank and city all filled, confirm opens the password dialog rather
		// than a toast.
		bank.findViewById(R.id.confirm_modified).performClick();
		AlertDialog pwd = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) pwd.findViewById(R.id.dialog_commit_pwd)).setText(WITHDRAW_PASSWORD);
		pwd.findViewById(R.id.btn_ok).performClick();
		idle();
		assertEquals(bank.getString(R.string.toast_bank_info_modified_ok), lastToast());
		assertTrue(bank.isFinishing());
		// Success finishes both the new-card screen and the bank info screen it was opened from.
		assertTrue(info.isFinishing());

		AccountManagerActivity again = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		idle();
		again.findViewById(R.id.layout_bankcard_info).performClick();
		// After the account manager has loaded, its bank card row passes the account object on to
		// the next screen; its fields show that all five entries were stored.
		ChangeAccountJsonObject now = (ChangeAccountJsonObject) shadowOf(again).getNextStartedActivity()
				.getSerializableExtra("account_object");
		assertEquals("6217000010001234567 建设银行 广东 深圳 深南大道支行", now.getBankAccount() + " " + now.getBankName() + " "
				+ now.getProvince() + " " + now.getCity() + " " + now.getSubBankName());
	}

	@Test
	public void missingBankOrCityStopsWithItsToast() {
		// Signed in explicitly, because this screen is built without passing through account
		// management.
		TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD);
		NewBankInfoActivity bank = Robolectric.buildActivity(NewBankInfoActivity.class).setup().get();
		type(bank, R.id.credid_card_id, "6217000010001234567");
		type(bank, R.id.bank_website, "深南大道支行");
		// Nothing is sent while the bank is missing.
		bank.findViewById(R.id.confirm_modified).performClick();
		assertEquals(bank.getString(R.string.toast_bank_name_empty), lastToast());
		pickBank(bank, "招商银行");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		bank.findViewById(R.id.confirm_modified).performClick();
		assertEquals(bank.getString(R.string.toast_select_city), lastToast());
		// The latest dialog is still the bank picker, so the missing city stopped the change
		// before the password dialog could open.
		assertSame(picker, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void supportBankReturnsTheBankPicked() {
		TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD);
		SupportBankActivity banks = Robolectric.buildActivity(SupportBankActivity.class).setup().get();
		idle();
		pick((ListView) banks.findViewById(R.id.support_bank_list), "招商银行");
		// The pick comes back as the bank_name extra of the result, and the screen closes.
		assertEquals("招商银行", shadowOf(banks).getResultIntent().getStringExtra("bank_name"));
		assertTrue(banks.isFinishing());
	}
}
