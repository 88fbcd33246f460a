/*
 * Tests the message list's paging and the detail screen. The first test opens the list from the
 * menu and finds a first page of 15 messages, newest first. Clicking the footer loads page 2 up to
 * 22 messages, and clicking it again changes nothing. The test then checks the stored badge value
 * and opens one message. The second test starts the detail screen directly by id, as a pushed
 * notification would. It uses an existing id, an unknown one and 0.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.idle;
import static com.evsarel.merchants.TestSupport.lastToast;
import static com.evsarel.merchants.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageInfoActivityTest {

	/**
	 * The application context reads the badge preferences and builds intents without needing a
	 * live activity.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void listLoadsPagesUntilTheLastAndOpensAMessage() {
		Activity menu = TestSupport.signInMerchant();
		menu.findViewById(R.id.message_layout).performClick();
		MessageInfoActivity messages = TestSupport.start(shadowOf(menu).getNextStartedActivity());
		idle();
		XListView list = (XListView) messages.findViewById(R.id.message_list);
		// XListView wraps its adapter with a header and footer, so message counts come from the
		// wrapped adapter. Position 0 is the header and messages start at 1, so position 1 holds
		// the 22nd issue and position 22 holds the 1st.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals(15, adapter.getWrappedAdapter().getCount());
		assertEquals("新功能上线（第22期）", title(list, 1));

		// the footer loads page 2, the last one; after it the footer loads nothing more
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		idle();
		assertEquals(22, adapter.getWrappedAdapter().getCount());
		assertEquals("结算时间调整（第1期）", title(list, 22));
		assertEquals("没有更多数据了", lastToast());
		// Clicking again after the last page loads nothing, and the count stays at 22.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		idle();
		assertEquals(22, adapter.getWrappedAdapter().getCount());
		// the newest message is remembered for the badge, not the newest of the last page loaded
		assertEquals(22L, app.getSharedPreferences("messageCount", 0).getLong("message_count", 0L));

		// Position 2 is the second message, the 21st issue, because the header takes position 0.
		list.performItemClick(adapter.getView(2, null, list), 2, 0);
		MessageShowInfoActivity show = TestSupport.start(shadowOf(messages).getNextStartedActivity());
		assertEquals("结算时间调整（第21期）", text(show, R.id.message_title));
		// Content is trimmed before comparing, so surrounding whitespace in the shown text does
		// not matter.
		assertEquals("尊敬的商户：\n\n结算时间调整（第21期），详情请见商户服务中心。", text(show, R.id.message_content).trim());
	}

	@Test
	public void pushedMessageOpensByIdFromTheServer() {
		TestSupport.signInMerchant();
		MessageShowInfoActivity show = TestSupport.start(byId(5L));
		idle();
		assertEquals("系统升级通知（第5期）", text(show, R.id.message_title));
		assertTrue(text(show, R.id.message_content).contains("商户服务中心"));

		TestSupport.start(byId(99L));
		idle();
		// An id the server lacks ends in the server's own message after idling.
		assertEquals("消息不存在", lastToast());
		TestSupport.start(byId(0L));
		// Id 0 gets its toast with no idle in between, so that check runs before any request is
		// answered.
		assertEquals("公共信息异常", lastToast());
	}

	private Intent byId(long id) {
		// The extra keys must match the detail screen's spelling exactly.
		return new Intent(app, MessageShowInfoActivity.class).putExtra("isNotify", true).putExtra("meassageId", id);
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row view through the adapter for that position and reads its title.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.message_title)).getText().toString();
	}

}
