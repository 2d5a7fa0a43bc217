package com.galriria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.common.ui.MenuDialog;
import com.galriria.common.ui.StaticRichTextView;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PubSubService;
import com.galriria.common.utils.ToastUtil;
import com.galriria.entity.ChatEntity;
import com.galriria.helper.ASmackHelper;
import com.galriria.helper.StaticConfig;
import com.galriria.rmi.bean.SubscribeBean;

import hk.com.misalin.ChatActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.util.Arrays;
import java.util.List;

public class PubSubAdapter extends BaseAdapter {
	private Context context;
	private List<SubscribeBean> mlist;

	public PubSubAdapter(Context context, List<SubscribeBean> mlist) {
		this.context = context;
		this.mlist = mlist;
		// Logs the size at construction, so a null list fails here rather than on first layout.
		LogUtil.i("订阅列表大小：" + mlist.size());
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Inflates a fresh row on every call and ignores the recycled view, so each row is built
		// from scratch.
		View item = LayoutInflater.from(context).inflate(R.layout.list_item_pubsub, null);
		LogUtil.i("GetView");
		RelativeLayout bookitem = (RelativeLayout) item.findViewById(R.id.item);
		StaticRichTextView tv_msg_recent = (StaticRichTextView) item.findViewById(R.id.tv_msg_recent);
		TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
		TextView tv_msg_count = (TextView) item.findViewById(R.id.tv_msg_count);
		ImageView iv_icon = (ImageView) item.findViewById(R.id.iv_icon);
		// Icon, title, description and unread count all come from the bean at this position.
		SaveCallApplication.getImageLoader().displayImage(mlist.get(position).getIcon(), iv_icon, StaticConfig.universal_imageloader_options_OpenAllCacheAndRadius);
		tv_title.setText(mlist.get(position).getTitle());
		tv_msg_recent.setText(mlist.get(position).getDescription());
		// A zero or negative unread count hides the badge.
		if (mlist.get(position).getUnReadCount() > 0) {
			tv_msg_count.setVisibility(View.VISIBLE);
			tv_msg_count.setText(mlist.get(position).getUnReadCount() + "");
		} else {
			tv_msg_count.setVisibility(View.GONE);
		}
		// Each row gets its own listener bound to its bean, so a click opens the subscription that
		// was drawn.
		bookitem.setOnClickListener(new MainListener(mlist.get(position)));
		bookitem.setOnLongClickListener(new SubscribeListener(mlist.get(position)));
		return item;
	}

	/**
	 * A long press offers to subscribe to the account's node or to leave it (PubSubService).
	 */
	private class SubscribeListener implements View.OnLongClickListener {
		private final SubscribeBean subItemBean;

		public SubscribeListener(SubscribeBean subItemBean) {
			this.subItemBean = subItemBean;
		}

		@Override
		public boolean onLongClick(View view) {
			final MenuDialog menuDialog = new MenuDialog((Activity) context, Arrays.asList("订阅", "取消订阅"),
					subItemBean.getTitle());
			menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					menuDialog.dismiss();
					if (!ASmackHelper.loginSuccess) {
						ToastUtil.show(context, "与服务器断开连接,请稍后再试");
						return;
					}
					final String node = subItemBean.getJid().substring(0, subItemBean.getJid().indexOf("@"));
					new Thread() {
						public void run() {
							if (position == 0) {
								new PubSubService().subscribe(node, context);
							} else {
								new PubSubService().unsubscribe(node);
							}
						}
					}.start();
				}
			});
			menuDialog.show();
			return true;
		}
	}

	/**
	 * Opens ChatActivity as a pub-sub chat for one subscription.
	 */
	private class MainListener implements View.OnClickListener {
		private SubscribeBean subItemBean = null;

		public MainListener(SubscribeBean subItemBean) {
			this.subItemBean = subItemBean;
		}

		@Override
		public void onClick(View view) {
			try {
				ChatEntity chatEntity = new ChatEntity();
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("isPubSub", true);
				// The entity is put in the intent before its fields are set, so the fields must be
				// set before startActivity.
				intent.putExtra("chatEntity", chatEntity);
				chatEntity.curSendType = 2;
				// Partner is the JID part before "@"; a JID without "@" makes indexOf return -1,
				// substring throws, and the catch shows the toast.
				chatEntity.partner = subItemBean.getJid().substring(0, subItemBean.getJid().indexOf("@"));
				chatEntity.partnerType = 2;
				chatEntity.showName = subItemBean.getTitle();
				LogUtil.i("进入ChatActivity的聊天实体类:" + chatEntity.toString());
				context.startActivity(intent);
			} catch (Exception e) {
				ToastUtil.show(context, "订阅信息出错了~~~~·");
			}
		}

	}

}
