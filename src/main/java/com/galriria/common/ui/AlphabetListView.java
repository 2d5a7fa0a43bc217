package com.galriria.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.common.utils.Tools;

/**
 * A list with a letter index down its right edge. Touching or sliding over a letter asks the
 * AlphabetPositionListener for the list row where that letter starts and jumps the list there;
 * while the finger is down the letter is shown large in the middle of the list.
 */
public class AlphabetListView extends FrameLayout {
	/**
	 * The index letters, top to bottom. Names that start with no letter are spelled "#", which
	 * sorts before "A".
	 */
	static final String[] ALPHABET = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private LetterIndexView mIndexView;
	private TextView mLetterTip;
	private AlphabetPositionListener positionListener;

	public AlphabetListView(Context context) {
		super(context);
		init(context);
	}

	public AlphabetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mListView = new ListView(context);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndexView = new LetterIndexView(context);
		addView(mIndexView, new LayoutParams(Tools.convertDIP2PX(context, 24), LayoutParams.MATCH_PARENT,
				Gravity.RIGHT));

		mLetterTip = new TextView(context);
		mLetterTip.setGravity(Gravity.CENTER);
		mLetterTip.setTextColor(Color.WHITE);
		mLetterTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		mLetterTip.setBackgroundColor(0x99000000);
		mLetterTip.setVisibility(View.GONE);
		int tipSize = Tools.convertDIP2PX(context, 80);
		addView(mLetterTip, new LayoutParams(tipSize, tipSize, Gravity.CENTER));
	}

	/**
	 * The list itself, for header views and item listeners.
	 */
	public ListView getmListView() {
		return mListView;
	}

	/**
	 * Sets the list's adapter and the listener that maps an index letter to a list row.
	 */
	public void setAdapter(ListAdapter adapter, AlphabetPositionListener listener) {
		this.positionListener = listener;
		mListView.setAdapter(adapter);
	}

	/**
	 * Shows the letter and moves the list so that the row the listener names is at the top. A
	 * position below 0 means no row starts with the letter, and the list stays where it is.
	 */
	private void onLetterTouched(String letter) {
		mLetterTip.setText(letter);
		mLetterTip.setVisibility(View.VISIBLE);
		if (positionListener != null) {
			int position = positionListener.getPosition(letter);
			if (position >= 0) {
				mListView.setSelection(position);
			}
		}
	}

	private void onLetterReleased() {
		mLetterTip.setVisibility(View.GONE);
	}

	/**
	 * Gives the list row where the letter's entries start (header rows included), or -1 when no
	 * entry starts with it. Letters are upper case, or "#".
	 */
	public interface AlphabetPositionListener {
		int getPosition(String letter);
	}

	/**
	 * The letter column: each letter owns an equal slice of the height, so a touch at y picks
	 * letter y * ALPHABET.length / height.
	 */
	private class LetterIndexView extends View {
		private Paint paint;
		private int touchedIndex = -1;

		public LetterIndexView(Context context) {
			super(context);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int height = getHeight();
			if (height <= 0) {
				return;
			}
			float slot = height * 1f / ALPHABET.length;
			paint.setTextSize(Math.min(slot * 0.8f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
					getResources().getDisplayMetrics())));
			Paint.FontMetrics fm = paint.getFontMetrics();
			for (int i = 0; i < ALPHABET.length; i++) {
				paint.setColor(i == touchedIndex ? 0xff84aa47 : 0xff666666);
				float y = slot * i + slot / 2 - (fm.ascent + fm.descent) / 2;
				canvas.drawText(ALPHABET[i], getWidth() / 2f, y, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int index = getHeight() > 0 ? (int) (event.getY() * ALPHABET.length / getHeight()) : 0;
				if (index < 0) {
					index = 0;
				} else if (index >= ALPHABET.length) {
					index = ALPHABET.length - 1;
				}
				// Sliding within one letter's slice does not jump again.
				if (index != touchedIndex) {
					touchedIndex = index;
					setBackgroundColor(0x22000000);
					onLetterTouched(ALPHABET[index]);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touchedIndex = -1;
				setBackgroundColor(Color.TRANSPARENT);
				onLetterReleased();
				invalidate();
				return true;
			default:
				return true;
			}
		}
	}
}
