/*
 * An EditText that shows a clear icon at its right while it is focused and not empty, and empties
 * itself when that icon is tapped. The icon is kept in mClearDrawable and shown or hidden by
 * swapping the right compound drawable. Focus changes and text changes both go through
 * setClearIconVisible, and hasFocus carries the focus state over to onTextChanged.
 */
package com.evsarel.merchants.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evsarel.merchants.R;

/**
 * 带清除按钮的输入框: 有内容且有焦点时右侧显示清除按钮, 点击清空内容.
 * 清除按钮取 XML 里的 drawableRight, 没有则用 R.drawable.search_clear_normal.
 */
public class ClearEditText extends EditText {

	/**
	 * 清除按钮
	 */
	private Drawable mClearDrawable;

	/**
	 * Mirrors the last onFocusChanged value. It stays false during construction, when TextView may
	 * already call onTextChanged before init runs.
	 */
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 of the compound drawables is the right-hand one.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			try {
				mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
			} catch (Resources.NotFoundException e) {
				mClearDrawable = null;
			}
		}
		if (mClearDrawable != null) {
			// setCompoundDrawables does not size drawables itself, so the bounds are set here from
			// the intrinsic size.
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
					mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
	}

	/**
	 * 点在清除按钮上时清空内容
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The test uses the drawable currently shown, so taps do nothing while the icon is hidden.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// A tap counts only between the right drawable's left edge (width minus the total
			// right padding) and the inner edge of the plain right padding.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 焦点变化时按内容决定是否显示清除按钮 (不占用 OnFocusChangeListener, 调用方可自行设置)
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFocus = focused;
		setClearIconVisible(focused && getText().length() > 0);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept, and only the right one changes.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	/**
	 * 内容变化时, 有焦点才显示清除按钮
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (hasFocus) {
			setClearIconVisible(text.length() > 0);
		}
	}

	/**
	 * 晃动动画, 提示输入有误
	 */
	public void setShakeAnimation() {
		startAnimation(shakeAnimation(5));
	}

	/**
	 * @param counts 1秒钟晃动多少下
	 */
	public static TranslateAnimation shakeAnimation(int counts) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		// The CycleInterpolator swings the view up to 10 pixels to either side of its place,
		// counts times within the 1000 ms duration.
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}
