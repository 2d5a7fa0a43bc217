package com.galriria.common.utils;

import android.content.Context;

/**
 * Resource helpers.
 */
public class ResourceUtil {

	/**
	 * A dimension resource in whole pixels for this screen, e.g. R.dimen.call_head_size.
	 */
	public static int getDimenPixelSize(Context context, int dimenId) {
		return context.getResources().getDimensionPixelSize(dimenId);
	}
}
