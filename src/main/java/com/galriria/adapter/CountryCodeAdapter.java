package com.galriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galriria.common.utils.StringUtil;
import com.galriria.entity.CountryCode;

import hk.com.misalin.R;

import java.util.List;

/**
 * Countries with their dialing codes, sorted by pinyin, with the letter shown over the first
 * country of each letter.
 */
public class CountryCodeAdapter extends BaseAdapter {
	private List<CountryCode> countryCodeList;
	private LayoutInflater inflater;

	public CountryCodeAdapter(Context context, List<CountryCode> countryCodeList) {
		this.countryCodeList = countryCodeList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows another list, e.g. a search result.
	 */
	public void setCountryCodeList(List<CountryCode> countryCodeList) {
		this.countryCodeList = countryCodeList;
	}

	public List<CountryCode> getCountryCodeList() {
		return countryCodeList;
	}

	@Override
	public int getCount() {
		// The list is null until loading has finished.
		return countryCodeList != null ? countryCodeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return countryCodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static String getAlpha(CountryCode countryCode) {
		if (StringUtil.isEmpty(countryCode.pinyin)) {
			return "#";
		}
		return countryCode.pinyin.substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_countrycode_row, null);
			holder = new ViewHolder();
			holder.tv_alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
			holder.tv_country_name = (TextView) convertView.findViewById(R.id.tv_country_name);
			holder.tv_country_code = (TextView) convertView.findViewById(R.id.tv_country_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CountryCode countryCode = countryCodeList.get(position);

		// The letter heads the first row and every row whose letter differs from the row above.
		String alpha = getAlpha(countryCode);
		if (position == 0 || !alpha.equals(getAlpha(countryCodeList.get(position - 1)))) {
			holder.tv_alpha.setVisibility(View.VISIBLE);
			holder.tv_alpha.setText(alpha);
		} else {
			holder.tv_alpha.setVisibility(View.GONE);
		}
		holder.tv_country_name.setText(countryCode.name);
		holder.tv_country_code.setText(countryCode.code);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_alpha;
		TextView tv_country_name;
		TextView tv_country_code;
	}
}
