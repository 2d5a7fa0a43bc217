package com.galriria.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Draws a face in text as a still image, scaled to a square of size pixels.
 */
public class StaticFaceSpan extends ImageSpan {

	public StaticFaceSpan(Context context, int resourceId, int size) {
		super(getFaceDrawable(context, resourceId, size), ALIGN_BOTTOM);
	}

	private static Drawable getFaceDrawable(Context context, int resourceId, int size) {
		Drawable drawable = context.getResources().getDrawable(resourceId);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
