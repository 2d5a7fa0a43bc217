package com.galriria.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galriria.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * The scrolling banner: a pager over the given views that moves on to the next page every
 * scrollTime ms, from the last back to the first, with one dot per page in a dot container (the
 * current page's dot marked). A finger on the banner holds it; it moves on again once let go.
 * The list given to start may grow later: updateView shows the views added since.
 */
public class MyImgScroll extends ViewPager {
	private List<View> mListViews;
	private int mScrollTime = 0;
	private LinearLayout mOvalLayout;
	private int mOvalLayoutId;
	private int mOvalLayoutItemId;
	private int mFocusedId;
	private int mNormalId;
	private ViewPagerAdapter mAdapter;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			int count = getPageCount();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
				handler.postDelayed(this, mScrollTime);
			}
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows imgList and starts the automatic scrolling.
	 * 
	 * @param activity
	 *            the screen showing the banner
	 * @param imgList
	 *            the pages, kept by reference
	 * @param scrollTime
	 *            ms each page stays before the next
	 * @param ovalLayout
	 *            container that gets one dot per page
	 * @param ovalLayoutId
	 *            layout of one dot
	 * @param ovalLayoutItemId
	 *            view inside that layout whose background marks the dot
	 * @param focusedId
	 *            background of the current page's dot
	 * @param normalId
	 *            background of the other dots
	 */
	public void start(Activity activity, List<View> imgList, int scrollTime, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		mListViews = imgList;
		mScrollTime = scrollTime;
		mOvalLayout = ovalLayout;
		mOvalLayoutId = ovalLayoutId;
		mOvalLayoutItemId = ovalLayoutItemId;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mAdapter = new ViewPagerAdapter(imgList);
		setAdapter(mAdapter);
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		initOvalLayout();
		startTimer();
	}

	/**
	 * Takes in the views added to the list since start, with their dots.
	 */
	public void updateView() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.notifyDataSetChanged();
		initOvalLayout();
		startTimer();
	}

	private int getPageCount() {
		return mListViews != null ? mListViews.size() : 0;
	}

	private void initOvalLayout() {
		mOvalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < getPageCount(); i++) {
			inflater.inflate(mOvalLayoutId, mOvalLayout, true);
		}
		markDot(getCurrentItem());
	}

	private void markDot(int position) {
		for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
			View dot = mOvalLayout.getChildAt(i).findViewById(mOvalLayoutItemId);
			if (dot != null) {
				dot.setBackgroundResource(i == position ? mFocusedId : mNormalId);
			}
		}
	}

	private void startTimer() {
		handler.removeCallbacks(scrollTask);
		if (mScrollTime > 0 && getPageCount() > 1) {
			handler.postDelayed(scrollTask, mScrollTime);
		}
	}

	private void stopTimer() {
		handler.removeCallbacks(scrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopTimer();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startTimer();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAdapter != null) {
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// No scrolling while off screen; it resumes when the banner is shown again.
		stopTimer();
		super.onDetachedFromWindow();
	}
}
