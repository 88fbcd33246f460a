/*
 * Text view that applies the application's shared typeface and, while isDrawableLeftNeed is true,
 * shifts its drawing so a left compound drawable and its text sit centred together across the
 * view's width.
 */
package com.evsarel.merchants.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evsarel.merchants.activity.EvsarelApplication;

public class MyTextView extends TextView {

	private boolean isDrawableLeftNeed = true;

	public MyTextView(Context context) {
		super(context);
		EvsarelApplication app = (EvsarelApplication) context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		EvsarelApplication app = (EvsarelApplication) context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		EvsarelApplication app = (EvsarelApplication) context.getApplicationContext();
		this.setTypeface(app.getTypeface());
	}

	public void setisDrawableLeftNeed(boolean b) {

		isDrawableLeftNeed = b;

		// Forces onDraw to run again so the new setting shows right away.
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		// 为左边的 drawable 添加偏移量
		if (drawables != null && isDrawableLeftNeed) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				// Example: width 300, text 100, drawable 24 and padding 8 give a body of 132 and a
				// shift of 84 pixels; a body wider than the view gives a negative, leftward shift.
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
				canvas.translate((getWidth() - bodyWidth) / 2, 0);
			}
		}
		super.onDraw(canvas);
	}
}
