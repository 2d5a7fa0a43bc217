/*
 * Shows screenshot images full screen in a swipeable pager, starting at a chosen image. initView
 * takes the URL list and start index from the intent, builds the adapter, binds
 * CirclePageIndicator to the pager and jumps to the start page. Tapping any image closes the
 * activity.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import hk.com.misalin.BaseActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;
import java.util.List;

public class DisplayScreenShotActivity extends BaseActivity {

	private ViewPager viewpager;
	private CirclePageIndicator indicator;
	private ArrayList<String> imgUrlList;
	private int position;
	
	public static final String EXTRA_IMAGE_URL = "image_url_list";
	public static final String EXTRA_FOCUSED_POSITION = "focused_position";
	
	@Override
	public void initView() {
		Intent intent = getIntent();
		imgUrlList = intent.getStringArrayListExtra(EXTRA_IMAGE_URL);
		if( intent != null){
			// Bundle.getInt returns 0 when the extra is absent, so the pager then opens on the
			// first image.
			position = intent.getExtras().getInt(EXTRA_FOCUSED_POSITION);
		}
		setContentView(R.layout.appwall_display);
		
		viewpager = (ViewPager) findViewById(R.id.pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		viewpager.setAdapter(new indicatorAdapter(imgUrlList,this));
		indicator.setViewPager(viewpager);
		viewpager.setCurrentItem(position);
	}

	@Override
	public void initData() {
	}

	@Override
	public void bindEvent() {
		
	}

	/**
	 * 自定义 viewpager的 适配器
	 */
	private class indicatorAdapter extends PagerAdapter{

		private List<View> viewList = new ArrayList<>();
		
		/**
		 * All views are created here, so every image starts loading through the shared image
		 * loader as soon as the activity opens.
		 */
		public indicatorAdapter( List<String> mlist, Context context){
			for (int i = 0; i < mlist.size(); i++) {
				ImageView img = new ImageView(context);
				SaveCallApplication.getImageLoader().displayImage(mlist.get(i), img,Tools.appwallOptionsScreen);
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DisplayScreenShotActivity.this.finish();
					}
				});
				ViewPager.LayoutParams params = new ViewPager.LayoutParams();
				// -1 is the value of MATCH_PARENT, so each image fills the pager.
				params.height = -1;
				params.width = -1;
				img.setLayoutParams(params);
				viewList.add(img);
			}
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(viewList.get(position));
			// The view itself is returned as the page key, which lets isViewFromObject compare by
			// identity.
			return viewList.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(viewList.get(position));
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view==object);
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
	}
	
}
