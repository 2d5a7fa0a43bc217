package com.galriria.entity;

import android.graphics.drawable.AnimationDrawable;

/**
 * An animated face inside a RichTextView: its drawable and the frame the view's timer shows next.
 */
public class AnimationFace {

	public AnimationDrawable animationDrawable;

	public int curFrame;

	public int countFrame;

	public AnimationFace(AnimationDrawable animationDrawable) {
		this.animationDrawable = animationDrawable;
		this.curFrame = 0;
		this.countFrame = animationDrawable.getNumberOfFrames();
	}
}
