/*
 * Hides MainActivity's soft keyboard as soon as the user starts dragging a list, using the
 * activity passed to the constructor; scroll positions are ignored.
 */
package hk.com.misalin;

import android.widget.AbsListView;

import com.galriria.common.utils.LogUtil;

/**
 * 监听ListView滚动操作的监听器
 * 
 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
 *      int)
 */
class ListViewOnScrollListener implements AbsListView.OnScrollListener {

    private MainActivity mainActivity;

    public ListViewOnScrollListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.writeLog("onScrollStateChanged-scrollState:" + scrollState);
        // Only the finger-drag state hides the keypad; fling and idle states are only logged.
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            mainActivity.hideKeypad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
