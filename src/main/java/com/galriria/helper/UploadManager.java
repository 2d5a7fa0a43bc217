/*
 * Runs file uploads for chat messages over a WebSocket, with at most two uploads running at once
 * and at most twenty waiting. Each message gets an UploadInfo that connects, sends a JSON request
 * describing the file, and then streams the file in chunks when the server replies with a position
 * and part size. When an upload ends, by success or failure, its UploadInfo is taken off the
 * running list, and the head of the wait queue is promoted if the network is available. The
 * manager's queue methods synchronize on the manager, and endUpload synchronizes on each
 * UploadInfo.
 */
package com.galriria.helper;

import android.content.Intent;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.Md5Util;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.common.utils.Tools;
import com.galriria.db.MsgRecentDB;
import com.galriria.db.SingleMessageDB;
import com.galriria.entity.FileContent;
import com.galriria.entity.MessageEntity;
import com.galriria.entity.MsgRecent;
import com.galriria.entity.SendImgFileContent;
import com.galriria.entity.SendVoiceFileContent;
import com.galriria.service.ChatService;

import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

/******************
 * 最大可以同时上传2个文件，其它等待，等待队列最大20个任务
 * 
 * @类描述 上传管理
 */
@SuppressWarnings("all")
public class UploadManager {
	private final int MAX_UPLOAD = 2;//最大上传数
	private final int MAX_WAIT = 20;//最大待上传数
	private LinkedList<UploadInfo> linkedList = new LinkedList<UploadInfo>();//等待队列
	private ArrayList<UploadInfo> uploadList = new ArrayList<UploadInfo>();//上传中队列

	/**
	 * The ChatService argument is not stored or used.
	 */
	public UploadManager(ChatService chatService) {
	}

	/**
	 * State for one message's upload; curSourceID is set in onConnect and checked against every
	 * part request in onMessage.
	 */
	public class UploadInfo {
		String curSourceID;// 当前传输ID
		public MessageEntity messageEntity;// 消息对象
		WebSocketClient client;// web客户端
		/**
		 * Stays -1 until sendFile runs, then counts bytes from the requested start position.
		 */
		int uploadLen = -1;// 上传进度
		boolean bClose = false;// 是否关闭
		boolean hasFailed = false;// 是否失败
		boolean success = false;// 是否成功

		public UploadInfo(MessageEntity entity) {
			this.messageEntity = entity;// 消息对象
		}

		/**
		 * Calling stop first drops any earlier connection, so a restart never leaves two clients
		 * sending for the same message.
		 */
		public void start() {
			LogUtil.writeLog("开始上传文件...");
			stop();
			// web连接对象
			client = new WebSocketClient(URI.create("ws://upload.example:8060/FileBreakPointsUpload"), new UploadWebSocketListener(), null);
			client.connect();
		}

		/**
		 * Sets bClose before disconnecting so a running sendFile loop exits at its next check;
		 * this does nothing when no client exists.
		 */
		public void stop() {
			if (client != null) {
				LogUtil.writeLog("停止上传文件...");
				bClose = true;
				client.disconnect();
				client = null;
			}
		}

		/**
		 * Reads the file from partStartPos in blocks of partSize and sends each block trimmed to
		 * the bytes actually read. For example, a 2500-byte file with partSize 1024 and start 0
		 * goes out as 1024, 1024 and 452 bytes, leaving uploadLen at 2500.
		 */
		private void sendFile(File file, int partSize, int partStartPos) {
			RandomAccessFile rafile = null;
			try {
				rafile = new RandomAccessFile(file, "r");
				rafile.seek(partStartPos);

				try {
					byte[] buffer = new byte[partSize];
					uploadLen = partStartPos;
					while (!bClose) {
						int len = rafile.read(buffer);
						if (len == -1) {
							break;
						}
						byte[] sendBytes = Tools.copyOfRange(buffer,0, len);
						client.send(sendBytes);
						uploadLen += len;
						LogUtil.writeLog("已传：" + uploadLen);
						// Pauses 10 ms between blocks; the loop ends at end of file or when bClose
						// is set.
						Thread.sleep(10);
					}
				} catch (Exception e) {
					LogUtil.writeLog("sendFile:" + e.getMessage());
					endUpload();
				}
				// The inner catch swallows send errors, so the file is still closed after a failed
				// send.
				rafile.close();
			} catch (Exception e) {
				LogUtil.writeLog("sendFile2:" + e.getMessage());
				endUpload();
			}
		}

