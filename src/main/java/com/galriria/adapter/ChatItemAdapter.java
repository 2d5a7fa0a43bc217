/*
 * Turns a chat's MessageEntity list into list rows: text, shake, picture, voice and file messages,
 * each with its own left (received) or right (sent) layout, plus service-message cards with zero
 * to three sub entries. getItemViewType maps each message to one of fourteen type codes, and
 * getView inflates the layout for that code, caches its views in a holder, then binds message data
 * and per-row listeners. Long-click menus delete, copy or resend a message by editing the shared
 * list, the SingleMessageDB or GroupMessageDB store and local files, then call
 * notifyDataSetChanged. Voice playback state lives in curPlayId, prePlayId and voicePlayDrawable,
 * and getView reads it to animate the playing row. setChatEntity must be called before
 * group-dependent actions, and destory before the screen goes away.
 */
package com.galriria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galriria.common.ui.ChooseDialog;
import com.galriria.common.ui.MenuDialog;
import com.galriria.common.ui.MessageDialog;
import com.galriria.common.ui.RichTextView;
import com.galriria.common.utils.DateUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.db.GroupMessageDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.ChatEntity;
import com.galriria.entity.FileContent;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.RecvImgFileContent;
import com.galriria.entity.RecvVoiceFileContent;
import com.galriria.entity.SendVoiceFileContent;
import com.galriria.entity.ServiceMessageContent;
import com.galriria.helper.ChatUtils;
import com.galriria.helper.GlobalVariable;
import com.galriria.helper.MediaHelper;

import hk.com.misalin.ChatActivity;
import hk.com.misalin.GifShowActivity;
import hk.com.misalin.InnerWebActivity;
import hk.com.misalin.PhotoShowActivity;
import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天记录适配器
 */
public class ChatItemAdapter extends BaseAdapter {
	/**
	 * Stored by reference, so the removals and Collections.sort calls below change the same list
	 * the caller passed in or later reads back through getMessageList.
	 */
	private List<MessageEntity> messageList;// 聊天记录列表
	private LayoutInflater inflater;// view生成器
	/**
	 * Host screen used as the context for dialogs, toasts, started activities, the vibrate action,
	 * the speaker toggle view and the toast vertical offset.
	 */
	ChatActivity chatActivity;// 聊天activity
	/**
	 * Head image shown on received rows in single chats; when null, processChatHead falls back to
	 * the chat_head drawable.
	 */
	Bitmap photo;
	/**
	 * Supplies the members list or fullNumber used when resending a messageType 1 message; null
	 * until setChatEntity is called.
	 */
	ChatEntity chatEntity;
	/**
	 * 单聊---对方号码，群聊---整个组的名称
	 */
	private String curPartnerName = null;
	/**
	 * Loader fetched once in the constructor; service-message cards use it, while picture rows ask
	 * SaveCallApplication for the loader on each bind.
	 */
	private ImageLoader imageLoader;
	/**
	 * Animation on the voice icon of the row now playing; kept so it can be stopped when playback
	 * ends or another row takes over, and null when nothing animates.
	 */
	private AnimationDrawable voicePlayDrawable;
	/**
	 * Row type codes 0 to 13 are dense, so getViewTypeCount can return 14 and the ListView keeps
	 * one recycle pool per code. The file codes 8 and 9 have no layout case in getView.
	 */
	final int TYPE_LEFT_TEXT=0;
	final int TYPE_RIGHT_TEXT = 1;
	final int TYPE_LEFT_SHAKE = 2;
	final int TYPE_RIGHT_SHAKE = 3;
	final int TYPE_LEFT_PICTURE = 4;
	final int TYPE_RIGHT_PICTURE = 5;
	final int TYPE_LEFT_VOICE = 6;
	final int TYPE_RIGHT_VOICE = 7;
	final int TYPE_LEFT_FILE=8;
	final int TYPE_RIGHT_FILE=9;
	/**
	 * The four service-message codes pick a card layout by how many sub entries the message
	 * carries: none, one, two, or three and more.
	 */
	final int TYPE_SERVICE_MESSAGE_MASTER_ONLY = 10;
	final int TYPE_SERVICE_MESSAGE_SUB_ONE = 11;
	final int TYPE_SERVICE_MESSAGE_SUB_TWO = 12;
	final int TYPE_SERVICE_MESSAGE_SUB_THREE = 13;
	/**
	 * Set by setChatEntity; it picks GroupMessageDB over SingleMessageDB for deletes and updates
	 * and stops processChatHead from drawing received heads.
	 */
	private boolean groupChat;// 是否群聊
	/**
	 * Cached text width limit for received text bubbles; 0 means not yet computed, and the first
	 * left text row bound computes it.
	 */
	private int maxWidth;
	/**
	 * Id of the voice message now playing, or -1; getView compares each voice row's id with it to
	 * decide whether to animate that row.
	 */
	private int curPlayId=-1;
	/**
	 * Id of a received voice message the user tapped before its file was downloaded, or -1;
	 * notifyMessageStateChange starts it once the file is present.
	 */
	private int prePlayId=-1;
	/**
	 * Every RichTextView inflated for a text row is added here, so destory can stop face
	 * animations in rows the ListView still holds; entries are only ever added.
	 */
	private ArrayList<RichTextView> rtvList=new ArrayList<RichTextView>();
	
	public void setPhoto(Bitmap photo){
		this.photo=photo;
	}
	
	/**
	 * Partner types 3 and 4 mark a group chat; every other value is treated as a single chat.
	 */
	public void setChatEntity(ChatEntity chatEntity) {
		this.chatEntity = chatEntity;
		if(chatEntity.partnerType==4||chatEntity.partnerType==3){
			groupChat=true;
		}else{
			groupChat=false;
		}
	}

	/**
	 * Only keeps references; chatEntity, photo and the partner name stay unset until their setters
	 * are called.
	 */
	public ChatItemAdapter(ChatActivity activity, List<MessageEntity> messageList) {
		this.messageList = messageList;
		this.inflater = LayoutInflater.from(activity);
		this.chatActivity = activity;
		this.imageLoader = SaveCallApplication.getImageLoader();
	}

	/**
	 * Replaces the list reference without refreshing; the caller must call notifyDataSetChanged
	 * for the ListView to see the new rows.
	 */
	public void setMessageList(List<MessageEntity> messageList) {
		this.messageList = messageList;

	}
	
	public List<MessageEntity> getMessageList(){
		return messageList;
	}

	public void setCurPartnerName(String partnerName) {
		this.curPartnerName = partnerName;
	}
	
	/**
	 * Called when a message's state changes, typically after a download; it plays the voice
	 * message only if that message is received (direct -1) and is the one recorded in prePlayId by
	 * a tap made before its file existed.
	 */
	public void notifyMessageStateChange(MessageEntity message){
		LogUtil.writeLog("notifyMessageStateChange message:"+message+",prePlayId:"+prePlayId);
		// The cast to RecvVoiceFileContent is reached only for received messages whose id matched
		// prePlayId, which VoiceClickListener sets only for received voice messages.
		if(message.direct==-1&&message.id==prePlayId){
			RecvVoiceFileContent rvc=(RecvVoiceFileContent) message.content;
			File file=new File(ChatUtils.getVoiceDownloadPath(rvc.resid,rvc.fileName));
			if(file.exists()){
				startOrStopPlayVoice(message.id,file.toString());
			}
		}
	}
	
	/**
	 * Tear-down for the screen: stops any playback and every face animation in the text views
	 * collected so far.
	 */
	public void destory(){
		MediaHelper.getInstance().stopPlay();
		for(RichTextView rtv:rtvList){
			rtv.clearAnimationFace();
		}
		// The play ids are reset only when an animation was running, so ids left set with no
		// animation stay as they are.
		if(voicePlayDrawable!=null){
			voicePlayDrawable.stop();
			voicePlayDrawable=null;
			prePlayId=-1;
			curPlayId=-1;
		}
	}
	
	

