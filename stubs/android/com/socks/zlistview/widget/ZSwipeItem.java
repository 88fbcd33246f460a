/*
 * Stand-in for the ZListView library (com.socks.zlistview): a row that slides sideways to show a view hidden
 * behind it. First child: the hidden (bottom) view; last child: the surface. A horizontal drag moves the
 * surface; on release it opens when pulled past half the hidden view's width, else closes. A tap on the
 * surface closes an open item, or clicks the list row that holds it. Attributes from R.styleable.ZSwipeItem:
 * drag_edge (0 left, 1 right) and show_mode (0 lay_down, 1 pull_out).
 */
package com.socks.zlistview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.evsarel.merchants.R;
import com.socks.zlistview.enums.DragEdge;
import com.socks.zlistview.enums.ShowMode;

public class ZSwipeItem extends FrameLayout {

	private DragEdge mDragEdge = DragEdge.Right;
	private ShowMode mShowMode = ShowMode.PullOut;
	private boolean mSwipeEnabled = true;
	private int mOffset;
	private int mStartOffset;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private final int mTouchSlop;

	public ZSwipeItem(Context context) {
		this(context, null);
	}

	public ZSwipeItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZSwipeItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZSwipeItem);
			mDragEdge = a.getInt(R.styleable.ZSwipeItem_drag_edge, 1) == 0 ? DragEdge.Left : DragEdge.Right;
			mShowMode = a.getInt(R.styleable.ZSwipeItem_show_mode, 1) == 0 ? ShowMode.LayDown : ShowMode.PullOut;
			a.recycle();
		}
	}

	public void setDragEdge(DragEdge dragEdge) {
		mDragEdge = dragEdge;
		close();
	}

	public void setShowMode(ShowMode showMode) {
		mShowMode = showMode;
		placeChildren();
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
		if (!enabled) {
			close();
		}
	}

	public void open() {
		int width = getBottomWidth();
		setOffset(mDragEdge == DragEdge.Right ? -width : width);
	}

	public void close() {
		setOffset(0);
	}

	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private View getSurfaceView() {
		return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
	}

	private int getBottomWidth() {
		View bottom = getBottomView();
		return bottom == null ? 0 : bottom.getMeasuredWidth();
	}

	private void setOffset(int offset) {
		int width = getBottomWidth();
		if (mDragEdge == DragEdge.Right) {
			mOffset = Math.max(-width, Math.min(0, offset));
		} else {
			mOffset = Math.max(0, Math.min(width, offset));
		}
		View bottom = getBottomView();
		if (bottom != null) {
			bottom.setVisibility(mOffset != 0 ? View.VISIBLE : View.INVISIBLE);
		}
		placeChildren();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		setOffset(mOffset);
	}

	private void placeChildren() {
		View bottom = getBottomView();
		View surface = getSurfaceView();
		if (bottom == null) {
			return;
		}
		int width = getWidth();
		int bw = bottom.getMeasuredWidth();
		int top = getPaddingTop();
		surface.layout(mOffset, top, mOffset + surface.getMeasuredWidth(), top + surface.getMeasuredHeight());
		int bottomLeft;
		if (mDragEdge == DragEdge.Right) {
			bottomLeft = mShowMode == ShowMode.PullOut ? width + mOffset : width - bw;
		} else {
			bottomLeft = mShowMode == ShowMode.PullOut ? mOffset - bw : 0;
		}
		bottom.layout(bottomLeft, top, bottomLeft + bw, top + bottom.getMeasuredHeight());
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			mStartOffset = mOffset;
			mDownX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return super.onInterceptTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDragging || startDrag(ev)) {
					setOffset(mStartOffset + (int) (ev.getX() - mDownX));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					if (Math.abs(mOffset) * 2 > getBottomWidth()) {
						open();
					} else {
						close();
					}
				} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					if (mOffset != 0) {
						close();
					} else {
						clickRow();
					}
				}
				mDragging = false;
				break;
			default:
				break;
		}
		return true;
	}

	/** This view takes the touches, so it passes a tap on to the list as a click on its row. */
	private void clickRow() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
