/*
 * Shows text in which bracketed codes are turned into images by RichTextHelper, either as animated
 * faces or as static ones. In dynamic mode the view itself is passed to the helper, so
 * AnimationFace entries can be collected through addAnimationFace. startAnimationTimer then ticks
 * every 100 ms on a Timer thread, advancing each face's frame and posting a redraw. objSyn guards
 * the list between that thread and clearAnimationFace, which stops the timer and empties the list.
 */
package com.galriria.common.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galriria.common.utils.RichTextHelper;
import com.galriria.common.utils.StringUtil;
import com.galriria.entity.AnimationFace;
import com.galriria.helper.ChatDataCenter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RichTextView extends TextView {

	private Timer faceTimer;

	/**
	 * Lock shared by the timer task and clearAnimationFace, so the list is not cleared while the
	 * timer thread walks it.
	 */
	Object objSyn = new Object();

	boolean dynamic = true;

	ArrayList<AnimationFace> animationFaceList = null;

	public RichTextView(Context context) {
		super(context);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Only text containing both '[' and ']' goes through the helper, in either order, so "hi"
		// is set as is while "[smile]" and "]a[" are both processed.
		if (!(StringUtil.isEmpty(text)) && text.toString().indexOf("[") >= 0 && text.toString().indexOf("]") >= 0) {
			if (dynamic) {
				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				RichTextHelper.getRichTextHelper().processDynamicRichText(getContext(), this, builder,
						ChatDataCenter.getChatDataCenter().getFaceSize());
				super.setText(builder, type);
			} else {
				// Static text never animates, so any faces and timer left from earlier text are
				// dropped first.
				clearAnimationFace();
				SpannableStringBuilder builder = new SpannableStringBuilder(text);
				RichTextHelper.getRichTextHelper().processStaticRichText(getContext(), builder,
						ChatDataCenter.getChatDataCenter().getFaceSize());
				super.setText(builder, type);
			}
		} else {
			clearAnimationFace();

			super.setText(text, type);
		}
	}

	public void startAnimationTimer() {
		// Cancelling first means repeated calls never leave two timers running, and an empty list
		// leaves no timer at all.
		if (faceTimer != null) {
			faceTimer.cancel();
			faceTimer = null;
		}

		if (animationFaceList == null || animationFaceList.size() == 0)
			return;

		faceTimer = new Timer();
		// A delay of 0 and a period of 100 ms give ten frame steps per second.
		faceTimer.schedule(new FaceTimerTask(), 0, 100);
	}

	public void addAnimationFace(AnimationFace animationFace) {
		if (animationFaceList == null) {
			animationFaceList = new ArrayList<AnimationFace>();
		}
		animationFaceList.add(animationFace);
	}

	public void clearAnimationFace() {
		if (faceTimer != null) {
			faceTimer.cancel();
			faceTimer = null;
		}

		if (animationFaceList != null) {
			synchronized (objSyn) {
				animationFaceList.clear();
			}
		}
	}

	class FaceTimerTask extends TimerTask {
		public FaceTimerTask() {
		}

		@Override
		public void run() {
			synchronized (objSyn) {
				for (AnimationFace animationFace : animationFaceList) {
					// The post-increment shows the current frame and then advances it, wrapping at
					// countFrame, so a face with countFrame 3 shows frames 0, 1, 2, 0.
					animationFace.animationDrawable.selectDrawable(animationFace.curFrame++);
					if (animationFace.curFrame == animationFace.countFrame) {
						animationFace.curFrame = 0;
					}
				}
				// postInvalidate is used because run executes on the Timer thread, not the UI
				// thread.
				postInvalidate();
			}
		}
	}
}
