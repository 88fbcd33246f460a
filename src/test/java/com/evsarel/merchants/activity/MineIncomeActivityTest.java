/*
 * Drives the wallet, withdrawal, withdrawal-detail, channel-list and password screens against the
 * stub merchant server, which setUp starts and signs into before every test. The helpers build the
 * wallet and idle until its requests finish. They read amounts and withdrawal rows back off its
 * list, and walk the T+1/T+0 dialog into WithdrawActivity. withdraw() then types an amount,
 * confirms the password dialog and waits out the 700 ms close. Server state lasts for the whole
 * test, so a wallet opened a second time shows what earlier steps changed.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.WITHDRAW_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.MessageHelper;
import com.socks.zlistview.widget.ZSwipeItem;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.MerchantServer;

/** The wallet, its withdrawals and their cancellation, the detail, the channel list, the password screen. */
@RunWith(RobolectricTestRunner.class)
public class MineIncomeActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.signInMerchant();
	}

	/**
	 * Builds and resumes the wallet, then idles so its balance and first page of withdrawals have
	 * arrived before any assertion reads them.
	 */
	private static MineIncomeActivity wallet() {
		MineIncomeActivity wallet = Robolectric.buildActivity(MineIncomeActivity.class).setup().get();
		idle();
		return wallet;
	}


	/**
	 * Keeps only the digits and dots of the shown text, so "¥1,234.50" gives 1234.50; a text with
	 * no digit at all would make the BigDecimal constructor throw.
	 */
	private static BigDecimal amount(Activity a, int id) {
		return new BigDecimal(text(a, id).replaceAll("[^0-9.]", ""));
	}

	/** The withdrawal rows of the wallet's list (its rows start at 2, after XListView's header and the balances). */
	private static View row(MineIncomeActivity wallet, int index) {
		ListView list = wallet.findViewById(R.id.tab_content);
		// getChildAt counts only the views on screen, so the position is shifted by the first
		// visible one; a row scrolled out of view gives null.
		return list.getChildAt(2 + index - list.getFirstVisiblePosition());
	}

	private static String rowText(MineIncomeActivity wallet, int index) {
		View row = row(wallet, index);
		return ((TextView) row.findViewById(R.id.type)).getText() + " " + ((TextView) row.findViewById(R.id.amount)).getText()
				+ " " + ((TextView) row.findViewById(R.id.status)).getText();
	}

	private static int rows(MineIncomeActivity wallet) {
		// Three adapter entries are not withdrawals: the XListView header, the balances row and
		// the load-more footer. With the seed's 3 withdrawals, the adapter holds 6 entries and
		// this returns 3.
		return ((ListView) wallet.findViewById(R.id.tab_content)).getAdapter().getCount() - 3;
	}

	/** Chooses T+1 (top) or T+0 (bottom) in the wallet's withdraw dialog and opens the screen it starts. */
	private static WithdrawActivity openWithdraw(MineIncomeActivity wallet, int button) {
		// The action bar text opens the withdraw dialog, and its button starts WithdrawActivity.
		// Robolectric only records that start, so the recorded intent is started by hand and idled
		// until the available amount has loaded.
		wallet.findViewById(R.id.action_bar_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
		WithdrawActivity withdraw = TestSupport.start(shadowOf(wallet).getNextStartedActivity());
		idle();
		return withdraw;
	}

	private static void withdraw(WithdrawActivity withdraw, String amount, String password) {
		((TextView) withdraw.findViewById(R.id.et_withdraw_amount)).setText(amount);
		withdraw.findViewById(R.id.submit).performClick();
		// The submit click is what creates the password dialog, so it is fetched only after that
		// click; on a refused amount no new dialog appears and an older one would come back here.
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.dialog_commit_pwd)).setText(password);
		dialog.findViewById(R.id.btn_ok).performClick();
		closesAfterItsPause();
	}

	/** A withdrawal's screens close 700 ms after its success. */
	private static void closesAfterItsPause() {
		idle();
		// idle() runs what is already queued, such as the server's reply; advancing the main
		// looper clock by 700 ms then runs the delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	@Test
	public void walletShowsTheYbBalanceOfPaidOrders() throws Exception {
		// Tile 4 of the main menu opens the wallet; its balance must already be above zero before
		// the new payment.
		BigDecimal before = amount(TestSupport.<MineIncomeActivity>openTile(4), R.id.account_amount);
		assertTrue(before.signum() > 0);

		// Creating the order returns JSON whose wapUrl is the payer's page. The test relies on
		// reading that page to mark the order paid, so a freshly built wallet then shows the
		// credited amount.
		String order = MessageHelper.sendPOST("{\"amount\":\"100.00\",\"orderName\":\"咖啡\"}", HttpRequestInfo.WEBURL + "/v1/order/");
		try (InputStream payerOpensThePayPage = new URL(new JSONObject(order).getString("wapUrl")).openStream()) {
			payerOpensThePayPage.readAllBytes();
		}
		// 100.00 less the card rate of 0.6 %
		assertEquals(before.add(new BigDecimal("99.40")), amount(wallet(), R.id.account_amount));
	}

	@Test
	public void t1WithdrawalIsPendingInTheListAndLowersWhatIsAvailable() {
		MineIncomeActivity wallet = wallet();
		// Taken from the seed rather than fixed, so the count check below holds whatever the
		// server seeds.
		int seeded = rows(wallet);
		WithdrawActivity withdraw = openWithdraw(wallet, R.id.top_btn);
		assertEquals(wallet.getString(R.string.T1_withdraw), text(withdraw, R.id.withdraw_type_txt));
		// Read before withdrawing, so that the drop can be checked on a freshly opened withdraw
		// screen at the end.
		BigDecimal available = amount(withdraw, R.id.withdraw_amount);

		withdraw(withdraw, "100.00", WITHDRAW_PASSWORD);
		// Only true because closesAfterItsPause advanced the clock past the 700 ms close.
		assertTrue(withdraw.isFinishing());
		assertEquals(seeded + 1, rows(wallet));
		// The newest withdrawal is the first row, shown as type, amount and status joined with
		// spaces.
		assertEquals("T+1 ¥100.00 提现中", rowText(wallet, 0));
		assertEquals(available.subtract(new BigDecimal("100.00")), amount(openWithdraw(wallet, R.id.top_btn), R.id.withdraw_amount));
	}

	@Test
	public void loadMoreComesBackWhenANewWithdrawalOrARefreshRestartsTheList() {
		MineIncomeActivity wallet = wallet();
		ListView list = wallet.findViewById(R.id.tab_content);
		// A footer view is handed out as the same instance each time, so this reference stays the
		// list's live footer. Its first child is the load-more view, hidden while all 3 seeded
		// rows fit on one page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View more = ((ViewGroup) footer).getChildAt(0);
		assertEquals(View.GONE, more.getVisibility());
		// the seed's 3 and 13 more: two pages of 15
		for (int i = 0; i < 13; i++) {
			withdraw(openWithdraw(wallet, R.id.top_btn), "5.00", WITHDRAW_PASSWORD);
		}
		// 16 withdrawals now exist but a page holds 15, so the second page is not loaded yet and
		// load more is offered.
		assertEquals(15, rows(wallet));
		assertEquals(View.VISIBLE, more.getVisibility());
		footer.performClick();
		idle();
		// Page two adds the one remaining row; since it is the last page, load more hides.
		assertEquals(16, rows(wallet));
		assertEquals(View.GONE, more.getVisibility());

		wallet.onRefresh(); // what the list calls when pulled down
		idle();
		// A refresh drops back to page one: 15 rows, with load more offered again.
		assertEquals(15, rows(wallet));
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void aFailedPullToRefreshPutsItsHeaderAway() throws Exception {
		MineIncomeActivity wallet = wallet();
		ListView list = wallet.findViewById(R.id.tab_content);
		// Position 0 is the XListView header; its first child is the part that shows while the
		// list is pulled.
		View pulled = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Expired sessions make the refresh request fail.
		MerchantServer.startOnce().expireSessions();
		long t = SystemClock.uptimeMillis();
		// Down, a 390 px drag and up, all on one timestamp, pull the header out far enough to
		// start a refresh before any reply is handled.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(View.VISIBLE, pulled.getVisibility());
		idle();
		// Once the failed reply is handled, the header is put away again.
		assertEquals(View.GONE, pulled.getVisibility());
	}

	@Test
	public void withdrawalOverWhatIsAvailableOrWithAWrongPasswordIsRefused() {
		MineIncomeActivity wallet = wallet();
		WithdrawActivity withdraw = openWithdraw(wallet, R.id.top_btn);
		BigDecimal available = amount(withdraw, R.id.withdraw_amount);
		Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) withdraw.findViewById(R.id.et_withdraw_amount)).setText(available.add(BigDecimal.ONE).toPlainString());
		// One more than what is available is refused on the screen with a toast, without a
		// request.
		withdraw.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的提现金额", lastToast());
		((TextView) withdraw.findViewById(R.id.et_withdraw_amount)).setText(".");
		// A lone dot is not a number and gets the same toast.
		withdraw.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的提现金额", lastToast());
		// The latest dialog is still the one from before, so neither refusal opened the password
		// dialog.
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());

		// A wrong password reaches the server, which answers with its error; the screen stays open
		// and nothing is deducted.
		withdraw(withdraw, "10.00", "000000");
		assertEquals("结算密码错误", lastToast());
		assertFalse(withdraw.isFinishing());
		assertEquals(available, amount(openWithdraw(wallet, R.id.top_btn), R.id.withdraw_amount));

		// The bottom button opens T+0, which has its own title and tip but the same available
		// amount as T+1.
		WithdrawActivity t0 = openWithdraw(wallet, R.id.bottom_btn);
		assertEquals(wallet.getString(R.string.T0_withdraw), text(t0, R.id.withdraw_type_txt));
		assertTrue(text(t0, R.id.tip_type).endsWith("400-800-8888"));
		assertEquals(available, amount(t0, R.id.withdraw_amount));
	}

	@Test
	public void pendingWithdrawalIsCancelledByItsSwipeButton() {
		MineIncomeActivity wallet = wallet();
		int seeded = rows(wallet);
		// Read on a throwaway withdraw screen before withdrawing, to compare after the
		// cancellation.
		BigDecimal available = amount(openWithdraw(wallet, R.id.top_btn), R.id.withdraw_amount);
		withdraw(openWithdraw(wallet, R.id.top_btn), "100.00", WITHDRAW_PASSWORD);

		((ZSwipeItem) row(wallet, 0).findViewById(R.id.swipe_item_withdraw)).open();
		// ll is the button that the opened swipe item reveals; clicking it asks the server to
		// cancel that withdrawal.
		row(wallet, 0).findViewById(R.id.ll).performClick();
		idle();
		assertEquals(wallet.getString(R.string.delete_ok), lastToast());
		assertEquals(seeded, rows(wallet));
		// the server unlocked the amount: a wallet opened now offers it again
		MineIncomeActivity again = wallet();
		// A new wallet reloads from the server, so matching counts show the cancellation was
		// stored and not just removed from the view.
		assertEquals(seeded, rows(again));
		assertEquals(available, amount(openWithdraw(again, R.id.top_btn), R.id.withdraw_amount));
	}

	@Test
	public void recordOpensItsDetail() {
		MineIncomeActivity wallet = wallet();
		// the seed's newest YB withdrawals: 300.00 settling, then 200.00 failed
		View first = row(wallet, 0);
		((ListView) wallet.findViewById(R.id.tab_content)).performItemClick(first, 2, 0);
		WithdrawDetailActivity detail = TestSupport.start(shadowOf(wallet).getNextStartedActivity());
		// The detail shows the amount, the fee and what arrives: 300.00 − 2.00 = 298.00.
		assertEquals("¥300.00", text(detail, R.id.withdraw_count));
		assertEquals("¥2.00", text(detail, R.id.withdraw_fee));
		assertEquals("¥298.00", text(detail, R.id.withdraw_actural_money));
		assertEquals("结算中", text(detail, R.id.withdraw_status));
		// A settling withdrawal hides the failure section; only the failed one shows it, with its
		// reason.
		assertEquals(View.GONE, detail.findViewById(R.id.withdraw_failure_layout).getVisibility());

		((ListView) wallet.findViewById(R.id.tab_content)).performItemClick(row(wallet, 1), 3, 0);
		// List positions count the header and the balances row, so row 0 was position 2 and row 1
		// is position 3.
		WithdrawDetailActivity failed = TestSupport.start(shadowOf(wallet).getNextStartedActivity());
		assertEquals("提现失败", text(failed, R.id.withdraw_status));
		assertEquals(View.VISIBLE, failed.findViewById(R.id.withdraw_failure_layout).getVisibility());
		assertEquals("结算卡信息有误", text(failed, R.id.withdraw_failure));
	}

	@Test
	public void channelListOpensTheWalletOfAChannel() {
		// Built directly; the session signed in by setUp is what lets it load its channels.
		WithdrawChannelActivity channels = Robolectric.buildActivity(WithdrawChannelActivity.class).setup().get();
		idle();
		ListView list = channels.findViewById(R.id.withdraw_channel_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("微信支付", ((TextView) list.getChildAt(1).findViewById(R.id.list_item_textview)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent next = shadowOf(channels).getNextStartedActivity();
		// The chosen channel reaches the wallet as the channelCode extra, and that wallet shows
		// only this channel's single withdrawal.
		assertEquals("WX", next.getStringExtra("channelCode"));
		MineIncomeActivity wx = TestSupport.start(next);
		idle();
		assertEquals(1, rows(wx));
		assertEquals("T+1 ¥100.00 提现成功", rowText(wx, 0));
		assertTrue(amount(wx, R.id.account_amount).signum() > 0);
	}

	@Test
	public void passwordScreenWithdrawsToo() {
		// The extras a withdraw screen passes: type 1, which the wallet later shows as T+1, the
		// amount as text, and the balance id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputPassowrdActivity.class)
				.putExtra("withdraw_type", 1).putExtra("withdraw_amount", "50.00").putExtra("balance_id", 1L);
		InputPassowrdActivity screen = TestSupport.start(intent);
		assertEquals("提现金额：¥50.00元", text(screen, R.id.withdraw_count));
		// An empty password is refused on the screen, with no request.
		screen.findViewById(R.id.ok).performClick();
		assertEquals(screen.getString(R.string.toast_pwd_empty), lastToast());
		((TextView) screen.findViewById(R.id.password)).setText("000000");
		// A wrong password needs idle() before the server's answer arrives as a toast.
		screen.findViewById(R.id.ok).performClick();
		idle();
		assertEquals("结算密码错误", lastToast());

		((TextView) screen.findViewById(R.id.password)).setText(WITHDRAW_PASSWORD);
		screen.findViewById(R.id.ok).performClick();
		// The right password closes the screen after the same 700 ms pause, and a new wallet's
		// newest row is this 50.00 T+1 withdrawal.
		closesAfterItsPause();
		assertTrue(screen.isFinishing());
		assertEquals("T+1 ¥50.00 提现中", rowText(wallet(), 0));
	}
}
