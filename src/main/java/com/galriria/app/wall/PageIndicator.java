/*
 * Binds a page indicator to a ViewPager. The indicator receives the pager's page changes itself,
 * can pass them on to another listener, and is re-synced through notifyDataSetChanged.
 */
package com.galriria.app.wall;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
