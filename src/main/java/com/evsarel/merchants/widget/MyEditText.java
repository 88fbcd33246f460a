/*
 * Edit text field that takes the application's shared typeface in each of its three constructors;
 * the application context must be an EvsarelApplication or the cast throws ClassCastException.
 */
package com.evsarel.merchants.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evsarel.merchants.activity.EvsarelApplication;

public class MyEditText extends EditText{

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		// Applied after super, so it replaces any typeface from XML attributes or style.
		this.setTypeface(app.getTypeface());
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyEditText(Context context) {
		super(context);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}
}
