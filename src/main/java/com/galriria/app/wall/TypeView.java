/*
 * Inflates a category row layout into itself and fills its name and icon from a TypeBean, fetching
 * the icon through the application's shared image loader.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

public class TypeView extends LinearLayout {

	private TypeBean typeBean;

	/**
	 * Inflates nothing and leaves typeBean null.
	 */
	public TypeView(Context context) {
		super(context);
	}

	public TypeView(Context context, int position, TypeBean bean) {
		super(context);
		this.typeBean = bean;
		LayoutInflater.from(context).inflate(R.layout.appwall_type_item, this);
		initView();
	}

	private void initView() {
		ImageView app_icon = (ImageView) findViewById(R.id.type_icon);
		TextView tv = (TextView) findViewById(R.id.tv_type_name);
		tv.setText(typeBean.getCategoryName());
		SaveCallApplication
				.getImageLoader()
				.displayImage(typeBean.getCategoryIcon(), app_icon,
						SaveCallApplication.imageLoaderOptions);
	}

}
