package com.galriria.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;

import hk.com.misalin.R;

import java.util.List;

/**
 * Dialog listing text items, with an optional title.
 */
public class MenuDialog extends Dialog{
	
	private List<String> mDataList;
	private ListView listView;
	private String title;
	private AdapterView.OnItemClickListener onItemClickListener;
	private LayoutInflater mLayoutInflater;
	
	public MenuDialog(Activity context,List<String> menuList,String title) {
		super(context,R.style.diyDialog);
		mDataList = menuList;
		mLayoutInflater = LayoutInflater.from(context);
		this.title = title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.writeLog("onCreate");
		setContentView(R.layout.dialog_menu);
		TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);	
		// An empty title hides the title view entirely.
		if(StringUtil.isNotEmpty(title)){
			tvTitle.setText(title);
		}else{
			tvTitle.setVisibility(View.GONE);
		}
		listView = (ListView) findViewById(R.id.listview_dialog_menu);
		listView.setAdapter(new DialogMenuAdapter());
		// The listener is read only here, so call setOnItemClickListener before the dialog is
		// first shown.
		listView.setOnItemClickListener(onItemClickListener);
		
		findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.writeLog("touch outside ");
				MenuDialog.this.dismiss();
				return false;
			}
		});
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		onItemClickListener = listener;
	}
	
	
	/**
	 * getItem returns null and getItemId returns 0. Click handlers must use the position to index
	 * the caller's own list.
	 */
	private class DialogMenuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The list passed to the constructor must not be null.
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView)mLayoutInflater.inflate(R.layout.dialog_menu_item, null);
			tv.setText(mDataList.get(position));
			return tv;
		}
		
	}
}
