package com.galriria.app.wall.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrolling view (the refreshable view) between a loading row above it and one below it,
 * both kept just out of sight. When the view is scrolled to its start (or end) and the user keeps
 * pulling down (or up), as far as the Mode allows, the matching row is pulled into view; letting
 * go once the row is fully shown starts a refresh: the row stays shown and the refresh listener is
 * called. onRefreshComplete hides the row again.
 * 
 * @param <T> the refreshable view's type
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** The content moves by the finger's travel divided by this. */
	static final float FRICTION = 2.0f;

	/**
	 * Which ends of the view may be pulled.
	 */
	public static enum Mode {
		/** No pulling; the view only scrolls. */
		DISABLED,
		/** Pulling down at the top, to refresh. This is the default. */
		PULL_FROM_START,
		/** Pulling up at the bottom, to load more. */
		PULL_FROM_END,
		/** Either end. */
		BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mLoadingHeight;
	private int mTouchSlop;

	private Mode mMode = Mode.PULL_FROM_START;
	/** The end being pulled or refreshed: PULL_FROM_START or PULL_FROM_END. */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mIsBeingDragged = false;
	private float mLastMotionX, mLastMotionY, mInitialMotionY;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density);

		mRefreshableView = createRefreshableView(context, attrs);
		// A visibility given in the layout is this view's, not the inner view's.
		mRefreshableView.setVisibility(View.VISIBLE);
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		addViewInternal(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addViewInternal(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// The loading rows lie in the negative padding, just outside the view's bounds, so the
		// refreshable view fills the whole height until a pull scrolls one of them in.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/**
	 * Makes the view that scrolls inside this one; attrs are this view's own attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its very start, so a pull down may begin.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * True when the refreshable view shows its very end, so a pull up may begin.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			if (mState != State.REFRESHING) {
				setState(State.RESET);
			}
		}
	}

	/**
	 * Ends the refresh the listener was called for and hides the loading row. Does nothing when
	 * no refresh is going on.
	 */
	public final void onRefreshComplete() {
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	/**
	 * One listener for a refresh from either end; replaces an OnRefreshListener2.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	/**
	 * A listener told which end was pulled; replaces an OnRefreshListener.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Children given in a layout file go into the refreshable view (e.g. a ScrollView's content),
	 * not next to it.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		T refreshableView = getRefreshableView();
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	private void addViewInternal(View child, ViewGroup.LayoutParams params) {
		super.addView(child, -1, params);
	}

	private boolean isReadyForPull() {
		return (mMode.permitsPullFromStart() && isReadyForPullStart())
				|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	/**
	 * Starts a drag when the finger has moved far enough, mostly vertically, towards an end that
	 * may be pulled and that the view shows.
	 */
	private void checkStartDrag(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float dy = y - mLastMotionY;
		float dx = x - mLastMotionX;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
			if (mMode.permitsPullFromStart() && dy >= 1f && isReadyForPullStart()) {
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.permitsPullFromEnd() && dy <= -1f && isReadyForPullEnd()) {
				mCurrentMode = Mode.PULL_FROM_END;
			} else {
				return;
			}
			mIsBeingDragged = true;
			mLastMotionY = y;
			mInitialMotionY = y;
			mLastMotionX = x;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			mIsBeingDragged = false;
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event);
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		// While refreshing the touches are used up, so the shown loading row stays put.
		if (mState == State.REFRESHING) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(event);
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == State.RELEASE_TO_REFRESH
						&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Moves the content with the finger and switches between "pull" and "release" once the
	 * loading row is fully in view.
	 */
	private void pullEvent() {
		int newScrollValue;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		}
		scrollTo(0, newScrollValue);
		int distance = Math.abs(newScrollValue);
		if (distance > 0) {
			if (mState != State.PULL_TO_REFRESH && distance <= mLoadingHeight) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && distance > mLoadingHeight) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private LoadingLayout currentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	void setState(State state) {
		mState = state;
		switch (state) {
		case RESET:
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			scrollTo(0, 0);
			break;
		case PULL_TO_REFRESH:
			currentLoadingLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLoadingLayout().releaseToRefresh();
			break;
		case REFRESHING:
			currentLoadingLayout().refreshing();
			scrollTo(0, mCurrentMode == Mode.PULL_FROM_END ? mLoadingHeight : -mLoadingHeight);
			callRefreshListener();
			break;
		default:
			break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/**
	 * Called when a pull from either end is let go far enough.
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called when a pull is let go far enough, told which end it was.
	 */
	public static interface OnRefreshListener2<V extends View> {
		/** The start (top) was pulled down. */
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** The end (bottom) was pulled up. */
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called when scrolling comes to rest with the list's last row in view.
	 */
	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/**
	 * The loading row at one end: a spinner while refreshing and the label of the state.
	 */
	static class LoadingLayout extends FrameLayout {
		private ProgressBar mProgress;
		private TextView mHeaderText;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		LoadingLayout(Context context, Mode mode) {
			super(context);
			LinearLayout inner = new LinearLayout(context);
			inner.setOrientation(HORIZONTAL);
			inner.setGravity(Gravity.CENTER_VERTICAL);

			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mProgress.setVisibility(View.GONE);
			inner.addView(mProgress);

			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			mHeaderText = new TextView(context);
			mHeaderText.setPadding(padding, 0, padding, 0);
			mHeaderText.setTextColor(Color.GRAY);
			mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			inner.addView(mHeaderText);

			addView(inner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			if (mode == Mode.PULL_FROM_END) {
				mPullLabel = "上拉加载更多";
				mReleaseLabel = "松开加载更多";
				mRefreshingLabel = "正在加载...";
			} else {
				mPullLabel = "下拉刷新";
				mReleaseLabel = "松开刷新";
				mRefreshingLabel = "正在刷新...";
			}
			reset();
		}

		void reset() {
			mHeaderText.setText(mPullLabel);
			mProgress.setVisibility(View.GONE);
		}

		void pullToRefresh() {
			mHeaderText.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mHeaderText.setText(mReleaseLabel);
		}

		void refreshing() {
			mHeaderText.setText(mRefreshingLabel);
			mProgress.setVisibility(View.VISIBLE);
		}
	}
}