		/**
		 * Several paths can call this: onError, onDisconnect, a bad reply or a send error. The
		 * success and hasFailed flags make the failure handling run at most once, and never after
		 * a completed upload.
		 */
		private synchronized void endUpload() {
			LogUtil.writeLog("hasFailed:" + hasFailed);
			if (!success) {
				if (!hasFailed) {
					hasFailed = true;
					bClose = true;
					// 12: 传输失败
					messageEntity.transferState = 12;
					SingleMessageDB.updateMessage(messageEntity);
					MsgRecent msgInfo = MsgRecentDB.getMsgRecent(messageEntity.partner);
					msgInfo.transferState = messageEntity.transferState;
					msgInfo.content = ((FileContent) messageEntity.content).getDesc();
					msgInfo.time = System.currentTimeMillis();
					MsgRecentDB.update(msgInfo);
					SaveCallApplication.appContext.sendBroadcast(new Intent("im.wecall.phone.msgrecentchange"));
					Intent intent1 = new Intent("im.wecall.phone.messagechange");
					intent1.putExtra("changetype", 2);
					intent1.putExtra("messageid", messageEntity.id);
					SaveCallApplication.appContext.sendBroadcast(intent1);
					// Frees this task's slot so that a waiting task can start.
					removeUploadInfo(this);
				}
			}
		}

		// 客户端连接监听
		class UploadWebSocketListener implements WebSocketClient.Listener {
			@Override
			public void onConnect() {
				LogUtil.writeLog("onConnect");
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("UserID", GlobalVariable.UserID);
					jsonObj.put("SessionKey", GlobalVariable.SessionKey);
					FileContent fileContent = (FileContent) messageEntity.content;
					File file = new File(fileContent.fileName);
					curSourceID = Md5Util.getFileMD5String(file);
					jsonObj.put("SourceID", curSourceID);
					jsonObj.put("FileSize", file.length());
					jsonObj.put("FileName", file.getName());
					jsonObj.put("ClientType", GlobalVariable.ClientType);
					jsonObj.put("Version", GlobalVariable.Version);
					jsonObj.put("RecverInternalNumber", messageEntity.partner);

					// 4: 图片, 5: 语音
					if (messageEntity.messageType == 4) {
						jsonObj.put("FileType", "Image");
					} else if (messageEntity.messageType == 5) {
						jsonObj.put("FileType", "Voice");
					}

					final String req = jsonObj.toString();
					LogUtil.writeLog("req SourceID:" + curSourceID);
					// The request is sent from a separate thread rather than inside the connect
					// callback.
					new Thread() {
						public void run() {
							client.send(req);
						};
					}.start();
				} catch (Exception e) {
					// A failure here, such as while hashing or reading the file, closes the
					// connection and marks the message as failed.
					LogUtil.writeLog("onConnect Exception:" + e.getMessage());
					bClose = true;
					client.disconnect();
					endUpload();
				}
			}

			@Override
			public void onMessage(String data) {
				LogUtil.writeLog("onMessage :" + data);
				try {
					JSONObject jo = new JSONObject(data);
					// Position and SourceID are read even when Code is 0, so a reply missing
					// either key falls into the exception path and counts as failure.
					final int position = jo.getInt("Position");
					String sourceId = jo.getString("SourceID");
					int code = jo.getInt("Code");

					if (code == 0) {
						// The slot is freed before the message is rebuilt, so the next waiting
						// task can start while this one finishes.
						removeUploadInfo(UploadInfo.this);
						JSONObject jsonConent = new JSONObject(
								messageEntity.content.toString());
						jsonConent.put("resid", sourceId);
						// Only types 4 and 5 get new content carrying resid; any other type keeps
						// its old content.
						switch (messageEntity.messageType) {
							case 4:
								messageEntity.content = new SendImgFileContent(
										jsonConent);
								break;
							case 5:
								messageEntity.content = new SendVoiceFileContent(
										jsonConent);
								break;
						}
						SingleMessageDB.updateMessage(messageEntity);
						ChatUtils.sendSingleMessage(messageEntity);
						// success is set before disconnecting, so the onDisconnect call to
						// endUpload that follows does not mark the message failed.
						success = true;
						client.disconnect();
					} else if (code == 0x70000001) {
						final int partSize = jo.getInt("PartSize");
						// A part request whose SourceID differs from the MD5 sent in onConnect is
						// ignored.
						if (curSourceID.equals(sourceId)) {
							final FileContent fileConent = (FileContent) messageEntity.content;
							final File file = new File(fileConent.fileName);

							new Thread() {
								public void run() {
									sendFile(file, partSize, position);
								};
							}.start();
						}
					} else {
						// Any Code other than 0 and the part request is treated as failure.
						bClose = true;
						client.disconnect();
						endUpload();
					}
				} catch (Exception e) {
					LogUtil.writeLog("Exception :" + e.getMessage());
					bClose = true;
					client.disconnect();
					endUpload();
				}
			}

