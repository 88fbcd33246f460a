/*
 * Tests the merchant home menu: its eight grid tiles, the account and message header buttons, the
 * clerk's lock on the wallet, the back-twice exit and the unread message badge. Each test starts
 * the server first. The badge test keeps an ActivityController so it can pause and resume the
 * menu, because the badge count is reread on resume from the last-seen value in the messageCount
 * preferences. The message list screen writes that value when it opens.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.v2.activity.SynthesisCashierActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MerchantMenuActivityTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void eightTilesOpenTheirScreensOrSayTheyAreComing() {
		Activity menu = TestSupport.signInMerchant();
		idle();
		GridView grid = (GridView) menu.findViewById(R.id.grid_menu);
		assertEquals(8, grid.getChildCount());
		String[] names = { "我要收款", "我的店铺", "交易记录", "卡券管理", "我的钱包", "会员管理", "数据分析", "周边商圈" };
		// Parallel to names by position: a null entry means the tile must only toast that it is in
		// development and start nothing.
		Class<?>[] opens = { SynthesisCashierActivity.class, null, OrderHistoryActivity.class, null,
				MineIncomeActivity.class, null, null, null };
		for (int i = 0; i < opens.length; i++) {
			View tile = grid.getChildAt(i);
			assertEquals(names[i], ((TextView) tile.findViewById(R.id.tv_item_name)).getText().toString());
			grid.performItemClick(tile, i, 0);
			// Taking each started intent off the queue makes the next check see only the click
			// that follows it.
			Intent next = shadowOf(menu).getNextStartedActivity();
			if (opens[i] == null) {
				assertNull(next);
				assertEquals("正在开发中", lastToast());
			} else {
				assertEquals(opens[i].getName(), next.getComponent().getClassName());
			}
		}
		menu.findViewById(R.id.img_accountCenter).performClick();
		assertEquals(AccountManagerActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.message_layout).performClick();
		assertEquals(MessageInfoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// a clerk is kept out of the wallet
		Activity clerkMenu = TestSupport.start(shadowOf(TestSupport.signInClerk()).getNextStartedActivity());
		idle();
		grid = (GridView) clerkMenu.findViewById(R.id.grid_menu);
		// Position 4 is the wallet tile (names[4]), which for a clerk is refused with a permission
		// hint.
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		assertNull(shadowOf(clerkMenu).getNextStartedActivity());
		assertEquals(clerkMenu.getString(R.string.clerk_permission_hint), lastToast());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		Activity menu = TestSupport.signInMerchant();
		back(menu);
		assertEquals("在按一次退出程序", lastToast());
		// Advancing the clock by exactly 2000 ms closes the window, so the next back only toasts
		// again and the one after it, inside the new window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		back(menu);
		assertFalse(menu.isFinishing());
		back(menu);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void badgeCountsMessagesNewerThanTheLastOneSeen() {
		Intent next = shadowOf(TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD)).getNextStartedActivity();
		// The menu is built from the sign-in's own intent so it gets the same extras, and the
		// controller is kept for pause and resume.
		ActivityController<MerchantMenuActivity> menu = Robolectric.buildActivity(MerchantMenuActivity.class, next).setup();
		idle();
		TextView badge = (TextView) menu.get().findViewById(R.id.message_txt);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// With nothing stored as last seen, the badge shows 15.
		assertEquals("15", badge.getText().toString());

		// With 20 stored as last seen, only the messages numbered 21 and 22 are newer, so the
		// badge reads 2; commit writes before returning, so the resume below reads it.
		menu.get().getSharedPreferences("messageCount", 0).edit().putLong("message_count", 20L).commit();
		menu.pause().resume();
		idle();
		assertEquals("2", badge.getText().toString());

		// the message list remembers the newest message, so none is new any more
		menu.get().findViewById(R.id.message_layout).performClick();
		// Opening the message list stores the newest number, 22, so after the next resume nothing
		// is newer and the badge is hidden.
		TestSupport.start(shadowOf(menu.get()).getNextStartedActivity());
		idle();
		menu.pause().resume();
		idle();
		assertEquals(View.GONE, badge.getVisibility());
	}

	private static void back(Activity activity) {
		// Only a key-down event is sent, so the exit logic reacts to the press itself.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
