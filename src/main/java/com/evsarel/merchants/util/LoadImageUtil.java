/*
 * Hands out the shared Universal Image Loader and two display option sets: one that never caches
 * and one that caches in memory and on disk. Each option set is built on its first request, and
 * the same instance is returned on every later call.
 */
package com.evsarel.merchants.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载: 加载器由 EvsarelApplication 初始化一次, 这里只取用
 */
public class LoadImageUtil {

	private static DisplayImageOptions mOptions;
	private static DisplayImageOptions mCacheOptions;

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * 不缓存 (如每单不同的二维码)
	 */
	public static synchronized DisplayImageOptions getOptions() {
		// RGB_565 stores no alpha and uses half the bytes per pixel of ARGB_8888, which keeps
		// decoded bitmaps smaller in memory.
		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return mOptions;
	}

	/**
	 * 内存和磁盘都缓存; 磁盘缓存的文件可由 getDiscCache().get(url) 取到
	 */
	public static synchronized DisplayImageOptions getCacheOptions() {
		if (mCacheOptions == null) {
			// considerExifParams lets the loader apply the orientation stored in a photo's EXIF
			// data when it decodes a cached image.
			mCacheOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return mCacheOptions;
	}
}
