/*
 * Image-loader listener that fades a view in once its image has loaded; the start, failure and
 * cancel callbacks do nothing.
 */
package com.evsarel.merchants.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AlphaImageLoadingListenerImpl implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Opacity runs from 0 to 1 over 500 ms, so the loaded bitmap fades in instead of appearing
		// at once.
		AlphaAnimation anim =new AlphaAnimation(0F,1F);
		anim.setDuration(500);
		view.startAnimation(anim);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

}
