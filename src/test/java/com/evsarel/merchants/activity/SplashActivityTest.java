/*
 * Covers the splash screen's two start paths, chosen by the "isFirst" int in the shared
 * preferences named after the package. With it set to 1, the splash shows the logo, then after 1.5
 * s of main-looper time starts LoginActivity and finishes. With it unset, a five-page guide pager
 * is shown, and the push setup fills PushManager.apiKey. The button on the last page then stores
 * isFirst as 1 and moves to login.
 */
package com.evsarel.merchants.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.evsarel.merchants.R;
import com.evsarel.merchants.v2.activity.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void laterStartOpensLoginAfterOneAndAHalfSeconds() {
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the flag is in place before the activity is created and
		// reads it.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("isFirst", 1).commit();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		// Nothing starts at create time; the move to login waits until looper time has passed.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// the logo shows on the splash's blue
		ImageView logo = (ImageView) ((ViewGroup) splash.findViewById(R.id.layout_login)).getChildAt(0);
		// NATIVE graphics mode gives the drawable real pixels, so its centre pixel can be compared
		// with the screen's background colour.
		Bitmap icon = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		assertNotEquals(splash.getColor(R.color.action_bar_bgcolor_v2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

		// Advances the main looper clock by exactly 1500 ms, running everything scheduled up to
		// then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartShowsFiveGuidePagesAndTheLastOneLeadsToLogin() {
		PushManager.apiKey = null;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("push-stand-in-key", PushManager.apiKey);

		Fragment banner = splash.getSupportFragmentManager().findFragmentById(R.id.container);
		ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		int[] images = { R.drawable.banner01, R.drawable.banner02, R.drawable.banner03, R.drawable.banner04, R.drawable.banner05 };
		int[] grounds = { R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5 };
		View page = null;
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			// FragmentPagerAdapter tags each page fragment "android:switcher:<pager
			// id>:<position>", so page i is found by that tag in the banner's child fragment
			// manager.
			page = banner.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
			ImageView image = (ImageView) page.findViewById(R.id.imageView1);
			assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(grounds[i], shadowOf(((View) image.getParent()).getBackground()).getCreatedFromResId());
			// Only the fifth page (index 4) shows button1. The loop ends with page on that one,
			// ready for the click below.
			assertEquals(i == 4 ? View.VISIBLE : View.GONE, page.findViewById(R.id.button1).getVisibility());
		}

		page.findViewById(R.id.button1).performClick();
		assertEquals(1, splash.getSharedPreferences(splash.getPackageName(), Context.MODE_PRIVATE).getInt("isFirst", 0));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
