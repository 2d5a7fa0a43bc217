package com.galriria.common.ui;

import android.view.View;

import com.galriria.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of views, one page per view in list order (ViewPagerAdapter).
 */
public class MyPagerAdapter extends ViewPagerAdapter {

	public MyPagerAdapter(List<View> views) {
		super(views);
	}
}
