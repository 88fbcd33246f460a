/*
 * Initialises process-wide state at start-up: the shared typeface for the custom views and the
 * ImageLoader singleton, whose init is guarded so it runs only once.
 */
package com.evsarel.merchants.activity;

import android.app.Application;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 全局字体, 图片加载器的初始化
 */
public class EvsarelApplication extends Application {

	/**
	 * 所有 My* 控件共用的字体
	 */
	private Typeface mTypeface;

	@Override
	public void onCreate() {
		super.onCreate();
		mTypeface = Typeface.DEFAULT;
		// 图片加载器只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * Falls back to the default typeface while the field is still null, so callers never receive
	 * null.
	 */
	public Typeface getTypeface() {
		if (mTypeface == null) {
			mTypeface = Typeface.DEFAULT;
		}
		return mTypeface;
	}
}
