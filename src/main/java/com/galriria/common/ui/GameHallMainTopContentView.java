package com.galriria.common.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.ApkUtils;
import com.galriria.common.utils.DownloadFileTools;
import com.galriria.common.utils.Tools;
import com.galriria.helper.StaticConfig;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

/**
 * Header holding a horizontal row of recently played game icons.
 */
public class GameHallMainTopContentView extends LinearLayout {

	LinearLayout lineContainer;
	LinearLayout ll_current_date;

	public GameHallMainTopContentView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.gamehall_top_view, this);
		lineContainer = (LinearLayout) findViewById(R.id.lineContainer);
		ll_current_date = (LinearLayout) findViewById(R.id.ll_current_date);
	}

	// 添加最近玩过列表记录
	public void addCurrentDataPlay(String name, String img, final int fileID, String packageName, final String url) {
		// The section is made visible when an item is added. Clearing removes the icons but leaves
		// the section visible.
		ll_current_date.setVisibility(View.VISIBLE);
		lineContainer.addView(getIconView(name, img, fileID, packageName, url));
	}

	// 清空最近玩过列表记录
	public void cleanCurrentDataPlay() {
		lineContainer.removeAllViews();
	}

	/**
	 * Builds one icon with its name and a 5 dp margin on each side. Tapping it starts the app from
	 * the file state bundle of id, url, name and package.
	 */
	private View getIconView(final String name, String imgUrl, final int fileID, final String packageName, final String url) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.gamehall_top_item, null);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ApkUtils.startApp(getContext(), DownloadFileTools.getFileStateBundle(fileID, url, name, packageName));
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Tools.convertDIP2PX(getContext(), 5), 0, Tools.convertDIP2PX(getContext(), 5), 0);
		view.setLayoutParams(layoutParams);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		TextView textView = (TextView) view.findViewById(R.id.name);
		textView.setText(name);
		SaveCallApplication.getImageLoader().displayImage(imgUrl, imageView, StaticConfig.universal_imageloader_options_OpenAllCacheAndRadius);
		return view;
	}
}
