/*
 * Runs a chat screen for one partner or group, where the user can send text as a free message or
 * as SMS, voice clips, pictures and "shake" alerts. initView binds the widgets and builds empty
 * face-grid pages. initData sets up sensors, audio and the list adapter, reads the ChatEntity and
 * registers a broadcast receiver. updateIntentData and updateData then mark messages read, load
 * the newest page, fix the send-type switch state and set the title. The input area is driven by
 * processViewState using the VIEW_STATE constants kept in curViewState. Incoming changes arrive
 * through MessageChangeReceiver; every send appends to the shared msgList, writes a DB row and
 * updates the recent-conversation row.
 */
package hk.com.misalin;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriria.adapter.ChatItemAdapter;
import com.galriria.adapter.FaceAdapter;
import com.galriria.adapter.ViewPagerAdapter;
import com.galriria.common.ui.ChatListView;
import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.ui.RecordListenDialog;
import com.galriria.common.ui.StaticRichEditText;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.PhoneUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.GroupDB;
import com.galriria.db.GroupMessageDB;
import com.galriria.db.MsgDraftDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.FaceInfo;
import com.galriria.entity.GroupEntity;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.MsgDraft;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.SendImgFileContent;
import com.galriria.entity.SendVoiceFileContent;
import com.galriria.entity.ZLTContact;
import com.galriria.helper.ASmackHelper;
import com.galriria.helper.ChatDataCenter;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.MediaHelper;
import com.galriria.rmi.bean.SubscribeBean;
import com.tencent.stat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 聊天窗口
 */
public class ChatActivity extends BaseActivity {

	/**
	 * The VIEW_STATE constants are the only values processViewState acts on. curViewState starts
	 * at -1, so the first call always applies its layout.
	 */
	private final int VIEW_STATE_CHAT_NORMAL = 1; // 聊天窗口的普通状态

	private final int VIEW_STATE_VOICE_INPUT = 2; // 聊天窗口的语音输入状态

	private final int VIEW_STATE_TEXT_INPUT = 3; // 聊天窗口的文字输入状态

	private final int VIEW_STATE_FACE_INPUT = 4; // 聊天窗口的表情状态

	private final int VIEW_STATE_TOOL_INPUT = 5; // 聊天窗口的工具状态

	private final int VIEW_STATE_SMS_NORMAL = 6; // 发送短信的普通状态

	private final int VIEW_STATE_SMS_INPUT = 7; // 发送短信的文字输入状态

	/**
	 * What the recording overlay's timer posts every 200 ms. The handler answers it by raising the
	 * volume clip level and by measuring the listen and cancel hit rectangles.
	 */
	private static final int MSG_CLIP = 1;

	/**
	 * These request codes go to startActivityForResult and are matched in onActivityResult. There,
	 * the picture-picker case falls through into the take-photo case.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 3;

	private static final int REQUEST_CODE_SELECT_PICTURE = 2;

	private static final int REQUEST_CODE_SELECT_FILE = 4;

	/**
	 * 切换消息的状态码-对方不支持IM
	 */
	private static final int SWITCH_NOT_SUPPORTIM = 2;

	/**
	 * 切换消息的状态码-可切换
	 */
	private static final int SWTICH_OK = 0;

	/**
	 * 切换消息的状态码-无全号
	 */
	private static final int SWITCH_NO_FULLNUMBER = 3;

	/**
	 * 切换消息的状态码-无用户号
	 */
	private static final int SWITCH_NO_USERNUMBER = 1;

	/**
	 * Set by updateData for every partner type other than 1 and 2. With it, tapping the send-type
	 * button only shows a toast and never changes curSendType.
	 */
	private static final int SWITCH_GROUP_IM = 4;

	/**
	 * 消息联系人界面
	 */
	private static final int REQUEST_CODE_SELECT_PARTNER = 1;
	/**
	 * 消息变化广播接收器
	 */
	MessageChangeReceiver messageChangeReceiver;

	/**
	 * 聊天类实体对象
	 */
	private ChatEntity chatEntity;

	/**
	 * 聊天界面列表
	 */
	ChatListView listChat;

	/**
	 * 聊天列表适配器
	 */
	ChatItemAdapter adapter;

	/**
	 * 消息发送按钮
	 */
	Button btn_send;

	/**
	 * 消息List
	 */
	List<MessageEntity> msgList;

	/**
	 * 发送的消息内容
	 */
	String content;
	// 状态栏高度
	int statusHeight;

	/**
	 * 异步加载聊天信息任务
	 */
	LoadDataTask loadDataTask;

	/**
	 * Created and started only when ChatDataCenter reports an unread count above zero. It is
	 * cancelled in onDestroy.
	 */
	InitDataTask initDataTask;

	/**
	 * 聊天对象时候为订阅号码
	 */
	boolean isPubSub;

	LinearLayout linear_root;

	/**
	 * 添加成员按钮
	 */
	ImageButton ib_title_add;

	/**
	 * 信息发送方式切换(SMS,IM)
	 */
	ImageButton ib_chat_sendtype;

	/**
	 * 标题栏显示文字
	 */
	TextView tv_chat_title;

	/**
	 * 编辑区域
	 */
	StaticRichEditText sret_chat_msg;

	/**
	 * Number of face pages, worked out in initFaceViewPager. The page GridViews, the FaceLoadTask
	 * slices and the index dots all loop up to this count.
	 */
	int facePageSize;

	/**
	 * Faces per page. It is one less than the grid's cell count because FaceLoadTask puts a delete
	 * cell last on each page: with 3 rows of 7 columns, 21 - 1 = 20.
	 */
	int pageFaceCount;

	int partnerCount;

	LinearLayout linear_face;

	ViewPager viewPagerFace = null;

	LinearLayout linear_face_index;

	LinearLayout ll_chat_input;

	ImageButton ib_chat_tool;

	LinearLayout linear_chat_tool;

	ImageButton ib_face_text;

	ImageButton ib_voice_text;

	Button btn_press_record;

	Button btn_speaker_set;

	FrameLayout frame_face_tool;

	/**
	 * Non-null only while the recording overlay is attached. addCustomVoiceRecordDialog and
	 * removeCustomVoiceRecordDialog both use it as the "overlay shown" flag.
	 */
	WindowManager windowManager;

	/**
	 * SensorManager 对象
	 */
	SensorManager mSensorManager;

	/**
	 * ChatVoiceSensorEventListener 对象
	 */
	ChatVoiceSensorEventListener chatVoiceSensorEventListener;

	/**
	 * 监听的sensor对象
	 */
	Sensor mProximinySensor;

	/**
	 * RelativeLayout ：录音dialog
	 */
	RelativeLayout rlRecordDialog;

	RelativeLayout rl_prompt_listen;

	RelativeLayout rl_prompt_cancel;

	LinearLayout ll_recording_movement;

	LinearLayout ll_recording_prompt;

	ImageView iv_prompt_listen;

	ImageView iv_prompt_cancel;

	TextView tv_prompt_listen;

	TextView tv_prompt_cancel;

	/**
	 * 是否由保存的状态重建
	 */
	boolean reCreate;

	private Uri photoUri;

	private Vibrator mVibrator;

	AudioManager mAudioManager;

	/**
	 * 悬浮框的上下边距
	 */
	int recordYMargin;

	/**
	 * Time of the last shake button press. doClick compares it with the next press to enforce a
	 * 5000 ms gap.
	 */
	long shakeLastTime;

	Animation shakeAnimation;

	/**
	 * Holds the last state applied by processViewState. The text watcher, updateSendType, onResume
	 * and the voice toggle all read it to choose the next state.
	 */
	private int curViewState = -1;

	/**
	 * Lifecycle stage: 1 in onCreate, 2 in onStart, 3 in onResume, 4 in onPause, 5 in onStop and 6
	 * in onDestroy. The receiver plays an incoming shake only at 3.
	 */
	private int lifeState;

	/**
	 * Set to true by the recording timer's thread after 120 s. The release handler then always
	 * offers the listen dialog instead of reading the finger position.
	 */
	boolean recordTimeout;

	Timer recordTimer;

	/**
	 * Loaded in updateIntentData for partner types 3 and 4, or created in onActivityResult when
	 * several members are picked. It is saved across recreation in onSaveInstanceState.
	 */
	GroupEntity groupEntity;

	FaceLoadTask faceLoadTask;

	/**
	 * Vertical offset for all toasts on this screen, 55 dp converted to pixels in initData.
	 */
	public int yToastOffset;

