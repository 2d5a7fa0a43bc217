/*
 * Shows call-log entries as grid cells, each with a name, a contact photo and an invite toggle
 * whose state lives in the entry's isSelected flag. InviteClickListener flips the toggle and the
 * flag together, so reading isSelected from the list gives the current choices. The photo comes
 * from ZLTContactUtil.getContactById, with a default head image when no contact or no photo is
 * found.
 */
package com.galriria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.entity.CallLogDataBean;
import com.galriria.entity.ZLTContact;

import hk.com.misalin.R;

import java.util.List;

public class InviteAdapter extends BaseAdapter {

	private Context context;
	private List<CallLogDataBean> mlist;

	public InviteAdapter(Context context,
			List<CallLogDataBean> mlist) {
		this.context = context;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		// Logs the size each time the list view asks for the count.
		LogUtil.i("return" + mlist.size());
		return mlist.size();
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

		// A new cell is inflated on every call and convertView is never reused, so no cell carries
		// state from another position.
		View dataLayout2 = LayoutInflater.from(context).inflate(
				R.layout.grid_item_general_cantacts, null);
		ImageView invite_friend = (ImageView) dataLayout2
				.findViewById(R.id.ib_invite_friend);
		ImageView iv_photo = (ImageView) dataLayout2
				.findViewById(R.id.iv_photo);
		TextView tv_name = (TextView) dataLayout2.findViewById(R.id.tv_name);
		tv_name.setText(mlist.get(position).displayNameCallLog);
		if (mlist.get(position).isSelected) {
			invite_friend.setSelected(true);
		} else {
			invite_friend.setSelected(false);
		}

		// The listener holds the ImageView itself because nothing redraws the cell after a click;
		// changing only the flag would leave the toggle's look unchanged.
		invite_friend.setOnClickListener(new InviteClickListener(invite_friend,
				position));

		// The contact is looked up again on every bind.
		ZLTContact contact = ZLTContactUtil.getContactById(mlist
				.get(position).contactID);
		if(contact!=null&&contact.photo!=null){
			iv_photo.setImageBitmap(contact.photo);
		}
		else{
			iv_photo.setImageResource(R.drawable.contact_head_default);
		}
		return dataLayout2;
	}

	class InviteClickListener implements View.OnClickListener {
		ImageView invite_friend;
		int position;

		public InviteClickListener(ImageView invite_friend, int position) {
			this.invite_friend = invite_friend;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mlist.get(position).isSelected) {
				invite_friend.setSelected(false);
				mlist.get(position).isSelected = false;
				LogUtil.i("点击事件被触发改为false");
			} else {
				invite_friend.setSelected(true);
				mlist.get(position).isSelected = true;
				LogUtil.i("点击事件被触发改为true");
			}
		}

	}
}
