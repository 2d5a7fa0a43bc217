package com.galriria.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import com.galriria.common.utils.DateUtil;
import com.galriria.common.utils.FileUtil;
import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.StringUtil;
import com.galriria.common.utils.ToastUtil;
import com.galriria.common.utils.Tools;
import com.galriria.common.utils.ZLTContactUtil;
import com.galriria.db.ChatDBOpenHelper;
import com.galriria.db.ContactsDB;
import com.galriria.db.MsgRecentDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.ChatContants;
import com.galriria.entity.ChatPartner;
import com.galriria.entity.FileContent;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.RecvImgFileContent;
import com.galriria.entity.RecvVoiceFileContent;
import com.galriria.entity.SendVoiceFileContent;
import com.galriria.entity.ServiceMessageContent;
import com.galriria.entity.UserInfo;
import com.galriria.entity.ZLTContact;
import com.galriria.rmi.GetUserInfo;
import com.galriria.rmi.bean.SubscribeBean;
import com.galriria.service.ChatService;

import hk.com.misalin.R;
import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @desc 聊天相关的Util类，统一处理top层与聊天子系统的关系
 * 
 */
public class ChatUtils {

	public static String getFileDownloadPath(String resid,
			String exname) {
		return Environment.getExternalStorageDirectory() + "/ZLTPlat/recvfile/"
				+ toFileName(resid + exname);
	}

	private static String toFileName(String name) {
		return new File(name).getName();
	}

	public static String getChatTime(long time) {
		return DateUtil.calendar(time, true);
	}

	public static String getServiceMessageTime(long time) {
		return DateUtil.calendar(time, false);
	}

	public static String getVoiceTime(long voiceTime) {
		String voice_time;
		int lTime = (int) (voiceTime / 1000);
		if (lTime == 0) {
			voice_time = "0\"";
		} else {
			StringBuilder strTime = new StringBuilder();
			if (lTime >= 60) {
				strTime.append(lTime / 60).append("'").append(lTime % 60)
						.append("\"");
			} else {
				strTime.append(lTime).append("\"");
			}
			voice_time = strTime.toString();
		}
		return voice_time;

	}

	/**
	 * An item published to a subscribed node (PubSubService.publish: a picture with a title and a
	 * content), from that node's jid: received as a message of that type (11, a service message
	 * with the title and the content, shown under the node).
	 */
	public static void recSubscribe(String messageBody, String from,
			int messageType) {
		try {
			JSONObject master = new JSONObject().put("title", tagText(messageBody, "title"))
					.put("desc", tagText(messageBody, "content")).put("time", System.currentTimeMillis());
			Message message = new Message();
			message.setFrom(from);
			message.setBody(new JSONObject().put("from", from.substring(0, from.indexOf("@")))
					.put("master", master).toString());
			message.setProperty("msgtype", messageType);
			recvSinglgChatPacket(message);
		} catch (JSONException e) {
			LogUtil.e("订阅消息处理异常:" + e.toString());
		}
	}

	private static String tagText(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		int end = xml.indexOf("</" + tag + ">");
		return start < 0 || end < start ? "" : xml.substring(start + tag.length() + 2, end);
	}

	/**
	 * @param from
	 * @return true 来自订阅列表中的账号
	 */
	public static boolean isSubscribeMsg(String from) {
		boolean isSubScribeMsg = false;
		for (SubscribeBean subscribeBean : GlobalVariable.subscribeList) {
			if (subscribeBean.getJid().equals(from)) {
				isSubScribeMsg = true;
				break;
			}
		}

		return isSubScribeMsg;
	}

	private static boolean isFromSubscribe(String from) {
		return from.equalsIgnoreCase("im-host.example");
	}