	/**
	 * Receives the message-change broadcast registered in initData. It reloads the message by id
	 * from the group or single table, chosen by whether a "groupid" extra is present, and only
	 * acts when the message belongs to the open conversation.
	 */
	private class MessageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.writeLog("onReceive:ChatActivity");
			// The default of -1 makes a broadcast without an id a no-op, because only ids of zero
			// or more are looked up.
			int messageid = intent.getIntExtra("messageid", -1);
			LogUtil.i("接收到一个聊天界面更新广播,msgID :" + messageid);
			if (messageid >= 0) {
				MessageEntity message = null;
				if (StringUtil.isEmpty(intent.getStringExtra("groupid"))) {
					message = SingleMessageDB.getMessageEntity(messageid);
				} else {
					message = GroupMessageDB.getMessageEntity(messageid);
				}

				if (message != null) {
					LogUtil.writeLog("onReceive message:" + message);

					// Messages for other partners are ignored here, so they keep their unread
					// state.
					if (chatEntity.partner.equals(message.partner)) {
						if (StringUtil.isEmpty(intent.getStringExtra("groupid"))) {
							// The message is being shown right now, so it is marked read at once
							// and the recent row's unread counter is cleared.
							SingleMessageDB.updateMessage("read_state", 1, message.id);
						} else {
							GroupMessageDB.updateMessage("read_state", 1, message.id);
						}

						MsgRecentDB.resetUnReadCount(chatEntity.partner);

						// changetype 1 appends a new message. changetype 2 copies transferState
						// into the matching list entry. Any other value lets the adapter update
						// its own view of the message.
						int changeType = intent.getIntExtra("changetype", 0);

						switch (changeType) {
						case 1: // 新消息
							// msgList is null when no page has loaded yet, so a new list is
							// created and handed to the adapter before appending; otherwise the
							// adapter would keep a stale reference.
							if (msgList == null) {
								msgList = new ArrayList<MessageEntity>();
								adapter.setMessageList(msgList);
							}
							msgList.add(message);

							switch (message.messageType) {
							// messageType 3 is a shake. It animates the screen only while the
							// activity is resumed (lifeState 3); a shake arriving in the
							// background is listed but not played.
							case 3: // 窗口抖动
								if (lifeState == 3) {
									startScreenShake();
								}
								break;

							default:
								// Every other message type is passed on for attachment download.
								ChatUtils.tryDownloadMessage(message);
								break;
							}

							break;
						case 2: // 消息状态更新
							if (msgList == null) {
								break;
							}
							// A linear search by id. Only the first entry with that id is updated,
							// and if none matches, nothing changes except the notify below.
							for (MessageEntity msg : msgList) {
								if (msg.id == message.id) {
									LogUtil.writeLog("找到了相应的message id:" + msg.id);
									msg.transferState = message.transferState;
									break;
								}
							}
							break;
						default:
							adapter.notifyMessageStateChange(message);
							break;
						}

						// Runs for every changetype. The list now has at least one entry, so
						// pull-to-load-older is enabled.
						adapter.notifyDataSetChanged();
						listChat.enablePullDown(true);

						int respcode = intent.getIntExtra("respcode", 0);
						LogUtil.writeLog("respcode:" + respcode);

						// For respcode 0x20 the screen is forced into SMS normal state and a
						// dialog is shown. requireShow stops a second dialog from stacking while
						// one is still visible.
						if (respcode == 0x20) {
							boolean requireShow = false;
							if (chooseDialog == null) {
								requireShow = true;
							} else if (!chooseDialog.isShowing()) {
								requireShow = true;
							}

							if (requireShow) {
								processViewState(VIEW_STATE_SMS_NORMAL);

								chooseDialog = new ChooseDialog(ChatActivity.this,
										getString(R.string.smscombo_nobuy), "");
								// The confirm button closes this chat before opening
								// ComboActivity.
								chooseDialog.setRightButton("", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
										Intent intent = new Intent(ChatActivity.this, ComboActivity.class);
										startActivity(intent);
									}
								});
								chooseDialog.show();
							}

						}
					}
				}
			}
		}

	}

	/**
	 * Switches audio output from the proximity sensor. A reading equal to the sensor's maximum
	 * range counts as "nothing near" and turns the speaker on; any smaller reading routes to the
	 * earpiece.
	 */
	class ChatVoiceSensorEventListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			LogUtil.writeLog("event.values[0]:" + event.values[0]);
			// With a maximum range of 5.0, a reading of 5.0 gives speaker and a reading of 0.0
			// gives earpiece. Sensors that report only those two values act as a simple near/far
			// switch.
			if (event.values[0] == mProximinySensor.getMaximumRange()) {
				setSpeakerphoneOn(true);
			} else {
				setSpeakerphoneOn(false);
			}
		}

	}

	/**
	 * The audio mode and speaker state captured in initData. onDestroy puts them back, because
	 * setSpeakerphoneOn may switch the mode to in-call.
	 */
	int originalAudioMode;

	boolean originalSpeakerphoneOn;

	/**
	 * The volume bar inside the recording overlay. The handler raises its level by 1000 per
	 * MSG_CLIP.
	 */
	ClipDrawable recordClipDrawable;

	/**
	 * Inflates the layout, binds the widgets, sizes the face/tool panel and wires a text watcher
	 * that keeps `content` and the send button in sync. It finishes by building the empty face
	 * pages.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		LogUtil.writeLog("onCreate--ChatActivity");
		setContentView(R.layout.activity_chat);

		StatService.trackCustomEvent(this, "open_chat", "appwall_openning");

		linear_root = (LinearLayout) findViewById(R.id.linear_root);

		ib_title_add = (ImageButton) findViewById(R.id.ib_title_add);
		ib_chat_sendtype = (ImageButton) findViewById(R.id.ib_chat_sendtype);

		tv_chat_title = (TextView) findViewById(R.id.tv_chat_title);

		sret_chat_msg = (StaticRichEditText) findViewById(R.id.sret_chat_msg);

		btn_send = (Button) findViewById(R.id.btn_send);

		listChat = (ChatListView) findViewById(R.id.list_chat);
		frame_face_tool = (FrameLayout) findViewById(R.id.frame_face_tool);
		linear_face = (LinearLayout) findViewById(R.id.linear_face);
		viewPagerFace = (ViewPager) findViewById(R.id.view_pager_face);
		linear_face_index = (LinearLayout) findViewById(R.id.linear_face_index);

		ib_face_text = (ImageButton) findViewById(R.id.ib_face_text);
		ib_chat_tool = (ImageButton) findViewById(R.id.ib_chat_tool);

		btn_speaker_set = (Button) findViewById(R.id.btn_speaker_set);
		btn_press_record = (Button) findViewById(R.id.btn_press_record);
		ll_chat_input = (LinearLayout) findViewById(R.id.ll_chat_input);
		ib_voice_text = (ImageButton) findViewById(R.id.ib_voice_text);

		// Panel height is faceLine rows of square cells, each screenWidth / faceColumn pixels,
		// plus 20 dp. A 720 px wide screen gives 720 / 7 = 102 per cell, 102 * 3 = 306 px, plus 20
		// dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(GlobalVariable.screenWidth / faceColumn) * faceLine + Tools.convertDIP2PX(this, 20.0));
		frame_face_tool.setLayoutParams(params);

		sret_chat_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// `content` is what the send branch of doClick puts into the new message, so it
				// must track every edit.
				content = s.toString(); // 发送的内容
				// An empty box disables send. The send button stays visible in the two SMS states
				// and is hidden elsewhere. In message mode (curSendType 2) the voice toggle comes
				// back in its place.
				if (content.length() == 0) {
					btn_send.setEnabled(false);
					if (curViewState == VIEW_STATE_SMS_INPUT || curViewState == VIEW_STATE_SMS_NORMAL) {
						btn_send.setVisibility(View.VISIBLE);
					} else {
						btn_send.setVisibility(View.GONE);
					}
					if (chatEntity.curSendType == 2) {
						ib_voice_text.setVisibility(View.VISIBLE);
					}
				} else {
					// Any text makes send usable and hides the voice toggle, which takes the same
					// slot.
					btn_send.setEnabled(true);
					btn_send.setVisibility(View.VISIBLE);
					ib_voice_text.setVisibility(View.GONE);
				}
			}
		});

		initFaceViewPager();

	}

	private int pageSize;

	/**
	 * Creates one empty white GridView per face page, all sharing one click listener. Their
	 * adapters and the page index dots are added later by FaceLoadTask.
	 */
	private void initFaceViewPager() {
		int allFaceCount = ChatDataCenter.getChatDataCenter().getFaceCount();

		pageFaceCount = (faceLine * faceColumn) - 1;

		// Integer division gives allFaceCount / pageFaceCount rounded down, plus one. With 105
		// faces and 20 per page: 125 / 20 = 6 pages, the last holding 5 faces.
		facePageSize = (pageFaceCount + allFaceCount) / pageFaceCount;

		pageViews = new ArrayList<View>();

		faceItemClickListener = new FaceItemClickListener();
		for (int i = 0; i < facePageSize; i++) {
			GridView gridView = new GridView(this);
			gridView.setNumColumns(faceColumn);
			gridView.setBackgroundColor(Color.WHITE);
			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gridView.setCacheColorHint(Color.WHITE);
			gridView.setSelector(new ColorDrawable(Color.WHITE));// 去button效果
			gridView.setOnItemClickListener(faceItemClickListener);

			pageViews.add(gridView);
		}
	}

	/**
	 * Chooses the DB page size from screen height, sets up the sensor and audio managers, creates
	 * the adapter, loads the conversation from the intent and registers the message-change
	 * receiver.
	 */
	@Override
	public void initData() {
		SaveCallApplication.getAccInfoFromSever();

		// Messages per DB page by screen height: up to 480 gives 6, up to 800 gives 10, up to 1280
		// gives 14, anything taller gives 20. LoadDataTask uses this both as its limit and as the
		// step for older pages.
		if (GlobalVariable.screenHeight <= 480) {
			pageSize = 6;
		} else if (GlobalVariable.screenHeight <= 800) {
			pageSize = 10;
		} else if (GlobalVariable.screenHeight <= 1280) {
			pageSize = 14;
		} else {
			pageSize = 20;
		}

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mProximinySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		chatVoiceSensorEventListener = new ChatVoiceSensorEventListener();

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Captured before anything here changes the routing, so onDestroy can restore the state
		// found on entry.
		originalSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
		originalAudioMode = mAudioManager.getMode();

		LogUtil.writeLog("originalAudioMode:" + originalAudioMode);

		statusHeight = Tools.getStatusBarHeight(this);
		yToastOffset = Tools.convertDIP2PX(this, 55.0);

		// The adapter starts with no list. LoadDataTask or the first sent or received message
		// supplies msgList.
		adapter = new ChatItemAdapter(this, null);
		viewPagerFace.setAdapter(new ViewPagerAdapter(pageViews));

		listChat.setAdapter(adapter);

		// Has to run after the adapter exists, because updateData calls setChatEntity, setPhoto
		// and setCurPartnerName on it.
		updateIntentData(getIntent());

		messageChangeReceiver = new MessageChangeReceiver();
		IntentFilter filter = new IntentFilter(
				"im.wecall.phone.messagechange");
		// Unregistered in onDestroy. Until then, every message-change broadcast reaches
		// MessageChangeReceiver.
		registerReceiver(messageChangeReceiver, filter);

		ViewConfiguration configuration = ViewConfiguration.get(this);
		// The paging touch slop in pixels. The list's touch listener uses it to tell a real scroll
		// from a tap.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		LogUtil.writeLog("touchSlop:" + touchSlop);
	}

	int touchSlop;

	/**
	 * 判断 这个好友是否在订阅号中
	 */
	private boolean isFromSubscribe(String userName) {
		boolean isSub = false;
		try {
			for (SubscribeBean subscribeBean : GlobalVariable.subscribeList) {
				// Compares the part of each subscription jid before '@' with userName, ignoring
				// case: "abc@host" matches "ABC". Any exception during the loop makes the result
				// false.
				if (subscribeBean.getJid().substring(0, subscribeBean.getJid().indexOf("@"))
						.equalsIgnoreCase(userName)) {
					isSub = true;
					break;
				}
			}
		} catch (Exception e) {
			isSub = false;
		}
		return isSub;
	}

	/**
	 * Finds the conversation to show, either the restored chatEntity or the intent's "chatEntity"
	 * extra, then reloads messages if needed and refreshes the views through updateData.
	 */
	private void updateIntentData(Intent intent) {
		ChatEntity tChatEntity;

		// After recreation, the chatEntity restored in onCreate is kept and the intent's copy is
		// ignored.
		if (reCreate && chatEntity != null) {
			tChatEntity = chatEntity;
		} else {
			tChatEntity = (ChatEntity) intent.getSerializableExtra("chatEntity");
		}

		LogUtil.writeLog("tChatEntity:" + tChatEntity);

		// Partner types 3 and 4 are groups, so their GroupEntity is fetched for member lists and
		// group ids.
		if (tChatEntity.partnerType == 4 || tChatEntity.partnerType == 3) {
			groupEntity = GroupDB.getGroup(tChatEntity.partner, tChatEntity.partnerType);
		}

		// This path is a new intent on a live screen. Messages are reloaded only when the partner
		// id or type changed; the same conversation keeps its current list and scroll position.
		if (!reCreate && chatEntity != null) {
			if (!tChatEntity.partner.equals(chatEntity.partner)
					|| tChatEntity.partnerType != chatEntity.partnerType) {
				chatEntity = tChatEntity;
				int unReadCount = ChatDataCenter.getChatDataCenter().getUnReadCount();

				LogUtil.writeLog("unReadCount:" + unReadCount);

				if (unReadCount > 0) {
					// The read-marking task runs only when ChatDataCenter reports unread messages.
					// It is a global count, not one for this partner.
					initDataTask = new InitDataTask();
					initDataTask.execute("");
				}

				loadDataTask = new LoadDataTask();
				// A loadType of -1 replaces msgList with the newest page.
				loadDataTask.execute(-1);
			}
		} else {
			chatEntity = tChatEntity;

			int unReadCount = ChatDataCenter.getChatDataCenter().getUnReadCount();

			LogUtil.writeLog("unReadCount:" + unReadCount);
			if (unReadCount > 0) {
				initDataTask = new InitDataTask();
				initDataTask.execute("");
			}

			loadDataTask = new LoadDataTask();
			loadDataTask.execute(-1);
		}

		// SMS mode always shows the SMS layout. Otherwise a screen left in text input goes back to
		// normal chat state, which hides the keyboard.
		if (chatEntity.curSendType == 1) {
			processViewState(VIEW_STATE_SMS_NORMAL);
		} else if (curViewState == VIEW_STATE_TEXT_INPUT) {
			processViewState(VIEW_STATE_CHAT_NORMAL);
		}

		updateData();
	}

	/**
	 * Set in updateData from the partner type and known numbers. The send-type click reads it to
	 * decide between toggling, a dialog or a toast.
	 */
	private int switchState = -1;

	/**
	 * Refreshes everything that depends on chatEntity: subscription flag, draft text, the switch
	 * state, partner photo, title and send type.
	 */
	private void updateData() {
		isPubSub = isFromSubscribe(chatEntity.partner);

		// A draft is loaded only when the box is empty, so text typed before a new intent arrives
		// is not overwritten.
		content = sret_chat_msg.getText().toString();

		if (StringUtil.isEmpty(content)) {
			String draft = MsgDraftDB.getMsgDraftContent(chatEntity.partner);
			LogUtil.writeLog("draft:" + draft);

			if (StringUtil.isEmpty(draft)) {
				btn_send.setEnabled(false);
			} else {
				sret_chat_msg.setText(draft);
			}
		}

		// Type 2 can switch to SMS only when a full phone number is known; without one the button
		// is hidden.
		if (chatEntity.partnerType == 2) {
			if (StringUtil.isNotEmpty(chatEntity.fullNumber)) {
				switchState = SWTICH_OK;
				ib_chat_sendtype.setVisibility(View.VISIBLE);
			} else {
				switchState = SWITCH_NO_FULLNUMBER;
				ib_chat_sendtype.setVisibility(View.GONE);
			}
		} else if (chatEntity.partnerType == 1) {
			// Type 1 shows the button but never gets SWTICH_OK: an empty userNumber leads to the
			// invite dialog, a known one to the upgrade dialog.
			ib_chat_sendtype.setVisibility(View.VISIBLE);
			if (StringUtil.isEmpty(chatEntity.userNumber)) {
				switchState = SWITCH_NO_USERNUMBER;
			} else {
				switchState = SWITCH_NOT_SUPPORTIM;
			}
		} else {
			// 群信息 不允许切换短信 状态
			ib_chat_sendtype.setVisibility(View.GONE);
			switchState = SWITCH_GROUP_IM;
		}

		Bitmap bp = null;

		// Type 2 is looked up by user number and type 1 by full number. Group types keep a null
		// photo.
		if (chatEntity.partnerType == 2) {
			ZLTContact contact = ZLTContactUtil.getZLTContactByUserNumber(chatEntity.partner);
			if (contact != null) {
				bp = contact.photo;
			}
		} else if (chatEntity.partnerType == 1) {
			ZLTContact contact = ZLTContactUtil.getZLTContactByFullnumber(chatEntity.partner);
			if (contact != null) {
				bp = contact.photo;
			}
		}

		adapter.setChatEntity(chatEntity);
		adapter.setPhoto(bp);
		setTitleAndSesionType();

		// Runs last so the toast, hint and layout reflect the curSendType and isPubSub just set.
		updateSendType();

	}

	@SuppressWarnings("deprecation")
	private synchronized void processViewState(int viewState) {
		if (curViewState != viewState) {
			curViewState = viewState;
			switch (viewState) {
			case VIEW_STATE_CHAT_NORMAL:
				ib_title_add.setVisibility(View.INVISIBLE);
				// Only this state re-reads the edit box. The other states trust `content` as the
				// text watcher last set it.
				content = sret_chat_msg.getText().toString();
				if (StringUtil.isEmpty(content)) {
					ib_voice_text.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				} else {
					ib_voice_text.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}
				frame_face_tool.setVisibility(View.GONE);
				btn_press_record.setVisibility(View.GONE);
				ib_chat_tool.setVisibility(View.VISIBLE);
				ib_face_text.setVisibility(View.VISIBLE);

				ll_chat_input.setVisibility(View.VISIBLE);
				ib_voice_text.setImageResource(R.drawable.chat_voice);
				ib_chat_tool.setImageResource(R.drawable.chat_tool);
				ib_face_text.setImageResource(R.drawable.chat_face_uncheck);
				Tools.hideSoftKeypad(sret_chat_msg, this);
				break;
			case VIEW_STATE_VOICE_INPUT:
				if (StringUtil.isEmpty(content)) {
					ib_voice_text.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				} else {
					ib_voice_text.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}
				ib_title_add.setVisibility(View.INVISIBLE);
				frame_face_tool.setVisibility(View.GONE);
				ll_chat_input.setVisibility(View.GONE);
				ib_chat_tool.setVisibility(View.VISIBLE);
				ib_face_text.setVisibility(View.VISIBLE);
				btn_press_record.setVisibility(View.VISIBLE);
				ib_voice_text.setImageResource(R.drawable.chat_keyboard);
				ib_chat_tool.setImageResource(R.drawable.chat_tool);
				ib_face_text.setImageResource(R.drawable.chat_face_uncheck);
				Tools.hideSoftKeypad(sret_chat_msg, this);

				break;
			case VIEW_STATE_TEXT_INPUT:
				if (StringUtil.isEmpty(content)) {
					ib_voice_text.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				} else {
					ib_voice_text.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}
				ib_title_add.setVisibility(View.INVISIBLE);
				frame_face_tool.setVisibility(View.GONE);

				btn_press_record.setVisibility(View.GONE);
				ib_chat_tool.setVisibility(View.VISIBLE);
				ib_face_text.setVisibility(View.VISIBLE);
				ll_chat_input.setVisibility(View.VISIBLE);
				ib_voice_text.setImageResource(R.drawable.chat_voice);
				ib_chat_tool.setImageResource(R.drawable.chat_tool);
				ib_face_text.setImageResource(R.drawable.chat_face_uncheck);
				Tools.showSoftKeyPad(sret_chat_msg, this);
				break;
			case VIEW_STATE_FACE_INPUT:
				if (StringUtil.isEmpty(content)) {
					ib_voice_text.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				} else {
					ib_voice_text.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}
				ib_title_add.setVisibility(View.INVISIBLE);
				frame_face_tool.setVisibility(View.VISIBLE);
				ll_chat_input.setVisibility(View.VISIBLE);
				ib_chat_tool.setVisibility(View.VISIBLE);
				ib_face_text.setVisibility(View.VISIBLE);
				btn_press_record.setVisibility(View.GONE);
				linear_face.setVisibility(View.VISIBLE);
				// The tool panel is inflated from a ViewStub on the first tool click, so it is
				// null until then.
				if (linear_chat_tool != null) {
					linear_chat_tool.setVisibility(View.GONE);
				}
				ib_chat_tool.setImageResource(R.drawable.chat_tool);
				ib_voice_text.setImageResource(R.drawable.chat_voice);
				ib_face_text.setImageResource(R.drawable.chat_face_checked);
				Tools.hideSoftKeypad(sret_chat_msg, this);
				break;
			case VIEW_STATE_TOOL_INPUT:
				if (StringUtil.isEmpty(content)) {
					ib_voice_text.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				} else {
					ib_voice_text.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}
				ib_title_add.setVisibility(View.INVISIBLE);
				frame_face_tool.setVisibility(View.VISIBLE);
				ll_chat_input.setVisibility(View.VISIBLE);
				ib_chat_tool.setVisibility(View.VISIBLE);
				ib_face_text.setVisibility(View.VISIBLE);
				btn_press_record.setVisibility(View.GONE);
				// Faces and tools share frame_face_tool. Switching to tools hides the face grid
				// inside the same frame, and the face state does the reverse.
				linear_face.setVisibility(View.GONE);
				if (linear_chat_tool != null) {
					linear_chat_tool.setVisibility(View.VISIBLE);
				}
				ib_chat_tool.setImageResource(R.drawable.chat_tool_uparrow);
				ib_face_text.setImageResource(R.drawable.chat_face_uncheck);
				Tools.hideSoftKeypad(sret_chat_msg, this);
				break;
			case VIEW_STATE_SMS_NORMAL:
				ib_title_add.setVisibility(View.VISIBLE);
				frame_face_tool.setVisibility(View.GONE);
				btn_press_record.setVisibility(View.GONE);

				ll_chat_input.setVisibility(View.VISIBLE);
				ib_voice_text.setVisibility(View.GONE);
				ib_chat_tool.setVisibility(View.GONE);
				ib_face_text.setVisibility(View.GONE);

				btn_send.setVisibility(View.VISIBLE);

				Tools.hideSoftKeypad(sret_chat_msg, this);
				break;
			case VIEW_STATE_SMS_INPUT:
				ib_title_add.setVisibility(View.VISIBLE);
				frame_face_tool.setVisibility(View.GONE);

				btn_press_record.setVisibility(View.GONE);
				ll_chat_input.setVisibility(View.VISIBLE);
				ib_voice_text.setVisibility(View.GONE);
				ib_chat_tool.setVisibility(View.GONE);
				ib_face_text.setVisibility(View.GONE);
				btn_send.setVisibility(View.VISIBLE);

				Tools.showSoftKeyPad(sret_chat_msg, this);
				break;
			}
		}
	}

	FaceItemClickListener faceItemClickListener;

	/**
	 * 事件处理
	 */
	@Override
	public void bindEvent() {
		// Once the finger moves more than touchSlop vertically, the list stops auto-scrolling to
		// the bottom so the user can read history. Sends set ALWAYS_SCROLL again. Returning false
		// leaves the event to the list itself.
		listChat.setOnTouchListener(new View.OnTouchListener() {
			boolean hasProcessMove = false;

			float downY = -1;

			float curY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hasProcessMove = false;
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!hasProcessMove) {
						curY = event.getY();
						if (Math.abs(curY - downY) > touchSlop) {
							listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
							hasProcessMove = true;
						}
					}
					break;
				}
				return false;
			}
		});

		// 下拉刷新时加载更早的聊天记录
		listChat.setOnRefreshListener(new ChatListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down loads the next older page (loadType 0), offset by how many messages
				// are already shown.
				loadDataTask = new LoadDataTask();
				loadDataTask.execute(0);
			}
		});

		// Focusing the edit box switches to text input in message mode, or to SMS input otherwise.
		sret_chat_msg.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.writeLog("onFocusChange-hasFocus:" + hasFocus);
				if (hasFocus) {
					if (chatEntity.curSendType == 2) {
						processViewState(VIEW_STATE_TEXT_INPUT);
					} else {
						processViewState(VIEW_STATE_SMS_INPUT);
					}
				}
			}
		});

		viewPagerFace.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlights the dot for the selected page. The bound on child count matters
				// because dots exist only after FaceLoadTask has run.
				for (int i = 0; i < facePageSize && i < linear_face_index.getChildCount(); i++) {
					if (position == i) {
						linear_face_index.getChildAt(i).setBackgroundResource(R.drawable.face_index_checked_bg);
					} else {
						linear_face_index.getChildAt(i).setBackgroundResource(R.drawable.face_index_normal_bg);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Press-and-hold recording. DOWN starts it, MOVE tracks the finger against the listen and
		// cancel zones of the overlay, and UP or CANCEL decides whether to send, preview or
		// discard.
		btn_press_record.setOnTouchListener(new View.OnTouchListener() {

			boolean hasDown;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// With no SD card, hasDown stays false, so the following MOVE and UP events do
					// nothing.
					if (!Tools.isCanUseSdCard()) {
						ToastUtil.show(ChatActivity.this, R.string.sdcard_unavailable,
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yToastOffset);
						return false;
					}

					hasDown = true;

					// Playback is stopped first so an open voice message does not run during
					// recording.
					adapter.stopPlayVoice();

					recordStartTime = System.currentTimeMillis();

					recordTimeout = false;
					recordTimer = new Timer();
					// After 120000 ms the timer thread sets recordTimeout and injects a synthetic
					// ACTION_UP through Instrumentation. That ends the recording through the
					// normal release branch.
					recordTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							LogUtil.writeLog("录音超时");
							recordTimeout = true;

							// 模拟抬起手指以结束录音
							Instrumentation inst = new Instrumentation();
							inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(),
									SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
						}
					}, 120000L);

					// The 30 dp drag threshold is converted once and reused on later presses.
					if (recordYMargin == 0) {
						recordYMargin = Tools.convertDIP2PX(ChatActivity.this, 30.0);
					}

					addCustomVoiceRecordDialog();// 在主进程上加载一个自定义View
					btn_press_record.setBackgroundResource(R.drawable.rounded_zltgreen_bg);
					btn_press_record.setTextColor(record_press_color);
					btn_press_record.setText(record_press_lable);
					// The path is kept in voicePath because sendVoice and the listen dialog both
					// read it after release.
					voicePath = ChatUtils.getRecordVoicePath(chatEntity.partner);
					MediaHelper.getInstance().playMedia(R.raw.ptt_startrecord);
					MediaHelper.getInstance().startRecord(voicePath);
					break;
				case MotionEvent.ACTION_MOVE:
					if (hasDown) {
						// Raw screen coordinates are stored because the hit rectangles are built
						// from the overlay's on-screen position.
						recordRawX = (int) event.getRawX();
						recordRawY = (int) event.getRawY();

						float y = event.getY();
						// y is relative to the button. Dragging more than recordYMargin above its
						// top (with a 60 px margin, y = -80) shows the listen/cancel prompt;
						// dropping back shows the recording animation again.
						if (y < -recordYMargin) {
							ll_recording_movement.setVisibility(View.INVISIBLE);
							ll_recording_prompt.setVisibility(View.VISIBLE);

							if (rectRecordListen.contains(recordRawX, recordRawY)) {
								iv_prompt_listen.setImageResource(R.drawable.icon_play_press);
								rl_prompt_listen.setBackgroundResource(R.drawable.custom_record_left_bg_pressed);

								tv_prompt_listen.setText(R.string.record_prelisen_hover);
							} else {
								iv_prompt_listen.setImageResource(R.drawable.icon_play_normal);
								rl_prompt_listen.setBackgroundResource(R.drawable.custom_record_left_bg_normal);

								tv_prompt_listen.setText(R.string.record_prelisen);
							}

							if (rectRecordCancel.contains(recordRawX, recordRawY)) {
								iv_prompt_cancel.setImageResource(R.drawable.delete_box_press);
								rl_prompt_cancel.setBackgroundResource(R.drawable.custom_record_right_bg_pressed);

								tv_prompt_cancel.setText(R.string.record_cancel_send_hover);
							} else {
								iv_prompt_cancel.setImageResource(R.drawable.delete_box_normal);
								rl_prompt_cancel.setBackgroundResource(R.drawable.custom_record_right_bg_normal);

								tv_prompt_cancel.setText(R.string.record_cancel_send);
							}
						} else {// 重新落回移动状态
							ll_recording_movement.setVisibility(View.VISIBLE);
							ll_recording_prompt.setVisibility(View.INVISIBLE);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					LogUtil.writeLog("hasDown:" + hasDown);
					if (hasDown) {
						// Cancelling the timer prevents a later synthetic UP from arriving after
						// this release.
						if (recordTimer != null) {
							recordTimer.cancel();
							recordTimer = null;
						}

						removeCustomVoiceRecordDialog();
						btn_press_record.setBackgroundResource(R.drawable.rounded_chat_record_normal_bg);
						btn_press_record.setTextColor(record_normal_color);
						btn_press_record.setText(record_normal_lable);

						// Until the handler has measured both hit rectangles, releasing the button
						// tears down the dialog and cancels the recording without sending it.
						if (rectRecordListen == null || rectRecordCancel == null) {
							MediaHelper.getInstance().cancelRecord();
							hasDown = false;
							break;
						}

						long curTime = System.currentTimeMillis();
						// Recordings under 2000 ms are discarded with a toast: a 1500 ms press
						// sends nothing.
						final long duration = curTime - recordStartTime;
						if (duration < 2000L) {
							ToastUtil.show(ChatActivity.this, R.string.record_time_too_short,
									Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yToastOffset);
							MediaHelper.getInstance().cancelRecord();
						} else {
							MediaHelper.getInstance().stopRecord();
							// On timeout the finger position is ignored and the clip always goes
							// to the listen dialog, which sends only when its send button is
							// pressed.
							if (recordTimeout) {
								RecordListenDialog dialog = new RecordListenDialog(ChatActivity.this,
										ChatUtils.getVoiceTime(duration), chatEntity.showName, voicePath);
								dialog.setCancelable(false);
								dialog.setSendListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										sendVoice(duration);
									}
								});
								dialog.show();
							} else {
								// The last MOVE position decides: over the listen zone opens a
								// preview dialog, over the cancel zone discards, and anywhere else
								// sends immediately.
								if (rectRecordListen.contains(recordRawX, recordRawY)) {
									RecordListenDialog dialog = new RecordListenDialog(ChatActivity.this,
											ChatUtils.getVoiceTime(duration), chatEntity.showName, voicePath);
									dialog.setCancelable(false);
									dialog.setSendListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											sendVoice(duration);
										}
									});
									dialog.show();
								} else if (rectRecordCancel.contains(recordRawX, recordRawY)) {
									MediaHelper.getInstance().cancelRecord();
								} else {
									sendVoice(duration);
								}
							}
						}
						// Cleared so any later MOVE or UP without a new DOWN is ignored.
						hasDown = false;
					}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Wraps voicePath and duration in a message, appends it to the list, stores it in
	 * SingleMessageDB, updates or creates the recent row with the clip's description, then hands
	 * the message to ChatUtils.sendFile.
	 */
	private void sendVoice(long duration) {
		long curTime = System.currentTimeMillis();
		SendVoiceFileContent svc = new SendVoiceFileContent(voicePath, duration);
		MessageEntity message = new MessageEntity(chatEntity.partner, 2, curTime, curTime,
				10, svc, 5, 1, "", 1, "");

		if (msgList == null) {
			msgList = new ArrayList<MessageEntity>();
			adapter.setMessageList(msgList);
		}
		msgList.add(message);
		SingleMessageDB.addMessage(message);
		adapter.notifyDataSetChanged();
		// Makes the list jump to the new bottom entry, undoing the NORMAL mode the touch listener
		// may have set.
		listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		MsgRecent msgRecent = MsgRecentDB.getMsgRecent(chatEntity.partner);
		if (msgRecent == null) {
			msgRecent = new MsgRecent(chatEntity.partner, chatEntity.partnerType, chatEntity.showName, svc.getDesc(),
					message.transferState, 0, message.direct, message.createTime);
			MsgRecentDB.addMsgRecent(msgRecent);
		} else {
			msgRecent.content = svc.getDesc();
			msgRecent.direct = message.direct;
			msgRecent.time = message.createTime;
			msgRecent.transferState = message.transferState;
			MsgRecentDB.update(msgRecent);
		}

		ChatUtils.sendFile(message);
	}

	/**
	 * 所有按钮的事件响应
	 */
	@SuppressWarnings("deprecation")
	public void doClick(View v) {
		MessageEntity message;

		ChooseDialog dialog;

		long curTime = System.currentTimeMillis();

		Intent intent;

		MsgRecent msgRecent;

		// One click handler for all buttons wired in the layout, selected by view id. Several send
		// actions pass through ChatUtils.isValid(true) first.
		switch (v.getId()) {
		case R.id.ib_chat_sendtype:
			dialog = null;
			switch (switchState) {
			case SWTICH_OK:
				// Toggles between SMS (1) and message (2) mode; updateSendType then updates the
				// layout, hint and icon.
				chatEntity.curSendType = chatEntity.curSendType == 1 ? 2 : 1;
				updateSendType();
				break;
			case SWITCH_NO_USERNUMBER:
				dialog = new ChooseDialog(this, "对方不是小苹果电话用户，邀请TA加入吧，赠送话费哦!", "");
				// The confirm button opens the SMS composer to the partner with
				// GlobalVariable.iUserRecommend as its body.
				dialog.setRightButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

						sendIntent.setData(Uri.parse("smsto:" + chatEntity.partner));

						sendIntent.putExtra("sms_body", GlobalVariable.iUserRecommend);

						startActivity(sendIntent);
					}
				});
				break;
			case SWITCH_NOT_SUPPORTIM:
				dialog = new ChooseDialog(this, "您的好友使用版本较低，不能及时收到您的消息，提醒TA赶紧升级吧", "");
				dialog.setRightButton("", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

						sendIntent.setData(Uri.parse("smsto:" + chatEntity.partner));

						String smsBody = "小苹果电话发布新版本了，可以免费发送消息，赶快升级吧。";

						// The upgrade link is appended only when the application has obtained one.
						// Otherwise the bare text is sent.
						if (StringUtil.isNotEmpty(SaveCallApplication.upgradeUrl)) {
							smsBody += SaveCallApplication.upgradeUrl;
						}

						sendIntent.putExtra("sms_body", smsBody);

						startActivity(sendIntent);
					}
				});
				break;
			case SWITCH_NO_FULLNUMBER:
				ToastUtil.show(this, "您不能发送短信，对方手机号码未知", Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
						yToastOffset);
				break;
			case SWITCH_GROUP_IM:
				ToastUtil.show(this, "群聊不能切换消息模式", Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yToastOffset);
				break;
			}
			if (dialog != null) {
				dialog.show();
			}
			break;
		case R.id.ib_title_add: {
			//添加组成员
			intent = new Intent(this, PartnerSelectActivity.class);
			// The picker gets the current members so it can preselect them: the group's member
			// list for groups, or the partner id in message mode, or the full number in SMS mode.
			// Its answer arrives under REQUEST_CODE_SELECT_PARTNER.
			intent.putExtra("userIntent", 2);
			intent.putExtra("curSendType", chatEntity.curSendType);
			if (chatEntity.partnerType == 4 || chatEntity.partnerType == 3) {
				intent.putExtra("members", groupEntity.members);
			} else {
				if (chatEntity.curSendType == 2) {
					intent.putExtra("members", chatEntity.partner);
				} else {
					intent.putExtra("members", chatEntity.fullNumber);
				}
			}
			startActivityForResult(intent, REQUEST_CODE_SELECT_PARTNER);
		}
			break;
		case R.id.ib_chat_tool:
			LogUtil.writeLog("R.id.ib_chat_tool");
			synchronized (this) {
				// A ViewStub can be inflated only once, so the inflated layout is kept in
				// linear_chat_tool and the stub is never touched again.
				if (linear_chat_tool == null) {
					linear_chat_tool = (LinearLayout) ((ViewStub) findViewById(R.id.vs_linear_chat_tool)).inflate();
				}
			}
			// Opens the tool panel when it or its frame is hidden. A second tap while it is
			// visible returns to normal chat state.
			if (linear_chat_tool.getVisibility() == View.GONE || frame_face_tool.getVisibility() == View.GONE) {
				processViewState(VIEW_STATE_TOOL_INPUT);
			} else {
				processViewState(VIEW_STATE_CHAT_NORMAL);
			}
			break;
		case R.id.sret_chat_msg:
			LogUtil.writeLog("R.id.sret_chat_msg:");
			if (chatEntity.curSendType == 2) {
				processViewState(VIEW_STATE_TEXT_INPUT);
			} else {
				processViewState(VIEW_STATE_SMS_INPUT);
			}
			break;
		case R.id.ib_face_text:
			LogUtil.writeLog("R.id.ib_input_type");
			// Same toggle for the face panel, except that closing it goes to text input rather
			// than normal state.
			if (linear_face.getVisibility() == View.GONE || frame_face_tool.getVisibility() == View.GONE) {
				processViewState(VIEW_STATE_FACE_INPUT);
			} else {
				processViewState(VIEW_STATE_TEXT_INPUT);
			}
			break;
		case R.id.btn_send:
			if (ChatUtils.isValid(true)) {
				// Group messages are keyed by the group id and carry the partner id as the last
				// argument. SMS groups (type 3) also carry the member list, and all group messages
				// go to GroupMessageDB.
				if (chatEntity.partnerType == 3 || chatEntity.partnerType == 4) {
					message = new MessageEntity(groupEntity.groupId, chatEntity.partnerType, curTime,
							curTime, 1, content, 1,
							1, "", 1, chatEntity.partner);
					if (chatEntity.partnerType == 3) {
						message.smsMember = chatEntity.members;
						message.groupId = chatEntity.partner;
						message.partnerType = chatEntity.partnerType;
					}
					GroupMessageDB.addMessage(message);
				} else {
					message = new MessageEntity(chatEntity.partner, chatEntity.partnerType, curTime,
							curTime, 1, content, 1,
							1, "", 1, "");
					// For single chats, message mode sets messageType 2 and SMS mode stores the
					// full number in smsMember.
					if (chatEntity.curSendType == 2) {
						message.messageType = 2;
					} else {
						message.smsMember = chatEntity.fullNumber;
					}
					SingleMessageDB.addMessage(message);
				}

				// Clearing the box runs the text watcher, which empties `content` and disables
				// send. This is why the message was built first.
				sret_chat_msg.setText("");

				if (msgList == null) {
					msgList = new ArrayList<MessageEntity>();
					adapter.setMessageList(msgList);
				}
				msgList.add(message);
				listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				adapter.notifyDataSetChanged();

				msgRecent = MsgRecentDB.getMsgRecent(chatEntity.partner);
				if (msgRecent == null) {
					MsgRecent msgRecent1 = new MsgRecent(chatEntity.partner,
							chatEntity.partnerType, chatEntity.showName,
							message.content.toString(), message.transferState, 0,
							message.direct, message.createTime);

					MsgRecentDB.addMsgRecent(msgRecent1);
				} else {
					msgRecent.content = message.content.toString();
					msgRecent.direct = message.direct;
					msgRecent.time = message.createTime;
					msgRecent.transferState = message.transferState;
					MsgRecentDB.update(msgRecent);
				}

				listChat.enablePullDown(true);

				// SMS mode goes out through SaveCallApplication.sendSMS. In message mode only
				// partner type 2 is sent here; other partner types are stored and shown.
				if (chatEntity.curSendType == 1) {
					LogUtil.writeLog("发短信:" + content);
					SaveCallApplication.sendSMS(message);
				} else {
					if (chatEntity.partnerType == 2) {
						ChatUtils.sendSingleMessage(message);
					}
				}
			}
			break;
		case R.id.ib_voice_text:
			if (curViewState == VIEW_STATE_VOICE_INPUT) {
				processViewState(VIEW_STATE_TEXT_INPUT);
			} else {
				processViewState(VIEW_STATE_VOICE_INPUT);
			}
			break;
		case R.id.btn_speaker_set:
			// Flips the current route. Switching to the earpiece also puts the audio mode into
			// in-call.
			setSpeakerphoneOn(!mAudioManager.isSpeakerphoneOn());
			break;
		case R.id.btn_send_picture:
			if (ChatUtils.isValid(true)) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
			}
			break;
		case R.id.btn_send_camera:
			if (ChatUtils.isValid(true)) {
				if (Tools.isCanUseSdCard()) {
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera writes to a file path chosen here. photoUri is kept, and saved in
					// onSaveInstanceState, because the result is read from it rather than from the
					// returned intent.
					photoUri = Uri.fromFile(new File(ChatUtils.getCameraPicPath(chatEntity.partner)));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

					LogUtil.writeLog("photoUri:" + photoUri);

					startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
				} else {
					ToastUtil.show(ChatActivity.this, R.string.sdcard_unavailable,
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yToastOffset);
				}
			}
			break;
		case R.id.btn_send_shake:
			if (ChatUtils.isValid(true)) {
				final long tShakeTime = System.currentTimeMillis();
				MessageEntity shakeMessage;
				// Shakes need 5000 ms between presses, and shakeLastTime is updated even when a
				// press is rejected. Taps at 0, 3000 and 7000 ms send only the first, since 7000 -
				// 3000 = 4000.
				if (tShakeTime - shakeLastTime > 5000L) {
					startVibratorShake();

					shakeMessage = new MessageEntity(chatEntity.partner, 2,
							curTime, curTime, 1, "窗口抖动",
							3, 1, "", 1, "");
					SingleMessageDB.addMessage(shakeMessage);

					if (msgList == null) {
						msgList = new ArrayList<MessageEntity>();
						adapter.setMessageList(msgList);
					}
					msgList.add(shakeMessage);
					listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					adapter.notifyDataSetChanged();

					msgRecent = MsgRecentDB.getMsgRecent(chatEntity.partner);
					if (msgRecent == null) {
						MsgRecentDB.addMsgRecent(new MsgRecent(chatEntity.partner,
								chatEntity.partnerType, chatEntity.showName, SaveCallApplication.appContext
								.getString(R.string.chat_desc_shake), shakeMessage.transferState,
								0, shakeMessage.direct, shakeMessage.createTime));
					} else {
						msgRecent.content = SaveCallApplication.appContext
								.getString(R.string.chat_desc_shake);
						msgRecent.direct = shakeMessage.direct;
						msgRecent.time = shakeMessage.createTime;
						msgRecent.transferState = shakeMessage.transferState;
						MsgRecentDB.update(msgRecent);
					}
					ChatUtils.sendSingleMessage(shakeMessage);
				} else {
					ToastUtil.show(this, R.string.shake_rate_too_fast, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, yToastOffset);
				}
				shakeLastTime = tShakeTime;
			}
			break;

		case R.id.btn_send_savecall:
			// Hands the full number and display name to PhoneUtil.saveCall.
			PhoneUtil.saveCall(this, chatEntity.fullNumber, chatEntity.showName);
			break;
		}
	}

	/**
	 * Plays the shake animation on the root layout and vibrates once. The pattern alternates off
	 * and on durations in milliseconds, starting after 0 ms, and -1 means it does not repeat.
	 */
	public void startVibratorShake() {
		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}

		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_xy);
		}
		linear_root.startAnimation(shakeAnimation);

		if (mVibrator != null) {
			mVibrator.vibrate(new long[]{0, 1000, 20, 500, 20, 200, 20, 10}, -1);
		}
	}

	/**
	 * Plays only the animation, without vibration, for a shake received from the partner.
	 */
	public void startScreenShake() {
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_xy);
		}
		linear_root.startAnimation(shakeAnimation);
	}

	/**
	 * 设置TITLE上的联系人名字，和会话的类型
	 */
	private void setTitleAndSesionType() {
		// 联系人或组名

		tv_chat_title.setText(chatEntity.showName);
		adapter.setCurPartnerName(chatEntity.showName);
	}

	/**
	 * Applies curSendType to the UI: a toast, the SMS or message layout, the hint and the button
	 * icon. A screen that was typing keeps the keyboard by moving between the two input states.
	 */
	private void updateSendType() {
		LogUtil.writeLog("curSendType:" + chatEntity.curSendType);
		if (chatEntity.curSendType == 1) { // 发送短信
			ToastUtil.show(this, "短信模式开启，信息将以短信方式送达", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
					0, yToastOffset);

			if (curViewState == VIEW_STATE_TEXT_INPUT) {
				processViewState(VIEW_STATE_SMS_INPUT);
			} else {
				processViewState(VIEW_STATE_SMS_NORMAL);
			}

			sret_chat_msg.setHint("发送短信");

		} else { //发送消息
			// Subscription chats get no mode toast, since onResume hides their send-type button.
			if (!isPubSub) {
				ToastUtil.show(this, "消息模式开启，信息将以消息方式送达", Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
						yToastOffset);
			}

			// Face pages are filled only the first time message mode is shown; hasInitFace stops
			// the task from running twice.
			if (!hasInitFace) {
				hasInitFace = true;
				faceLoadTask = new FaceLoadTask();
				faceLoadTask.execute("");
			}

			if (curViewState == VIEW_STATE_SMS_INPUT) {
				processViewState(VIEW_STATE_TEXT_INPUT);
			} else {
				processViewState(VIEW_STATE_CHAT_NORMAL);
			}

			sret_chat_msg.setHint("免费消息");
		}

		ib_chat_sendtype.setImageResource(chatEntity.curSendType == 1
				? R.drawable.icon_type_sms : R.drawable.icon_type_msg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.writeLog("onNewIntent--ChatActivity");
		// Clearing reCreate makes updateIntentData compare the new intent's partner with the
		// current one and reload only if they differ.
		reCreate = false;
		updateIntentData(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtil.writeLog("onConfigurationChanged");
	}

	/**
	 * Set by onBackEvent, which has already saved the draft, so onDestroy skips saving it again.
	 */
	boolean destroyBySelf;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.writeLog("onActivityResult requestCode:" + requestCode);

		if (resultCode == RESULT_OK) {
			long curTime;
			boolean isImage;
			StringBuilder tmpName;

			switch (requestCode) {
			case REQUEST_CODE_SELECT_PARTNER://选择联系人之后进入群聊
				String members = data.getStringExtra("members");
				// The picker returns members as one comma-separated string. More than one entry
				// means a group chat, and exactly one means a single chat.
				String[] memberArr = members.split(",");
				boolean updateGroup = false;
				if (memberArr.length > 1) {
					// An existing group is only updated below. Otherwise a new group is created
					// with a random UUID id: type 4 in message mode, or type 3 in SMS mode with
					// the member list kept on chatEntity.
					if (groupEntity != null) {
						updateGroup = true;
					} else {
						tmpName = new StringBuilder();
						if (chatEntity.curSendType == 2) {
							chatEntity.partnerType = 4;
							for (String member : memberArr) {
								tmpName.append(ZLTContactUtil.getNameByUserNumber(member)).append(",");
							}
						} else {
							chatEntity.partnerType = 3;
							for (String member : memberArr) {
								tmpName.append(ZLTContactUtil.getContactNameByFullNumber(member)).append(",");
							}

							chatEntity.members = members;
						}

						// Drops the trailing separator: "Ann,Bob," becomes "Ann,Bob".
						if (tmpName.lastIndexOf(",") == tmpName.length() - 1) {
							tmpName.deleteCharAt(tmpName.length() - 1);
						}

						curTime = System.currentTimeMillis();

						groupEntity = new GroupEntity(UUID.randomUUID().toString(), "",
								chatEntity.partnerType, tmpName.toString(), members, memberArr.length, curTime, curTime);
						GroupDB.addGroup(groupEntity);

						// The chat now points at the new group and is titled by member count: 3
						// members give "群发(3)". It has no photo.
						chatEntity.partner = groupEntity.groupId;
						chatEntity.showName = "群发(" + groupEntity.memberCount + ")";
						adapter.setChatEntity(chatEntity);
						adapter.setPhoto(null);

						// A recent row is added so the new conversation is listed before any
						// message is sent.
						MsgRecent msgRecent = new MsgRecent(chatEntity.partner,
								chatEntity.partnerType, groupEntity.tmpName, "创建新会话",
								2, 0, 1, System.currentTimeMillis());
						MsgRecentDB.addMsgRecent(msgRecent);

						int unReadCount = ChatDataCenter.getChatDataCenter().getUnReadCount();

						if (unReadCount > 0) {
							initDataTask = new InitDataTask();
							initDataTask.execute("");
						}

						loadDataTask = new LoadDataTask();
						loadDataTask.execute(-1);

						//更新UI
						updateData();
					}
				} else {
					// With one member left, an existing group is still updated. For a single chat
					// the conversation is rebuilt only when the chosen member differs from the
					// current partner.
					if (groupEntity != null) {
						updateGroup = true;
					} else {
						if (!members.equals(chatEntity.partner)) {
							if (chatEntity.curSendType == 1) {
								// In SMS mode the member is a phone number. A contact with chat >
								// 0 becomes type 2 keyed by its user number; other contacts become
								// type 1 keyed by the number, and unknown numbers become type 1
								// named by the number.
								ZLTContact contact = ZLTContactUtil.getZLTContactByPhonenumber(members);
								if (contact != null) {
									chatEntity.showName = StringUtil.isEmpty(contact.displayName) ? contact.phoneNumber
											: contact.displayName;
									chatEntity.fullNumber = members;
									chatEntity.userNumber = contact.userNumber;
									if (contact.chat > 0) {
										chatEntity.partnerType = 2;
										chatEntity.partner = contact.userNumber;
									} else {
										chatEntity.partnerType = 1;
										chatEntity.partner = members;
									}
								} else {
									chatEntity.partner = members;
									chatEntity.showName = chatEntity.partner;
									chatEntity.fullNumber = chatEntity.partner;
									chatEntity.userNumber = null;
									chatEntity.partnerType = 1;
								}
							} else {
								// In message mode the member is a user number, and name and
								// numbers are copied from that contact.
								chatEntity.partner = members;
								ZLTContact contact = ZLTContactUtil.getZLTContactByUserNumber(members);
								//更新个联系人的信息
								chatEntity.showName = StringUtil.isEmpty(contact.displayName) ? ""
										: contact.displayName;
								chatEntity.fullNumber = contact.fullNumber;
								chatEntity.userNumber = contact.userNumber;
							}

							int unReadCount = ChatDataCenter.getChatDataCenter().getUnReadCount();

							if (unReadCount > 0) {
								initDataTask = new InitDataTask();
								initDataTask.execute("");
							}

							loadDataTask = new LoadDataTask();
							loadDataTask.execute(-1);
							updateData();
						}
					}
				}

				// Updates count, members and time. The display name is rebuilt only when the group
				// has no explicit name: message mode skips members without a name, and SMS mode
				// falls back to the raw number.
				if (updateGroup) {
					groupEntity.updateTime = System.currentTimeMillis();
					groupEntity.memberCount = memberArr.length;
					groupEntity.members = chatEntity.members = members;

					if (StringUtil.isEmpty(groupEntity.groupName)) {
						tmpName = new StringBuilder();
						if (chatEntity.curSendType == 2) {
							for (String member : memberArr) {
								String name = ZLTContactUtil.getNameByUserNumber(member);
								if (StringUtil.isNotEmpty(name)) {
									tmpName.append(ZLTContactUtil.getNameByUserNumber(member)).append(",");
								}
							}
						} else {
							for (String member : memberArr) {
								String name = ZLTContactUtil.getContactNameByFullNumber(member);
								if (StringUtil.isEmpty(name)) {
									name = member;
								}
								tmpName.append(name).append(",");
							}
						}

						// The length check avoids deleting from an empty builder when every name
						// was skipped.
						if (tmpName.length() > 0 && tmpName.lastIndexOf(",") == tmpName.length() - 1) {
							tmpName.deleteCharAt(tmpName.length() - 1);
						}
						groupEntity.tmpName = tmpName.toString();
					}

					GroupDB.updateGroup(groupEntity);

					chatEntity.showName = "群发(" + groupEntity.memberCount + ")";

					// Keeps the recent list's name in line with the group's explicit name or its
					// rebuilt temporary name.
					MsgRecent msgRecent = MsgRecentDB.getMsgRecent(chatEntity.partner);

					if (msgRecent != null) {
						if (StringUtil.isEmpty(groupEntity.groupName)) {
							msgRecent.showName = groupEntity.tmpName;
						} else {
							msgRecent.showName = groupEntity.groupName;
						}
						MsgRecentDB.update(msgRecent);
					}

					updateData();
				}
				// Sent after every partner selection, so the recent list refreshes even when
				// nothing changed.
				SaveCallApplication.appContext.sendBroadcast(new Intent(
						"im.wecall.phone.msgrecentchange"));
				break;
			case REQUEST_CODE_SELECT_PICTURE:
				if (data == null) {
					ToastUtil.show(this, "选择图片文件出错", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, yToastOffset);
					return;
				}

				// The picked image's Uri goes into photoUri and the case falls through, with no
				// break, into the camera case, which does the actual send.
				photoUri = data.getData();
				if (photoUri == null) {
					ToastUtil.show(this, "选择图片文件出错", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, yToastOffset);
					return;
				}
			case REQUEST_CODE_TAKE_PHOTO:
				// For the camera, photoUri is the file Uri set in doClick or restored in onCreate.
				if (photoUri == null) {
					ToastUtil.show(this, "照片获取出错，请选用其他方式", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, yToastOffset);
				} else {
					String picPath = FileUtil.getPath(this, photoUri);
					LogUtil.writeLog("picPath:" + picPath);

					if (StringUtil.isNotEmpty(picPath)) {
						String mimeType = FileUtil.getMIMEType(new File(picPath));
						isImage = "image/*".equals(mimeType);
						if (isImage) {
							curTime = System.currentTimeMillis();
							JSONObject jsonImg = new JSONObject();
							try {
								jsonImg.put("filename", picPath);
							} catch (Exception e) {

							}
							SendImgFileContent sfc = new SendImgFileContent(jsonImg);
							LogUtil.writeLog("sfc:" + sfc);
							MessageEntity message = new MessageEntity(chatEntity.partner, 2, curTime, curTime,
									10, sfc, 4, 1, "", 1, "");
							if (msgList == null) {
								msgList = new ArrayList<MessageEntity>();
								adapter.setMessageList(msgList);
							}
							msgList.add(message);

							adapter.notifyDataSetChanged();
							SingleMessageDB.addMessage(message);
							listChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

							MsgRecent msgRecent = MsgRecentDB.getMsgRecent(chatEntity.partner);
							if (msgRecent == null) {
								MsgRecentDB.addMsgRecent(new MsgRecent(chatEntity.partner,
										chatEntity.partnerType, chatEntity.showName, sfc.getDesc(),
										message.transferState, 0, message.direct, message.createTime));
							} else {
								msgRecent.content = sfc.getDesc();
								msgRecent.direct = message.direct;
								msgRecent.time = message.createTime;
								msgRecent.transferState = message.transferState;
								MsgRecentDB.update(msgRecent);
							}

							ChatUtils.sendFile(message);
						} else {
							ToastUtil.show(this, "选择图片文件出错", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
									0, yToastOffset);
						}
					} else {
						ToastUtil.show(this, "选择图片文件出错", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
								0, yToastOffset);
					}
					// Cleared after any attempt with a Uri, so a later result or a saved state
					// does not reuse this file.
					photoUri = null;
				}
				break;
			case REQUEST_CODE_SELECT_FILE:
				if (data == null) {
					ToastUtil.show(this, "选择文件出错", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, yToastOffset);
					return;
				}

				Uri fileUri = data.getData();
				if (fileUri == null) {
					ToastUtil.show(this, "选择文件出错", Gravity.TOP | Gravity.CENTER_HORIZONTAL,
							0, yToastOffset);
					return;
				}

				String filePath = FileUtil.getPath(this, fileUri);
				LogUtil.writeLog("filePath:" + filePath);

				String mimeType = FileUtil.getMIMEType(new File(filePath));

				isImage = "image/*".equals(mimeType);
				break;
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.writeLog("onSaveInstanceState--");
		super.onSaveInstanceState(outState);
		outState.putSerializable("chatEntity", chatEntity);
		if (groupEntity != null) {
			outState.putSerializable("groupEntity", groupEntity);
		}

		if (photoUri != null) {
			outState.putParcelable("photoUri", photoUri);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fields are restored before super.onCreate. While reCreate is true,
		// updateIntentData prefers the restored chatEntity over the intent extra.
		lifeState = 1;
		LogUtil.writeLog("savedInstanceState:" + savedInstanceState);
		if (savedInstanceState != null) {
			reCreate = true;
			photoUri = (Uri) savedInstanceState.getParcelable("photoUri");
			chatEntity = (ChatEntity) savedInstanceState.getSerializable("chatEntity");
			groupEntity = (GroupEntity) savedInstanceState
					.getSerializable("groupEntity");
		}

		super.onCreate(savedInstanceState);

		// The proximity listener stays registered for the life of the activity and is removed in
		// onDestroy.
		mSensorManager.registerListener(chatVoiceSensorEventListener, mProximinySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		SaveCallApplication.getUpgradeUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.writeLog("onResume");
		lifeState = 3;

		// On every resume, SMS mode gets its normal layout and a screen left in text input returns
		// to normal chat state.
		if (chatEntity.curSendType == 1) {
			processViewState(VIEW_STATE_SMS_NORMAL);
		} else if (curViewState == VIEW_STATE_TEXT_INPUT) {
			processViewState(VIEW_STATE_CHAT_NORMAL);
		}

		// Subscription chats never offer the SMS/message switch.
		if (isPubSub) {
			ib_chat_sendtype.setVisibility(View.GONE);
			LogUtil.i("这个聊天来自订阅");
		} else {
			LogUtil.i("这个聊天不来自订阅");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.writeLog("onStart");
		lifeState = 2;
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifeState = 4;
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.writeLog("onStop");
		lifeState = 5;
	}

	@Override
	protected void onDestroy() {
		// Cancels the three background tasks, removes any recording overlay, unregisters the
		// receiver, saves or deletes the draft unless back already did, and restores the audio
		// state captured in initData.
		super.onDestroy();

		LogUtil.writeLog("onDestroy-ChatActivity");

		mSensorManager.unregisterListener(chatVoiceSensorEventListener, mProximinySensor);

		lifeState = 6;

		if (initDataTask != null) {
			initDataTask.cancel(true);
		}

		if (loadDataTask != null) {
			loadDataTask.cancel(true);
		}

		if (faceLoadTask != null) {
			faceLoadTask.cancel(true);
		}

		removeCustomVoiceRecordDialog();
		unregisterReceiver(messageChangeReceiver);
		adapter.destory();

		// A non-empty box becomes the partner's draft and an empty one deletes it, so a later
		// visit reloads exactly what was left.
		if (!destroyBySelf) {
			String draft = sret_chat_msg.getText().toString();
			if (StringUtil.isNotEmpty(draft)) {
				MsgDraft msgDraft = new MsgDraft(chatEntity.partner, draft,
						1, System.currentTimeMillis());

				MsgDraftDB.addOrUpdateMsgDraft(msgDraft);
			} else {
				MsgDraftDB.delete(chatEntity.partner);
			}
		}

		mAudioManager.setSpeakerphoneOn(originalSpeakerphoneOn);
		mAudioManager.setMode(originalAudioMode);
	}

	/**
	 * Attaches the recording overlay only when none is shown. FLAG_NOT_FOCUSABLE and
	 * FLAG_NOT_TOUCHABLE keep touches on the record button, whose MOVE and UP events drive the
	 * overlay.
	 */
	private void addCustomVoiceRecordDialog() {
		if (windowManager == null) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);

			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			rlRecordDialog = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.custom_record_dialog, null);

			rl_prompt_listen = (RelativeLayout) rlRecordDialog.findViewById(R.id.rl_prompt_listen);
			rl_prompt_cancel = (RelativeLayout) rlRecordDialog.findViewById(R.id.rl_prompt_cancel);
			ll_recording_movement = (LinearLayout) rlRecordDialog
					.findViewById(R.id.ll_recording_movement);
			ll_recording_prompt = (LinearLayout) rlRecordDialog
					.findViewById(R.id.ll_recording_prompt);
			iv_prompt_listen = (ImageView) rlRecordDialog.findViewById(R.id.iv_prompt_listen);
			iv_prompt_cancel = (ImageView) rlRecordDialog.findViewById(R.id.iv_prompt_cancel);

			tv_prompt_listen = (TextView) rlRecordDialog.findViewById(R.id.tv_prompt_listen);
			tv_prompt_cancel = (TextView) rlRecordDialog.findViewById(R.id.tv_prompt_cancel);

			recordClipDrawable = (ClipDrawable) ((ImageView) rlRecordDialog.findViewById(R.id.iv_voice_preasure)).getDrawable();
			windowManager.addView(rlRecordDialog, lp);

			// Posts MSG_CLIP every 200 ms after a 200 ms delay. The check runs on the timer thread
			// and sees the level the handler last set, so at +1000 per message the timer stops
			// itself after at least five ticks.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_CLIP);
					if (recordClipDrawable.getLevel() > 4000) {
						cancel();
					}
				}
			}, 200, 200);
		}
	}

	/**
	 * Nulls windowManager so the next press builds a fresh overlay, along with the view references
	 * that belong to the removed one.
	 */
	private void removeCustomVoiceRecordDialog() {
		if (windowManager != null) {
			windowManager.removeView(rlRecordDialog);
			rl_prompt_listen = null;
			rl_prompt_cancel = null;
			rlRecordDialog = null;
			windowManager = null;
		}
	}

	/**
	 * Back first closes an open face or tool panel. Otherwise it saves or deletes the draft, adds
	 * a recent row with state 100 when the partner has none, hides the keyboard and lets the base
	 * class go back.
	 */
	@Override
	public void onBackEvent(View view) {
		if (frame_face_tool.getVisibility() == View.VISIBLE) {
			processViewState(VIEW_STATE_CHAT_NORMAL);
		} else {
			destroyBySelf = true;
			String draft = sret_chat_msg.getText().toString();
			if (StringUtil.isNotEmpty(draft)) {
				MsgDraft msgDraft = new MsgDraft(chatEntity.partner, draft,
						1, System.currentTimeMillis());
				MsgDraftDB.addOrUpdateMsgDraft(msgDraft);

				MsgRecent msgRecent = MsgRecentDB.getMsgRecent(chatEntity.partner);
				if (msgRecent == null) {
					MsgRecent msgRecent1 = new MsgRecent(chatEntity.partner, chatEntity.partnerType,
							chatEntity.showName, draft, 100, 0, 1, System.currentTimeMillis());
					MsgRecentDB.addMsgRecent(msgRecent1);
					SaveCallApplication.appContext.sendBroadcast(new Intent(
							"im.wecall.phone.msgrecentchange"));
				}
			} else {
				MsgDraftDB.delete(chatEntity.partner);
			}

			Tools.hideSoftKeypad(sret_chat_msg, this);

			super.onBackEvent(view);
		}
	}

	Rect rectRecordListen;

	Rect rectRecordCancel;

	long recordStartTime;

	int recordRawX;

	int recordRawY;

	/**
	 * On MSG_CLIP, raises the clip level, then measures the overlay's screen position until it is
	 * known and builds the two hit rectangles the record button uses.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_CLIP) {
				recordClipDrawable.setLevel(recordClipDrawable.getLevel() + 1000);

				if (recordDialogLocation == null) {
					recordDialogLocation = new int[2];
				}

				// 计算录音悬浮框中"试听"和"取消"区域在屏幕上的位置
				if ((recordDialogLocation[0] == 0 || recordDialogLocation[1] == 0)
						&& rlRecordDialog != null) {
					rlRecordDialog.getLocationOnScreen(recordDialogLocation);
					// A location of zero or less is treated as not yet laid out and retried on the
					// next tick. Once both coordinates are non-zero the check before it stops
					// further measuring.
					if (recordDialogLocation[0] >= 0 && recordDialogLocation[1] > 0) {
						rectRecordListen = new Rect();
						rectRecordListen.left = recordDialogLocation[0];
						rectRecordListen.top = recordDialogLocation[1];
						// The listen zone starts at the overlay's top-left corner with
						// rl_prompt_listen's size. The cancel zone starts one pixel to its right
						// with the same top and bottom. An overlay at (100, 500) with a 200x150
						// listen panel gives listen (100,500)-(300,650) and cancel starting at x =
						// 301.
						rectRecordListen.right = rectRecordListen.left + rl_prompt_listen.getWidth();
						rectRecordListen.bottom = rectRecordListen.top + rl_prompt_listen.getHeight();

						rectRecordCancel = new Rect();
						rectRecordCancel.left = rectRecordListen.right + 1;
						rectRecordCancel.top = rectRecordListen.top;
						rectRecordCancel.right = rectRecordCancel.left + rl_prompt_cancel.getWidth();
						rectRecordCancel.bottom = rectRecordListen.bottom;
					}
				}
			}
		}
	};

	int[] recordDialogLocation;

	private class FaceItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FaceAdapter adapterFace = (FaceAdapter) parent.getAdapter();
			FaceInfo faceInfo = adapterFace.getDataList().get(position);
			// Only the delete cell that FaceLoadTask appends to each page lacks faceText, so an
			// empty faceText removes one character and any other entry inserts its face text.
			if (StringUtil.isEmpty(faceInfo.faceText)) {
				sret_chat_msg.backSpace();
			} else {
				sret_chat_msg.inputFaceText(faceInfo.faceText);
			}
		}
	}

	private boolean hasInitFace;

	ArrayList<View> pageViews;

	ASmackHelper mAsmackHelper = null;

	/**
	 * The face grid is 7 columns by 3 rows. These values size the panel, give the per-page count
	 * and set each cell's edge to screenWidth / 7.
	 */
	int faceColumn = 7;

	int faceLine = 3;

	int record_press_color = 0xFFFFFFFF;

	int record_normal_color = 0xFF86BB1A;

	String record_press_lable = "松开结束";

	String record_normal_lable = "按住说话";

	FaceAdapter adapterFace = null;

	/**
	 * Updates the button label and icon, shows a toast only while the speaker button is visible,
	 * and switches the route. The earpiece path also sets the voice-call stream for volume keys
	 * and the in-call audio mode.
	 */
	private void setSpeakerphoneOn(boolean on) {
		LogUtil.writeLog("setSpeakerphoneOn:" + on);

		if (on) {
			btn_speaker_set.setText("免提");
			btn_speaker_set.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_voice_spearker, 0, 0);
		} else {
			btn_speaker_set.setText("听筒");
			btn_speaker_set.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_voice_ear, 0, 0);
		}

		if (on) {
			if (btn_speaker_set.getVisibility() == View.VISIBLE) {
				ToastUtil.show(this, "当前模式为扬声器", Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yToastOffset);
			}
			mAudioManager.setSpeakerphoneOn(true);
		} else {
			if (btn_speaker_set.getVisibility() == View.VISIBLE) {
				ToastUtil.show(this, "当前模式为听筒", Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yToastOffset);
			}
			mAudioManager.setSpeakerphoneOn(false);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	public void updateSpeakerSetView(boolean show) {
		// Its visibility also decides whether setSpeakerphoneOn shows its toast.
		btn_speaker_set.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	ChooseDialog chooseDialog = null;

	/**
	 * 语音文件的路径
	 */
	private String voicePath = null;

	/**
	 * doInBackground slices the full face list into pages of pageFaceCount with a delete cell
	 * appended. onPostExecute attaches a FaceAdapter to each prepared GridView and adds one 8 dp
	 * index dot per page, the first one checked.
	 */
	class FaceLoadTask extends AsyncTask<String, String, String> {

		ArrayList<ArrayList<FaceInfo>> pageFaceList;

		@Override
		protected String doInBackground(String... params) {
			pageFaceList = new ArrayList<ArrayList<FaceInfo>>();

			ArrayList<FaceInfo> allFace = ChatDataCenter.getChatDataCenter().getFaceInfoList();

			for (int i = 0; i < facePageSize; i++) {
				ArrayList<FaceInfo> faceList = new ArrayList<FaceInfo>();

				// Page i takes faces from i * pageFaceCount up to just below (i + 1) *
				// pageFaceCount, stopping at the list's end. With 20 per page, page 1 holds
				// indices 20 to 39.
				for (int j = i * pageFaceCount; j < ((i + 1) * pageFaceCount)
						&& j < allFace.size(); j++) {
					faceList.add(allFace.get(j));
				}

				// 每页最后一个为删除按钮
				FaceInfo faceInfo = new FaceInfo();
				faceInfo.drawableId = R.drawable.face_del;
				faceList.add(faceInfo);

				pageFaceList.add(faceList);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			int layoutSize = Tools.convertDIP2PX(ChatActivity.this, 8.0);

			LinearLayout.LayoutParams indexParams = new LinearLayout.LayoutParams(
					layoutSize, layoutSize);
			// Each dot gets half its size as left and right margin, so dots are spaced one
			// dot-width apart.
			indexParams.rightMargin = indexParams.leftMargin = layoutSize / 2;

			for (int i = 0; i < facePageSize; i++) {
				FaceAdapter faceAdapter = new FaceAdapter(ChatActivity.this, pageFaceList.get(i),
						GlobalVariable.screenWidth / faceColumn, GlobalVariable.screenWidth / faceColumn);

				((GridView) pageViews.get(i)).setAdapter(faceAdapter);

				View view = new View(ChatActivity.this);
				view.setLayoutParams(indexParams);

				if (i == 0) {
					view.setBackgroundResource(R.drawable.face_index_checked_bg);
				} else {
					view.setBackgroundResource(R.drawable.face_index_normal_bg);
				}
				linear_face_index.addView(view);
			}

			// Cleared when done so onDestroy only cancels a task that is still running.
			faceLoadTask = null;
		}
	}

	/**
	 * 初始化聊天未读信息 异步任务类
	 */
	private final class InitDataTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Marks the whole conversation read in the background: groups by their group id in
			// GroupMessageDB, single chats by partner in SingleMessageDB. It then clears the
			// recent row's unread count and broadcasts a recent-list change.
			if (chatEntity.partnerType == 4 || chatEntity.partnerType == 3) {
				GroupMessageDB.updateGroupState("read_state", 1, groupEntity.groupId);
				LogUtil.i("多聊模式");
			} else {
				LogUtil.i("单聊模式");
				SingleMessageDB.updatePartnerState("read_state",
						1, chatEntity.partner);
			}
			MsgRecentDB.resetUnReadCount(chatEntity.partner);
			SaveCallApplication.appContext.sendBroadcast(new Intent(
					"im.wecall.phone.msgrecentchange"));
			return null;
		}

	}

	/**
	 * 加载聊天信息 异步加载信息
	 */
	private final class LoadDataTask extends AsyncTask<Integer, String, String> {

		/**
		 * -1 replaces msgList with the newest page. 0 fetches the next older page, which
		 * onPostExecute merges in front of the current messages.
		 */
		private int loadType = 0;

		private int loadSize = 0;

		private List<MessageEntity> olderList;

		@Override
		protected String doInBackground(Integer... params) {
			loadType = params[0];
			LogUtil.writeLog("loadType:" + loadType);
			if (loadType == -1) {
				if (chatEntity.partnerType == 4 || chatEntity.partnerType == 3) {
					// The newest page starts at offset 0 with pageSize rows, and its result
					// replaces msgList directly from the background thread.
					msgList = GroupMessageDB.getMessageList(chatEntity.partner,
							0, pageSize);
				} else {
					msgList = SingleMessageDB.getMessageList(chatEntity.partner,
							0, pageSize);
				}
			} else if (loadType == 0) {
				List<MessageEntity> loadList = null;
				if (chatEntity.partnerType == 4 || chatEntity.partnerType == 3) {
					// The offset is the number of messages already shown: 14 shown with a pageSize
					// of 14 asks for rows 14 to 27.
					loadList = GroupMessageDB
							.getMessageList(chatEntity.partner,
									msgList != null ? msgList.size() : 0,
									pageSize);
				} else {
					loadList = SingleMessageDB
							.getMessageList(chatEntity.partner,
									msgList != null ? msgList.size() : 0,
									pageSize);
				}
				if (loadList != null && loadList.size() > 0) {
					loadSize = loadList.size();
					// The older page is kept and merged with the existing messages into a new,
					// sorted list in onPostExecute, on the UI thread.
					olderList = loadList;
				}
			}

			if (msgList != null) {
				LogUtil.writeLog("msgListSize:" + msgList.size());
			}

			// Download attempts go only to incoming messages (direct -1) in what was just fetched:
			// the older page for loadType 0, or the whole new list for -1.
			List<MessageEntity> checkList = loadType == 0 ? olderList : msgList;
			if (checkList != null && checkList.size() > 0) {
				for (MessageEntity msg : checkList) {
					if (msg.direct == -1) {
						ChatUtils.tryDownloadMessage(msg);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Ends the pull-down indicator whether or not anything was loaded.
			listChat.onRefreshComplete();
			if (olderList != null) {
				// Builds a new list of older plus current messages and sorts it with
				// MessageEntity's own ordering. The adapter then gets the new list reference.
				List<MessageEntity> tmpMsgs = msgList;
				msgList = new ArrayList<MessageEntity>();
				msgList.addAll(olderList);
				msgList.addAll(tmpMsgs);//把原来的消息添加进去
				Collections.sort(msgList);
			}
			adapter.setMessageList(msgList);
			adapter.notifyDataSetChanged();

			if (msgList != null && msgList.size() > 0) {
				listChat.enablePullDown(true);
				// The first load scrolls to the last message. An empty result disables pull-down,
				// since there is nothing older to fetch.
				if (loadType == -1) {
					listChat.setSelection(msgList.size() - 1);
				}
			} else {
				listChat.enablePullDown(false);
			}

			if (loadSize > 0) {
				// After an older page of loadSize rows, selecting index loadSize keeps the message
				// that was at the top before the load in view instead of jumping to the start.
				listChat.setSelection(loadSize);
			}

		}
	}
}
