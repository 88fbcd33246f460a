/*
 * Radio button drawn in the application's shared font like the other custom widgets; XML inflation
 * reaches the two-argument constructor, code creation the one-argument one, and styled calls the
 * three-argument one.
 */
package com.evsarel.merchants.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.evsarel.merchants.activity.EvsarelApplication;

/**
 * All three constructors apply the application's typeface, so the application context must be a
 * EvsarelApplication or creation throws.
 */
public class MyRadioButton extends RadioButton{

	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		// Runs after super so this typeface wins over any set by attributes or the default style.
		this.setTypeface(app.getTypeface());
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyRadioButton(Context context) {
		super(context);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

}
