/*
 * Stand-in for the Taobao/Alimama ads (newxp) SDK's context. There is no ad server, so
 * initialising it does nothing.
 */
package com.taobao.newxp.common;

import android.content.Context;

public class AlimmContext {

	private static final AlimmContext INSTANCE = new AlimmContext();

	public static AlimmContext getAliContext() {
		return INSTANCE;
	}

	public void init(Context context) {
	}
}
