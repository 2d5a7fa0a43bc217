package com.galriria.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriria.common.ui.NumberTipView;
import com.galriria.common.ui.StaticRichTextView;
import com.galriria.common.utils.DateUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.db.MsgDraftDB;
import com.galriria.entity.MsgRecent;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.StaticConfig;
import com.galriria.rmi.bean.SubscribeBean;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.List;

/**
 * Recent-conversations list; rows are recycled through a ViewHolder kept in the view tag.
 */
public class RecentListAdapter extends BaseAdapter {

	private List<MsgRecent> msgRecentList;

	private LayoutInflater inflater;
	private Activity activity;
	String draftDesc = null;

	public RecentListAdapter(Activity activity, List<MsgRecent> msgRecentList) {
		this.msgRecentList = msgRecentList;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	public void setMsgInfoList(List<MsgRecent> msgRecentList) {
		this.msgRecentList = msgRecentList;
	}

	public List<MsgRecent> getCountryCodeList() {
		return msgRecentList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index the list directly.
		return msgRecentList != null ? msgRecentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return msgRecentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.list_item_msgrecent, null);
			holder = new ViewHolder();
			holder.tv_msgitem_name = (TextView) convertview.findViewById(R.id.tv_msgitem_name);
			holder.tv_msgitem_content = (StaticRichTextView) convertview.findViewById(R.id.tv_msgitem_content);
			holder.ntv_msgitem_unread = (NumberTipView) convertview.findViewById(R.id.ntv_msgitem_unread);
			holder.tv_msgitem_time = (TextView) convertview.findViewById(R.id.tv_msgitem_time);
			holder.tv_msgrecent_state = (TextView) convertview.findViewById(R.id.tv_msgrecent_state);
			holder.iv_contacts_photo = (ImageView) convertview.findViewById(R.id.contacts_photo);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		final MsgRecent msgRecent = msgRecentList.get(position);
		// Subscription rows take icon and title from GlobalVariable.subscribeList, matched
		// case-insensitively on the JID part before "@".
		if (isFromSubscribe(msgRecent)) {
			// There is no break, so when several subscriptions match, the last match wins.
			for (SubscribeBean subscribeBean : GlobalVariable.subscribeList) {
				String subscribePartner = subscribeBean.getJid().substring(0, subscribeBean.getJid().indexOf("@"));
				if (subscribePartner.equalsIgnoreCase(msgRecent.partner)) {
					SaveCallApplication.getImageLoader().displayImage(subscribeBean.getIcon(), holder.iv_contacts_photo, StaticConfig.universal_imageloader_options_OpenAllCacheAndRadius);
					holder.tv_msgitem_name.setText(subscribeBean.getTitle());

				}
			}
		} else {
			// For other rows every branch sets a background, so a recycled row never keeps a stale
			// avatar.
			holder.tv_msgitem_name.setText(msgRecent.showName);
			// partner types 3 and 4 are shown with the group avatar
			if (msgRecent.partnerType == 3 || msgRecent.partnerType == 4) {
				holder.iv_contacts_photo.setBackgroundResource(R.drawable.contact_head_group);
			} else {
				// Throws if partner is null for a non-group row.
				if (msgRecent.partner.equals("admin")) {

					holder.iv_contacts_photo.setBackgroundResource(R.drawable.ic_launcher);
				} else {
					if (msgRecent.photo == null) {
						holder.iv_contacts_photo.setBackgroundResource(R.drawable.contact_head_default);
					} else {
						// The photo is set as the background, the same as the resource avatars.
						holder.iv_contacts_photo.setBackgroundDrawable(new BitmapDrawable(msgRecent.photo));
					}
				}
			}
		}
		holder.tv_msgitem_content.setText(msgRecent.content);
		// Time is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException.
		holder.tv_msgitem_time.setText(DateUtil.calendar(Long.valueOf(msgRecent.time), true));

		if (msgRecent.unReadCount > 0) {
			holder.ntv_msgitem_unread.setVisibility(View.VISIBLE);
			holder.ntv_msgitem_unread.showNumberTip(msgRecent.unReadCount);
		} else {
			holder.ntv_msgitem_unread.setVisibility(View.GONE);
		}

		// A saved draft overrides both the last message text and the send state.
		String draft = MsgDraftDB.getMsgDraftContent(msgRecent.partner);
		if (StringUtil.isNotEmpty(draft)) {
			holder.tv_msgrecent_state.setVisibility(View.VISIBLE);
			// The draft label is loaded once and cached for the adapter's lifetime.
			if (draftDesc == null) {
				draftDesc = activity.getString(R.string.chat_desc_draft);
			}
			holder.tv_msgrecent_state.setText(draftDesc);
			// Clears any arrow or failure icon left by the recycled row.
			holder.tv_msgrecent_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.tv_msgitem_content.setText(draft);
		} else {
			// Direction -1 never shows a send state.
			if (msgRecent.direct == -1) {
				holder.tv_msgrecent_state.setVisibility(View.GONE);
			} else {
				switch (msgRecent.transferState) {
					// still sending: show the send arrow
					case 0:
					case 1:
					case 10:
						holder.tv_msgrecent_state.setVisibility(View.VISIBLE);
						holder.tv_msgrecent_state.setText("");
						holder.tv_msgrecent_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_send_arrow, 0, 0, 0);
						break;
					// States 2 and 101 show nothing, like the default case.
					case 2:
					case 101:
						holder.tv_msgrecent_state.setVisibility(View.GONE);
						break;
					// failed: show the failure icon
					case 3:
					case 4:
					case 11:
					case 12:
						holder.tv_msgrecent_state.setVisibility(View.VISIBLE);
						holder.tv_msgrecent_state.setText("");
						holder.tv_msgrecent_state.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_msg_failure, 0, 0, 0);
						break;
					default:
						holder.tv_msgrecent_state.setVisibility(View.GONE);
						break;
				}
			}
		}

		return convertview;
	}

	static class ViewHolder {
		ImageView iv_contacts_photo;
		TextView tv_msgitem_name;
		StaticRichTextView tv_msgitem_content;
		TextView tv_msgrecent_state;
		TextView tv_msgitem_time;
		NumberTipView ntv_msgitem_unread;
	}

	/**
	 * Any exception in the scan, such as a null list or a JID without "@", makes this return
	 * false, and the row is drawn as an ordinary contact.
	 */
	private boolean isFromSubscribe(MsgRecent msgRecent) {
		boolean isFound = false;
		try {
			for (SubscribeBean subscribeBean : GlobalVariable.subscribeList) {
				String subscribePartner = subscribeBean.getJid().substring(0, subscribeBean.getJid().indexOf("@"));
				if (subscribePartner.equalsIgnoreCase(msgRecent.partner)) {
					isFound = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return isFound;
	}

}
