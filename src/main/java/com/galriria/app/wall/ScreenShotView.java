/*
 * Shows one screenshot, chosen by position from a list of image URLs, through the application's
 * image loader. Tapping it opens DisplayScreenShotActivity with the whole URL list and the tapped
 * position, so the viewer starts on that image.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;

public class ScreenShotView extends RelativeLayout {
	private Context context;
	private ArrayList<String> UrlList;

	/**
	 * This constructor inflates nothing and leaves context and UrlList null. Only the
	 * three-argument constructor builds a working view.
	 */
	public ScreenShotView(Context context) {
		super(context);
	}

	public ScreenShotView(final Context context, final int position,
			ArrayList<String> UrlList) {
		super(context);
		this.context = context;
		this.UrlList = UrlList;
		LayoutInflater.from(context).inflate(R.layout.appwall_screenshot, this);
		final ImageView img = (ImageView) findViewById(R.id.img);
		SaveCallApplication.getImageLoader().displayImage(UrlList.get(position), img, Tools.appwallOptionsScreen);
		findViewById(R.id.img).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setListennerEvent(position);
			}
		});
	}

	private void setListennerEvent(int position) {
		// The intent passed in is copied into a new one with the same target activity, and the
		// extras are then added to that copy.
		Intent intent = new Intent(new Intent(context,
				DisplayScreenShotActivity.class));
		intent.putExtra("focused_position",
				position);
		intent.putStringArrayListExtra(
				"image_url_list", UrlList);
		context.startActivity(intent);
	}
}
