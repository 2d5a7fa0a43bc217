package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galriria.helper.ConfigService;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture pattern pad: a 3 x 3 grid of points, numbered 0 to 8 row by row from the top left.
 * Dragging links the points the finger passes over, each at most once; lifting the finger
 * reports the pattern to the OnCompleteListener as the linked points' numbers in order, e.g.
 * "0124" for an L from the top left down to the bottom row. The drawn pattern stays on the pad
 * until clearPassword or the next touch.
 */
public class LocusPassWordView extends View {
	/** Fewest points a new pattern may have when setVerifyLength(true) is set. */
	public static final int MIN_LENGTH = 4;
	/** Config key of the stored pattern, the one GlobalVariable.GesturePassword is loaded from. */
	private static final String PASSWORD_KEY = "GesturePassword";

	private static final int COLOR_NORMAL = 0xffcccccc;
	private static final int COLOR_SELECTED = 0xff84aa47;
	private static final int COLOR_ERROR = 0xffff4444;

	private final float[] pointX = new float[9];
	private final float[] pointY = new float[9];
	private float radius;
	private final List<Integer> selected = new ArrayList<Integer>();
	private boolean verifyLength = false;
	private boolean error = false;
	private boolean touching = false;
	private float touchX, touchY;
	private OnCompleteListener onCompleteListener;
	private Paint circlePaint;
	private Paint linePaint;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStrokeWidth(2 * density);
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(4 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * With true, a pattern of fewer than MIN_LENGTH points is reported as "" (no pattern), as
	 * when setting a new pattern; with false every pattern is reported as drawn.
	 */
	public void setVerifyLength(boolean verifyLength) {
		this.verifyLength = verifyLength;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.onCompleteListener = listener;
	}

	/**
	 * True when password equals the stored pattern; a mismatch shows the drawn pattern in the
	 * error colour.
	 */
	public boolean verifyPassword(String password, Context context) {
		String stored = ConfigService.getConfigService().getString(PASSWORD_KEY);
		boolean match = password != null && password.length() > 0 && password.equals(stored);
		if (!match) {
			error = true;
			invalidate();
		}
		return match;
	}

	/**
	 * Stores password as the pattern the lock screen checks, under the config key GlobalVariable
	 * loads GesturePassword from.
	 */
	public void resetPassWord(String password, Context context) {
		ConfigService.getConfigService().setString(PASSWORD_KEY, password);
	}

	/**
	 * Empties the pad for a new pattern.
	 */
	public void clearPassword() {
		selected.clear();
		error = false;
		touching = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		float side = Math.min(width, height);
		float cell = side / 3;
		float left = getPaddingLeft() + (width - side) / 2;
		float top = getPaddingTop() + (height - side) / 2;
		for (int i = 0; i < 9; i++) {
			pointX[i] = left + cell * (i % 3 + 0.5f);
			pointY[i] = top + cell * (i / 3 + 0.5f);
		}
		radius = cell * 0.3f;
	}

	/**
	 * The number of the point whose circle holds (x, y), or -1.
	 */
	private int pointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX[i];
			float dy = y - pointY[i];
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void addPointAt(float x, float y) {
		int index = pointAt(x, y);
		if (index >= 0 && !selected.contains(index)) {
			selected.add(index);
		}
	}

	/**
	 * The linked points' numbers in the order they were linked.
	 */
	private String getPattern() {
		StringBuilder sb = new StringBuilder();
		for (Integer index : selected) {
			sb.append(index);
		}
		return sb.toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a new pattern over whatever was left on the pad.
			selected.clear();
			error = false;
			touching = true;
			addPointAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				for (int h = 0; h < event.getHistorySize(); h++) {
					addPointAt(event.getHistoricalX(h), event.getHistoricalY(h));
				}
				addPointAt(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touching) {
				touching = false;
				addPointAt(x, y);
				// Lifting without linking any point is no attempt at all.
				if (!selected.isEmpty()) {
					String pattern = getPattern();
					if (verifyLength && selected.size() < MIN_LENGTH) {
						error = true;
						pattern = "";
					}
					invalidate();
					if (onCompleteListener != null) {
						onCompleteListener.onComplete(pattern);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			selected.clear();
			break;
		default:
			break;
		}
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = error ? COLOR_ERROR : COLOR_SELECTED;
		linePaint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(pointX[from], pointY[from], pointX[to], pointY[to], linePaint);
		}
		if (touching && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(pointX[last], pointY[last], touchX, touchY, linePaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setColor(on ? color : COLOR_NORMAL);
			canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
			if (on) {
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX[i], pointY[i], radius / 3, circlePaint);
			}
		}
	}

	/**
	 * Hears the pattern drawn when the finger lifts.
	 */
	public interface OnCompleteListener {
		void onComplete(String mPassword);
	}
}
