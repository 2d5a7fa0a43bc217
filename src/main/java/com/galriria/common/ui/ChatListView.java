package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The chat message list. Pulling it down while its first row is fully shown asks the
 * OnRefreshListener for older messages; a hint is drawn at the top while pulling and loading.
 * It adds no header row, so list positions are the adapter's positions. Pull-down works only
 * while enabled with enablePullDown(true), and starts no second load before onRefreshComplete.
 */
public class ChatListView extends ListView {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener refreshListener;
	private boolean pullDownEnabled = false;
	private int state = STATE_IDLE;
	/** Y of the touch that began at the top of the list; -1 while no pull is being tracked. */
	private float startY = -1;
	/** How far the finger must travel down before letting go loads older messages. */
	private int refreshDistance;
	private Paint hintPaint;

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(0xff999999);
		hintPaint.setTextAlign(Paint.Align.CENTER);
		hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
				getResources().getDisplayMetrics()));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Turns pull-down loading on or off, e.g. off once there are no older messages.
	 */
	public void enablePullDown(boolean enable) {
		this.pullDownEnabled = enable;
		if (!enable && state != STATE_REFRESHING) {
			state = STATE_IDLE;
			startY = -1;
			invalidate();
		}
	}

	/**
	 * Ends the loading started by a pull, so the next pull can load again.
	 */
	public void onRefreshComplete() {
		state = STATE_IDLE;
		startY = -1;
		invalidate();
	}

	/**
	 * True when the first row is at the top and fully shown (or the list is empty).
	 */
	private boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullDownEnabled && state != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && isAtTop()) {
					// The list reached its top during this drag: the pull is measured from here.
					startY = ev.getY();
				}
				if (startY >= 0) {
					float distance = ev.getY() - startY;
					int newState = distance >= refreshDistance ? STATE_RELEASE
							: (distance > 0 ? STATE_PULLING : STATE_IDLE);
					if (newState != state) {
						state = newState;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == STATE_RELEASE) {
					state = STATE_REFRESHING;
					invalidate();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					state = STATE_IDLE;
					invalidate();
				}
				startY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				state = STATE_IDLE;
				startY = -1;
				invalidate();
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		String hint = null;
		switch (state) {
		case STATE_PULLING:
			hint = "下拉加载更早的消息";
			break;
		case STATE_RELEASE:
			hint = "松开加载更早的消息";
			break;
		case STATE_REFRESHING:
			hint = "正在加载...";
			break;
		default:
			break;
		}
		if (hint != null) {
			canvas.drawText(hint, getWidth() / 2f, getListPaddingTop() + hintPaint.getTextSize() * 1.5f, hintPaint);
		}
	}

	/**
	 * Called when the user lets go of a long enough pull at the top of the list.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
