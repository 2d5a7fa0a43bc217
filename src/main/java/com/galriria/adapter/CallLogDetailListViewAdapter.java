package com.galriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.utils.DateUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.CallLogDataBean;

import hk.com.misalin.R;

import java.util.List;

/**
 * Every call with one number, newest first: its kind (incoming, outgoing, missed), when it was
 * and, for a connected call, how long it lasted.
 */
public class CallLogDetailListViewAdapter extends BaseAdapter {
	private List<CallLogDataBean> mListData;
	private LayoutInflater mLayoutInflater;

	public CallLogDetailListViewAdapter(Context context, List<CallLogDataBean> listData) {
		mListData = listData;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public List<CallLogDataBean> getListData() {
		return mListData;
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_calllog_detail_row, null);
			holder = new ViewHolder();
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_calllog_detail_type);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_calllog_detail_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_calllog_detail_time);
			holder.tv_duration = (TextView) convertView.findViewById(R.id.tv_calllog_detail_duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLogDataBean callLog = mListData.get(position);
		holder.iv_type.setImageResource(CallLogAdapter.getTypeIcon(callLog.type));
		holder.tv_time.setText(DateUtil.calendar(callLog.dateCallLog, true));
		switch (callLog.type) {
		case 1:
			holder.tv_type.setText("呼入");
			holder.tv_duration.setText(Tools.getCallTimeText((int) callLog.durationCallLog));
			break;
		case 3:
			// A missed call has no duration.
			holder.tv_type.setText("未接");
			holder.tv_duration.setText("");
			break;
		default:
			holder.tv_type.setText("呼出");
			holder.tv_duration.setText(Tools.getCallTimeText((int) callLog.durationCallLog));
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_type;
		TextView tv_type;
		TextView tv_time;
		TextView tv_duration;
	}
}
