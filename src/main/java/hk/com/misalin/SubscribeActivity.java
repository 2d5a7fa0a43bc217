package hk.com.misalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.galriria.adapter.PubSubAdapter;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.db.MsgRecentDB;
import com.galriria.entity.MsgRecent;
import com.galriria.helper.ASmackHelper;
import com.galriria.helper.GetSubscribeHelper;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.bean.SubscribeBean;

import java.util.ArrayList;
import java.util.Iterator;

public class SubscribeActivity extends BaseActivity {

	// 新增消息ListView
	private ListView listview;
	// 订阅适配器
	private PubSubAdapter pubSubAdapter;
	// 注册订阅消息的广播接收器
	private MySubscribeBroadcast mySubscribeBroadcast;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_subscribe);

		listview = (ListView) findViewById(R.id.listview);

		// The adapter is given GlobalVariable.subscribeList itself; setUnReadCount changes beans
		// in that list and then calls notifyDataSetChanged on this adapter.
		pubSubAdapter = new PubSubAdapter(SubscribeActivity.this, GlobalVariable.subscribeList);
		listview.setAdapter(pubSubAdapter);
	}

	@Override
	public void initData() {
		// Fetch only when the shared list is empty; otherwise the entries already loaded are shown
		// and only their unread counts are refreshed.
		if (GlobalVariable.subscribeList.isEmpty())
			new GetSubscribeHelper(SubscribeActivity.this, new GetSubscribeHelper.GetDataListener() {
				@Override
				public void getDataComplete() {
					pubSubAdapter.notifyDataSetChanged();
				}
			});

		registerPubSubReceiver();

		// This only warns the user; the screen still opens and the receiver is still registered.
		if (!ASmackHelper.loginSuccess) 
			ToastUtil.showBottom(SubscribeActivity.this, "与服务器断开连接,请稍后再试");
		
	}

	// 注册订阅广播：监听订阅推送新信息
	private void registerPubSubReceiver() {
		// The null check keeps the receiver from being registered twice if initData runs again.
		if (mySubscribeBroadcast == null) {
			IntentFilter filter = new IntentFilter("im.wecall.phone.messagechange");
			mySubscribeBroadcast = new MySubscribeBroadcast();
			registerReceiver(mySubscribeBroadcast, filter);
		}
	}

	@Override
	public void bindEvent() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refresh on every resume so unread counts that changed while the screen was hidden show
		// up.
		refreshPubSubList();
	}
	
	// 当有新信息时，更新订阅UI显示
	private boolean setUnReadCount(MsgRecent msgRecent) {
		boolean isExist = false;
		try {
			Iterator<SubscribeBean> iterator = GlobalVariable.subscribeList.iterator();
			while (iterator.hasNext()) {
				SubscribeBean subscribeBean = iterator.next();
				LogUtil.i("订阅号为：" + subscribeBean.getJid());
				// Compares only the part of the jid before "@" with the partner, ignoring case,
				// and stops at the first match. A jid with no "@" makes substring throw, and the
				// catch below ends the whole scan with false.
				if (subscribeBean.getJid().substring(0, subscribeBean.getJid().indexOf("@")).equalsIgnoreCase(msgRecent.partner)) {
					subscribeBean.setUnReadCount(msgRecent.unReadCount);
					isExist = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return isExist;
	}

	// 更新最近消息列表
	private void refreshPubSubList() {

		ArrayList<MsgRecent> allPartner = MsgRecentDB.getMsgRecentList();
		if (allPartner != null) {
			LogUtil.i("最近消息列表大小:" + allPartner.size());
			/*****************************************
			 * 更新最近订阅列表的未读信息数
			 */
			for (MsgRecent msgRecent : allPartner) {
				setUnReadCount(msgRecent);
			}

			pubSubAdapter.notifyDataSetChanged();
		} else {
			LogUtil.e("没有获取到最近消息");
		}
	}

	class MySubscribeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			if (intent.getAction() == null)
				return;

			String action = intent.getAction();

			// Only the message-change action triggers a refresh of the unread counts.
			if ("im.wecall.phone.messagechange".equals(action)) {
				LogUtil.i("收到消息广播");

				refreshPubSubList();
			}
		}
	}

}
