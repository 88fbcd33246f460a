/*
 * Check box that takes the shared typeface so it renders in the same font as the other custom
 * widgets; the three constructors cover creation in code, XML inflation, and inflation with a
 * default style attribute.
 */
package com.evsarel.merchants.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.evsarel.merchants.activity.EvsarelApplication;

/**
 * Every constructor sets the application-wide typeface. Needs EvsarelApplication as the
 * application context, or the cast fails.
 */
public class MyCheckBox extends CheckBox{

	public MyCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		// Set after super, so it overrides any typeface from XML attributes or style.
		this.setTypeface(app.getTypeface());
	}

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyCheckBox(Context context) {
		super(context);
		EvsarelApplication app = (EvsarelApplication)context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}
}