	/**
	 * Maps a message to a row code from direct (1 is sent, anything else is received) and
	 * messageType: 1 and 2 give text, 3 shake, 4 picture, 5 voice, 10 file. Any other messageType
	 * leaves type at 0, so it is bound as left text using content.toString(). For example, a sent
	 * messageType 4 gives 5 (right picture) and a received one gives 4.
	 */
	@Override
	public int getItemViewType(int position) {
		int type=0;
		MessageEntity msgInfo=messageList.get(position);
		if(msgInfo.direct==1){//右边的消息(我发的)
			switch(msgInfo.messageType){
			case 1:
			case 2:
				type=TYPE_RIGHT_TEXT;
				break;
			case 3:
				type=TYPE_RIGHT_SHAKE;
				break;
			case 4:
				type=TYPE_RIGHT_PICTURE;
				break;
			case 5:
				type=TYPE_RIGHT_VOICE;
				break;
			case 10:
				type=TYPE_RIGHT_FILE;
				break;
			}
		}else{
			switch(msgInfo.messageType){
			case 1:
			case 2:
				type=TYPE_LEFT_TEXT;
				break;
			case 3:
				type=TYPE_LEFT_SHAKE;
				break;
			case 4:
				type=TYPE_LEFT_PICTURE;
				break;
			case 5:
				type=TYPE_LEFT_VOICE;
				break;
			case 10:
				type=TYPE_LEFT_FILE;
				break;
			}
		}
		// Service messages (type 11) override the direction-based choice, so they always use a
		// card layout whatever direct holds.
		if(msgInfo.messageType==11){
			ServiceMessageContent smc=(ServiceMessageContent) msgInfo.content;
			if(smc.subInfos==null||smc.subInfos.isEmpty()){
				type=TYPE_SERVICE_MESSAGE_MASTER_ONLY;
			}else{
				// The count of sub entries picks the card: 1 gives code 11, 2 gives 12, and 3 or
				// more give 13; a null or empty list gives code 10.
				int size=smc.subInfos.size();
				if(size==1){
					type=TYPE_SERVICE_MESSAGE_SUB_ONE;
				}else if(size==2){
					type=TYPE_SERVICE_MESSAGE_SUB_TWO;
				}else{
					type=TYPE_SERVICE_MESSAGE_SUB_THREE;
				}
			}
		}
		return type;
	}
	
	/**
	 * Must exceed the largest code returned by getItemViewType (13), because ListView requires
	 * each type to lie in 0 to count minus one.
	 */
	@Override
	public int getViewTypeCount() {
		return 14;
	}

