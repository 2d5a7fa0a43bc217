package com.galriria.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.Tools;
import com.galriria.entity.FaceInfo;

import hk.com.misalin.SaveCallApplication;

import java.util.ArrayList;

/**
 * The chat account and IM state: the IM server and account handed out by the server (kept in the
 * "ChatInfo" preferences), the message sound, vibration and SMS signature settings, the unread
 * message count, and the chat faces.
 * <p>
 * The faces are the drawables named face_001, face_002, ... (GIFs, in this order, up to the first
 * missing number); the text standing for each in a message is its name in brackets, e.g.
 * "[face_001]".
 */
public class ChatDataCenter {

	private static ChatDataCenter chatDataCenter;

	Context mContext;
	private SharedPreferences spRW;

	String imServer;
	String imAccount;
	String imPassword;
	String imDomain;
	int imPort;
	int imEnableSSL;
	int imEnableZip;
	String smsSignName;
	boolean msgSound;
	boolean msgVibrator;

	/** 未读消息数 */
	private int unReadCount;

	private ArrayList<FaceInfo> faceInfoList;

	private ChatDataCenter() {
		mContext = SaveCallApplication.appContext;
		spRW = mContext.getSharedPreferences("ChatInfo", android.content.Context.MODE_PRIVATE);
		load();
	}

	public static synchronized ChatDataCenter getChatDataCenter() {
		if (chatDataCenter == null) {
			chatDataCenter = new ChatDataCenter();
		}
		return chatDataCenter;
	}

	private void load() {
		imServer = spRW.getString("imServer", "");
		imAccount = spRW.getString("imAccount", "");
		imPassword = spRW.getString("imPassword", "");
		imDomain = spRW.getString("imDomain", "");
		imPort = spRW.getInt("imPort", 5222);
		imEnableSSL = spRW.getInt("imEnableSSL", 0);
		imEnableZip = spRW.getInt("imEnableZip", 0);
		smsSignName = spRW.getString("smsSignName", "");
		msgSound = spRW.getBoolean("msgSound", true);
		msgVibrator = spRW.getBoolean("msgVibrator", true);
	}

	/**
	 * Stores the IM login the server handed out.
	 */
	public void setIMInfo(String imServer, String imAccount, String imPassword, String imDomain,
			int imPort, int imEnableSSL, int imEnableZip) {
		this.imServer = imServer;
		this.imAccount = imAccount;
		this.imPassword = imPassword;
		this.imDomain = imDomain;
		this.imPort = imPort;
		this.imEnableSSL = imEnableSSL;
		this.imEnableZip = imEnableZip;
		Editor edit = spRW.edit();
		edit.putString("imServer", imServer);
		edit.putString("imAccount", imAccount);
		edit.putString("imPassword", imPassword);
		edit.putString("imDomain", imDomain);
		edit.putInt("imPort", imPort);
		edit.putInt("imEnableSSL", imEnableSSL);
		edit.putInt("imEnableZip", imEnableZip);
		edit.commit();
	}

	/**
	 * True when a server, an account and a password are known, so the IM login can be tried.
	 */
	public boolean isValidIM() {
		return StringUtil.isNotEmpty(imServer) && StringUtil.isNotEmpty(imAccount)
				&& StringUtil.isNotEmpty(imPassword);
	}

	public String getIMServer() {
		return imServer;
	}

	public String getIMAccount() {
		return imAccount;
	}

	public String getIMPassword() {
		return imPassword;
	}

	public String getIMDomain() {
		return imDomain;
	}

	public int getIMPort() {
		return imPort;
	}

	public int getIMEnableSSL() {
		return imEnableSSL;
	}

	public int getIMEnableZip() {
		return imEnableZip;
	}

	public String getSmsSignName() {
		return smsSignName;
	}

	public void setSmsSignName(String smsSignName) {
		this.smsSignName = smsSignName;
		Editor edit = spRW.edit();
		edit.putString("smsSignName", smsSignName);
		edit.commit();
	}

	public boolean isMsgSound() {
		return msgSound;
	}

	public void setMsgSound(boolean msgSound) {
		this.msgSound = msgSound;
		Editor edit = spRW.edit();
		edit.putBoolean("msgSound", msgSound);
		edit.commit();
	}

	public boolean isMsgVibrator() {
		return msgVibrator;
	}

	public void setMsgVibrator(boolean msgVibrator) {
		this.msgVibrator = msgVibrator;
		Editor edit = spRW.edit();
		edit.putBoolean("msgVibrator", msgVibrator);
		edit.commit();
	}

	public synchronized int getUnReadCount() {
		return unReadCount;
	}

	public synchronized void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public synchronized void incUnReadCount() {
		unReadCount++;
	}

	/**
	 * Forgets the IM login, the settings and the unread count, as on logging out.
	 */
	public void cleanIMInfo() {
		imServer = "";
		imAccount = "";
		imPassword = "";
		imDomain = "";
		imPort = 5222;
		imEnableSSL = 0;
		imEnableZip = 0;
		smsSignName = "";
		msgSound = true;
		msgVibrator = true;
		setUnReadCount(0);
		Editor edit = spRW.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * The faces in panel order; built on first use.
	 */
	public synchronized ArrayList<FaceInfo> getFaceInfoList() {
		if (faceInfoList == null) {
			faceInfoList = new ArrayList<FaceInfo>();
			String packageName = mContext.getPackageName();
			for (int i = 1;; i++) {
				String name = String.format("face_%03d", i);
				int drawableId = mContext.getResources().getIdentifier(name, "drawable", packageName);
				if (drawableId == 0) {
					break;
				}
				FaceInfo faceInfo = new FaceInfo();
				faceInfo.faceText = "[" + name + "]";
				faceInfo.drawableId = drawableId;
				faceInfoList.add(faceInfo);
			}
		}
		return faceInfoList;
	}

	public int getFaceCount() {
		return getFaceInfoList().size();
	}

	/** Face size in pixels in the chat bubbles (24dp). */
	public int getFaceSize() {
		return Tools.convertDIP2PX(mContext, 24);
	}

	/** Face size in pixels in the chat input (22dp). */
	public int getMiddleFaceSize() {
		return Tools.convertDIP2PX(mContext, 22);
	}

	/** Face size in pixels in the recent list (18dp). */
	public int getSmallFaceSize() {
		return Tools.convertDIP2PX(mContext, 18);
	}
}
