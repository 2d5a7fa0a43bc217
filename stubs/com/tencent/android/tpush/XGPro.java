/*
 * Stand-in for the Tencent push (XG) SDK's extra features switch. The stand-in has none, so this
 * changes nothing.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {

	public static void enableXGPro(Context context, boolean enable) {
	}
}
