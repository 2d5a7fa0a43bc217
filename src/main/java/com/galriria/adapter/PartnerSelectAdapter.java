/*
 * Lists CheckContact entries for multiple selection, grouped under letter headers taken from the
 * first character of firstSpell. Tapping a row flips the entry's checked flag, redraws the list
 * through notifyDataSetChanged and then reports the entry and its new state to the optional
 * listener. Each row's header is decided by comparing it with the row above, so grouping relies on
 * the list being ordered by firstSpell.
 */
package com.galriria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriria.common.utils.StringUtil;
import com.galriria.entity.CheckContact;

import hk.com.misalin.R;

import java.util.List;

public class PartnerSelectAdapter extends BaseAdapter {
	private List<CheckContact> partnerList;
	private LayoutInflater inflater;
	/**
	 * May be null; taps still toggle and redraw the list without it.
	 */
	OnItemCheckedChangeLisener checkedChangeLisener;

	public PartnerSelectAdapter(Activity activity,
			List<CheckContact> partnerList,
			OnItemCheckedChangeLisener checkedChangeLisener) {
		this.partnerList = partnerList;
		inflater = LayoutInflater.from(activity);
		this.checkedChangeLisener = checkedChangeLisener;
	}

	public void setPartnerList(List<CheckContact> partnerList) {
		this.partnerList = partnerList;
	}

	public List<CheckContact> getPartnerList() {
		return partnerList;
	}

	@Override
	public int getCount() {
		return partnerList != null ? partnerList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return partnerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item ID comes from the contact's id rather than from the position.
		return partnerList.get(position).id;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.partner_select_list_item,
					null);
			holder = new ViewHolder();
			holder.tv_alpha = (TextView) convertview
					.findViewById(R.id.tv_alpha);
			holder.linear_partner = (LinearLayout) convertview
					.findViewById(R.id.linear_partner);
			holder.tv_contacts_name = (TextView) convertview
					.findViewById(R.id.tv_contacts_name);
			holder.tv_contacts_num = (TextView) convertview
					.findViewById(R.id.tv_contacts_num);
			holder.view_alpha_sapce=convertview
					.findViewById(R.id.view_alpha_sapce);
			holder.iv_check = (ImageView) convertview
					.findViewById(R.id.iv_check);
			holder.iv_contact_head = (ImageView) convertview
					.findViewById(R.id.iv_contact_head);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		final CheckContact partner = partnerList.get(position);
		// The check image and the photo are set on every bind because recycled rows still show the
		// previous contact's images.
		holder.iv_check
				.setImageResource(partner.checked ? R.drawable.icon_checked_round
						: R.drawable.icon_uncheck_round);
		if(partner.photo==null){
			holder.iv_contact_head.setImageResource(R.drawable.contact_head_default);
		}
		else{
			holder.iv_contact_head.setImageBitmap(partner.photo);
		}
		// firstSpell must be non-null and non-empty, since substring(0, 1) throws otherwise.
		String alpha = partner.firstSpell.substring(0, 1);
		// A header shows at position 0 and wherever the letter differs from the row above. For
		// example, firstSpell values B, B, C show headers at positions 0 and 2 only.
		if (position == 0) {
			holder.tv_alpha.setVisibility(View.VISIBLE);
			holder.view_alpha_sapce.setVisibility(View.VISIBLE);
			holder.tv_alpha.setText(alpha);
		} else {
			String lastAlpha = partnerList.get(position - 1).firstSpell
					.substring(0, 1);
			if (alpha.equals(lastAlpha)) {
				holder.tv_alpha.setVisibility(View.GONE);
				holder.view_alpha_sapce.setVisibility(View.GONE);
			} else {
				holder.tv_alpha.setVisibility(View.VISIBLE);
				holder.view_alpha_sapce.setVisibility(View.VISIBLE);
				holder.tv_alpha.setText(alpha);			
			}
		}
		
		// An empty name falls back to a fixed label.
		if(StringUtil.isEmpty(partner.displayName)){
			holder.tv_contacts_name.setText("未知联系人");
		}
		else {
			holder.tv_contacts_name.setText(partner.displayName);
		}
		holder.tv_contacts_num.setText(partner.phoneNumber);
		holder.linear_partner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is changed in place, so the change is visible through the list that
				// getPartnerList returns.
				partner.checked = !partner.checked;
				notifyDataSetChanged();
				if (null != checkedChangeLisener) {
					checkedChangeLisener.onChanged(partner, partner.checked);
				}
			}
		});
		return convertview;
	}

	static class ViewHolder {
		LinearLayout linear_partner;
		TextView tv_alpha;
		TextView tv_contacts_name;
		TextView tv_contacts_num;
		ImageView iv_check;
		ImageView iv_contact_head;
		View view_alpha_sapce;
	}

	/**
	 * Called after the flag has changed and the list has been told to redraw.
	 */
	public interface OnItemCheckedChangeLisener {
		void onChanged(CheckContact partner, boolean checked);
	}

}