	/**
	 * A null list shows as zero rows rather than failing.
	 */
	@Override
	public int getCount() {
		return null != messageList ? messageList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	/**
	 * Row ids are just positions, so they shift when a message is deleted or the list is
	 * re-sorted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Works in two passes: first get a holder for this row's type, by inflating and tagging a new
	 * view or reading the tag of a recycled one; then bind the message through the holder for that
	 * type. ListView passes back only views of the same type, so the cast on getTag matches.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderLeftText holderLeftText = null;
		ViewHolderRightText holderRightText = null;
		ViewHolderRightShake viewHolderRightShake = null;
		ViewHolderLeftShake viewHolderLeftShake = null;
		ViewHolderLeftPicture holderLeftPicture = null;
		ViewHolderRightPicture holderRightPicture = null;
		ViewHolderServiceMessage_ONE vh_one=null;
		ViewHolderServiceMessage_TWO vh_two=null;
		ViewHolderServiceMessage_THREE vh_three=null;
		ViewHolderServiceMessage_FOUR vh_four=null;
		ViewHolderLeftVoice holderLeftVoice=null;
		ViewHolderRightVoice holderRightVoice=null;
		int type = getItemViewType(position);
		// Inflating with a null parent drops layout params from the XML root; the holders cache
		// the child views so findViewById runs only once per inflated row.
		if (null == convertView) {
			switch (type) {
			case TYPE_LEFT_TEXT:
				convertView = inflater.inflate(R.layout.list_item_chat_left_text,null);
				holderLeftText = new ViewHolderLeftText();
				holderLeftText.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holderLeftText.rtv_msg_left = (RichTextView) convertView.findViewById(R.id.rtv_msg_left);
				holderLeftText.iv_msg_left_state = (ImageView) convertView.findViewById(R.id.iv_msg_left_state);
				holderLeftText.iv_chat_head=(ImageView) convertView.findViewById(R.id.iv_chat_head);
				// Text views are registered only when first inflated, so rtvList holds one entry
				// per text row view created, not one per bind.
				rtvList.add(holderLeftText.rtv_msg_left);
				convertView.setTag(holderLeftText);
				break;
			case TYPE_RIGHT_TEXT:
				convertView = inflater.inflate(R.layout.list_item_chat_right_text, null);
				holderRightText = new ViewHolderRightText();
				holderRightText.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holderRightText.rtv_msg_right = (RichTextView) convertView.findViewById(R.id.rtv_msg_right);
				rtvList.add(holderRightText.rtv_msg_right);
				holderRightText.pb_msg_right_sending = (ProgressBar) convertView.findViewById(R.id.pb_msg_right_sending);
				holderRightText.iv_msg_right_state = (ImageView) convertView.findViewById(R.id.iv_msg_right_state);
				convertView.setTag(holderRightText);
				break;
			case TYPE_RIGHT_SHAKE:
				convertView = inflater.inflate(R.layout.list_item_chat_right_shake, null);
				viewHolderRightShake = new ViewHolderRightShake();
				viewHolderRightShake.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				viewHolderRightShake.tv_shake = (TextView) convertView.findViewById(R.id.tv_shake);
				viewHolderRightShake.pb_msg_right_sending=(ProgressBar) convertView.findViewById(R.id.pb_msg_right_sending);
				viewHolderRightShake.iv_msg_right_state=(ImageView) convertView.findViewById(R.id.iv_msg_right_state);
				convertView.setTag(viewHolderRightShake);
				break;
			case TYPE_LEFT_SHAKE:
				convertView = inflater.inflate(R.layout.list_item_chat_left_shake, null);
				viewHolderLeftShake = new ViewHolderLeftShake();
				viewHolderLeftShake.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				viewHolderLeftShake.tv_shake = (TextView) convertView.findViewById(R.id.tv_shake);
				viewHolderLeftShake.iv_chat_head=(ImageView) convertView.findViewById(R.id.iv_chat_head);
				convertView.setTag(viewHolderLeftShake);
				break;
			case TYPE_LEFT_PICTURE:
				convertView = inflater.inflate(R.layout.list_item_chat_left_picture, null);
				holderLeftPicture = new ViewHolderLeftPicture();
				holderLeftPicture.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holderLeftPicture.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
				holderLeftPicture.iv_chat_head=(ImageView) convertView.findViewById(R.id.iv_chat_head);
				convertView.setTag(holderLeftPicture);
				break;
			case TYPE_RIGHT_PICTURE:
				convertView = inflater.inflate(R.layout.list_item_chat_right_picture, null);
				holderRightPicture = new ViewHolderRightPicture();
				holderRightPicture.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holderRightPicture.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
				holderRightPicture.iv_msg_right_state=(ImageView) convertView.findViewById(R.id.iv_msg_right_state);
				holderRightPicture.pb_msg_right_sending=(ProgressBar) convertView.findViewById(R.id.pb_msg_right_sending);
				convertView.setTag(holderRightPicture);
				break;
			case TYPE_LEFT_VOICE:
				convertView = inflater.inflate(R.layout.list_item_chat_left_voice, null);
				holderLeftVoice=new ViewHolderLeftVoice();
				holderLeftVoice.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holderLeftVoice.tv_voice_duration=(TextView) convertView.findViewById(R.id.tv_voice_duration);
				holderLeftVoice.iv_voice_icon=(ImageView) convertView.findViewById(R.id.iv_voice_icon);
				holderLeftVoice.linear_voice=(LinearLayout) convertView.findViewById(R.id.linear_voice);
				holderLeftVoice.iv_chat_head=(ImageView) convertView.findViewById(R.id.iv_chat_head);
				convertView.setTag(holderLeftVoice);
				break;
			case TYPE_RIGHT_VOICE:
				convertView = inflater.inflate(R.layout.list_item_chat_right_voice, null);
				holderRightVoice=new ViewHolderRightVoice();
				holderRightVoice.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
				holderRightVoice.tv_voice_duration=(TextView) convertView.findViewById(R.id.tv_voice_duration);
				holderRightVoice.iv_voice_icon=(ImageView) convertView.findViewById(R.id.iv_voice_icon);
				holderRightVoice.iv_voice_state=(ImageView) convertView.findViewById(R.id.iv_voice_state);
				holderRightVoice.pb_msg_right_sending=(ProgressBar) convertView.findViewById(R.id.pb_msg_right_sending);
				holderRightVoice.linear_voice=(LinearLayout) convertView.findViewById(R.id.linear_voice);
				convertView.setTag(holderRightVoice);
				break;
			case TYPE_SERVICE_MESSAGE_MASTER_ONLY:
				convertView=inflater.inflate(R.layout.listitem_servicemessage_one, null);
				vh_one=new ViewHolderServiceMessage_ONE();
				vh_one.tv_chat_time=(TextView) convertView.findViewById(R.id.tv_chat_time);
				vh_one.linear_service_message=(LinearLayout) convertView.findViewById(R.id.linear_service_message);
				vh_one.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				vh_one.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				vh_one.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
				vh_one.tv_desc=(TextView) convertView.findViewById(R.id.tv_desc);
				convertView.setTag(vh_one);
				break;
			case TYPE_SERVICE_MESSAGE_SUB_ONE:
				convertView=inflater.inflate(R.layout.listitem_servicemessage_two, null);
				vh_two=new ViewHolderServiceMessage_TWO();
				vh_two.tv_chat_time=(TextView) convertView.findViewById(R.id.tv_chat_time);
				vh_two.linear_service_message=(LinearLayout) convertView.findViewById(R.id.linear_service_message);
				vh_two.frame_master=(FrameLayout) convertView.findViewById(R.id.frame_master);
				vh_two.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				vh_two.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				vh_two.tv_sub=(TextView) convertView.findViewById(R.id.tv_sub);
				vh_two.iv_sub=(ImageView) convertView.findViewById(R.id.iv_sub);
				vh_two.linear_sub=(LinearLayout) convertView.findViewById(R.id.linear_sub);
				convertView.setTag(vh_two);
				break;
			case TYPE_SERVICE_MESSAGE_SUB_TWO:
				convertView=inflater.inflate(R.layout.listitem_servicemessage_three, null);
				vh_three=new ViewHolderServiceMessage_THREE();
				vh_three.tv_chat_time=(TextView) convertView.findViewById(R.id.tv_chat_time);
				vh_three.linear_service_message=(LinearLayout) convertView.findViewById(R.id.linear_service_message);
				vh_three.frame_master=(FrameLayout) convertView.findViewById(R.id.frame_master);
				vh_three.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				vh_three.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				vh_three.tvSubArr[0]=(TextView) convertView.findViewById(R.id.tv_sub_1);
				vh_three.tvSubArr[1]=(TextView) convertView.findViewById(R.id.tv_sub_2);
				vh_three.ivSubArr[0]=(ImageView) convertView.findViewById(R.id.iv_sub_1);
				vh_three.ivSubArr[1]=(ImageView) convertView.findViewById(R.id.iv_sub_2);
				vh_three.linearSubArr[0]=(LinearLayout) convertView.findViewById(R.id.linear_sub_1);
				vh_three.linearSubArr[1]=(LinearLayout) convertView.findViewById(R.id.linear_sub_2);
				convertView.setTag(vh_three);
				break;
			case TYPE_SERVICE_MESSAGE_SUB_THREE:
				convertView=inflater.inflate(R.layout.listitem_servicemessage_four, null);
				vh_four=new ViewHolderServiceMessage_FOUR();
				vh_four.tv_chat_time=(TextView) convertView.findViewById(R.id.tv_chat_time);
				vh_four.linear_service_message=(LinearLayout) convertView.findViewById(R.id.linear_service_message);
				vh_four.frame_master=(FrameLayout) convertView.findViewById(R.id.frame_master);
				vh_four.iv_image=(ImageView) convertView.findViewById(R.id.iv_image);
				vh_four.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				vh_four.tvSubArr[0]=(TextView) convertView.findViewById(R.id.tv_sub_1);
				vh_four.tvSubArr[1]=(TextView) convertView.findViewById(R.id.tv_sub_2);
				vh_four.tvSubArr[2]=(TextView) convertView.findViewById(R.id.tv_sub_3);
				vh_four.ivSubArr[0]=(ImageView) convertView.findViewById(R.id.iv_sub_1);
				vh_four.ivSubArr[1]=(ImageView) convertView.findViewById(R.id.iv_sub_2);
				vh_four.ivSubArr[2]=(ImageView) convertView.findViewById(R.id.iv_sub_3);
				vh_four.linearSubArr[0]=(LinearLayout) convertView.findViewById(R.id.linear_sub_1);
				vh_four.linearSubArr[1]=(LinearLayout) convertView.findViewById(R.id.linear_sub_2);
				vh_four.linearSubArr[2]=(LinearLayout) convertView.findViewById(R.id.linear_sub_3);
				convertView.setTag(vh_four);
				break;
			}
		} else {
			// Recycled view: its tag is the holder stored when it was inflated for this same type.
			switch (type) {
			case TYPE_LEFT_TEXT:
				holderLeftText = (ViewHolderLeftText) convertView.getTag();
				break;
			case TYPE_RIGHT_TEXT:
				holderRightText = (ViewHolderRightText) convertView.getTag();
				break;
			case TYPE_LEFT_SHAKE:
				viewHolderLeftShake = (ViewHolderLeftShake) convertView.getTag();
				break;
			case TYPE_RIGHT_SHAKE:
				viewHolderRightShake = (ViewHolderRightShake) convertView.getTag();
				break;
			case TYPE_LEFT_PICTURE:
				holderLeftPicture=(ViewHolderLeftPicture) convertView.getTag();
				break;
			case TYPE_RIGHT_PICTURE:
				holderRightPicture=(ViewHolderRightPicture) convertView.getTag();
				break;
			case TYPE_LEFT_VOICE:
				holderLeftVoice=(ViewHolderLeftVoice) convertView.getTag();
				break;
			case TYPE_RIGHT_VOICE:
				holderRightVoice=(ViewHolderRightVoice) convertView.getTag();
				break;
			case TYPE_SERVICE_MESSAGE_MASTER_ONLY:
				vh_one=(ViewHolderServiceMessage_ONE) convertView.getTag();
				break;
			case TYPE_SERVICE_MESSAGE_SUB_ONE:
				vh_two=(ViewHolderServiceMessage_TWO) convertView.getTag();
				break;
			case TYPE_SERVICE_MESSAGE_SUB_TWO:
				vh_three=(ViewHolderServiceMessage_THREE) convertView.getTag();
				break;
			case TYPE_SERVICE_MESSAGE_SUB_THREE:
				vh_four=(ViewHolderServiceMessage_FOUR) convertView.getTag();
				break;
			}
		}
		// Bind pass: each branch fills only the holder that the first pass set, since all other
		// holder locals stay null.
		MessageEntity message = messageList.get(position);
		switch (type) {
		case TYPE_LEFT_TEXT:
			// messageType 1 received text shows the send icon beside the bubble, and type 2 hides
			// it; INVISIBLE keeps its space so the width computed below stays valid.
			if(message.messageType==1){
				holderLeftText.iv_msg_left_state.setVisibility(View.VISIBLE);
				holderLeftText.iv_msg_left_state.setImageResource(R.drawable.icon_sms_send);
			}else{
				holderLeftText.iv_msg_left_state.setVisibility(View.INVISIBLE);
			}
			// Computed once from the first left text row: screen width minus the measured state
			// icon width, a 53dp right margin and the 46dp head. For example, on a 1080px screen
			// at 3x density with a 36px icon: 1080 - 36 - 159 - 138 = 747px.
			if(maxWidth==0){
				Tools.measureView(holderLeftText.iv_msg_left_state);
				int iv_msg_left_state_width=holderLeftText.iv_msg_left_state.getMeasuredWidth();
				int marginRight=Tools.convertDIP2PX(SaveCallApplication.appContext, 53);
				int widthHead = Tools.convertDIP2PX(SaveCallApplication.appContext, 46);
				maxWidth = GlobalVariable.screenWidth - iv_msg_left_state_width - marginRight - widthHead;
			}
			// Right text bubbles are never given this limit; only received text is capped here.
			holderLeftText.rtv_msg_left.setMaxWidth(maxWidth);
			holderLeftText.rtv_msg_left.setText(message.content.toString());
			holderLeftText.rtv_msg_left.setOnLongClickListener(new TextOnLongClickListener(message));
			processChatTime(position, holderLeftText.tv_chat_time, message);
			processChatHead(holderLeftText.iv_chat_head, message);
			break;
		case TYPE_RIGHT_TEXT:
			// transferState 1 shows the spinner. Otherwise 2 shows the send icon only for
			// messageType 1, 101 always shows it, and 3 shows the failure icon. Any other state
			// hides the spinner and leaves the icon as it was.
			if (message.transferState == 1) {// 正在发送
				holderRightText.pb_msg_right_sending.setVisibility(View.VISIBLE);
				holderRightText.iv_msg_right_state.setVisibility(View.INVISIBLE);
			} else {
				holderRightText.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				if (message.transferState == 2) {
					if(message.messageType==1){
						holderRightText.iv_msg_right_state.setImageResource(R.drawable.icon_sms_send);
						holderRightText.iv_msg_right_state.setVisibility(View.VISIBLE);
					}else{
						holderRightText.iv_msg_right_state.setVisibility(View.INVISIBLE);
					}
				} else if (message.transferState == 101) {
					holderRightText.iv_msg_right_state.setImageResource(R.drawable.icon_sms_send);
					holderRightText.iv_msg_right_state.setVisibility(View.VISIBLE);
				} else if (message.transferState == 3) {
					holderRightText.iv_msg_right_state.setImageResource(R.drawable.icon_msg_failure);
					holderRightText.iv_msg_right_state.setVisibility(View.VISIBLE);
				}
			}
			holderRightText.rtv_msg_right.setText(message.content.toString());
			holderRightText.rtv_msg_right.setOnLongClickListener(new TextOnLongClickListener(message));
			processChatTime(position, holderRightText.tv_chat_time, message);
			break;
		case TYPE_RIGHT_SHAKE:
			viewHolderRightShake.tv_shake.setOnClickListener(new ShakeClickListener());
			viewHolderRightShake.tv_shake.setOnLongClickListener(new ShakeOnLongClickListener(message));
			processChatTime(position, viewHolderRightShake.tv_chat_time, message);
			// For sent shakes, 1 shows the spinner, 3 shows the state icon, and every other state
			// hides both.
			switch(message.transferState){
			case 1:
				viewHolderRightShake.pb_msg_right_sending.setVisibility(View.VISIBLE);
				viewHolderRightShake.iv_msg_right_state.setVisibility(View.INVISIBLE);
				break;
			case 3:
				viewHolderRightShake.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				viewHolderRightShake.iv_msg_right_state.setVisibility(View.VISIBLE);
				break;
			default:
				viewHolderRightShake.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				viewHolderRightShake.iv_msg_right_state.setVisibility(View.INVISIBLE);
				break;
			}
			break;
		case TYPE_LEFT_SHAKE:
			viewHolderLeftShake.tv_shake.setOnClickListener(new ShakeClickListener());
			viewHolderLeftShake.tv_shake.setOnLongClickListener(new ShakeOnLongClickListener(message));
			processChatTime(position, viewHolderLeftShake.tv_chat_time, message);
			processChatHead(viewHolderLeftShake.iv_chat_head, message);
			break;
		case TYPE_LEFT_PICTURE:{
			// Received pictures try the small download first, then the original download, and fall
			// back to the ic_empty placeholder when neither file exists.
			RecvImgFileContent leftImgContent=(RecvImgFileContent)message.content;
			File file=new File(ChatUtils.getSmallImgDownloadPath(leftImgContent.resid,leftImgContent.fileName));
			if(file.exists()){
				SaveCallApplication.getImageLoader().displayImage("file://"+file.toString(), holderLeftPicture.iv_picture,SaveCallApplication.imageLoaderOptions);
			}else{
				File file1=new File(ChatUtils.getOrginalImgDownloadPath(leftImgContent.resid, leftImgContent.fileName));
				if(file1.exists()){
					SaveCallApplication.getImageLoader().displayImage("file://"+file1.toString(), holderLeftPicture.iv_picture,SaveCallApplication.imageLoaderOptions);
				}else{
					holderLeftPicture.iv_picture.setImageResource(R.drawable.ic_empty);
				}
			}
			processChatHead(holderLeftPicture.iv_chat_head, message);
			processChatTime(position, holderLeftPicture.tv_chat_time, message);
			holderLeftPicture.iv_picture.setOnClickListener(new PictureClickListener(message));
			holderLeftPicture.iv_picture.setOnLongClickListener(new PictureLongClickListener(message));
			break;
		}
		case TYPE_RIGHT_PICTURE:{
			// Sent pictures are read from fileName, which holds the local path of the source file,
			// not a download path.
			FileContent rightImgContent=(FileContent) message.content;
			File imgFile=new File(rightImgContent.fileName);
			if(imgFile.exists()){
				SaveCallApplication.getImageLoader().displayImage("file://"+rightImgContent.fileName,holderRightPicture.iv_picture,SaveCallApplication.imageLoaderOptions);
			}else{
				holderRightPicture.iv_picture.setImageResource(R.drawable.ic_empty);
			}
			// 1 and 10 show the spinner; 3, 11 and 12 show the failure icon, which matches the
			// states where PictureLongClickListener offers resend; 2 and all others hide both.
			switch(message.transferState){
			case 1:
			case 10:
				holderRightPicture.pb_msg_right_sending.setVisibility(View.VISIBLE);
				holderRightPicture.iv_msg_right_state.setVisibility(View.INVISIBLE);
				break;
			case 3:
			case 11:
			case 12:
				holderRightPicture.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				holderRightPicture.iv_msg_right_state.setVisibility(View.VISIBLE);
				break;
			case 2:
				holderRightPicture.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				holderRightPicture.iv_msg_right_state.setVisibility(View.INVISIBLE);
				break;
			default:
				holderRightPicture.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				holderRightPicture.iv_msg_right_state.setVisibility(View.INVISIBLE);
				break;
			}
			processChatTime(position, holderRightPicture.tv_chat_time, message);
			holderRightPicture.iv_picture.setOnClickListener(new PictureClickListener(message));
			holderRightPicture.iv_picture.setOnLongClickListener(new PictureLongClickListener(message));
			break;
		}
		case TYPE_LEFT_VOICE:{
			RecvVoiceFileContent rvc=(RecvVoiceFileContent) message.content;
			holderLeftVoice.tv_voice_duration.setText(ChatUtils.getVoiceTime(rvc.duration));
			// Rows are recycled, so the animation is restarted on every bind of the playing
			// message. The animation from any earlier row is stopped and replaced, keeping at most
			// one running.
			if(curPlayId==message.id){
				holderLeftVoice.iv_voice_icon.setImageResource(R.drawable.voice_left_paly_anim);
				if(voicePlayDrawable!=null){
					voicePlayDrawable.stop();
				}
				// setImageResource with the animation resource makes getDrawable return an
				// AnimationDrawable; the cast depends on that resource being an animation list.
				voicePlayDrawable=(AnimationDrawable)holderLeftVoice.iv_voice_icon.getDrawable();
				voicePlayDrawable.start();
			}else{
				holderLeftVoice.iv_voice_icon.setImageResource(R.drawable.icon_voice_left_03);
			}
			processChatHead(holderLeftVoice.iv_chat_head, message);
			processChatTime(position, holderLeftVoice.tv_chat_time, message);
			holderLeftVoice.linear_voice.setOnClickListener(new VoiceClickListener(message));
			holderLeftVoice.linear_voice.setOnLongClickListener(new VoiceLongClickListener(message));
			break;
		}
		case TYPE_RIGHT_VOICE:{
			SendVoiceFileContent svc=(SendVoiceFileContent) message.content;
			holderRightVoice.tv_voice_duration.setText(ChatUtils.getVoiceTime(svc.duration));
			if(curPlayId==message.id){
				holderRightVoice.iv_voice_icon.setImageResource(R.drawable.voice_right_paly_anim);
				if(voicePlayDrawable!=null){
					voicePlayDrawable.stop();
				}
				voicePlayDrawable=(AnimationDrawable)holderRightVoice.iv_voice_icon.getDrawable();
				voicePlayDrawable.start();
			}else{
				holderRightVoice.iv_voice_icon.setImageResource(R.drawable.icon_voice_right_03);
			}
			
			
			// 0, 1 and 10 show the spinner; 2 hides both; 3, 4, 11 and 12 show the state icon,
			// which matches the states where resend is offered. Any other value changes neither
			// view.
			switch(message.transferState){
			case 0:
			case 1:
			case 10:
				holderRightVoice.iv_voice_state.setVisibility(View.INVISIBLE);
				holderRightVoice.pb_msg_right_sending.setVisibility(View.VISIBLE);
				break;
			case 2:
				holderRightVoice.iv_voice_state.setVisibility(View.INVISIBLE);
				holderRightVoice.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				break;
			case 3:
			case 4:
			case 11:
			case 12:
				holderRightVoice.iv_voice_state.setVisibility(View.VISIBLE);
				holderRightVoice.pb_msg_right_sending.setVisibility(View.INVISIBLE);
				break;
			}
			processChatTime(position, holderRightVoice.tv_chat_time, message);
			holderRightVoice.linear_voice.setOnClickListener(new VoiceClickListener(message));
			holderRightVoice.linear_voice.setOnLongClickListener(new VoiceLongClickListener(message));
			break;
		}
		case TYPE_SERVICE_MESSAGE_MASTER_ONLY:{
			ServiceMessageContent smc=(ServiceMessageContent) message.content;
			// Service cards always show their time line through getChatTime and skip
			// processChatTime's one-minute gap rule.
			vh_one.tv_chat_time.setText(ChatUtils.getChatTime(message.createTime));
			vh_one.tv_date.setText(ChatUtils.getServiceMessageTime(smc.masterInfo.time));
			vh_one.tv_title.setText(smc.masterInfo.title);
			vh_one.tv_desc.setText(smc.masterInfo.desc);
			vh_one.linear_service_message.setOnLongClickListener(new ServiceMessageLongClickListener(message));
			vh_one.linear_service_message.setOnClickListener(new ServiceMessageClickListener(smc.masterInfo.url));
			// Card images are looked up under the original-image download path, using ".jpg" as
			// the file name; if the file is not there yet, no image is set on the card.
			File file=new File(ChatUtils.getOrginalImgDownloadPath(smc.masterInfo.imgResid, ".jpg"));
			if(file.exists()){
				imageLoader.displayImage("file://"+file.toString(), vh_one.iv_image,SaveCallApplication.imageLoaderOptions);
			}
			break;
		}
		case TYPE_SERVICE_MESSAGE_SUB_ONE:{
			ServiceMessageContent smc=(ServiceMessageContent) message.content;
			vh_two.tv_chat_time.setText(ChatUtils.getChatTime(message.createTime));
			vh_two.tv_title.setText(smc.masterInfo.title);
			vh_two.frame_master.setOnClickListener(new ServiceMessageClickListener(smc.masterInfo.url));
			ServiceMessageLongClickListener messageLongClickListener=new ServiceMessageLongClickListener(message);
			vh_two.frame_master.setOnLongClickListener(messageLongClickListener);
			File file=new File(ChatUtils.getOrginalImgDownloadPath(smc.masterInfo.imgResid, ".jpg"));
			if(file.exists()){
				imageLoader.displayImage("file://"+file.toString(), vh_two.iv_image,SaveCallApplication.imageLoaderOptions);
			}
			// Code 11 is chosen only when subInfos has exactly one entry, so get(0) is present.
			File file1=new File(ChatUtils.getOrginalImgDownloadPath(smc.subInfos.get(0).imgResid, ".jpg"));
			if(file1.exists()){
				imageLoader.displayImage("file://"+file1.toString(), vh_two.iv_sub,SaveCallApplication.imageLoaderOptions);
			}
			vh_two.tv_sub.setText(smc.subInfos.get(0).title);
			vh_two.linear_sub.setOnLongClickListener(messageLongClickListener);
			vh_two.linear_sub.setOnClickListener(new ServiceMessageClickListener(smc.subInfos.get(0).url));
			break;
		}
		case TYPE_SERVICE_MESSAGE_SUB_TWO:{
			ServiceMessageContent smc=(ServiceMessageContent) message.content;
			vh_three.tv_chat_time.setText(ChatUtils.getChatTime(message.createTime));
			vh_three.tv_title.setText(smc.masterInfo.title);
			vh_three.frame_master.setOnClickListener(new ServiceMessageClickListener(smc.masterInfo.url));
			ServiceMessageLongClickListener messageLongClickListener=new ServiceMessageLongClickListener(message);
			vh_three.frame_master.setOnLongClickListener(messageLongClickListener);
			File file=new File(ChatUtils.getOrginalImgDownloadPath(smc.masterInfo.imgResid, ".jpg"));
			if(file.exists()){
				imageLoader.displayImage("file://"+file.toString(), vh_three.iv_image,SaveCallApplication.imageLoaderOptions);
			}
			// The loop bound of 2 matches code 12, which is chosen only for exactly two sub
			// entries.
			for(int i=0;i<2;i++){
				vh_three.tvSubArr[i].setText(smc.subInfos.get(i).title);
				File file1=new File(ChatUtils.getOrginalImgDownloadPath(smc.subInfos.get(i).imgResid, ".jpg"));
				if(file1.exists()){
					imageLoader.displayImage("file://"+file1.toString(), vh_three.ivSubArr[i],SaveCallApplication.imageLoaderOptions);
				}
				vh_three.linearSubArr[i].setOnClickListener(new ServiceMessageClickListener(smc.subInfos.get(i).url));
				vh_three.linearSubArr[i].setOnLongClickListener(messageLongClickListener);
			}
			break;
		}
		case TYPE_SERVICE_MESSAGE_SUB_THREE:{
			ServiceMessageContent smc=(ServiceMessageContent) message.content;
			vh_four.tv_chat_time.setText(ChatUtils.getChatTime(message.createTime));
			vh_four.tv_title.setText(smc.masterInfo.title);
			vh_four.frame_master.setOnClickListener(new ServiceMessageClickListener(smc.masterInfo.url));
			ServiceMessageLongClickListener messageLongClickListener=new ServiceMessageLongClickListener(message);
			vh_four.frame_master.setOnLongClickListener(messageLongClickListener);
			File file=new File(ChatUtils.getOrginalImgDownloadPath(smc.masterInfo.imgResid, ".jpg"));
			if(file.exists()){
				imageLoader.displayImage("file://"+file.toString(), vh_four.iv_image,SaveCallApplication.imageLoaderOptions);
			}
			// Code 13 covers three or more entries, but only the first three fit the layout slots;
			// further sub entries are not shown.
			for(int i=0;i<3;i++){
				vh_four.tvSubArr[i].setText(smc.subInfos.get(i).title);
				File file1=new File(ChatUtils.getOrginalImgDownloadPath(smc.subInfos.get(i).imgResid, ".jpg"));
				if(file1.exists()){
					imageLoader.displayImage("file://"+file1.toString(), vh_four.ivSubArr[i],SaveCallApplication.imageLoaderOptions);
				}
				vh_four.linearSubArr[i].setOnClickListener(new ServiceMessageClickListener(smc.subInfos.get(i).url));
				vh_four.linearSubArr[i].setOnLongClickListener(messageLongClickListener);
			}
			break;
		}
		}

		
		return convertView;
	}

	// 文本消息长按
	class TextOnLongClickListener implements OnLongClickListener {
		/**
		 * Message captured at bind time; the menu actions act on this object, not on the row's
		 * current position.
		 */
		private MessageEntity messageEntity;

		public TextOnLongClickListener(MessageEntity messageEntity) {
			this.messageEntity = messageEntity;
		}

		/**
		 * Builds the menu per long click: copy and delete always, and resend only for sent
		 * messages in states 3, 4, 11 or 12. Menu positions line up with list order, so position 2
		 * can only be chosen when resend was added.
		 */
		@Override
		public boolean onLongClick(View v) {
			List<String> list = new ArrayList<String>();
			list.add("复制该条消息");
			list.add("删除该条消息");
			if(messageEntity.direct==1){
				switch(messageEntity.transferState){
				case 3:
				case 4:
				case 11:
				case 12:
					list.add("重新发送消息");
					break;
				}
			}
			final MenuDialog menuDialog = new MenuDialog(chatActivity, list,curPartnerName);
			menuDialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					// Copies content.toString() to the clipboard through the legacy text
					// ClipboardManager, then shows a toast at the activity's offset near the top.
					if (position == 0) {
						ClipboardManager cm=(ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(messageEntity.content.toString());
						ToastUtil.show(chatActivity, R.string.message_copy_tip,Gravity.TOP|Gravity.CENTER_HORIZONTAL,0, chatActivity.yToastOffset);
					} else if (position == 1) {
						// Removes the message from the list first, then from the store that
						// matches the chat kind, and refreshes so the row goes away at once.
						messageList.remove(messageEntity);
						if(groupChat){
							GroupMessageDB.deleteMessage(messageEntity.id);
						}else{
							SingleMessageDB.deleteMessage(messageEntity.id);
						}
						notifyDataSetChanged();
					}else if(position==2){
						// Failed states 3 and 4 go back to sending (1) with a fresh updateTime;
						// states 11 and 12 keep their state and time here.
						switch(messageEntity.transferState){
						case 3:
						case 4:
							messageEntity.transferState=1;
							messageEntity.updateTime=System.currentTimeMillis();
							break;
						}
						// messageType 1 messages are resent through SaveCallApplication.sendSMS
						// after smsMember is set to the group members or the partner's full number
						// and stored. chatEntity must already be set, or this dereference fails.
						if(messageEntity.messageType==1){
							if(groupChat){
								messageEntity.smsMember=chatEntity.members;
								GroupMessageDB.updateMessage(messageEntity);
							}else{
								messageEntity.smsMember=chatEntity.fullNumber;
								SingleMessageDB.updateMessage(messageEntity);
							}
							SaveCallApplication.sendSMS(messageEntity);
						}else{
							// Other resent text goes out only in single chats; in a group chat
							// this branch sends nothing.
							if(!groupChat)
								ChatUtils.sendSingleMessage(messageEntity);
						}
						// Re-sorts through MessageEntity's natural order, so a resent message with
						// a newer updateTime can move within the list before the refresh.
						Collections.sort(messageList);
						notifyDataSetChanged();
					}
				}
			});
			menuDialog.show();