	/*
	 * 收到单聊消息
	 */
	public static void recvSinglgChatPacket(Packet packet) {
		LogUtil.i("收到一个报文");
		long sendTime = System.currentTimeMillis();
		try {
			boolean isOffline = false;
			Collection<PacketExtension> packetExtensions = packet
					.getExtensions();
			if (packetExtensions != null && packetExtensions.size() > 0) {
				for (PacketExtension packetExtension : packetExtensions) {
					if (packetExtension instanceof DelayInformation) {
						// 表明为离线消息
						DelayInformation delayInformation = (DelayInformation) packetExtension;
						Date date = delayInformation.getStamp();
						if (ChatDataCenter.getChatDataCenter().getIMDomain()
								.equals(delayInformation.getFrom())) {
							sendTime = date.getTime();
							LogUtil.writeLog("send date:" + date);
						}
						isOffline = true;
					}
				}
			}
			Message message = (Message) packet;
			String from = message.getFrom();
			String body = message.getBody();
			LogUtil.i("接受到的消息的原报文：" + message.toXML());

			LogUtil.i("接受一个消息:" + from + ":" + body);

			int msgType = 2;
			try {
				msgType = (Integer) message.getProperty("msgtype");
			} catch (Exception ex) {
				LogUtil.e("msgType强转异常：" + msgType);
			}
			if (12 != msgType
					|| isSubscribeMsg(from)) {
				LogUtil.i("msgType：" + msgType);
				int messageTyp = 2;
				MessageEntity msgInfo = null;
				Intent updateIntent = null;
				// 没有@符号时，只处理系统消息(msgType：11)和拨电话消息(msgType：1)
				if (from.contains("@") || msgType == 11 || msgType == 1) {
					String partner;
					if (msgType == 11
							|| isFromSubscribe(from))
					{
						partner = getFromPartner(body);
					} else {
						if (msgType == 1) {
							// 收到类型为拨电话的消息时，表明wecall绑定的电话是号码而不是usernumber，这时，检查联系人的号码，转换成usernumber
							String remoteNum = (String) message
									.getProperty("PhoneNumber");

							ZLTContact zltContact = ZLTContactUtil
									.getZLTContactByFullnumber(remoteNum);
							if (zltContact == null) {
								messageTyp = 1;
								partner = remoteNum;
							} else if (StringUtil.isNotEmpty(zltContact.userNumber)
									&& zltContact.chat > 0) {
								// 如果本地的zlt表中更新了，防止非电话号码的用户，被转换成了电话号码
								messageTyp = 2;
								partner = zltContact.userNumber;
							} else {
								messageTyp = 1;
								partner = remoteNum;
							}

						} else {
							partner = from.substring(0, from.indexOf("@"));
						}
					}
					LogUtil.writeLog("partner:" + partner);
					Object msgContent = null;
					switch (msgType) {
					case 1:
					case 2:
					case 3:
						msgContent = body;
						break;
					case 4:
						msgContent = new RecvImgFileContent(body);
						break;
					case 5:
						msgContent = new RecvVoiceFileContent(body);
						break;
					case 11:
						// 系统消息
						msgContent = new ServiceMessageContent(body);
						LogUtil.writeLog("ServiceMessageContent:" + msgContent);
						break;
					default:
						break;
					}

					msgInfo = new MessageEntity(partner, messageTyp, sendTime,
							sendTime, 2, msgContent,
							msgType, 0, "",
							-1, "");
					SingleMessageDB.addMessage(msgInfo);
					updateIntent = new Intent(
							"im.wecall.phone.messagechange");
					updateIntent.putExtra("changetype", 1);
					updateIntent.putExtra("messageid", msgInfo.id);
				}
				// 存在需要更新消息面板的情况
				LogUtil.writeLog("msgInfo:" + msgInfo);
				if (msgInfo != null) {
					String content = null;
					switch (msgInfo.messageType) {
					case 1:
					case 2:
						content = msgInfo.content.toString();
						break;
					case 3:
						content = SaveCallApplication.appContext
								.getString(R.string.chat_desc_shake);
						break;
					case 4:
					case 5:
					case 10:
						content = ((FileContent) msgInfo.content).getDesc();
						break;
					case 11:
						// 系统消息
						ServiceMessageContent smContent = (ServiceMessageContent) msgInfo.content;
						content = smContent.masterInfo.title;
						break;
					default:
						break;
					}

					// 更新最近消息列表
					MsgRecent msgRecent = MsgRecentDB
							.getMsgRecent(msgInfo.partner);
					if (msgRecent != null) {
						msgRecent.content = content;
						msgRecent.time = System.currentTimeMillis();
						msgRecent.unReadCount++;
						msgRecent.transferState = 2;
						MsgRecentDB.update(msgRecent);
					} else {
						String showName = null;
						if (11 == msgInfo.messageType
								|| "admin"
										.equals(msgInfo.partner)) {
							showName = "系统消息";
						} else {

							if (msgInfo.partnerType == 1) {
								showName = ZLTContactUtil
										.getContactNameByFullNumber(msgInfo.partner);
								if (StringUtil.isEmpty(showName)) {
									showName = msgInfo.partner;
								}
							} else {
								// 判断收到的是否是电话联系人的消息
								ZLTContact zltContact = ZLTContactUtil
										.getZLTContactByUserNumber(msgInfo.partner);
								if (zltContact == null) {
									// 判断收到的是否是陌生人的消息
									if (SaveCallApplication.strangers != null
											&& SaveCallApplication.strangers.size() > 0) {
										for (UserInfo info : SaveCallApplication.strangers) {
											if (msgInfo.partner
													.equals(info.userNumber)) {
												showName = info.fullNumber;
												break;
											}
										}
									}
									if (StringUtil.isEmpty(showName)) {
										if (SaveCallApplication.strangers == null) {
											SaveCallApplication.strangers = ContactsDB
													.getStrangers();
										}
										if (SaveCallApplication.strangers != null) {
											for (UserInfo info : SaveCallApplication.strangers) {
												if (msgInfo.partner
														.equals(info.userNumber)) {
													showName = info.fullNumber;
													break;
												}
											}
										}
										// 本地没有该陌生人的信息，从服务器获取
										if (StringUtil.isEmpty(showName)) {
											GetUserInfo userInfo = new GetUserInfo(
													SaveCallApplication.appContext);
											if (userInfo.doSubmitByUsernumber(msgInfo.partner)) {
												if (userInfo.getResult().iResult.iCode == 0) {
													List<UserInfo> usearsInfo=userInfo.getResult().info;
													// 获取成功，并且有返回信息
													if (usearsInfo != null
															&& usearsInfo.size() > 0) {
														ContactsDB.addStrangers(usearsInfo);
														for (UserInfo info : usearsInfo) {
															if (msgInfo.partner
																	.equals(info.userNumber)) {
																showName = info.fullNumber;
																break;
															}
														}
													}
													//重新获取本地陌生人列表
													SaveCallApplication.strangers = ContactsDB
															.getStrangers();
												}
											}
										}

									}
									LogUtil.writeLog("SaveCallApplication.strangers:"
											+ SaveCallApplication.strangers);

								} else {
									showName = zltContact.displayName;
								}

							}

							// 服务公告栏
							if (from.startsWith("node_")) {
								showName = from.substring(5, from.indexOf("@"));
							}

							if (StringUtil.isEmpty(showName)) {
								showName = "陌生人";
							}
						}

						LogUtil.i("showName:" + showName);

						msgRecent = new MsgRecent(msgInfo.partner,
								msgInfo.partnerType, showName, content,
								msgInfo.transferState,
								1, msgInfo.direct,
								msgInfo.createTime);
						LogUtil.i("存入数据库：" + msgRecent.toString());
						MsgRecentDB.addMsgRecent(msgRecent);
					}

					SaveCallApplication.appContext.sendBroadcast(updateIntent);
					SaveCallApplication.appContext
							.sendBroadcast(new Intent(
									"im.wecall.phone.msgrecentchange"));
					if (!Tools.isAppOnForeground(SaveCallApplication.appContext)) {
						showNotification(msgInfo, msgRecent.showName);
					}

					if (!isOffline) { // 是收到新消息而不是离线消息
						if (msgInfo.messageType == 3) {
							// 震屏播放的处理
							Vibrator vibrator = (Vibrator) SaveCallApplication.appContext
									.getSystemService(Context.VIBRATOR_SERVICE);
							long[] patter = { 0, 1000, 20, 500, 20, 200, 20, 10 };
							vibrator.vibrate(patter, -1);
						} else {
							if (ChatDataCenter.getChatDataCenter().isMsgVibrator()) {
								Vibrator vibrator = (Vibrator) SaveCallApplication.appContext
										.getSystemService(Context.VIBRATOR_SERVICE);
								long[] patter = { 0, 500 };
								vibrator.vibrate(patter, -1);
							}
							if (ChatDataCenter.getChatDataCenter().isMsgSound()) {
								Uri uri = RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
								MediaHelper.getInstance().playMedia(uri);
							}
						}
					}
					ChatDataCenter.getChatDataCenter().incUnReadCount();
				}
			}
		} catch (Exception e) {
			LogUtil.writeLog("接收包处理异常:" + e.getMessage());
		}

	}

