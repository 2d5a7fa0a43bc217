package hk.com.misalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.adapter.RecentListAdapter;
import com.galriria.common.ui.MenuDialog;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.ContactsDB;
import com.galriria.db.GroupDB;
import com.galriria.db.GroupMessageDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.GroupEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.ChatDataCenter;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.rmi.GetUserInfo;
import com.galriria.rmi.bean.SubscribeBean;

import java.util.ArrayList;
import java.util.List;

public class MsgActivity extends BaseActivity{

	private final int MSG_FILTER_MESSAGE = 5;
	private int nodeTotalUnreadCount=0;//订阅号的消息的总的未读数量
	private List<MsgRecent> nodeMsgList;
	private ImageButton ib_message_popadd;
	private ListView list_message;
	private View view_shield;
	private EditText et_search_message;
	private PopWndDismissListener popWndDismissListener;
	private PopItemClickListener popItemClickListener;
	private PopupWindow messagePopWnd;
	private LoadMsgRecentDataTask loadMsgRecentDataTask;
	private List<MsgRecent> msgRecentList;
	private RecentListAdapter adapterMsgRecent;
	private MsgRecentChangeReceiver msgRecentChangeReceiver;
	private RelativeLayout rl_subscribe_entrance;
	private TextView tv_msg_count;
	private LayoutInflater mInfalter;
	int lifeState = -1;
	
