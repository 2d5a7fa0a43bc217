package com.galriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriria.rmi.bean.NoticeItemBean;

import hk.com.misalin.R;

import java.util.List;

/**
 * The notices of the notice dialog, each its title over its text.
 */
public class NoticeListAdapter extends BaseAdapter {
	private List<NoticeItemBean> noticeList;
	private LayoutInflater inflater;

	public NoticeListAdapter(Context context, List<NoticeItemBean> noticeList) {
		this.noticeList = noticeList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return noticeList != null ? noticeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_notice_row, null);
			holder = new ViewHolder();
			holder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			holder.tv_notice_content = (TextView) convertView.findViewById(R.id.tv_notice_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeItemBean notice = noticeList.get(position);
		holder.tv_notice_title.setText(notice.title);
		holder.tv_notice_content.setText(notice.content);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_notice_title;
		TextView tv_notice_content;
	}
}
