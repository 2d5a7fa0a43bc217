/*
 * Shows, as grid cells, the categories in a list that come after the first count entries. getCount
 * subtracts that offset and getView adds it back, so cell 0 shows mlist index count. Each cell
 * gets its icon from the application's image loader and its name from the same entry. A tap on the
 * cell opens ListActivity with that category's id and name.
 */
package com.galriria.app.wall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.List;

public class MoreTypeGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<TypeBean> mlist;
	private int count=0;

	/**
	 * Fields are stored only when count > 0. With a zero or negative count, mlist and inflater
	 * stay null, so callers must pass a positive offset.
	 */
	public MoreTypeGridViewAdapter(Context context, List<TypeBean> mlist,
			int count) {
		if (count > 0) {
			this.context = context;
			this.mlist = mlist;
			inflater = LayoutInflater.from(context);
			this.count = count;
		}

	}

	@Override
	public int getCount() {
		// For example, 12 categories with count 8 give 4 cells, showing list indexes 8 to 11.
		return mlist.size() - count;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// A new cell is inflated on every call; convertView is not reused.
		view = inflater.inflate(R.layout.appwall_type_item, null);
		// Positions 3, 7, 11 and so on (every fourth cell) hide their vertical divider line.
		if (position%4==3) {
			view.findViewById(R.id.line_vertical).setVisibility(View.INVISIBLE);
		}
		ImageView img = (ImageView) view.findViewById(R.id.type_icon);
		// Icon, name and click all read count + position, so they show the same category.
		SaveCallApplication.getImageLoader().displayImage(
				mlist.get(count + position).getCategoryIcon(), img,
				SaveCallApplication.imageLoaderOptions);
		TextView typeName = (TextView) view.findViewById(R.id.tv_type_name);
		typeName.setText(mlist.get(count + position).getCategoryName());
		view.findViewById(R.id.type1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ListActivity.class);
				intent.putExtra("get_category_id",
						mlist.get(count + position).getCategoryID());
				intent.putExtra("get_category_name", mlist
						.get(count + position).getCategoryName());
				context.startActivity(intent);
			}
		});
		return view;
	}

}
