/*
 * Schedules file, voice and image downloads for chat messages, keeping at most two running and up
 * to twenty more waiting in first-in, first-out order. Public entry points build a DownloadInfo,
 * try the running list first and fall back to the waiting list. Each DownloadInfo runs on its own
 * thread, resumes from a partial .tmp file with an HTTP Range header, and broadcasts progress and
 * completion intents. When a worker ends or fails it calls back into the manager, which drops it
 * and, if the network is up, starts the head of the waiting list. Both lists are changed only
 * inside synchronized methods of the one shared manager.
 */
package com.galriria.helper;

import android.content.Intent;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.NetworkUtil;
import com.galriria.entity.FileContent;
import com.galriria.entity.MessageEntity;

import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * @describe 下载管理器
 */
public class DownloadManager {
    /**
     * Lazily created single instance shared by every caller; it stays null until
     * getDownloadManager is called with nullIsNew true.
     */
    private static DownloadManager downloadManger = null;
    /**
     * Entries here each own a live worker thread; size is capped by MAX_DOWNLOAD except for
     * large-image downloads, which are added directly.
     */
    private ArrayList<DownloadInfo> downloadList;// 正在下载的队列
    /**
     * Removed from the front when a running slot frees, so waiting downloads start in the order
     * they were queued.
     */
    private LinkedList<DownloadInfo> linkedList;// 等待下载的队列

    /**
     * Checked by addDownloadQueue, so at most two queued downloads run at once.
     */
    private final int MAX_DOWNLOAD = 2;// 下载队列的最大长度
    private final int MAX_WAIT = 20;// 等待下载队列的最大长度

    private DownloadManager() {
        linkedList = new LinkedList<DownloadInfo>();
        downloadList = new ArrayList<DownloadInfo>();
    }

    /**
     * 如果DownloadManger为null，nullIsNew为true，将创建一个新的DownloadManager实例
     */
    public static DownloadManager getDownloadManager(boolean nullIsNew) {
        // With nullIsNew false this returns null until some caller has created the instance, so
        // callers that only want to stop downloads do not create one.
        if (downloadManger == null && nullIsNew) {
            downloadManger = new DownloadManager();
        }
        return downloadManger;

    }

    /**
     * @describe 停止所有下载 移除等待下载的队列并停止正在下载
     */
    public synchronized void stopAllDownload() {
        // Waiting entries have no thread yet, so clearing them is enough; running ones must also
        // be stopped below.
        linkedList.clear();
        if (downloadList.size() > 0) {
            DownloadInfo downloadInfo = null;
            for (int i = 0, cnt = downloadList.size(); i < cnt; i++) {
                downloadInfo = downloadList.get(i);
                // Interrupting and deactivating lets each worker leave its read loop; its later
                // removeUploadInfo call finds nothing to remove because the list is cleared right
                // after.
                downloadInfo.stop();
                downloadInfo = null;
            }
            downloadList.clear();
        }
    }

