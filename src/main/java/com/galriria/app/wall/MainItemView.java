/*
 * Builds a home-screen section for one category. It inflates a header and a row, adds one
 * AppItemView per app bean, and wires the clicks. Tapping an app opens AppInformationActivity with
 * that app's id. Tapping the "more" text opens ListActivity for the category.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.com.misalin.R;

import java.util.List;

public class MainItemView extends LinearLayout{

	private LinearLayout lin;
	private Context context;
	private TextView tv_today_more;
	public MainItemView(Context context) {
		super(context);
	}
	
	
	public MainItemView(final Context context,final HomeCategoryBean cBean,List<HomeAppBean> mlist,int position){
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.appwall_main_item, this);
		lin = (LinearLayout) findViewById(R.id.ll_additem);
		tv_today_more = (TextView) findViewById(R.id.tv_today_more);
		TextView tv_category = (TextView) findViewById(R.id.tv_category);
		tv_category.setText(cBean.getCategoryName());
		// Passes the same extras keys ListActivity reads in initData.
		tv_today_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ListActivity.class)
				.putExtra(ListActivity.EXTRA_CATEGORY_ID, cBean.getCategoryID())
				.putExtra(ListActivity.EXTRA_CATEGORY_NAME, cBean.getCategoryName()));
			}
		});
		for(int i=0;i<mlist.size();i++){
			lin.addView(new AppItemView(context, mlist.get(i)));
			// Attaches the click listener for this app to the child at index i of ll_additem.
			getViewSetOnlistener(i, mlist.get(i));
		}
		// With fewer than four children in the row, the "more" text is hidden.
		if(lin.getChildCount() < 4){
			tv_today_more.setVisibility(View.GONE);
		}
	}
	
	private void getViewSetOnlistener(int position,HomeAppBean appBean){
		View view = lin.getChildAt(position);
		view.setOnClickListener(new appItemOnClickListener(appBean));
	}
	
	public LinearLayout getLin() {
		return lin;
	}


	public void setLin(LinearLayout lin) {
		this.lin = lin;
	}

	private class appItemOnClickListener implements OnClickListener
	{
		HomeAppBean appBean ;
		
		
		
		public appItemOnClickListener(HomeAppBean appBean) {
			super();
			this.appBean = appBean;
		}



		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, AppInformationActivity.class);
			// The app id goes under the "getAppId" key for AppInformationActivity.
			intent.putExtra("getAppId", appBean.getAppID());
			context.startActivity(intent);
		}
	}
	
	
}
