/*
 * Editable input that re-runs face-code processing on the whole buffer at the middle face size
 * after every text change. It also inserts a face code at the cursor and deletes through a
 * simulated DEL key.
 */
package com.galriria.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.galriria.common.utils.RichTextHelper;
import com.galriria.helper.ChatDataCenter;

public class StaticRichEditText extends EditText {

	public StaticRichEditText(Context context) {
		super(context);
	}

	public StaticRichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticRichEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		RichTextHelper.getRichTextHelper().processChatInputEditText(getContext(), this.getText(),
				ChatDataCenter.getChatDataCenter().getMiddleFaceSize());
	}

	public void inputFaceText(String faceText) {
		int iCursorStart = getSelectionStart();
		int iCursorEnd = getSelectionEnd();
		if (iCursorStart < 0) {
			append(faceText);
		} else {
			// min and max cover a selection made backwards; any selected text is replaced by
			// faceText.
			getText().replace(Math.min(iCursorStart, iCursorEnd), Math.max(iCursorStart, iCursorEnd), faceText);
		}
	}

	public void backSpace() {
		// A synthetic DEL key is dispatched so the editor's own key handling does the deletion,
		// flagged as coming from the soft keyboard.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		dispatchKeyEvent(event);
	}
}
