package com.galriria.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * An AlphabetListView with a bar under it holding a select-all check box and an action button.
 * The screen drives both: it reads them from the public fields and sets their texts, listeners
 * and enabled state. The button starts disabled, since nothing is checked yet.
 */
public class AlphabetCheckListView extends LinearLayout {
	/** 全选 */
	public CheckBox checkBox;
	/** The action on the checked rows, e.g. inviting them. */
	public Button button;

	private AlphabetListView alphabetListView;

	public AlphabetCheckListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		alphabetListView = new AlphabetListView(context);
		addView(alphabetListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		bar.setPadding(padding, padding / 2, padding, padding / 2);

		checkBox = new CheckBox(context);
		checkBox.setText("全选");
		bar.addView(checkBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		button = new Button(context);
		button.setText("邀请");
		button.setEnabled(false);
		bar.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the list's adapter and the listener that maps an index letter to a list row.
	 */
	public void setAdapter(ListAdapter adapter, AlphabetPositionListener listener) {
		alphabetListView.setAdapter(adapter, listener);
	}

	/**
	 * Gives the list row where the letter's entries start, or -1 when none does.
	 */
	public interface AlphabetPositionListener extends AlphabetListView.AlphabetPositionListener {
	}
}
