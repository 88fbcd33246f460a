/*
 * Checks that ChannelUtils.isSupport answers from the channel list ObjectWrite.write stores. With
 * nothing stored every code is unsupported. Once the list is written, a code counts as supported
 * only if it is listed with status "1".
 */
package com.evsarel.merchants.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evsarel.merchants.bean.PaychannelV2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

	private static PaychannelV2 channel(String code, String status) {
		PaychannelV2 channel = new PaychannelV2();
		channel.setChannelCode(code);
		channel.setStatus(status);
		return channel;
	}

	@Test
	public void supportFollowsTheStoredChannelList() {
		Context context = RuntimeEnvironment.getApplication();
		// Before any write there is no stored list, and the answer is false.
		assertFalse(ChannelUtils.isSupport(context, "YB"));

		List<PaychannelV2> list = new ArrayList<PaychannelV2>();
		list.add(channel("YB", "1"));
		list.add(channel("WX", "0"));
		ObjectWrite.write(context, list);

		assertTrue(ChannelUtils.isSupport(context, "YB"));
		// Listed but with status "0" is still unsupported, the same as a code that is absent or
		// empty.
		assertFalse(ChannelUtils.isSupport(context, "WX"));
		assertFalse(ChannelUtils.isSupport(context, "ZFB"));
		assertFalse(ChannelUtils.isSupport(context, ""));
	}
}
