/*
 * Stand-in for the XListView library (me.maxwin.view): a ListView with a pull-down refresh header and a
 * "load more" footer, both built in code (no resources). It adds exactly one header of its own, so the app's
 * own header is position 1 and its rows start at 2 (or at 1 when the app adds no header).
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int REFRESH_HEIGHT_DP = 60;

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mLastY = -1;
	private int mPullHeight;
	private String mRefreshTime;
	private TextView mHeaderText;
	private TextView mFooterText;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LinearLayout header = new LinearLayout(context);
		mHeaderText = newText(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setVisibility(View.GONE);
		header.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = newText(context);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
		super.setOnScrollListener(this);
	}

	private TextView newText(Context context) {
		TextView text = new TextView(context);
		int pad = dp(10);
		text.setPadding(pad, pad, pad, pad);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mRefreshing) {
			setPullHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mLoading = false;
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setPullHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterText.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		setPullHeight(mPullHeight);
	}

	private void startRefresh() {
		mRefreshing = true;
		setPullHeight(dp(REFRESH_HEIGHT_DP));
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** Shows the header pulled down by height pixels (0 hides it). */
	private void setPullHeight(int height) {
		mPullHeight = Math.max(0, height);
		String state = mRefreshing ? "正在刷新..." : mPullHeight >= dp(REFRESH_HEIGHT_DP) ? "松开刷新数据" : "下拉刷新";
		if (mRefreshTime != null) {
			state += "\n最后更新：" + mRefreshTime;
		}
		mHeaderText.setText(state);
		mHeaderText.getLayoutParams().height = mPullHeight;
		mHeaderText.setVisibility(mPullHeight > 0 ? View.VISIBLE : View.GONE);
		mHeaderText.requestLayout();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float dy = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && !mRefreshing && atTop() && (mPullHeight > 0 || dy > 0)) {
					setPullHeight(mPullHeight + (int) (dy / 2));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (mPullHeight > 0 && !mRefreshing) {
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullHeight >= dp(REFRESH_HEIGHT_DP)) {
						startRefresh();
					} else {
						setPullHeight(0);
					}
					// the drag was ours: the list must not take it for a tap on a row
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load more starts here whenever scrolling stops with the last item shown. The real
		// XListView starts it only when the footer is pulled up or clicked. The real list also
		// passes scroll events on to a listener the app sets, which this stub does not keep: an
		// app's setOnScrollListener replaces this listener and so stops the loading.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
