/*
 * Pages through banner images with a ViewPager, a row of dots marking the current page, and a
 * main-thread Handler that advances one page every three seconds. setImageResources rebuilds
 * images, dots and adapter together and then restarts the timer; touch, attach and detach pause or
 * resume it. Image loading and clicks are left to the caller's listener.
 */
package com.gartezo.xiyike.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartezo.xiyike.adapter.PicturePagerAdapter;
import com.gartezo.xiyike.entity.EventPicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告轮播
 */
public class ImageCycleView extends FrameLayout {

	private static final long CYCLE_DELAY = 3000; // 轮播间隔

	private ViewPager mViewPager;
	private LinearLayout mDotGroup;
	private final List<View> mImageViews = new ArrayList<View>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews.size() > 1) {
				// Wraps around: with three images, page 2 goes to 0; the task reposts itself only
				// while there are at least two images.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
				mHandler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotGroup = new LinearLayout(context);
		mDotGroup.setGravity(Gravity.CENTER);
		LayoutParams dotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		dotParams.bottomMargin = dp(8);
		addView(mDotGroup, dotParams);
		// Keeps the dots in step with manual swipes as well as timed ones.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	/**
	 * 设置轮播图片并开始轮播
	 */
	public void setImageResources(ArrayList<EventPicEntity> infos, final ImageCycleViewListener listener) {
		// Stopped first so no pending step runs against the old pages while they are rebuilt.
		stopCycle();
		mImageViews.clear();
		mDotGroup.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			final EventPicEntity info = infos.get(i);
			final int position = i;
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is used without a null check, so it must be supplied.
					listener.onImageClick(info, position, v);
				}
			});
			listener.displayImage(info.PicUrl, imageView);
			mImageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = params.rightMargin = dp(3);
			mDotGroup.addView(dot, params);
		}
		// An empty list gives no pages, no dots and no cycling.
		mViewPager.setAdapter(new PicturePagerAdapter(mImageViews));
		updateDots(0);
		startCycle();
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(EventPicEntity info, int position, View imageView);
	}

	private void startCycle() {
		// Removing first keeps at most one step pending, even after repeated calls.
		stopCycle();
		if (mImageViews.size() > 1) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	private void stopCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	private void updateDots(int selected) {
		for (int i = 0; i < mDotGroup.getChildCount(); i++) {
			// A new oval each pass: solid white for the selected page, white at half alpha (0x80)
			// for the rest.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
			mDotGroup.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5, giving 5.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按下时暂停轮播,抬起后继续
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			stopCycle();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startCycle();
		}
		// The event is always passed on, so swipes and clicks still reach the pager.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping on detach keeps the handler from advancing a view no longer shown.
		stopCycle();
		super.onDetachedFromWindow();
	}
}