    /**
     * @param messageEntity 要停止下载的消息
     *           在列队中查找并从队列中移除指定文件下载
     */
    public synchronized void stopDownloadFile(MessageEntity messageEntity) {
        // Matches by message id, so any waiting entry for this message is dropped whatever its
        // compress value, first match only.
        int size = linkedList.size();
        if (size > 0) {
            DownloadInfo dlinfo;
            for (int i = 0; i < size; i++) {
                dlinfo = linkedList.get(i);
                if (dlinfo.messageEntity.id == messageEntity.id) {
                    linkedList.remove(i);
                    break;
                }
            }
        }
        // A running entry is stopped and replaced here rather than waiting for its thread to call
        // removeUploadInfo, which will then find it already gone and promote nothing.
        size = downloadList.size();
        if (size > 0) {
            MessageEntity message;
            DownloadInfo waitInfo;
            for (int i = 0; i < size; i++) {
                message = downloadList.get(i).messageEntity;
                if (message.id == messageEntity.id) {
                    downloadList.get(i).stop();
                    downloadList.remove(i);
                    // Promotion happens only while the network is up; otherwise the waiting list
                    // keeps its entries until another download ends.
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (linkedList.size() > 0) {
                            waitInfo = linkedList.getFirst();
                            // The head is removed from the waiting list only if it actually
                            // started; if an identical resource is already running it stays
                            // waiting.
                            if (addDownloadQueue(waitInfo)) {
                                linkedList.removeFirst();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * @describe 用户取消下载大图
     */
    public synchronized void stopDownloadLargeImg(MessageEntity messageEntity) {
        // Only the running list is searched, since large images are never placed in the waiting
        // list, and no waiting entry is promoted afterwards.
        int size = downloadList.size();
        if (size > 0) {
            MessageEntity message;
            DownloadInfo downloadInfo;
            for (int i = 0; i < size; i++) {
                downloadInfo = downloadList.get(i);
                message = downloadInfo.messageEntity;
                // compress 0 marks the original-size download, so a small-image download of the
                // same message keeps running.
                if (message.id == messageEntity.id && downloadInfo.compress == 0) {
                    downloadList.get(i).stop();
                    downloadList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * @describe 下载大图
     */
    public synchronized void downloadLargeImg(MessageEntity messageEntity) {
        // Skips both the MAX_DOWNLOAD limit and the waiting list, so a large image starts at once
        // even when two downloads are already running.
        int size = downloadList.size();
        boolean exists = false;
        if (size > 0) {
            MessageEntity message;
            DownloadInfo dlinfo;
            for (int i = 0; i < size; i++) {
                dlinfo = downloadList.get(i);
                message = dlinfo.messageEntity;
                if (message.id == messageEntity.id && dlinfo.compress == 0) {// 已经在下载大图
                    exists = true;
                    break;
                }
            }
        }
        if (!exists) {
            // A new DownloadInfo keeps compress 0, which makes run() fetch the original image
            // path.
            DownloadInfo info = new DownloadInfo(messageEntity);
            downloadList.add(info);
            info.start();
        }
    }

    /**
     * @describe 下载小图
     */
    public synchronized boolean downloadSmallImg(MessageEntity messageEntity) {
        boolean isSuccess = false;
        // Refuses early when the waiting list is full, even if a running slot is free.
        if (linkedList.size() >= MAX_WAIT) {
            return isSuccess;
        }
        // Only messages of type 4 get a thumbnail download; for any other type this returns false
        // and queues nothing.
        if (messageEntity.messageType == 4) {
            DownloadInfo downloadInfo = new DownloadInfo(messageEntity);
            // compress 1 makes run() write to the small-image path and sends IsCompress 1 to the
            // server.
            downloadInfo.compress = 1;
            // Short-circuit order: the waiting list is tried only when the entry could not start,
            // because both slots are busy or the same resource is already running.
            if (addDownloadQueue(downloadInfo) || addWaitQueue(downloadInfo)) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * @describe 下载文件
     */
    public synchronized boolean downloadFile(MessageEntity messageEntity) {
        LogUtil.writeLog("downloadFile messageEntity:" + messageEntity);
        boolean isSuccess = false;
        if (linkedList.size() >= MAX_WAIT) {
            return isSuccess;
        }
        DownloadInfo downloadInfo = new DownloadInfo(messageEntity);
        // Same start-or-wait rule as downloadSmallImg, but with compress 0 and no message-type
        // check.
        if (addDownloadQueue(downloadInfo) || addWaitQueue(downloadInfo)) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * @describe 加入下载队列
     */
    private boolean addDownloadQueue(DownloadInfo downloadInfo) {
        boolean isSuccess = false;
        // Duplicates are judged by resource id plus compress, not message id, so two messages
        // sharing one resource start only one download.
        if (downloadList.size() < MAX_DOWNLOAD && !exisisDownloadQueue(downloadInfo)) {
            downloadList.add(downloadInfo);
            // Caller must hold the manager lock; every caller is synchronized, so the size check
            // and add cannot interleave with another thread.
            downloadInfo.start();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * @describe 增加到等待下载的列队
     */
    private boolean addWaitQueue(DownloadInfo downloadInfo) {
        boolean isSuccess = true;
        if (linkedList.size() < MAX_WAIT) {
            // A duplicate is not added again but the method still reports true, so callers treat
            // an already-waiting resource as accepted.
            if (!existsWaitQueue(downloadInfo)) {
                linkedList.add(downloadInfo);
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * @describe 从下载队列中移除资源，并启动等待队列中的下一个
     */
    private synchronized void removeUploadInfo(DownloadInfo downloadInfo) {
        // Remove returns false when a stop method already dropped this entry, which stops a second
        // promotion for the same freed slot.
        if (downloadList.remove(downloadInfo)) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (linkedList.size() > 0) {
                    DownloadInfo dlinfo = linkedList.getFirst();
                    // Example: with two running and three waiting, one finishing leaves one
                    // running, so the first waiting entry starts and leaves the waiting list.
                    if (addDownloadQueue(dlinfo)) {
                        linkedList.removeFirst();

                    }
                }
            }
        }
    }

    /**
     * @param preDownloadInfo 等待下载的文件信息
     * @return boolean 文件是否存在
     * @describe 检查文件资源是否已经存在
     */
    private boolean existsWaitQueue(DownloadInfo preDownloadInfo) {
        boolean exists = false;
        if (linkedList.size() > 0) {
            for (DownloadInfo info : linkedList) {
                FileContent recvFile = (FileContent) info.messageEntity.content;
                // Casts every message's content to FileContent, so only file-bearing messages may
                // be queued.
                if (recvFile.resid.equals(((FileContent) preDownloadInfo.messageEntity.content).resid) && info.compress == preDownloadInfo.compress) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * @describe 检查是否已经存在操作正在下载该文件列队
     */
    private boolean exisisDownloadQueue(DownloadInfo preDownloadInfo) {
        boolean exists = false;
        if (downloadList.size() > 0) {
            for (DownloadInfo info : downloadList) {
                FileContent recvFile = (FileContent) info.messageEntity.content;
                if (recvFile.resid.equals(((FileContent) preDownloadInfo.messageEntity.content).resid) && info.compress == preDownloadInfo.compress) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * @class 读取文件/图片下载数据
     */
    public class DownloadInfo implements Runnable {
        /**
         * 0 downloads the original file, 1 the compressed small image; it is part of the duplicate
         * key alongside the resource id.
         */
        public int compress = 0;
        public MessageEntity messageEntity;
        /**
         * Also the resume offset: set from the size of an existing .tmp file before the request is
         * made.
         */
        private long progress;// 已经下载多少字节
        private long length;// 一共要下载多少字节
        /**
         * Read on each loop pass of the worker and cleared by stop() from another thread.
         */
        private boolean isActive = false;
        private Thread thread = null;

        public DownloadInfo(MessageEntity message) {
            this.messageEntity = message;
        }

        /**
         * @describe 启动下载
         */
        public void start() {
            // Stopping first means a restarted entry never has two threads writing the same file.
            stop();
            isActive = true;
            thread = new Thread(this);
            thread.start();
            LogUtil.writeLog("\u5f00\u59cb\u4e0b\u8f7d...");
        }

        /**
         * @describe 停止下载
         */
        public void stop() {
            LogUtil.writeLog("\u505c\u6b62\u4e0b\u8f7d...");
            if (thread != null) {
                // Interrupting makes the Thread.sleep in the read loop throw, which ends the loop
                // even while it is waiting.
                thread.interrupt();
            }
            isActive = false;
        }

        @Override
        public void run() {
            File file = null;
            try {
                FileContent content = (FileContent) this.messageEntity.content;
                // Picks the .tmp path from compress and content type; any type other than 4 or 5
                // leaves file null, so the exists check throws and the outer catch calls failedDl.
                if (compress == 0) {//原图
                    if (content.type == 4) {//图片
                        file = new File(ChatUtils.getOrginalImgDownloadPath(content.resid, content.fileName) + ".tmp");
                    } else if (content.type == 5) {//声音
                        file = new File(ChatUtils.getVoiceDownloadPath(content.resid, content.fileName) + ".tmp");
                    }
                } else {//压缩图
                    file = new File(ChatUtils.getSmallImgDownloadPath(content.resid, content.fileName) + ".tmp");
                }
                if (file.exists()) {
                    this.progress = file.length();
                }

                URL myURL = new URL("http://download.example:8080/MobileInterface/FileBreakPointsDownload");
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                // A Range header is sent only when partial data exists, so a fresh download asks
                // for the whole file.
                if (progress > 0) {
                    conn.setRequestProperty("Range", "bytes=" + progress + "-");
                }

                conn.setRequestProperty("UserID", String.valueOf(GlobalVariable.UserID));
                conn.setRequestProperty("SessionKey", GlobalVariable.SessionKey);
                conn.setRequestProperty("SourceID", content.resid);
                conn.setRequestProperty("Version", GlobalVariable.Version);
                conn.setRequestProperty("ClientType", GlobalVariable.ClientType);
                conn.setRequestProperty("IsCompress", String.valueOf(compress));
                LogUtil.writeLog("UserID:" + GlobalVariable.UserID + ",SourceID:" + content.resid + ",progress:" + progress);
                conn.connect();

                int respCode = conn.getResponseCode();
                LogUtil.writeLog("\u4e0b\u8f7d respCode:" + respCode);

                if (respCode == 200 || respCode == 206) {
                    InputStream is = null;
                    try {
                        is = conn.getInputStream();
                    } catch (Exception e) {
                    }
                    // 200 means the server ignored the range, so the total is the full body length
                    // and writing restarts at offset 0.
                    if (respCode == 200) {
                        this.length = conn.getContentLength();
                        this.progress = 0;
                    } else if (respCode == 206) {
                        // 206 returns only the remaining bytes; example: 5000 bytes already on
                        // disk and a body of 3000 gives a total of 8000.
                        this.length = progress + conn.getContentLength();
                    }
                    LogUtil.writeLog("conn.getContentLength():" + conn.getContentLength());
                    LogUtil.writeLog("length:" + length);
                    // An unknown or empty body length means nothing is written and the entry is
                    // released as failed.
                    if (length > 0) {
                        RandomAccessFile raf = new RandomAccessFile(file, "rw");
                        // Seeking to progress appends resumed bytes after those already in the
                        // .tmp file, or overwrites from the start after a 200.
                        raf.seek(progress);
                        try {
                            byte[] buf = new byte[102400];
                            int numread;
                            // Ends on stop(), end of stream, reaching the total, or any exception;
                            // each path then reaches removeUploadInfo.
                            while (isActive) {
                                numread = is.read(buf);
                                if (numread <= 0) {
                                    LogUtil.writeLog("numread:" + numread);
                                    break;
                                }
                                raf.write(buf, 0, numread);
                                progress += numread;
                                LogUtil.writeLog("\u5df2\u4e0b\u8f7d\uff1a" + progress);
                                // Once the total is reached the .tmp suffix is dropped so the file
                                // is visible under its final name, and listeners get a change
                                // notice plus a rate of 100.
                                if (progress >= length) {
                                    file.renameTo(new File(file.toString().replace(".tmp", "")));
                                    LogUtil.writeLog("\u4e0b\u8f7d\u5b8c\u6210\uff1a");
                                    Intent intent = new Intent("im.wecall.phone.messagechange");
                                    intent.putExtra("messageid", this.messageEntity.id);
                                    SaveCallApplication.appContext.sendBroadcast(intent);

                                    Intent intentDownload = new Intent("im.wecall.phone.downloadchange");
                                    intentDownload.putExtra("messageid", this.messageEntity.id);
                                    intentDownload.putExtra("rate", 100.0);
                                    SaveCallApplication.appContext.sendBroadcast(intentDownload);
                                    break;
                                } else {
                                    Intent intent = new Intent("im.wecall.phone.downloadchange");
                                    intent.putExtra("messageid", this.messageEntity.id);
                                    // The rate extra is sent only for original-size image
                                    // messages; example: 4000 of 8000 bytes gives 50.0, other
                                    // downloads get the intent without a rate.
                                    if (this.messageEntity.messageType == 4 && compress == 0) {
                                        intent.putExtra("rate", progress * 100.0 / length);
                                    }
                                    SaveCallApplication.appContext.sendBroadcast(intent);
                                }

                                // The short pause between chunks is also the point where an
                                // interrupt from stop() is delivered.
                                Thread.sleep(10);
                            }
                        } catch (Exception e) {
                        }
                        // Frees the running slot and may start the next waiting download before
                        // the file handles are closed.
                        removeUploadInfo(this);
                        raf.close();
                        is.close();
                    } else {
                        // Every failure path only releases the slot; the partial .tmp file is kept
                        // so a later attempt can resume from it.
                        failedDl();
                    }
                } else if (respCode == 404) {
                    failedDl();
                } else {
                    failedDl();
                }
            } catch (Exception ex) {
                // Covers bad paths, connection errors and a null file, and still frees the slot so
                // the waiting list keeps moving.
                LogUtil.writeLog("messageEntity:" + messageEntity + "\u4e0b\u8f7d:ex" + ex);
                failedDl();
            }
        }

        private void failedDl() {
            // Runs on the worker thread but takes the manager lock through the synchronized
            // removeUploadInfo.
            removeUploadInfo(this);
        }

    }

}
