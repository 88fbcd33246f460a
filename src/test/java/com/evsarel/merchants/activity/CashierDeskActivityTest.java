/*
 * Drives the older cashier screen against the test server, from its input checks to a registered
 * v1 order. The test signs in, opens the desk, checks the tip text and clicks the collect button
 * with a missing name, a missing amount and an unparsable amount. Each of those clicks must stop
 * at its own toast and start no screen. Last, valid fields are filled, and the order the server
 * returned is read back from the intent sent to the way-to-pay screen.
 */
package com.evsarel.merchants.activity;

import static com.evsarel.merchants.TestSupport.MERCHANT;
import static com.evsarel.merchants.TestSupport.MERCHANT_PASSWORD;
import static com.evsarel.merchants.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.TestSupport;
import com.evsarel.merchants.bean.OrderRegistResp;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older cashier screen registers a v1 order. */
@RunWith(RobolectricTestRunner.class)
public class CashierDeskActivityTest {

	@Test
	public void registersAV1OrderAfterItsChecks() {
		TestSupport.server();
		// Only the side effect of signing in matters here, so the menu intent queued on the login
		// screen is taken off and dropped.
		shadowOf(TestSupport.signIn(MERCHANT, MERCHANT_PASSWORD)).getNextStartedActivity();
		CashierDeskActivity desk = Robolectric.buildActivity(CashierDeskActivity.class).setup().get();
		idle();
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its label rather than an id, so found.get(0) throws if that label
		// ever changes.
		desk.getWindow().getDecorView().findViewsWithText(found, "去收款", View.FIND_VIEWS_WITH_TEXT);
		View go = found.get(0);
		assertEquals("温馨提示：\n银行卡收款金额超过1000元需上传交易凭证\n收款资金T+1日结算至您的结算卡",
				((TextView) desk.findViewById(R.id.tip)).getText().toString());

		// The checks run in a fixed order (name, then empty amount, then amount format), so each
		// click fills one more field to reach the next message.
		go.performClick();
		assertEquals(desk.getString(R.string.toast_merchant_name_empty), TestSupport.lastToast());
		((TextView) desk.findViewById(R.id.product)).setText("早餐");
		go.performClick();
		assertEquals(desk.getString(R.string.toast_merchant_amount_empty), TestSupport.lastToast());
		((TextView) desk.findViewById(R.id.amount)).setText(".");
		go.performClick();
		assertEquals("请输入正确的收款金额", TestSupport.lastToast());
		assertNull(shadowOf(desk).getNextStartedActivity());

		((TextView) desk.findViewById(R.id.amount)).setText("15.5");
		((TextView) desk.findViewById(R.id.remark)).setText("外带");
		go.performClick();
		// Idling lets the server reply reach the main looper before the started intent is read.
		idle();
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(CashierDeskWayActivity.class.getName(), next.getComponent().getClassName());
		OrderRegistResp resp = (OrderRegistResp) next.getSerializableExtra("regist_resp");
		assertEquals("早餐", resp.getOrder().getOrderName());
		assertEquals("外带", resp.getOrder().getRemark());
		// compareTo is used because BigDecimal.equals also compares scale: 15.5 has scale 1 and
		// 15.50 has scale 2, so equals would be false while compareTo gives 0.
		assertEquals(0, resp.getOrder().getAmount().compareTo(new BigDecimal("15.50")));
	}
}
