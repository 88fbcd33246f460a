/*
 * Tests the merchant account screen: the merchant details it shows, the about, protocol, contact
 * and feedback screens, exit, the clerk's reduced view and the upgrade check. setUp gives each
 * test a reseeded server. The helpers open child screens by clicking a view and starting the
 * intent it launched, type text into a field, and click a list row found by its text.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.util.UpgradeManager;
import com.evsarel.merchants.v2.activity.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

	private MerchantServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	/** The account screen of the signed-in merchant, its merchant info loaded (the menu's account icon opens it). */
	static AccountManagerActivity openAccount() {
		return TestSupport.openAccountCentre();
	}

	/** Clicks a view and starts the activity that followed. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		idle();
		// The click's task has already run inline, so after idle the started intent is there to
		// build.
		return TestSupport.start(shadowOf(from).getNextStartedActivity());
	}


	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the row of a list that shows the text. */
	static void pick(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView builds a fresh row, and that row must itself be a
			// TextView. If no row shows the text, the test fails.
			View row = adapter.getView(i, null, list);
			if (text.equals(((TextView) row).getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	@Test
	public void showsTheMerchantAndOpensAboutContactFeedbackAndExit() {
		AccountManagerActivity account = openAccount();
		// The expected strings are the merchant data MerchantServer is seeded with.
		assertEquals("张明 ，欢迎您！", text(account, R.id.curren_account));
		assertEquals("店铺名称：晨光便利店", text(account, R.id.store_name));
		assertEquals("经营地址：北京市北京市朝阳区建国路88号", text(account, R.id.business_address));
		assertEquals("手机号码：" + MERCHANT, text(account, R.id.telephone));
		assertEquals("V1.0", text(account, R.id.tv_app_version));

		Activity about = open(account, R.id.layout_about_app);
		assertEquals(account.getString(R.string.about_app), text(about, R.id.action_bar_message));
		assertEquals(account.getString(R.string.about_app_content), text(about, R.id.content));
		Activity protocol = open(account, R.id.app_forbit_sale_protocol);
		assertEquals(account.getString(R.string.app_forbit_sale_protocol_content), text(protocol, R.id.content));

		Activity contacts = open(account, R.id.layout_contect_us);
		for (int id : new int[] { R.id.web, R.id.phone, R.id.email }) {
			Spanned s = (Spanned) ((TextView) contacts.findViewById(id)).getText();
			// Each of the web, phone and email texts must carry exactly one link span.
			assertEquals(1, s.getSpans(0, s.length(), URLSpan.class).length);
		}
		// the service number that the T+0 withdrawal tip gives too
		assertTrue(text(contacts, R.id.phone).endsWith("400-800-8888"));

		Activity feedback = open(account, R.id.layout_advice_feedback);
		// This toast appears without idle, because the empty-field check answers on the click
		// itself.
		feedback.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入意见和建议", lastToast());
		type(feedback, R.id.back_feed_info, "希望增加日结报表");
		type(feedback, R.id.back_feed_link, "13900001111");
		feedback.findViewById(R.id.btn_next).performClick();
		idle();
		assertEquals("提交成功", lastToast());

		account.findViewById(R.id.account_exit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// Exit starts the login screen and also finishes the screens opened before it, the
		// feedback screen included.
		assertTrue(account.isFinishing() && feedback.isFinishing());
	}

	@Test
	public void clerkSeesNeitherPhoneNorBankCard() {
		TestSupport.signInClerk();
		// After the clerk signs in, the account screen is built directly, and idle delivers its
		// inline-loaded data.
		AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		idle();
		assertEquals("李丽 ，欢迎您！", text(account, R.id.curren_account));
		// A clerk's screen hides the phone and bank card rows but still shows the shop.
		assertEquals(View.GONE, account.findViewById(R.id.layout_telephone).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.layout_bankcard_info).getVisibility());
		assertEquals("店铺名称：晨光便利店", text(account, R.id.store_name));
	}

	@Test
	public void updateCheckSaysUpToDateOrOffersAndDownloadsTheNewVersion() throws Exception {
		AccountManagerActivity account = openAccount();
		account.findViewById(R.id.layout_app_update).performClick();
		idle();
		// With the server's default version, the check reports the app as up to date.
		assertEquals(account.getString(R.string.txt_examine_latest), lastToast());

		// setNewVersion makes the server announce version 2, which brings up the offer dialog.
		server.setNewVersion(2);
		account.findViewById(R.id.layout_app_update).performClick();
		idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("新版本2"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// The whole file came down (progress reached the announced length) ...
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("下载进度");
		// The last log line is "总长度" plus the announced length. The line before it must be
		// "下载文件长度" with the same number, which shows the downloaded size reached the announced
		// one.
		String total = log.get(log.size() - 1).msg.replace("总长度", "");
		assertEquals("下载文件长度" + total, log.get(log.size() - 2).msg);
		// ... but the placeholder is no apk signed like this app: it is deleted, the notification withdrawn.
		Field apk = UpgradeManager.class.getDeclaredField("APK_PATH");
		apk.setAccessible(true);
		assertFalse(new File((String) apk.get(null)).exists());
		NotificationManager nm = (NotificationManager) account.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(account.getString(R.string.toast_network_error), lastToast());

		// an offer whose file is gone when it is fetched downloads nothing
		server.setNewVersion(3);
		account.findViewById(R.id.layout_app_update).performClick();
		idle();
		offer = ShadowAlertDialog.getLatestAlertDialog();
		// Raising the version after the offer for version 3 is shown makes the offered file
		// unavailable once the download starts.
		server.setNewVersion(4);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// No notification and a network error toast show that nothing was downloaded.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(account.getString(R.string.toast_network_error), lastToast());
	}
}