	@Override
	protected void onStart() {
		super.onStart();
		lifeState = 2;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		lifeState = 3;
		refreshMessageView();
		// Reconnects to chat only when a network is available and the IM state is valid.
		if(NetworkUtil.isNetworkAvailable() && ChatDataCenter.getChatDataCenter().isValidIM()){
			ChatUtils.connectAndLogin();
		}
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.viewpager_message);
		mInfalter = getLayoutInflater();
		list_message = (ListView)findViewById(R.id.list_message);
		et_search_message = (EditText)findViewById(R.id.et_search);
		rl_subscribe_entrance = (RelativeLayout) findViewById(R.id.rl_subscribe_entrance);
		tv_msg_count = (TextView) findViewById(R.id.tv_msg_count);
		ib_message_popadd = (ImageButton)findViewById(R.id.ib_message_popadd);
	}

	@Override
	public void initData() {
		//注册广播
		registerMsgReceiver();
		//加载最近消息
		loadMsgRecentDataTask = new LoadMsgRecentDataTask();
		loadMsgRecentDataTask.execute("");
	}

	@Override
	public void bindEvent() {
		//筛选框
		et_search_message.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Removes any pending filter message before posting a new one, so a burst of edits
				// queued before the handler runs becomes one filter pass over the final text.
				handler.removeMessages(MSG_FILTER_MESSAGE);
				handler.sendEmptyMessage(MSG_FILTER_MESSAGE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadMsgRecentDataTask != null){
			// Cancels the load so onPostExecute never touches views of a destroyed activity.
			loadMsgRecentDataTask.cancel(true);
		}
		//反注册广播
		unregisterMsgReceiver();
	}
	
	public void doClick(View view){
		switch(view.getId()){
			case R.id.rl_subscribe_entrance:
				Intent intent = new Intent(MsgActivity.this, SubscribeActivity.class);
				startActivity(intent);
				break;
			case R.id.ib_message_popadd:
				showMessagePullDownWnd();
				break;
		}
	}
	
	private class PopItemClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.tv_message_pop_sendsms:
					messagePopWnd.dismiss();
					Intent smsIntent = new Intent(MsgActivity.this, PartnerSelectActivity.class);
					smsIntent.putExtra("curSendType",1);
					startActivity(smsIntent);
					break;
				case R.id.tv_message_pop_sendmessage:
					messagePopWnd.dismiss();
					// Chat can only start when at least one cached user has chat > 0. Otherwise
					// the user is told and sent to the invite screen.
					boolean hasChatUser = false;
					if(SaveCallApplication.saveCallUser != null){
						for(ZLTContact contact:SaveCallApplication.saveCallUser){
							if(contact.chat > 0){
								hasChatUser = true;
								break;
							}
						}
					}
					if(hasChatUser){
						Intent messageIntent = new Intent(MsgActivity.this, PartnerSelectActivity.class);
						messageIntent.putExtra("curSendType",2);
						startActivity(messageIntent);
					}else{
						ToastUtil.show(MsgActivity.this,R.string.toast_nochatuser);
						Intent intent = new Intent(MsgActivity.this, InviteActivity.class);
						startActivity(intent);
					}
					break;
			}
			
		}
		
	}
	
	class PopWndDismissListener implements PopupWindow.OnDismissListener{


		@Override
		public void onDismiss() {
			view_shield.setVisibility(View.GONE);
		}
		
	}
	
	private void initMessagePullDownWnd(){
		if(view_shield == null)
			view_shield = findViewById(R.id.view_shield);
		if(popWndDismissListener == null)
			popWndDismissListener = new PopWndDismissListener();
		if(popItemClickListener == null)
			popItemClickListener = new PopItemClickListener();
		
		View popwndView = mInfalter.inflate(R.layout.main_pop_view, null);
		TextView tv_message_pop_sendsms = (TextView) popwndView
				.findViewById(R.id.tv_message_pop_sendsms);
		TextView tv_message_pop_sendmessage = (TextView) popwndView
				.findViewById(R.id.tv_message_pop_sendmessage);
		tv_message_pop_sendsms.setOnClickListener(popItemClickListener);
		tv_message_pop_sendmessage.setOnClickListener(popItemClickListener);

		messagePopWnd = new PopupWindow(popwndView, ViewGroup.LayoutParams.MATCH_PARENT, Tools.convertDIP2PX(this, 70), true);
		messagePopWnd.setOutsideTouchable(true);
		// A background drawable lets the outside-touch setting dismiss the popup. The dismiss
		// listener then hides the shield view.
		messagePopWnd.setBackgroundDrawable(new BitmapDrawable());
		messagePopWnd.setOnDismissListener(popWndDismissListener);

	}
	
	private void showMessagePullDownWnd(){
		if(messagePopWnd == null)
			initMessagePullDownWnd();
		// The shield is shown before the popup opens and hidden again in PopWndDismissListener.
		view_shield.setVisibility(View.VISIBLE);
		messagePopWnd.showAsDropDown(ib_message_popadd);
	}
	
	private void registerMsgReceiver(){
		// The null check stops the receiver being registered twice if initData runs again.
		if (msgRecentChangeReceiver == null) {
			msgRecentChangeReceiver = new MsgRecentChangeReceiver();
			IntentFilter intentFilter = new IntentFilter("im.wecall.phone.msgrecentchange");
			registerReceiver(msgRecentChangeReceiver, intentFilter);
		}
	}
	
	private void unregisterMsgReceiver(){
		if(msgRecentChangeReceiver != null)
			unregisterReceiver(msgRecentChangeReceiver);
	}
	
	private class LoadMsgRecentDataTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			if (GlobalVariable.UserID > 0) {
				//获取近期消息列表
				msgRecentList = MsgRecentDB.getMsgRecentList();
				if(msgRecentList != null){
					List<MsgRecent> tempListMsg = new ArrayList<MsgRecent>();
					nodeMsgList = new ArrayList<MsgRecent>();
					// Reset before summing because the task runs again on every resume and every
					// broadcast. The badge would otherwise keep growing.
					nodeTotalUnreadCount=0;
					for(MsgRecent msgRecent:msgRecentList){
						if(isFromSubscribe(msgRecent))//说明是订阅号发过来的
						{
							nodeMsgList.add(msgRecent);
							LogUtil.i("这条消息来自订阅号");
							// Only subscription rows add to the entrance badge. The full
							// msgRecentList still goes to the adapter unchanged.
							nodeTotalUnreadCount+=msgRecent.unReadCount;
						}
						else//否则就是普通的消息
						{
							tempListMsg.add(msgRecent);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (adapterMsgRecent == null) {
				// The adapter is created on the first load and only given the new list afterwards.
				adapterMsgRecent = new RecentListAdapter(MsgActivity.this,
						msgRecentList);
				list_message.setAdapter(adapterMsgRecent);
			} else {
				adapterMsgRecent.setMsgInfoList(msgRecentList);
			}
			LogUtil.i("消息总数是："+nodeTotalUnreadCount);
			if(nodeTotalUnreadCount==0)
			{
				tv_msg_count.setVisibility(View.GONE);
			}
			else
			{
				tv_msg_count.setVisibility(View.VISIBLE);
				tv_msg_count.setText(nodeTotalUnreadCount+"");
			}
			refreshMsgListView();
			
		}
		
	}
	
	class MsgRecentChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.writeLog("onReceive:MsgRecentChangeReceiver"+"lifeState:"+lifeState);
			// Reloads only while lifeState is 3, the value onResume sets. Broadcasts that arrive
			// in any other state are dropped, and onResume's own refresh brings the list up to
			// date later.
			if(lifeState == 3){
				LogUtil.writeLog("加载最近消息");
				loadMsgRecentDataTask = new LoadMsgRecentDataTask();
				loadMsgRecentDataTask.execute("");
			}
		}
		
	}
	
	public void refreshMessageView(){
		LoadMsgRecentDataTask loadMsgRecentDataTask = new LoadMsgRecentDataTask();
		loadMsgRecentDataTask.execute("");
	}
	
	private void filterMessage(String key){
		if(msgRecentList != null){
			if(!StringUtil.isEmpty(key)){
				List<MsgRecent> tmpList = new ArrayList<MsgRecent>();
				for(MsgRecent msgInfo:msgRecentList){
					if(msgInfo.doFilter(key))
						tmpList.add(msgInfo);
				}
				adapterMsgRecent.setMsgInfoList(tmpList);
				adapterMsgRecent.notifyDataSetChanged();
			}else{
				adapterMsgRecent.setMsgInfoList(msgRecentList);
				adapterMsgRecent.notifyDataSetChanged();
			}
		}
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			filterMessage(et_search_message.getText().toString());
		}
	};
	
	/**
	 * 判断消息是不是来自订阅号的所有的消息
	 */
	private boolean isFromSubscribe(MsgRecent msgRecent) {
		try
		{
			for(SubscribeBean sb:GlobalVariable.subscribeList)
			{
				LogUtil.i("订阅号为："+ sb.getJid());
				// The subscribe number is the jid part before "@", so "abc@host" gives "abc" and
				// is compared case-insensitively with partner. A jid without "@" makes substring
				// throw, and the catch below turns that into false.
				String subscribeNum = sb.getJid().substring(0, sb.getJid().indexOf("@"));
				if(subscribeNum.equalsIgnoreCase(msgRecent.partner))
				{
					return true;
				}
			}
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private void startChat(MsgRecent msgRecent){
		LogUtil.writeLog(msgRecent.toString());
		Intent intent = new Intent(MsgActivity.this,ChatActivity.class);
		ChatEntity chatEntity = new ChatEntity();
		// Partner types 1 and 3 send as type 1 and every other type sends as 2. The same 1 and 2
		// values are passed as curSendType to PartnerSelectActivity.
		chatEntity.curSendType = (msgRecent.partnerType == 1 || msgRecent.partnerType == 3)?1:2;
		chatEntity.partner = msgRecent.partner;
		chatEntity.partnerType = msgRecent.partnerType;
		
		// Types 3 and 4 are groups, and the title is built from the stored member count, e.g.
		// "群发(5)".
		if(chatEntity.partnerType == 4 || chatEntity.partnerType == 3){
			GroupEntity groupEntity = GroupDB.getGroup(chatEntity.partner,chatEntity.partnerType);
			LogUtil.writeLog("groupEntity:"+groupEntity);
			chatEntity.showName = "群发"+"("+groupEntity.memberCount+")";
			chatEntity.members = groupEntity.members;
		}else{
			ZLTContact contact = null;
			// Type 1 partners are keyed by full number. Every other type is keyed by user number.
			if(chatEntity.partnerType == 1)
				contact = ZLTContactUtil.getZLTContactByFullnumber(chatEntity.partner);
			else
				contact = ZLTContactUtil.getZLTContactByUserNumber(chatEntity.partner);
			LogUtil.writeLog("contact:"+contact);
			if(contact == null){//非好友
				if("admin".equals(chatEntity.partner)){ //系统消息
					chatEntity.userNumber = msgRecent.partner;
					chatEntity.showName = "系统消息";
				}else if(chatEntity.partnerType == 1){
					chatEntity.showName = msgRecent.partner;
					chatEntity.fullNumber = msgRecent.partner;
				}else{ //陌生人
					// The stranger cache is read from the database on first use and kept in
					// SaveCallApplication for later chats.
					if(SaveCallApplication.strangers == null){
						SaveCallApplication.strangers = ContactsDB.getStrangers();
					}
					// An empty cache falls back to a server lookup. On success the results are
					// stored and the cache is reloaded from the database.
					if(SaveCallApplication.strangers == null || SaveCallApplication.strangers.size() == 0){ //没有缓存，从服务器取
						GetUserInfo getUserInfo = new GetUserInfo(SaveCallApplication.appContext);
						boolean ret = getUserInfo.doSubmitByUsernumber(msgRecent.partner);
						if(ret && getUserInfo.getResult().iResult.iCode == 0){
							List<UserInfo> list = getUserInfo.getResult().info;
							if(list != null && list.size() > 0){
								ContactsDB.addStrangers(list);
								for(UserInfo ui:list){
									if(msgRecent.partner.equals(ui.userNumber)){
										chatEntity.showName = list.get(0).fullNumber;
										break;
									}
								}
							}
							SaveCallApplication.strangers = ContactsDB.getStrangers();
						}else{ //从服务器获取陌生人信息失败
							chatEntity.userNumber = msgRecent.partner;
							chatEntity.showName = msgRecent.showName;
						}
					}else{  //缓存中有该陌生人信息
						chatEntity.userNumber = msgRecent.partner;
						for(UserInfo ui:SaveCallApplication.strangers){
							if(chatEntity.userNumber.equals(ui.userNumber)){
								chatEntity.showName = chatEntity.fullNumber = ui.fullNumber;
								// When the cached name differs from the recent row, the row is
								// rewritten and the list reloaded so it shows the new name.
								if(!chatEntity.showName.equals(msgRecent.showName)){
									msgRecent.showName = chatEntity.showName;
									MsgRecentDB.update(msgRecent);
									refreshMessageView();
								}
								break;
							}
						}
					}
				}
			}else{ //好友
				chatEntity.fullNumber = contact.fullNumber;
				chatEntity.userNumber = contact.userNumber;
				chatEntity.showName = contact.displayName;
			}
		}
		
		// Any branch that left the name empty falls back to the recent row's own name.
		if(StringUtil.isEmpty(chatEntity.showName))chatEntity.showName = msgRecent.showName;
		intent.putExtra("chatEntity", chatEntity);
		startActivity(intent);
	}
	
	private void refreshMsgListView() {
		// An empty or missing list only hides the count view. No listeners are attached and the
		// unread total is not pushed in this case.
		if(msgRecentList == null || msgRecentList.size() == 0){
			tv_msg_count.setVisibility(View.GONE);
			return;
		}
		if(adapterMsgRecent == null){
			adapterMsgRecent = new RecentListAdapter(this, msgRecentList);
			list_message.setAdapter(adapterMsgRecent);
		}
		// Listeners are attached only once, because this method runs after every reload.
		if(list_message.getOnItemClickListener() == null){
			list_message.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows are taken from the adapter rather than msgRecentList so positions match
					// the filtered list while a search is active.
					MsgRecent msgRecent =  (MsgRecent) (parent.getAdapter()).getItem(position);
					startChat(msgRecent);
				}
			});
		}
		if(list_message.getOnItemLongClickListener() == null){
			list_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					LogUtil.writeLog("onItemLongClick position:"+position);
					final MsgRecent msgRecent = (MsgRecent) (parent.getAdapter()).getItem(position);
					LogUtil.writeLog(msgRecent.toString());
					List<String> menuList=new ArrayList<String>();
					menuList.add("发信息");
					menuList.add("删除");
					final MenuDialog menuDialog=new MenuDialog(MsgActivity.this,menuList, msgRecent.showName);
					menuDialog.setCanceledOnTouchOutside(true);
					menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							menuDialog.dismiss();							
							switch(position){
							case 0:
								startChat(msgRecent);
								break;
							case 1:
								msgRecentList.remove(msgRecent);
								// Group partners (types 3 and 4) keep their history in
								// GroupMessageDB and all others in SingleMessageDB. The recent row
								// is deleted in both cases.
								if(msgRecent.partnerType == 4 || msgRecent.partnerType == 3){
									GroupMessageDB.deletePartner(msgRecent.partner);
								}else{
									SingleMessageDB.deletePartner(msgRecent.partner);
								}
								MsgRecentDB.delete(msgRecent.partner);
								adapterMsgRecent.notifyDataSetChanged();
								break;
							}
						}
	    	 			
	    	 		});
					menuDialog.show();
					return true;
				}
			});
		}
		adapterMsgRecent.notifyDataSetChanged();
		// The total across every recent row is sent to ChatDataCenter. When it is zero the pending
		// chat notification is also cleared.
		int unread = 0;
		for(MsgRecent msgRecent:msgRecentList){
			unread +=  msgRecent.unReadCount;
		}
		if(unread == 0){
			ChatUtils.cancelNotification();
			LogUtil.writeLog("取消通知");
		}
		ChatDataCenter.getChatDataCenter().setUnReadCount(unread);
	}	
}
