package com.galriria.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's tab pager. Swiping between pages can be switched off with
 * setCanScroll(false), e.g. while the dial pad has a number typed; setCurrentItem still works.
 */
public class MainViewPager extends ViewPager {
	private boolean canScroll = true;

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not swipeable: the touch goes to the page's own views.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