	private static String getFromPartner(String body) {
		String from = "admin";
		JSONTokener josonTokener = new JSONTokener(body);
		JSONObject headerJson;
		try {
			headerJson = new JSONObject(josonTokener);
			from = headerJson
					.getString("from");
		} catch (JSONException ex) {
			ex.printStackTrace();
			LogUtil.e("json解析发生异常。from输出为admin====e====" + ex.toString());
		}

		return from;
	}

	public static void showNotification(MessageEntity msgInfo, String showName) {
		ChatService sn = ChatService.getInstance();
		if (ChatService.getInstance() == null) {
			// 服务还没连接上
			SaveCallApplication.startChatService();
		} else {
			sn.showNotification(msgInfo, showName);
		}
	}

	public static void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) SaveCallApplication.appContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(999);
	}

	public static void sendFile(MessageEntity message) {
		ChatService sn = ChatService.getInstance();
		if (sn == null) {
			// 服务还没连接上
			SaveCallApplication.startChatService();
			// 先修改成正在发送文件的状态，并更新最近消息的内容
			message.transferState = 12;
			Intent intentUpMsg = new Intent(
					"im.wecall.phone.messagechange");
			intentUpMsg.putExtra("changetype", 2);
			intentUpMsg.putExtra("messageid", message.id);
			SaveCallApplication.appContext.sendBroadcast(intentUpMsg);

			MsgRecent msgRecent = MsgRecentDB.getMsgRecent(message.partner);
			msgRecent.transferState = message.transferState;
			FileContent fileContent = (FileContent) message.content;
			msgRecent.content = fileContent.getDesc();
			msgRecent.time = System.currentTimeMillis();
			MsgRecentDB.update(msgRecent);
			SaveCallApplication.appContext
					.sendBroadcast(new Intent(
							"im.wecall.phone.msgrecentchange"));
		} else {
			sn.getUploadManager(true).uploadFile(message);
		}
	}

	public static void stopAllUpload() {
		ChatService sn = ChatService.getInstance();
		if (sn != null) {
			UploadManager um = sn.getUploadManager(false);
			if (um != null) {
				um.stopAllUpload();
			}
		}
	}

	public static void sendSingleMessage(MessageEntity message) {
		boolean ret = false;
		// 查看连接状态和登录状态
		if (GlobalVariable.isAuthed() && ChatDataCenter.getChatDataCenter().isValidIM()) {
			ChatService sn = ChatService.getInstance();
			if (sn == null) {
				// 服务还没连接上
				SaveCallApplication.startChatService();
				return;
			} else {
				ASmackHelper asmack = sn.getASmackHelper();
				ret = asmack.sendMessage(message);
			}
		} else {
			ToastUtil.show(SaveCallApplication.appContext, "服务器故障");
		}
		LogUtil.writeLog("更新发送状态");
		if (ret) {
			SingleMessageDB.updateMessage(
					"transfer_state",
					2, message.id);
			message.transferState = 2;
		} else {
			SingleMessageDB.updateMessage(
					"transfer_state",
					3, message.id);
			message.transferState = 3;
		}
		// 更新最近消息列表

		MsgRecent msgRecent = MsgRecentDB.getMsgRecent(message.partner);
		if (msgRecent != null) {
			msgRecent.transferState = message.transferState;
			if (message.content instanceof FileContent) {
				FileContent fileContent = (FileContent) message.content;
				msgRecent.content = fileContent.getDesc();
			} else if (message.messageType == 3) {
				// 震动
				msgRecent.content = SaveCallApplication.appContext
						.getString(R.string.chat_desc_shake);
			} else {
				msgRecent.content = message.content.toString();
			}
			msgRecent.time = System.currentTimeMillis();
			MsgRecentDB.update(msgRecent);
			// intentUpMsg不判断是否同一个会话，直接更新界面，界面上判断是否需要更新显示
			SaveCallApplication.appContext
					.sendBroadcast(new Intent(
							"im.wecall.phone.msgrecentchange"));
			Intent intentUpMsg = new Intent(
					"im.wecall.phone.messagechange");
			intentUpMsg.putExtra("changetype", 2);
			intentUpMsg.putExtra("messageid", message.id);
			SaveCallApplication.appContext.sendBroadcast(intentUpMsg);
		}
	}

	public static void sendSingleVoice(ChatPartner chatPartner,
			SendVoiceFileContent sendVoiceContent) {

		long curTime = System.currentTimeMillis();
		MessageEntity message = new MessageEntity(chatPartner.partnerId,
				2, curTime, curTime,
				0, sendVoiceContent.toString(),
				5,
				1, "",
				1, "");
		ChatUtils.sendSingleMessage(message);
	}

	public static void sendSingleMessage(ChatPartner chatPartner, String content) {

		long curTime = System.currentTimeMillis();
		MessageEntity message = new MessageEntity(chatPartner.partnerId,
				2, curTime, curTime,
				1, content, 2,
				1, "",
				1, "");
		ChatUtils.sendSingleMessage(message);

	}

	public static void clearIMContent() {
		new Thread() {
			@Override
			public void run() {
				File file = new File(ChatContants.DIR_IMGDL);
				if (file.exists()) {
					FileUtil.delFolder(ChatContants.DIR_IMGDL);
				}
				file = new File(ChatContants.DIR_VOICEDL);
				if (file.exists()) {
					FileUtil.delFolder(ChatContants.DIR_VOICEDL);
				}
				file = new File(ChatContants.DIR_RECORD_VOICE);
				if (file.exists()) {
					FileUtil.delFolder(ChatContants.DIR_RECORD_VOICE);
				}
				ChatDBOpenHelper.reCreateAlltable();
			};
		}.start();
	}

	/**
	 * 
	 * 连接并登入IM
	 * 
	 */
	public static void connectAndLogin() {
		if (ChatDataCenter.getChatDataCenter().isValidIM()) {
			ChatService sn = ChatService.getInstance();
			if (sn == null) {
				// 服务还没连接上
				SaveCallApplication.startChatService();
			} else {
				ASmackHelper asmack = sn.getASmackHelper();
				asmack.connectAndLogin();
			}
		}
	}

	public static String getOrginalImgDownloadPath(String resid,
			String content_filename) {

		File file = new File(ChatContants.DIR_IMGDL);
		if (!file.exists()) {
			file.mkdirs();
		}
		String dlPath = null;
		if (content_filename == null || content_filename.trim().equals("")) {
			dlPath = ChatContants.DIR_IMGDL + toFileName(resid
					+ ".jpg");
		} else {
			int pos = content_filename.lastIndexOf(".");
			if (pos >= 0) {
				String exname = content_filename.substring(pos);
				dlPath = ChatContants.DIR_IMGDL + toFileName(resid + exname);
			} else {
				dlPath = ChatContants.DIR_IMGDL + toFileName(resid
						+ ".jpg");
			}

		}
		LogUtil.i("IM本地图片的资源URL：" + dlPath);
		return dlPath;
	}
	
	public static String getSmallImgDownloadPath(String resid,
			String content_filename) {

		File file = new File(ChatContants.DIR_IMGDL);
		if (!file.exists()) {
			file.mkdirs();
		}
		String dlPath = null;
		if (content_filename == null || content_filename.trim().equals("")) {
			dlPath = ChatContants.DIR_IMGDL + toFileName(resid+"_small"
					+ ".jpg");
		} else {
			int pos = content_filename.lastIndexOf(".");
			if (pos >= 0) {
				String exname = content_filename.substring(pos);
				dlPath = ChatContants.DIR_IMGDL + toFileName(resid+"_small" + exname);
			} else {
				dlPath = ChatContants.DIR_IMGDL + toFileName(resid
						+ ".jpg");
			}

		}
		LogUtil.i("getSmallImgDownloadPath："+ dlPath);
		return dlPath;
	}

	public static String getVoiceDownloadPath(String resid,
			String content_filename) {

		File file = new File(ChatContants.DIR_VOICEDL);
		if (!file.exists()) {
			file.mkdirs();
		}
		String dlPath = null;
		if (content_filename == null || content_filename.trim().equals("")) {
			dlPath = ChatContants.DIR_VOICEDL + toFileName(resid
					+ ".amr");
		} else {
			int pos = content_filename.lastIndexOf(".");
			if (pos >= 0) {
				String exname = content_filename.substring(pos);
				dlPath = ChatContants.DIR_VOICEDL + toFileName(resid + exname);
			} else {
				dlPath = ChatContants.DIR_VOICEDL + toFileName(resid
						+ ".amr");
			}

		}

		return dlPath;
	}

	public static String getRecordVoicePath(String partner) {
		String path = ChatContants.DIR_RECORD_VOICE;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		String fileName = System.currentTimeMillis() + partner + ".amr";
		String fullPath = path + fileName;
		return fullPath;
	}

	public static String getCameraPicPath(String partner) {
		String path = ChatContants.DIR_CAMERA_PICTURE;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		String fileName = System.currentTimeMillis() + partner + ".jpg";
		String fullPath = path + fileName;
		return fullPath;
	}

	public static void tryDownloadMessage(MessageEntity messageInfo) {
		if (Tools.isCanUseSdCard()) {
			File file;
			switch (messageInfo.messageType) {
			case 4:
				LogUtil.writeLog("ChatContants.MESSAGETYPE_IMG");
				FileContent fileContent = (FileContent) messageInfo.content;
				file = new File(getSmallImgDownloadPath(fileContent.resid,
						fileContent.fileName));
				if (!file.exists()) {
					LogUtil.writeLog("缩略图不存在");
					file = new File(getOrginalImgDownloadPath(fileContent.resid,
							fileContent.fileName));
					if (!file.exists()) {
						LogUtil.writeLog("原图不存在");
						DownloadManager.getDownloadManager(true)
								.downloadSmallImg(messageInfo);
					}
				}
				break;
			case 5:
				FileContent content = (FileContent) messageInfo.content;
				file = new File(getVoiceDownloadPath(content.resid,
						content.fileName));
				if (!file.exists()) {
					DownloadManager.getDownloadManager(true).downloadFile(
							messageInfo);
				}
				break;
			case 11:
				ServiceMessageContent smc = (ServiceMessageContent) messageInfo.content;
				file = new File(getOrginalImgDownloadPath(
						smc.masterInfo.imgResid, null));
				if (!file.exists()) {
					ServiceMessageDownloader.getInstance(true).startDownload(
							messageInfo.id, smc.masterInfo.imgResid,
							11);
				}

				if (smc.subInfos != null) {
					int size = smc.subInfos.size();
					// 至多3个子信息
					for (int i = 0; i < size && i < 3; i++) {
						ServiceMessageContent.SubInfo subInfo = smc.subInfos.get(i);
						file = new File(getOrginalImgDownloadPath(
								subInfo.imgResid, null));
						if (!file.exists()) {
							ServiceMessageDownloader.getInstance(true)
									.startDownload(messageInfo.id,
											subInfo.imgResid,
											11);
						}
					}
				}

				break;
			}
		}
	}

	public static boolean isValid(boolean isShowToastInfo) {
		boolean isValid = false;
		if (!NetworkUtil.isNetworkAvailable()) {
			if (isShowToastInfo) {
				ToastUtil.show(SaveCallApplication.appContext,
						SaveCallApplication.appContext
								.getString(R.string.net_not_available));
			}
		} else {
			if (ASmackHelper.loginSuccess
					&& ASmackHelper.xmppConnection.isAuthenticated()) {
				isValid = true;
			} else {
				if (isShowToastInfo) {
					ToastUtil.show(SaveCallApplication.appContext,
							SaveCallApplication.appContext
									.getString(R.string.im_login_ing));
				}
				ASmackHelper.loginSuccess = false;
				connectAndLogin();// 重新登录
			}
		}
		return isValid;
	}

}
