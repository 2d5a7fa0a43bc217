/*
 * Backs a filtered contact list where each row shows a name and a number, with the matched part
 * tinted, plus a call icon. The caller replaces the data and the filter together through
 * setListDataAndFilter, which also clears the checked row, and marks one row through
 * setCurChecked. For that row, getView hides the area, the call icon and the spacer and shows a
 * menu of call, SMS and detail views. All three menu views share the listener passed to the
 * constructor, while the call icon passes the row's number and name to PhoneUtil.saveCall.
 */
package com.galriria.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.entity.ZLTContact;

import hk.com.misalin.MainActivity;
import hk.com.misalin.R;

import java.util.List;

public class DialFilterAdapter extends BaseAdapter {
	private List<ZLTContact> mListData;
	private LayoutInflater mLayoutInflater;
	/**
	 * Position of the row that shows its menu; -1 matches no row, since getView compares it with
	 * non-negative positions.
	 */
	private int  curChecked=-1;
	/**
	 * While this is null or empty, getView shows plain text even if a contact has match strings.
	 */
	String filter = null;
	/**
	 * ARGB color for matched text; the leading ff makes it fully opaque.
	 */
	int filterColor = 0xff84aa47;
	/**
	 * Attached once to each inflated row's three menu views; it receives only the clicked view,
	 * not a position.
	 */
	OnClickListener itemMuenListener;
	MainActivity mainActivity ;
	public DialFilterAdapter(MainActivity _mainActivity,List<ZLTContact> listData,OnClickListener itemmuenOnClick) {
		mListData = listData;
		mLayoutInflater = LayoutInflater.from(_mainActivity);
		this.itemMuenListener=itemmuenOnClick;
		mainActivity = _mainActivity;
	}
	
	public int getCurChecked() {
		return curChecked;
	}

	/**
	 * Does not call notifyDataSetChanged, so the menu moves only on the next redraw.
	 */
	public void setCurChecked(int curChecked) {
		this.curChecked = curChecked;
	}

	/**
	 * Resets the checked row to -1 because the old position no longer refers to the same contact
	 * in the new list; notifying the view is left to the caller.
	 */
	public void setListDataAndFilter(List<ZLTContact> listData,String filter) {
		this.mListData=listData;
		curChecked=-1;
		this.filter  = filter ;
	}
	
	public List<ZLTContact> getListData() {
		return mListData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any data is set.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating without a parent means the attributes on the layout's root that need a
			// parent are not applied.
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_dial_filter, null);
			holder = new ViewHolder();
			// 非菜单显示
			holder.iv_item_vspace = (ImageView) convertView
					.findViewById(R.id.iv_item_vspace);
			holder.tv_dialfilter_name = (TextView) convertView
					.findViewById(R.id.tv_dialfilter_name);
			holder.tv_dialfilter_telnum = (TextView) convertView
					.findViewById(R.id.tv_dialfilter_telnum);
			holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
			holder.iv_dialfilter_rightcall = (ImageView) convertView
					.findViewById(R.id.iv_dialfilter_rightcall);
			// 菜单显示
			holder.linear_item_dialfilter_menu = (LinearLayout) convertView
					.findViewById(R.id.linear_item_dialfilter_menu);
			holder.tv_dialfilter_call= (TextView) convertView
					.findViewById(R.id.tv_dialfilter_call);
			holder.tv_dialfilter_sms= (TextView) convertView
					.findViewById(R.id.tv_dialfilter_sms);
			holder.tv_dialfilter_detail= (TextView) convertView
					.findViewById(R.id.tv_dialfilter_detail);
			// Menu listeners are set only when a row is first built; recycled rows keep them
			// because the listener never changes.
			holder.tv_dialfilter_call.setOnClickListener(itemMuenListener);
			holder.tv_dialfilter_sms.setOnClickListener(itemMuenListener);
			holder.tv_dialfilter_detail.setOnClickListener(itemMuenListener);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final int pos=position;
		// A new listener is set on every bind so a recycled row acts on its current position. It
		// reads mListData when tapped, so replacing the list before the tap changes which contact
		// is used.
		holder.iv_dialfilter_rightcall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtil.saveCall(mainActivity
						, mListData.get(pos).phoneNumber
						, mListData.get(pos).displayName);
			}
		});
		
		final ZLTContact contact = mListData.get(position);
		
		// A contact with no name shows the unknown_contact string and is never highlighted.
		if(StringUtil.isEmpty(contact.displayName))
		{
			holder.tv_dialfilter_name.setText(R.string.unknown_contact);
		}else {
			// Highlighting needs both an active filter and a match string on the contact;
			// otherwise plain text is set, which also clears spans left on a recycled row.
			if( StringUtil.isNotEmpty(filter)
					&&  StringUtil.isNotEmpty(contact.matchDisplayName) ) {
				holder.tv_dialfilter_name.setText(processColor(contact.displayName,contact.matchDisplayName));
			} else {
				holder.tv_dialfilter_name.setText(contact.displayName);
			}
		}
		
		// The number follows the same rule, using matchPhoneNumber.
		if(StringUtil.isNotEmpty(filter)&&StringUtil.isNotEmpty(contact.matchPhoneNumber)) {
			holder.tv_dialfilter_telnum.setText(processColor(contact.phoneNumber,contact.matchPhoneNumber));
		}else {
			holder.tv_dialfilter_telnum.setText(contact.phoneNumber);
		}
		// Each visibility is set in both branches because rows are recycled; for example, a row
		// that showed the menu at position 3 and is reused at position 7 must hide it again.
		if(curChecked==position){
			// 非菜单显示
			holder.tv_area.setVisibility(View.GONE);
			holder.iv_dialfilter_rightcall.setVisibility(View.GONE);
			holder.iv_item_vspace.setVisibility(View.GONE);
			// 菜单显示
			holder.linear_item_dialfilter_menu.setVisibility(View.VISIBLE);
		}else{
			// 非菜单显示
			holder.tv_area.setVisibility(View.VISIBLE);
			holder.iv_dialfilter_rightcall.setVisibility(View.VISIBLE);
			holder.iv_item_vspace.setVisibility(View.VISIBLE);
			// 菜单显示
			holder.linear_item_dialfilter_menu.setVisibility(View.GONE);
			// The call icon drawable is reset only in the non-menu state.
			holder.iv_dialfilter_rightcall.setImageResource(R.drawable.icon_item_right_call);
		}
		return convertView;
	}
	
	
	/**
	 * Tints only the first occurrence of filter in str. For example, str "13812345678" with filter
	 * "123" gives index 3, so characters 3 to 5 are colored. No occurrence, or a null or empty
	 * filter, returns the text unstyled. The parameter hides the field of the same name.
	 */
	SpannableString processColor(String str,String filter) {

		SpannableString stylespanable = new SpannableString(str);
		if(filter==null || filter.length()<=0) {
			return stylespanable;
		}
		int findIndex = str.indexOf(filter);
		if(findIndex>=0) {
			ForegroundColorSpan  wfcs= new ForegroundColorSpan (filterColor); 
			stylespanable.setSpan(wfcs,findIndex, findIndex+filter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return stylespanable;
	};
	
	
	/**
	 * Stored as the row's tag so that findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		// 非菜单显示
		TextView tv_dialfilter_name;
		TextView tv_dialfilter_telnum;
		ImageView iv_dialfilter_rightcall;
		TextView tv_area;
		ImageView iv_item_vspace;
		// 菜单显示
		LinearLayout linear_item_dialfilter_menu;
		TextView tv_dialfilter_call;
		TextView tv_dialfilter_sms;
		TextView tv_dialfilter_detail;
		
	}

}
