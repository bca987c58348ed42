/*
 * Wraps a list or scroll view so it can be dragged down past its top to reveal a header, or up
 * past its bottom to reveal a footer, by scrolling this whole layout. Touches are watched in
 * onInterceptTouchEvent and taken over once a drag passes the touch slop in a direction the
 * content allows. onTouchEvent then follows the finger and, on release, either fires the matching
 * listener and holds the header or footer open, or springs back. The caller must end a refresh
 * with onHeaderRefreshComplete or onFooterRefreshComplete, since no new pull starts until then.
 */
package com.gartezo.xiyike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gartezo.xiyike.R;

/**
 * 下拉刷新/上拉加载布局,包裹一个AdapterView或ScrollView
 * 头部放在内容上方(负边距隐藏),底部放在内容下方,拖动时整体滚动露出
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	/**
	 * Which side the current drag is revealing; set when a pull starts and kept until the next
	 * one.
	 */
	private static final int PULL_DOWN = 0;
	private static final int PULL_UP = 1;

	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private int mHeaderHeight, mFooterHeight;

	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	private int mTouchSlop;
	/**
	 * Raw screen Y of the last handled point; it only moves on when a pull step is applied, so the
	 * slop is measured from the press point.
	 */
	private float mLastMotionY;
	private boolean mPulling;
	private int mPullState;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.refresh_header_text);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.refresh_header_progress);
		// Taken from the inflated layout's own height, so that layout needs a fixed pixel height
		// for the negative margin to hide it exactly.
		mHeaderHeight = mHeaderView.getLayoutParams().height;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to the height places the header just above the visible area.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.refresh_footer_text);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.refresh_footer_progress);
		mFooterHeight = mFooterView.getLayoutParams().height;
		// Added after inflation so it comes last, below the content, and shows only when scrolled
		// into view.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		findContentView(this);
	}

	/**
	 * Depth-first search for the first AdapterView or ScrollView, skipping the header and footer
	 * subtrees.
	 */
	private boolean findContentView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
				return true;
			}
			if (child instanceof ScrollView) {
				mScrollView = (ScrollView) child;
				return true;
			}
			if (child instanceof ViewGroup && child != mHeaderView && child != mFooterView
					&& findContentView((ViewGroup) child)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Raw coordinates are used because this layout's own scrolling would shift view-relative
		// Y.
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - mLastMotionY;
			if (isRefreshViewScroll(deltaY)) {
				onPull(deltaY);
				mLastMotionY = y;
				// Returning true takes the rest of the gesture away from the child.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 子控件不处理按下时由这里接收后续事件
			mLastMotionY = y;
			mPulling = false;
			// Claims the gesture when no child consumed the press, so later moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - mLastMotionY;
			// Once pulling, keep following the finger even below the slop or back past the edge.
			if (mPulling || isRefreshViewScroll(deltaY)) {
				onPull(deltaY);
				mLastMotionY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				onRelease();
				mPulling = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 是否开始拖动刷新: 列表在顶部下拉,或在底部上拉
	 */
	private boolean isRefreshViewScroll(float deltaY) {
		// No new pull starts while either side is refreshing.
		if (Math.abs(deltaY) < mTouchSlop || mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (deltaY > 0 && isContentAtTop()) {
			mPullState = PULL_DOWN;
			mPulling = true;
		} else if (deltaY < 0 && isContentAtBottom()) {
			mPullState = PULL_UP;
			mPulling = true;
		}
		return mPulling;
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			// An adapter view with no children counts as being at the top.
			return first == null
					|| (mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= mAdapterView.getPaddingTop());
		}
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		// With no content view found, only pulling down can start.
		return true;
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			return last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// True when the scroll view's content ends within its visible height.
			return child != null && child.getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight();
		}
		return false;
	}

	// 拖动距离减半,整体滚动露出头部或底部
	private void onPull(float deltaY) {
		// Scroll moves half the finger distance: with a 60-pixel header, dragging 130 pixels down
		// from the press gives -65, past the header height, so release refreshes.
		int scrollY = getScrollY() - (int) (deltaY / 2);
		if (mPullState == PULL_DOWN) {
			// Clamped so a downward pull never scrolls past the rest position toward the footer.
			scrollY = Math.min(scrollY, 0);
			mHeaderState = -scrollY >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			mHeaderText.setText(mHeaderState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
		} else {
			scrollY = Math.max(scrollY, 0);
			mFooterState = scrollY >= mFooterHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			mFooterText.setText(mFooterState == RELEASE_TO_REFRESH ? "松开加载更多" : "上拉加载更多");
		}
		scrollTo(0, scrollY);
	}

	private void onRelease() {
		if (mPullState == PULL_DOWN && mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderState = REFRESHING;
			mHeaderText.setText("正在刷新...");
			mHeaderProgress.setVisibility(View.VISIBLE);
			// Holds the header fully shown while the listener works.
			scrollTo(0, -mHeaderHeight);
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else if (mPullState == PULL_UP && mFooterState == RELEASE_TO_REFRESH) {
			mFooterState = REFRESHING;
			mFooterText.setText("正在加载...");
			mFooterProgress.setVisibility(View.VISIBLE);
			scrollTo(0, mFooterHeight);
			if (mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
		} else {
			// Below the threshold the pull is dropped and the layout springs back.
			scrollTo(0, 0);
		}
	}

	/**
	 * 下拉刷新完成,隐藏头部
	 */
	public void onHeaderRefreshComplete() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderText.setText("下拉刷新");
		mHeaderProgress.setVisibility(View.GONE);
		// Only scrolls back if the header side is showing, leaving a visible footer in place.
		if (getScrollY() < 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * 上拉加载完成,隐藏底部
	 */
	public void onFooterRefreshComplete() {
		mFooterState = PULL_TO_REFRESH;
		mFooterText.setText("上拉加载更多");
		mFooterProgress.setVisibility(View.GONE);
		if (getScrollY() > 0) {
			scrollTo(0, 0);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
