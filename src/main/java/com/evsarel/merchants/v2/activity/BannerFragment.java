/*
 * Shows the guide pages in a ViewPager whose adapter builds one ImageFragment per entry of IMAGES,
 * passing it the matching image, the background and the button visibility. The page count comes
 * from IMAGES, so BACKGROUNDS needs at least as many entries.
 */
package com.evsarel.merchants.v2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsarel.merchants.R;

/**
 * 首次启动的引导页: 五张图, 最后一张带进入按钮
 */
public class BannerFragment extends Fragment {

	/**
	 * 引导图
	 */
	private static final int[] IMAGES = { R.drawable.banner01, R.drawable.banner02,
			R.drawable.banner03, R.drawable.banner04, R.drawable.banner05 };

	/**
	 * 引导图背景
	 */
	private static final int[] BACKGROUNDS = { R.drawable.bg_1, R.drawable.bg_2,
			R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new BannerAdapter());
		return view;
	}

	private class BannerAdapter extends FragmentPagerAdapter {

		public BannerAdapter() {
			// The child fragment manager is used because the pages live inside this fragment's own
			// view.
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			ImageFragment fragment = new ImageFragment();
			// position indexes both arrays, so the entries at the same index form one page.
			fragment.changeImg(IMAGES[position]);
			fragment.changeBg(BACKGROUNDS[position]);
			// 只有最后一页显示按钮
			fragment.setBtnVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			return fragment;
		}

		@Override
		public int getCount() {
			return IMAGES.length;
		}
	}
}