			// Returning true consumes the long press so no click fires after it.
			return true;
		}

	}

	// 图片消息长按
	class PictureLongClickListener implements OnLongClickListener {
		/**
		 * Picture message bound to this row; a received one holds RecvImgFileContent and a sent
		 * one holds FileContent.
		 */
		private MessageEntity messageEntity;

		public PictureLongClickListener(MessageEntity messageInfo) {
			this.messageEntity = messageInfo;
		}

		/**
		 * Same menu pattern as text: delete always, and resend only for sent pictures in states 3,
		 * 4, 11 or 12, so position 1 is reached only in those states.
		 */
		@Override
		public boolean onLongClick(View v) {
			List<String> list = new ArrayList<String>();
			list.add("删除");
			LogUtil.writeLog("messageEntity:"+messageEntity);
			if(messageEntity.direct==1){
				switch(messageEntity.transferState){
				case 3:
				case 4:
				case 11:
				case 12:
					list.add("重新发送图片");
					break;
				}
			}
			final MenuDialog menuDialog = new MenuDialog(chatActivity, list,curPartnerName);
			menuDialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					// Position 0 deletes the entry and, for received pictures, the downloaded file
					// as well.
					switch (position) {
					case 0:
						messageList.remove(messageEntity);
						// Pictures are deleted from the store that matches the chat kind.
						if(groupChat){
							GroupMessageDB.deleteMessage(messageEntity.id);
						}else{
							SingleMessageDB.deleteMessage(messageEntity.id);
						}
						notifyDataSetChanged();
						// For received pictures it deletes the original download; when that is
						// absent it deletes the ".tmp" file an unfinished download would leave.
						// The small copy is not touched.
						if(messageEntity.direct==-1){
							RecvImgFileContent fileContent=(RecvImgFileContent)messageEntity.content;
							File file=new File(ChatUtils.getOrginalImgDownloadPath(fileContent.resid,fileContent.fileName));
							if(file.exists()){
								file.delete();
							}else{
								String tmpPath=file.toString()+".tmp";
								File file1=new File(tmpPath);
								if(file1.exists()){
									file1.delete();
								}
							}
						}
						break;
					case 1:
						// 3 and 4 resend as a message in state 1, while 11 and 12 upload the file
						// again in state 10, but only if the local file still exists; otherwise it
						// shows a file-not-found toast and nothing changes.
						switch(messageEntity.transferState){
						case 3:
						case 4:
							messageEntity.updateTime = System.currentTimeMillis();
							messageEntity.transferState=1;
							ChatUtils.sendSingleMessage(messageEntity);
							Collections.sort(messageList);
							notifyDataSetChanged();
							break;
						case 11:
						case 12:
							FileContent rightImgContent=(FileContent) messageEntity.content;
							File imgFile=new File(rightImgContent.fileName);
							if(imgFile.exists()){
								messageEntity.updateTime = System.currentTimeMillis();
								messageEntity.transferState=10;
								ChatUtils.sendFile(messageEntity);
								Collections.sort(messageList);
								notifyDataSetChanged();
							}else{
								ToastUtil.show(chatActivity, R.string.file_not_exists, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
							}
							break;
						}
						break;
					}
				}
			});
			menuDialog.show();
			return true;
		}

	}

	/**
	 * Tapping any shake row runs the activity's vibration, whichever side it is on.
	 */
	class ShakeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			chatActivity.startVibratorShake();
		}

	}

	/**
	 * Shake rows offer only deletion, through a confirm dialog whose right button does the delete.
	 */
	class ShakeOnLongClickListener implements OnLongClickListener {
		private MessageEntity messageEntity;

		public ShakeOnLongClickListener(MessageEntity messageEntity) {
			this.messageEntity = messageEntity;
		}

		@Override
		public boolean onLongClick(View v) {
			ChooseDialog dialog = new ChooseDialog(chatActivity, "删除该条信息", "");
			dialog.setRightButton("", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the menu listeners, this one deletes from the store before removing
					// from the list; the result is the same.
					if(groupChat){
						GroupMessageDB.deleteMessage(messageEntity.id);
					}else{
						SingleMessageDB.deleteMessage(messageEntity.id);
					}
					messageList.remove(messageEntity);
					notifyDataSetChanged();
				}
			});
			dialog.show();
			return true;
		}

	}
	
	/**
	 * Opens a service card's link in the in-app web screen; an empty or null url does nothing.
	 */
	class ServiceMessageClickListener implements OnClickListener{
		private String url;
		public ServiceMessageClickListener(String url){
			this.url=url;
		}
		@Override
		public void onClick(View v) {
			LogUtil.writeLog("url:"+url);
			if(!StringUtil.isEmpty(url)){
				Intent webintent=new Intent(chatActivity,InnerWebActivity.class);
				if(url.startsWith("http://")||url.startsWith("https://")){
					webintent.setData(Uri.parse(url));
				}else{
					webintent.setData(Uri.parse("http://"+url));
				}
				chatActivity.startActivity(webintent);
			}
		}
		
	}
	
	/**
	 * One instance is shared by a card's master area and all its sub entries, so a long press
	 * anywhere on the card deletes the whole message.
	 */
	class ServiceMessageLongClickListener implements OnLongClickListener{
		private MessageEntity messageEntity;
		public ServiceMessageLongClickListener(MessageEntity message){
			this.messageEntity=message;
		}
		@Override
		public boolean onLongClick(View v) {
			LogUtil.writeLog("onLongClick:"+messageEntity);
			ChooseDialog dialog=new ChooseDialog(chatActivity, "删除该条信息", "");
			dialog.setRightButton("", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Service messages are removed from SingleMessageDB whatever groupChat holds.
					messageList.remove(messageEntity);
					SingleMessageDB.deleteMessage(messageEntity.id);
					notifyDataSetChanged();
				}
			});
			dialog.show();
			return true;
		}
		
	}

	/**
	 * Tapping a voice row finds a playable file and toggles playback; when there is no file it
	 * reports why and may start a download.
	 */
	class VoiceClickListener implements OnClickListener{
		private MessageEntity messageInfo;
		public VoiceClickListener(MessageEntity messageInfo){
			this.messageInfo=messageInfo;
		}
		@Override
		public void onClick(View v) {
			String path;
			// Sent voice is played from its local fileName. If that file is gone, it asks
			// ChatUtils to download the message when the network is up, and otherwise only warns;
			// either way it does not play now.
			if(messageInfo.direct==1){
				SendVoiceFileContent svc=(SendVoiceFileContent) messageInfo.content;
				File file=new File(svc.fileName);
				if(!file.exists()){
					if (NetworkUtil.isNetworkAvailable()) {
						ToastUtil.show(chatActivity, R.string.file_not_exists, Gravity.TOP|Gravity.CENTER_HORIZONTAL,0, chatActivity.yToastOffset);
						ChatUtils.tryDownloadMessage(messageInfo);
						return;
					}else{
						ToastUtil.show(chatActivity,R.string.net_not_available, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
						return;
					}
				}
				path=svc.fileName;
			}else{
				// Received voice needs external storage, since it is read from the download path.
				if(!Tools.isCanUseSdCard()){
					ToastUtil.show(chatActivity, R.string.sdcard_unavailable, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
					return;
				}
				RecvVoiceFileContent rvc=(RecvVoiceFileContent) messageInfo.content;
				File file=new File(ChatUtils.getVoiceDownloadPath(rvc.resid,rvc.fileName));
				if(!file.exists()){
					ToastUtil.show(chatActivity, R.string.loading, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
					// The file is not downloaded yet: remember this id so notifyMessageStateChange
					// can start playback when the message's state changes and the file is present.
					prePlayId=messageInfo.id;
					LogUtil.writeLog("正在加载prePlayId:"+prePlayId);
					return;
				}
				path=file.toString();
			}
			startOrStopPlayVoice(messageInfo.id,path);
		}
		
	}
	
	/**
	 * Public stop used by the activity and by startOrStopPlayVoice: it halts the player and the
	 * animation, clears both ids, and refreshes so the playing row falls back to its static icon.
	 */
	public void stopPlayVoice(){
		LogUtil.writeLog("stopPlayVoice voicePlayDrawable:"+voicePlayDrawable+",curPlayId:"+curPlayId);
		MediaHelper.getInstance().stopPlay();
		if(voicePlayDrawable!=null){
			voicePlayDrawable.stop();
			voicePlayDrawable=null;
		}
		chatActivity.updateSpeakerSetView(false);
		curPlayId=-1;
		prePlayId=-1;
		notifyDataSetChanged();
	}
	
	/**
	 * Toggle keyed by message id: tapping the playing message stops it, and tapping another
	 * switches playback to that one.
	 */
	private void startOrStopPlayVoice(int messageId,String path){
		// A second tap on the same message stops it instead of restarting.
		if(curPlayId==messageId){
			stopPlayVoice();
		}else{
			curPlayId=messageId;
			prePlayId=-1;
			notifyDataSetChanged();
			// curPlayId is set and the list refreshed before playback starts, so getView has
			// already animated the row. The completion listener undoes this state when the clip
			// ends.
			MediaHelper.getInstance().playMedia(path,new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					LogUtil.writeLog("播放完成");
					if(voicePlayDrawable!=null){
						voicePlayDrawable.stop();
						voicePlayDrawable=null;
					}
					curPlayId=-1;
					prePlayId=-1;
					notifyDataSetChanged();
					chatActivity.updateSpeakerSetView(false);
				}
			});
			// Tells the activity playback is active right after starting; completion and
			// stopPlayVoice set it back to false.
			chatActivity.updateSpeakerSetView(true);
		}
	}
	/**
	 * Voice long-press menu: delete, and resend for sent voice in failed states.
	 */
	class VoiceLongClickListener implements OnLongClickListener{
		private MessageEntity messageEntity;
		public VoiceLongClickListener(MessageEntity messageEntity){
			this.messageEntity=messageEntity;
		}
		/**
		 * The resend entry is added only for sent voice in states 3, 4, 11 or 12, so position 1 is
		 * reached only in those states.
		 */
		@Override
		public boolean onLongClick(View v) {
			LogUtil.writeLog("messageEntity:"+messageEntity);
			List<String> list = new ArrayList<String>();
			list.add("删除语音");
			if(messageEntity.direct==1){
				switch(messageEntity.transferState){
				case 3:
				case 4:
				case 11:
				case 12:
					list.add("重新发送语音");
					break;
				}
			}
			final MenuDialog menuDialog = new MenuDialog(chatActivity, list,curPartnerName);
			menuDialog.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						// Deleting the playing message stops the player first, so the removed
						// row's clip does not keep playing.
						if(messageEntity.id==curPlayId){
							MediaHelper.getInstance().stopPlay();
							chatActivity.updateSpeakerSetView(false);
						}
						messageList.remove(messageEntity);
						if(groupChat){
							GroupMessageDB.deleteMessage(messageEntity.id);
						}else{
							SingleMessageDB.deleteMessage(messageEntity.id);
						}
						notifyDataSetChanged();
						// Sent voice deletes its local recording at fileName; received voice
						// deletes its download, or the ".tmp" partial file when no finished
						// download exists.
						if(messageEntity.direct==1){
							FileContent fileContent=(FileContent) messageEntity.content;
							File file=new File(fileContent.fileName);
							if(file.exists()){
								file.delete();
							}
						}else{
							RecvVoiceFileContent fileContent=(RecvVoiceFileContent)messageEntity.content;
							File file=new File(ChatUtils.getVoiceDownloadPath(fileContent.resid, fileContent.fileName));
							if(file.exists()){
								file.delete();
							}else{
								String tmpPath=file.toString()+".tmp";
								File file1=new File(tmpPath);
								if(file1.exists()){
									file1.delete();
								}
							}
						}
						break;
					case 1:
						// Same resend split as pictures: 3 and 4 resend as a message in state 1;
						// 11 and 12 upload the file again in state 10 when it still exists,
						// otherwise a toast is shown.
						switch(messageEntity.transferState){
						case 3:
						case 4:
							messageEntity.updateTime=System.currentTimeMillis();
							messageEntity.transferState=1;
							ChatUtils.sendSingleMessage(messageEntity);
							Collections.sort(messageList);
							notifyDataSetChanged();
							break;
						case 11:
						case 12:
							FileContent voiceContent=(FileContent) messageEntity.content;
							File file=new File(voiceContent.fileName);
							if(file.exists()){
								messageEntity.transferState=10;
								messageEntity.updateTime=System.currentTimeMillis();
								ChatUtils.sendFile(messageEntity);
								Collections.sort(messageList);
								notifyDataSetChanged();
							}else{
								ToastUtil.show(chatActivity, R.string.file_not_exists, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
							}
							break;
						}
						break;
					}
				}
			});
			menuDialog.show();
			return true;
		}
		
	}

	/**
	 * Holders cache each layout's child views and are stored as the row's tag, so recycled rows
	 * bind without new lookups; each holder type goes with one row code.
	 */
	static class ViewHolderLeftText {
		TextView tv_chat_time;
		ImageView iv_chat_head;
		RichTextView rtv_msg_left;
		ImageView iv_msg_left_state;
	}

	static class ViewHolderRightText {
		TextView tv_chat_time;
		RichTextView rtv_msg_right;
		ProgressBar pb_msg_right_sending;
		ImageView iv_msg_right_state;
	}

	static class ViewHolderRightPicture {
		TextView tv_chat_time;
		ImageView iv_picture;
		ImageView iv_msg_right_state;
		ProgressBar pb_msg_right_sending;
	}

	/**
	 * 发送的震动
	 */
	static class ViewHolderRightShake {
		/**
		 * Sent shake row: time, shake label, sending spinner and failure icon.
		 */
		TextView tv_chat_time;
		TextView tv_shake;
		ProgressBar pb_msg_right_sending;
		ImageView iv_msg_right_state;
	}
	
	/**
	 * Sent voice row: its state icon shows failure, and the spinner shows sending.
	 */
	static class ViewHolderRightVoice{
		TextView tv_chat_time;
		TextView tv_voice_duration;
		ImageView iv_voice_icon;
		ImageView iv_voice_state;
		ProgressBar pb_msg_right_sending;
		LinearLayout linear_voice;
	}

	static class ViewHolderLeftShake {
		TextView tv_chat_time;
		TextView tv_shake;
		ImageView iv_chat_head;
	}

	static class ViewHolderLeftPicture {
		TextView tv_chat_time;
		ImageView iv_picture;
		ImageView iv_chat_head;
	}
	
	static class ViewHolderLeftVoice{
		TextView tv_chat_time;
		TextView tv_voice_duration;
		ImageView iv_voice_icon;
		LinearLayout linear_voice;
		ImageView iv_chat_head;
	}
	
	/**
	 * Card with a master entry only: image, title, date and description; the whole card takes the
	 * click and long click.
	 */
	static class ViewHolderServiceMessage_ONE{
		TextView tv_chat_time;
		LinearLayout linear_service_message;
		ImageView iv_image;
		TextView tv_title;
		TextView tv_date;
		TextView tv_desc;
	}
	
	static class ViewHolderServiceMessage_TWO{
		TextView tv_chat_time;
		LinearLayout linear_service_message;
		FrameLayout frame_master;
		ImageView iv_image;
		TextView tv_title;
		ImageView iv_sub;
		TextView tv_sub;
		LinearLayout linear_sub;
	}
	
	static class ViewHolderServiceMessage_THREE{
		TextView tv_chat_time;
		LinearLayout linear_service_message;
		FrameLayout frame_master;
		ImageView iv_image;
		TextView tv_title;
		/**
		 * Two slots per array, filled by index 0 and 1, matching code 12 (two sub entries).
		 */
		ImageView[] ivSubArr=new ImageView[2];
		TextView[] tvSubArr=new TextView[2];
		LinearLayout[] linearSubArr=new LinearLayout[2];
	}
	
	static class ViewHolderServiceMessage_FOUR{
		TextView tv_chat_time;
		LinearLayout linear_service_message;
		FrameLayout frame_master;
		ImageView iv_image;
		TextView tv_title;
		/**
		 * Three slots per array, matching the three sub-entry views of the code 13 card.
		 */
		ImageView[] ivSubArr=new ImageView[3];
		TextView[] tvSubArr=new TextView[3];
		LinearLayout[] linearSubArr=new LinearLayout[3];
	}

	
	/**
	 * The time line appears on the first row and on any row whose updateTime is more than 60,000
	 * ms after the previous row's. For example, 45 s after the previous row it is hidden (GONE)
	 * and 90 s after it is shown; a gap of exactly one minute stays hidden.
	 */
	private void processChatTime(int position, TextView tv_chat_time, MessageEntity messageInfo) {
		if (position == 0) {
			tv_chat_time.setVisibility(View.VISIBLE);
			tv_chat_time.setText(DateUtil.calendar(messageInfo.updateTime, true));
		} else {
			MessageEntity preMessageInfo = messageList.get(position - 1);
			long preTime = preMessageInfo.updateTime;
			// The gap uses the previous list entry, so the result depends on the list being sorted
			// by time; a negative gap hides the line.
			if (messageInfo.updateTime - preTime > 1 * 60 * 1000) {
				tv_chat_time.setVisibility(View.VISIBLE);
				tv_chat_time.setText(DateUtil.calendar(messageInfo.updateTime, true));
			} else {
				tv_chat_time.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Partners whose id starts with "node_" always get the account image. Otherwise only received
	 * messages in a single chat are set, to the partner photo or the default head, and every other
	 * case leaves the ImageView as it is.
	 */
	private void processChatHead(ImageView ivHead, MessageEntity message) {
		// Assumes message.partner is non-null, since startsWith is called on it directly.
		if (message.partner.startsWith("node_")) {
			ivHead.setImageResource(R.drawable.account_img);
		} else {
			if (message.direct == -1) {
				if (!groupChat) {
					if (photo == null) {
						ivHead.setImageResource(R.drawable.chat_head);
					} else {
						ivHead.setImageBitmap(photo);
					}
				}
			}
		}
	}
	
	/**
	 * On tap, shows the message's remark in a dialog, but only for transferState 101 and a
	 * non-empty remark.
	 */
	class TextOnClickListener implements OnClickListener{
		private MessageEntity messageInfo;
		public TextOnClickListener(MessageEntity messageInfo){
			this.messageInfo=messageInfo;
		}
		/**
		 * Logs the remark before the state check, so it is logged even when no dialog is shown.
		 */
		@Override
		public void onClick(View v) {
			LogUtil.writeLog("messageInfo.sendReMark:"+messageInfo.remark);
			if(messageInfo.transferState==101){
				if(StringUtil.isNotEmpty(messageInfo.remark)){
					MessageDialog dialog=new MessageDialog(chatActivity, messageInfo.remark, "");
					dialog.show();
				}
			}
		}
		
	}
	// 点击查看图片
	class PictureClickListener implements OnClickListener {
		private MessageEntity messageInfo;

		public PictureClickListener(MessageEntity messageInfo) {
			this.messageInfo = messageInfo;
		}

		/**
		 * Opens a picture in the GIF viewer when its extension contains "gif" in any case, and in
		 * the photo viewer otherwise. For example "a.GIF" gives ".GIF", which lowercases to ".gif"
		 * and picks the GIF viewer.
		 */
		@Override
		public void onClick(View v) {
			if(messageInfo.direct==1){
				String path=((FileContent) messageInfo.content).fileName;
				File file=new File(path);
				if(file.exists()){
					// A local path with no dot opens nothing, since both viewers are only started
					// when an extension is found.
					int pos=path.lastIndexOf(".");
					if(pos>=0){
						String exname=path.substring(pos);
						if(exname.toLowerCase().contains("gif")){
							Intent intent=new Intent(chatActivity,GifShowActivity.class);
							intent.putExtra("path", path);
							chatActivity.startActivity(intent);
						}else{
							Intent intent=new Intent(chatActivity,PhotoShowActivity.class);
							intent.putExtra("path", path);
							chatActivity.startActivity(intent);
						}
					}
				}else{
					ToastUtil.show(chatActivity, R.string.file_not_exists, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
				}
			}else{
				if(!Tools.isCanUseSdCard()){
					ToastUtil.show(chatActivity, R.string.sdcard_unavailable, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, chatActivity.yToastOffset);
					return;
				}
				// Received pictures use the original download when it exists and pass its path;
				// otherwise the viewer gets only the "messageid" extra and is left to load the
				// image itself.
				RecvImgFileContent recvImg=(RecvImgFileContent) messageInfo.content;
				String path=ChatUtils.getOrginalImgDownloadPath(recvImg.resid,recvImg.fileName);
				File file=new File(path);
				if(file.exists()){
					int pos=path.lastIndexOf(".");
					if(pos>=0){
						String exname=path.substring(pos);
						if(exname.toLowerCase().contains("gif")){
							Intent intent=new Intent(chatActivity,GifShowActivity.class);
							intent.putExtra("path", path);
							chatActivity.startActivity(intent);
						}else{
							Intent intent=new Intent(chatActivity,PhotoShowActivity.class);
							intent.putExtra("path", path);
							chatActivity.startActivity(intent);
						}
					}
				}else{
					boolean isGif=false;
					LogUtil.writeLog("recvImg.fileName:"+recvImg.fileName);
					if(StringUtil.isNotEmpty(recvImg.fileName)){
						int pos=recvImg.fileName.lastIndexOf(".");
						// pos > 0 is required here, so a name that begins with its only dot, such
						// as ".gif", is not treated as a GIF.
						if(pos>0){
							String exname=recvImg.fileName.substring(pos);
							if(exname.toLowerCase().contains("gif")){
								isGif=true;
							}
						}
					}
					if(isGif){
						Intent intent=new Intent(chatActivity,GifShowActivity.class);
						intent.putExtra("messageid", messageInfo.id);
						chatActivity.startActivity(intent);
					}else{
						Intent intent=new Intent(chatActivity,PhotoShowActivity.class);
						intent.putExtra("messageid", messageInfo.id);
						chatActivity.startActivity(intent);
					}
				}
			}
		}

	}
	
}
