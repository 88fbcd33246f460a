/*
 * Checks the date-range search against the order records screen. setUp opens the records, presses
 * the action-bar close button to start the search screen, and keeps both activities.
 * paidOrdersBetween loads the records' second page and filters its rows by date to build the
 * expected order codes. searchBetween picks both dates through the date pickers and returns the
 * search result rows, so the two code lists can be compared in order.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.activity.OrderHistoryActivityTest.rows;
import static com.evsarel.merchants.TestSupport.text;
import static com.evsarel.merchants.activity.OrderHistoryActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * All ranges are offsets from the day the tests run, so no fixed calendar day is assumed.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	private OrderHistoryActivity records;
	private SearchActivity search;

	@Before
	public void setUp() {
		records = OrderHistoryActivityTest.openRecords();
		records.findViewById(R.id.action_bar_close).performClick();
		search = TestSupport.start(shadowOf(records).getNextStartedActivity());
	}

	private void pick(int id, LocalDate day) {
		search.findViewById(id).performClick();
		// The picker is taken as the latest dialog, so the click on the date field must be what
		// opened it.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0 while LocalDate counts from 1, so March (3) is set
		// as 2.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// The field must show the picked day in the yyyy-MM-dd form that LocalDate.toString gives.
		assertEquals(day.toString(), ((TextView) search.findViewById(id)).getText().toString());
	}

	private List<View> searchBetween(LocalDate from, LocalDate to) {
		pick(R.id.start_time, from);
		pick(R.id.end_time, to);
		search.findViewById(R.id.search).performClick();
		TestSupport.idle();
		return rows((XListView) search.findViewById(R.id.search_result));
	}

	/** The codes of the paid orders of those days, as the records screen lists them (both pages). */
	private List<String> paidOrdersBetween(LocalDate from, LocalDate to) {
		XListView list = records.findViewById(R.id.tab_content);
		ListAdapter adapter = list.getAdapter();
		// Clicking the last row the adapter reports loads the next page, so the rows read
		// afterwards cover both pages.
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
		TestSupport.idle();
		List<String> codes = new ArrayList<String>();
		for (View row : rows(list)) {
			String day = text(row, R.id.date);
			// Dates compare as strings because yyyy-MM-dd sorts the same way as time. Both ends
			// are inclusive.
			if (day.compareTo(from.toString()) >= 0 && day.compareTo(to.toString()) <= 0) {
				codes.add(text(row, R.id.order_code));
			}
		}
		return codes;
	}

	@Test
	public void searchByDatesFindsOnlyTheOrdersInRangeAndOpensOne() {
		LocalDate from = TODAY.minusDays(3), to = TODAY.minusDays(2);
		List<String> expected = paidOrdersBetween(from, to);
		assertFalse(expected.isEmpty());

		List<View> found = searchBetween(from, to);
		List<String> codes = new ArrayList<String>();
		for (View row : found) {
			codes.add(text(row, R.id.order_code));
		}
		assertEquals(expected, codes);

		// Opens the second result row (index 1), so the range must hold at least two orders for
		// codes.get(1) to exist.
		OrderDetailActivity detail = OrderHistoryActivityTest.openRow(search,
				(XListView) search.findViewById(R.id.search_result), 1);
		assertEquals(codes.get(1), ((TextView) detail.findViewById(R.id.order_code)).getText().toString());
	}

	@Test
	public void reversedDatesAreRefusedAndAnEmptyRangeIsSaid() {
		// A range lying wholly in the future finds nothing and says so in a toast. A start after
		// the end is refused with its own toast.
		assertEquals(0, searchBetween(TODAY.plusDays(1), TODAY.plusDays(2)).size());
		assertEquals("该时间段内没有订单", TestSupport.lastToast());
		searchBetween(TODAY, TODAY.minusDays(1));
		assertEquals("开始日期不能晚于结束日期", TestSupport.lastToast());
	}
}
