/*
 * Shows bracketed face codes as static images at the small face size, using the same bracket test
 * as RichTextView but never animating.
 */
package com.galriria.common.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galriria.common.utils.RichTextHelper;
import com.galriria.common.utils.StringUtil;
import com.galriria.helper.ChatDataCenter;

public class StaticRichTextView extends TextView {

	public StaticRichTextView(Context context) {
		super(context);
	}

	public StaticRichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StaticRichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Text with both brackets is processed on a SpannableStringBuilder copy; empty or plain
		// text is passed to the superclass unchanged.
		if (!(StringUtil.isEmpty(text)) && text.toString().indexOf("[") >= 0 && text.toString().indexOf("]") >= 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			RichTextHelper.getRichTextHelper().processStaticRichText(getContext(), builder,
					ChatDataCenter.getChatDataCenter().getSmallFaceSize());
			super.setText(builder, type);
		} else {
			super.setText(text, type);
		}
	}
}
