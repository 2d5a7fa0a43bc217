package com.galriria.entity;

import android.graphics.drawable.AnimationDrawable;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an animated face in text. The drawable's bounds are set by the caller; the span always
 * draws the frame the drawable currently shows, so stepping the frames and invalidating the view
 * animates it.
 */
public class GifFaceSpan extends DynamicDrawableSpan {

	private AnimationDrawable animationDrawable;

	public GifFaceSpan(AnimationDrawable animationDrawable) {
		super(ALIGN_BOTTOM);
		this.animationDrawable = animationDrawable;
	}

	@Override
	public AnimationDrawable getDrawable() {
		return animationDrawable;
	}
}
