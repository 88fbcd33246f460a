package com.evsarel.merchants.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.evsarel.merchants.activity.EvsarelApplication;

/**
 * Applies the application's shared typeface in every constructor. The application context must be
 * a EvsarelApplication or the cast throws.
 */
public class MyButton extends Button{

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyButton(Context context) {
		super(context);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}
}
