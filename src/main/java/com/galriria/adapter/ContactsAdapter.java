package com.galriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.utils.StringUtil;
import com.galriria.entity.ZLTContact;

import hk.com.misalin.R;

import java.util.List;

/**
 * The contacts page's list: photo, name and number of each contact, sorted by pinyin, with the
 * letter shown over the first contact of each letter.
 */
public class ContactsAdapter extends BaseAdapter {
	private List<ZLTContact> contacts;
	private LayoutInflater inflater;

	public ContactsAdapter(Context context, List<ZLTContact> contacts) {
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows another list (all contacts, the app's users, or a search result); null shows none.
	 */
	public void setContacts(List<ZLTContact> contacts) {
		this.contacts = contacts;
	}

	public List<ZLTContact> getContacts() {
		return contacts;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The index letter of a contact: the first pinyin initial in upper case, "#" when there is
	 * none.
	 */
	private static String getAlpha(ZLTContact contact) {
		if (StringUtil.isEmpty(contact.firstSpell)) {
			return "#";
		}
		return contact.firstSpell.substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_contact_row, null);
			holder = new ViewHolder();
			holder.tv_alpha = (TextView) convertView.findViewById(R.id.tv_alpha);
			holder.iv_contact_head = (ImageView) convertView.findViewById(R.id.iv_contact_head);
			holder.tv_contacts_name = (TextView) convertView.findViewById(R.id.tv_contacts_name);
			holder.tv_contacts_num = (TextView) convertView.findViewById(R.id.tv_contacts_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZLTContact contact = contacts.get(position);

		// The letter heads the first row and every row whose letter differs from the row above.
		String alpha = getAlpha(contact);
		if (position == 0 || !alpha.equals(getAlpha(contacts.get(position - 1)))) {
			holder.tv_alpha.setVisibility(View.VISIBLE);
			holder.tv_alpha.setText(alpha);
		} else {
			holder.tv_alpha.setVisibility(View.GONE);
		}

		if (contact.photo == null) {
			holder.iv_contact_head.setImageResource(R.drawable.contact_head_default);
		} else {
			holder.iv_contact_head.setImageBitmap(contact.photo);
		}
		if (StringUtil.isEmpty(contact.displayName)) {
			holder.tv_contacts_name.setText(R.string.unknown_contact);
		} else {
			holder.tv_contacts_name.setText(contact.displayName);
		}
		holder.tv_contacts_num.setText(contact.phoneNumber);
		return convertView;
	}

	static class ViewHolder {
		TextView tv_alpha;
		ImageView iv_contact_head;
		TextView tv_contacts_name;
		TextView tv_contacts_num;
	}
}
