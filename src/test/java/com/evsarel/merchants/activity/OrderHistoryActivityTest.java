/*
 * Tests the trading records screen and provides helpers that OrderDetailActivityTest reuses.
 * openRecords starts the stub server and opens the records tile. rows() draws each order from the
 * wrapped adapter, so the header and footer are skipped. openRow taps a row and starts the screen
 * its intent names. The tests cover the paid and waiting tabs, paging, failures under expired
 * sessions, and swipe deletion.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.socks.zlistview.widget.ZSwipeItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryActivityTest {

	private OrderHistoryActivity records;
	private XListView list;

	@Before
	public void setUp() {
		records = openRecords();
		list = records.findViewById(R.id.tab_content);
	}

	/** Signs the merchant in and opens the trading records, as the records tile of the main menu does. */
	static OrderHistoryActivity openRecords() {
		TestSupport.server();
		return TestSupport.openTile(2);
	}

	/** The order rows of a list, drawn by its adapter. */
	static List<View> rows(XListView list) {
		// The wrapped adapter holds only orders; views are built fresh with no convertView, so
		// every order is returned whether it is visible or not.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps order row index of the list and starts the screen it opens. */
	static <T extends Activity> T openRow(Activity screen, XListView list, int index) {
		// performItemClick takes list positions, which count the header views that come before the
		// orders.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(rows(list).get(index), position, position);
		// The started activity is only recorded, so it is started here and idled until its data
		// loads.
		T next = TestSupport.start(shadowOf(screen).getNextStartedActivity());
		TestSupport.idle();
		return next;
	}

	private void showWaiting() {
		records.findViewById(R.id.tab_right).performClick();
		TestSupport.idle();
	}

	@Test
	public void paidTabShowsPaidOrdersWithTotalsAndWaitingTabTheWaitingOnes() {
		// There are 18 paid orders in total, of which the first page shows 15; exactly one of
		// those needs a certificate.
		assertEquals("收款笔数：18", TestSupport.text(records, R.id.order_histery_count));
		assertEquals(View.VISIBLE, records.findViewById(R.id.tab_left_line).getVisibility());
		List<View> paid = rows(list);
		assertEquals(15, paid.size());
		int needCertificate = 0;
		for (View row : paid) {
			needCertificate += row.findViewById(R.id.uploading_text_hint).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, needCertificate);

		showWaiting();
		assertEquals("待收款笔数：3", TestSupport.text(records, R.id.order_histery_income));
		assertEquals(View.GONE, records.findViewById(R.id.order_histery_count).getVisibility());
		assertEquals(View.VISIBLE, records.findViewById(R.id.tab_right_line).getVisibility());
		List<String> amounts = new ArrayList<String>();
		for (View row : rows(list)) {
			amounts.add(text(row, R.id.amount));
		}
		// The waiting orders' amounts, in list order.
		assertEquals(List.of("¥30.00", "¥40.00", "¥50.00"), amounts);
	}

	@Test
	public void loadMoreFetchesPageTwoAndStopsAtTheLastPageAndPullingRefreshes() {
		ListAdapter adapter = list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		// The footer's click loads page two, which holds the remaining 3 of the 18.
		footer.performClick();
		TestSupport.idle();

		List<View> paid = rows(list);
		assertEquals(18, paid.size());
		BigDecimal sum = BigDecimal.ZERO;
		for (View row : paid) {
			sum = sum.add(new BigDecimal(text(row, R.id.amount).replace("¥", "")));
		}
		// The total is the sum of all 18 shown amounts, with scale 2 because each amount has two
		// decimals.
		assertEquals("收款总额：" + sum, TestSupport.text(records, R.id.order_histery_income));
		// Reaching the last page shows toast_none and hides load more.
		assertEquals(records.getString(R.string.toast_none), TestSupport.lastToast());
		assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());

		records.onRefresh(); // what the list calls when pulled down
		TestSupport.idle();
		assertEquals(15, rows(list).size());
		assertEquals(View.VISIBLE, ((ViewGroup) footer).getChildAt(0).getVisibility());
	}

	@Test
	public void aFailedLoadMoreIsTriedAgainAndAFailedTabSwitchLeavesTheListKnowingItsRows() throws Exception {
		MerchantServer.startOnce().expireSessions();
		// With sessions expired the load fails, and the 15 rows stay.
		records.onLoadMore(); // what the list's footer calls
		TestSupport.idle();
		assertEquals(15, rows(list).size());
		TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD);
		records.onLoadMore();
		TestSupport.idle();
		// After signing in again, the retry still fetches page two, so the failure did not advance
		// the page.
		assertEquals(18, rows(list).size());

		MerchantServer.startOnce().expireSessions();
		showWaiting();
		// A failed switch to the waiting tab empties the rows, and the list's own count agrees
		// with its adapter's, so the list was told of the change.
		assertEquals(0, rows(list).size());
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void waitingOrderDeletedBySwipeLeavesTheListAndTheCount() {
		showWaiting();
		View row = rows(list).get(0);
		String code = text(row, R.id.order_code);
		((ZSwipeItem) row.findViewById(R.id.swipe_item_order)).open();
		// ll is revealed by opening the swipe item; clicking it deletes the order on the server.
		row.findViewById(R.id.ll).performClick();
		TestSupport.idle();

		assertEquals(records.getString(R.string.delete_ok), TestSupport.lastToast());
		assertEquals("待收款笔数：2", TestSupport.text(records, R.id.order_histery_income));
		assertEquals(2, rows(list).size());
		for (View left : rows(list)) {
			assertFalse(code.equals(text(left, R.id.order_code)));
		}
		// A fresh screen reads the count from the server, which shows the deletion was stored.
		OrderHistoryActivity again = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
		again.findViewById(R.id.tab_right).performClick();
		TestSupport.idle();
		assertEquals("待收款笔数：2", TestSupport.text(again, R.id.order_histery_income));
	}

}
