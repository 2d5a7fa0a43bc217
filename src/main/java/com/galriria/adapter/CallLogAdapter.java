package com.galriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.DateUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.entity.CallLogDataBean;
import com.galriria.helper.PhoneLoc;

import hk.com.misalin.R;

import java.util.List;

/**
 * The dial page's call log, one row per number: its name (or the number), how many calls, where
 * the number is from, when the newest call was and of which kind, and a call button. The checked
 * row also shows a call/SMS/detail/contact menu whose clicks go to the given listener, which
 * reads the checked position to know the entry.
 */
public class CallLogAdapter extends BaseAdapter {
	private List<CallLogDataBean> mListData;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Position whose row shows the menu; -1 means no row is expanded.
	 */
	private int curChecked = -1;
	OnClickListener itemMuenListener;

	public CallLogAdapter(Context context, List<CallLogDataBean> listData, OnClickListener itemMuenOnClick) {
		mListData = listData;
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.itemMuenListener = itemMuenOnClick;
	}

	public int getCurChecked() {
		return curChecked;
	}

	public void setCurChecked(int curChecked) {
		this.curChecked = curChecked;
	}

	public List<CallLogDataBean> getListData() {
		return mListData;
	}

	public void setListData(List<CallLogDataBean> listData) {
		this.mListData = listData;
	}

	@Override
	public int getCount() {
		// A null list (e.g. missed calls not loaded) counts as empty.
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
			convertView = mLayoutInflater.inflate(R.layout.list_item_calllog_row, null);
			holder = new ViewHolder();
			holder.iv_calllog_type = (ImageView) convertView.findViewById(R.id.iv_calllog_type);
			holder.tv_calllog_name = (TextView) convertView.findViewById(R.id.tv_calllog_name);
			holder.tv_calllog_count = (TextView) convertView.findViewById(R.id.tv_calllog_count);
			holder.tv_calllog_number = (TextView) convertView.findViewById(R.id.tv_calllog_number);
			holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.tv_calllog_time = (TextView) convertView.findViewById(R.id.tv_calllog_time);
			holder.iv_calllog_rightcall = (ImageView) convertView.findViewById(R.id.iv_calllog_rightcall);
			holder.linear_item_calllog_menu = (LinearLayout) convertView.findViewById(R.id.linear_item_calllog_menu);
			holder.tv_calllog_call = (TextView) convertView.findViewById(R.id.tv_calllog_call);
			holder.tv_calllog_sms = (TextView) convertView.findViewById(R.id.tv_calllog_sms);
			holder.tv_calllog_detail = (TextView) convertView.findViewById(R.id.tv_calllog_detail);
			holder.tv_calllog_contact = (TextView) convertView.findViewById(R.id.tv_calllog_contact);
			// The menu listener is shared by all rows; it acts on the checked position.
			holder.tv_calllog_call.setOnClickListener(itemMuenListener);
			holder.tv_calllog_sms.setOnClickListener(itemMuenListener);
			holder.tv_calllog_detail.setOnClickListener(itemMuenListener);
			holder.tv_calllog_contact.setOnClickListener(itemMuenListener);
			holder.iv_calllog_rightcall.setImageResource(R.drawable.icon_item_right_call);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CallLogDataBean callLog = mListData.get(position);
		boolean hasName = StringUtil.isNotEmpty(callLog.displayNameCallLog);
		holder.tv_calllog_name.setText(hasName ? callLog.displayNameCallLog : callLog.numberCallLog);
		// A missed call shows its name in red.
		holder.tv_calllog_name.setTextColor(callLog.type == 3 ? 0xffe0393e : 0xff333333);
		holder.tv_calllog_count.setText(callLog.countCallLog > 1 ? "(" + callLog.countCallLog + ")" : "");
		holder.tv_calllog_number.setText(hasName ? callLog.numberCallLog : "");
		holder.tv_area.setText(PhoneLoc.getLocName(callLog.numberCallLog));
		holder.tv_calllog_time.setText(DateUtil.calendar(callLog.dateCallLog, false));
		holder.iv_calllog_type.setImageResource(getTypeIcon(callLog.type));

		holder.iv_calllog_rightcall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.saveCall(mContext, callLog.numberCallLog, callLog.displayNameCallLog);
			}
		});

		if (curChecked == position) {
			holder.iv_calllog_rightcall.setVisibility(View.GONE);
			// A known name opens the contact; otherwise the number can be added as one.
			holder.tv_calllog_contact.setText(hasName ? "查看联系人" : "添加联系人");
			holder.linear_item_calllog_menu.setVisibility(View.VISIBLE);
		} else {
			holder.iv_calllog_rightcall.setVisibility(View.VISIBLE);
			holder.linear_item_calllog_menu.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The icon of a call type: 1 incoming, 2 outgoing, 3 missed.
	 */
	static int getTypeIcon(int type) {
		switch (type) {
		case 1:
			return android.R.drawable.sym_call_incoming;
		case 3:
			return android.R.drawable.sym_call_missed;
		default:
			return android.R.drawable.sym_call_outgoing;
		}
	}

	static class ViewHolder {
		ImageView iv_calllog_type;
		TextView tv_calllog_name;
		TextView tv_calllog_count;
		TextView tv_calllog_number;
		TextView tv_area;
		TextView tv_calllog_time;
		ImageView iv_calllog_rightcall;
		// 菜单显示
		LinearLayout linear_item_calllog_menu;
		TextView tv_calllog_call;
		TextView tv_calllog_sms;
		TextView tv_calllog_detail;
		TextView tv_calllog_contact;
	}
}
