/*
 * Shows short, centered toasts built from a layout. The latest toast is kept in one static field,
 * so a new message replaces the previous one instead of queuing behind it; cancelToast dismisses
 * it.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evsarel.merchants.R;

/**
 * Toast提示工具类
 * 
 */
public final class ToastUtils { //不能被继承
	/** Toast **/
	private static Toast toast;

	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
	

	/**  自定义显示TOAST **/
	public static void showToast(Context context, String message) {
		// Uses the transient_notification layout and its message TextView.
		showToast(context, message, R.layout.transient_notification, R.id.message);
	}
	
	/**  自定义显示TOAST **/
	public static void showToast(Context context, String message,int layoutId,int textId) {
		if (toast!=null)
			toast.cancel();

	    // A new Toast is built on every call; the inflated layout must contain a TextView with
	    // textId, or setText fails on null.
	    toast = new Toast(context);
	    LayoutInflater inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	    View localView = inflater.inflate(layoutId, null);
	    ((TextView)localView.findViewById(textId)).setText(message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(localView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
