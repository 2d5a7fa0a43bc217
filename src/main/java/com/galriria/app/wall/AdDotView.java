/*
 * Inflates the app-wall dot layout into this LinearLayout, so each instance is one ready-made dot.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import hk.com.misalin.R;

/** 应用墙使用的圆点视图
 * 
 */
public class AdDotView extends LinearLayout {

	public AdDotView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.appwall_dot_item, this);
	}
}