			@Override
			public void onMessage(byte[] data) {

			}

			@Override
			public void onDisconnect(int code, String reason) {
				LogUtil.writeLog("onDisconnect code:" + code + ",reason"
						+ reason);
				endUpload();
			}

			@Override
			public void onError(Exception error) {
				LogUtil.writeLog("onError:" + error);
				endUpload();
			}
		}
	}

	// 停止所有上传
	public synchronized void stopAllUpload() {
		// The wait queue is cleared first, so nothing waiting is promoted while the running tasks
		// are stopped.
		linkedList.clear();
		if (uploadList.size() > 0) {
			for (UploadInfo info : uploadList) {
				info.stop();
			}
			uploadList.clear();
		}
	}
	// 停止上传文件
	public synchronized void stopUploadFile(MessageEntity messageEntity) {
		int len = linkedList.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				UploadInfo uploadInfo = linkedList.get(i);
				if (uploadInfo.messageEntity.id == messageEntity.id) {
					linkedList.remove(i);
					break;
				}
			}
		}
		len = uploadList.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				UploadInfo uploadInfo = uploadList.get(i);
				MessageEntity entity = uploadInfo.messageEntity;
				if (entity.id == messageEntity.id) {
					uploadList.get(i).stop();
					uploadList.remove(i);
					// 安排执行待上传任务
					if (NetworkUtil.isNetworkAvailable() && linkedList.size() > 0) {
						UploadInfo cur = linkedList.getFirst();// 获取任务第一个执行对象
						if (addUploadQueue(cur)) {
							linkedList.removeFirst();
						}
					}
					break;
				}
			}
		}
	}
	// 上传文件
	public synchronized boolean uploadFile(MessageEntity moMessageEntity) {
		boolean bval = false;
		if (linkedList.size() < MAX_WAIT) {
			UploadInfo info = new UploadInfo(moMessageEntity);
			if (addUploadQueue(info) || addWaitQueue(info)) {
				bval = true;
			}
		}
		return bval;
	}
	// 添加到上传队列
	private boolean addUploadQueue(UploadInfo uploadInfo) {
		boolean bval = true;
		if (uploadList.size() >= MAX_UPLOAD) {// 上传队列如果已满，则返回false
			bval = false;
		} else if (!existsUploadQueue(uploadInfo)) {// 若不在上传队列中，开始执行上传
			uploadList.add(uploadInfo);
			uploadInfo.start();
		}
		return bval;
	}
	// 添加到等待队列
	private boolean addWaitQueue(UploadInfo uploadInfo) {
		boolean bval = true;
		if (linkedList.size() >= MAX_WAIT) {
			bval = false;
		} else if (!existsWaitQueue(uploadInfo)) {
			linkedList.add(uploadInfo);
		}
		return bval;
	}
	// 移除当前上传对象，并安排执行待上传任务
	private synchronized void removeUploadInfo(UploadInfo info) {
		boolean removeBool = uploadList.remove(info);
		if (removeBool && NetworkUtil.isNetworkAvailable() && linkedList.size() > 0) {
			UploadInfo  cur = linkedList.getFirst();
			if (addUploadQueue(cur)) {
				linkedList.removeFirst();
			}
		}
	}
	// 判断文件是否存在待上传队列中
	private boolean existsWaitQueue(UploadInfo preUploadInfo) {
		boolean bval = false;
		if (linkedList.size() > 0) {
			Iterator<UploadInfo> iterator = linkedList.iterator();
			while (iterator.hasNext()) {
				UploadInfo uploadInfo = iterator.next();
				if (uploadInfo.messageEntity.id == preUploadInfo.messageEntity.id) {
					bval = true;
					break;
				}
			}
		}
		return bval;
	}
	// 判断文件是否存在执行上传队列中
	private boolean existsUploadQueue(UploadInfo preUploadInfo) {
		boolean bval = false;
		if (uploadList.size() > 0) {
			Iterator<UploadInfo> iterator = uploadList.iterator();
			while (iterator.hasNext()) {
				UploadInfo uploadInfo = iterator.next();
				FileContent uploadContent = (FileContent) uploadInfo.messageEntity.content;
				FileContent preSendContent = (FileContent) preUploadInfo.messageEntity.content;
				if (uploadContent.fileName.equals(preSendContent.fileName)) {
					bval = true;
					break;
				}
			}
		}
		return bval;
	}
}
