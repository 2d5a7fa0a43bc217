/*
 * Serves a fixed list of ready-made views to a ViewPager. Pages are added to the pager and removed
 * from it on demand, and each page's key object is the view itself.
 */
package com.galriria.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	List<View> pagerItemList;

	public ViewPagerAdapter(List<View> pagerItemList) {
		this.pagerItemList = pagerItemList;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(pagerItemList.get(arg1));
		// Returning the view itself lets isViewFromObject match a page by identity.
		return pagerItemList.get(arg1);
	};

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		int count = 0;
		if (pagerItemList != null) {
			count = pagerItemList.size();
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}


	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView(pagerItemList.get(arg1));
	}


	public void startUpdate(View arg0) {
	}

	public void finishUpdate(View arg0) {
	}

	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}
	@Override
	public Parcelable saveState() {
		// Returning null means the pager saves no adapter state.
		return null;
	}
}
