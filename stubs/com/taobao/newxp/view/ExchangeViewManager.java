/*
 * Stand-in for the Taobao/Alimama ads (newxp) SDK: puts a slot's ads into a view. The stand-in
 * slot has no ads, so the view is left as it is.
 */
package com.taobao.newxp.view;

import android.content.Context;
import android.view.View;

import com.taobao.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
	}

	public void addView(int type, View view, Object... args) {
	}
}
