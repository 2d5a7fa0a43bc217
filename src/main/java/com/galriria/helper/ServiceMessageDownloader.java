/*
 * Keeps one process-wide registry of resumable downloads for service-message resources, each
 * running on its own thread. startDownload builds a DownloadInfo, starts its thread and records
 * it. The worker fetches the resource with an HTTP Range request, appends to a .tmp file, renames
 * the file when complete and broadcasts the change. The worker removes its own entry from the
 * shared list when it ends. Every access to the list goes through synchronized methods of the
 * outer instance.
 */
package com.galriria.helper;

import android.content.Intent;

import com.galriria.common.utils.LogUtil;

import hk.com.misalin.SaveCallApplication;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ServiceMessageDownloader {

    private static ServiceMessageDownloader serviceMessageDownloader;

    private ArrayList<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();

    /**
     * With buildInstForce false this only looks up the instance and returns null if none has been
     * built yet, so callers that only want to stop downloads do not create one.
     */
    public static ServiceMessageDownloader getInstance(boolean buildInstForce) {
        if (serviceMessageDownloader == null && buildInstForce) {
            serviceMessageDownloader = new ServiceMessageDownloader();
        }

        return serviceMessageDownloader;
    }

    private ServiceMessageDownloader() {

    }

    /**
     * Duplicates are judged by resId alone, so a request for a resource already in the list is
     * ignored even if its messageId or type differs. The thread starts before the entry is added.
     * The worker's removal needs this same monitor, though, so it cannot remove the entry until
     * this method returns.
     */
    public synchronized void startDownload(int messageId, String resId, int messageType) {
        if (!existsDownTask(messageId, resId, messageType)) {
            DownloadInfo di = new DownloadInfo(messageId, resId, messageType);
            di.start();
            downloadList.add(di);
        }
    }

    private boolean existsDownTask(int messageId, String resId, int messageType) {
        if (downloadList.size() > 0) {
            for (DownloadInfo di : downloadList) {
                if (di.resId.equals(resId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each worker is interrupted and its flag cleared. The list is emptied here, so the workers'
     * later removeUploadInfo calls find nothing to remove.
     */
    public synchronized void stopDownloadAll() {
        if (downloadList.size() > 0) {
            for (DownloadInfo di : downloadList) {
                di.stop();
            }

            downloadList.clear();
        }
    }

    private synchronized void removeUploadInfo(DownloadInfo di) {
        downloadList.remove(di);
    }

    public class DownloadInfo implements Runnable {
        private long progress;
        private long length;
        private boolean isActive = false;
        private Thread thread = null;
        public String resId;
        public int messageType;
        public int messageId;

        public DownloadInfo(int messageId, String resId, int messageType) {
            this.messageId = messageId;
            this.resId = resId;
            this.messageType = messageType;
        }

        public void start() {
            LogUtil.writeLog("服务信息开始下载 resId:" + resId);
            stop();
            isActive = true;
            thread = new Thread(this);
            thread.start();
        }

        /**
         * Clearing isActive ends the copy loop at its next check. The interrupt also makes a
         * pending Thread.sleep throw, and the inner catch turns that into the end of the loop.
         */
        public void stop() {
            if (thread != null)
                thread.interrupt();
            isActive = false;
        }

        @Override
        public void run() {
            try {
                File file = null;
                int respCode;
                // Only message type 11 is given a target path: the original-image download path
                // with a .tmp suffix, whose current size becomes the resume offset.
                if (messageType == 11) {
                    file = new File(ChatUtils.getOrginalImgDownloadPath(resId, null) + ".tmp");
                }

                if (file.exists()) {
                    progress = file.length();
                }

                URL myURL = new URL(
                        "http://android.dialer.example:8080/MobileInterface/FileBreakPointsDownload");

                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();

                LogUtil.i("开始下载图片：" + myURL.toString());
                LogUtil.i("开始下载图片：http://android.dialer.example:8080/MobileInterface/FileBreakPointsDownload");

                // Asks only for the rest of the file; with 300000 bytes on disk the header is
                // bytes=300000-.
                if (progress != 0) {
                    conn.setRequestProperty("Range", "bytes=" + progress + "-");
                }

                conn.setRequestProperty("UserID", String.valueOf(GlobalVariable.UserID));
                conn.setRequestProperty("SessionKey", GlobalVariable.SessionKey);
                conn.setRequestProperty("SourceID", resId);
                conn.setRequestProperty("Version", GlobalVariable.Version);
                conn.setRequestProperty("ClientType", GlobalVariable.ClientType);


                conn.connect();

                respCode = conn.getResponseCode();
                LogUtil.writeLog("下载 respCode:" + respCode);
                if (respCode == 200 || respCode == 206) {
                    // success
                	InputStream is = null;
                	try {
                		is = conn.getInputStream();
					} catch (Exception e) {
					}
                    
                    // On 200 the server sent the whole file, so writing restarts at offset 0 and
                    // the body length is the total. On 206 the body is only the remainder: 300000
                    // bytes on disk plus a 700000-byte body give a length of 1000000.
                    if (respCode == 200) {
                        length = conn.getContentLength();
                        progress = 0;
                    } else if (respCode == 206) {
                        length = progress
                                + conn.getContentLength();
                    }

                    RandomAccessFile raf = new RandomAccessFile(file, "rw");

                    raf.seek(progress);
                    try {
						int numread;
						// Reads up to 102400 bytes per pass and sleeps 100 ms between passes,
						// which keeps throughput at about 1 MB per second at most.
						byte[] buf = new byte[102400];
						do {
						    if (!isActive)
						        break;

						    numread = is.read(buf);
						    if (numread <= 0) {
						        LogUtil.writeLog("numread:" + numread);
						        break;
						    }

						    raf.write(buf, 0, numread);
						    progress += numread;

						    // Completion is judged by the byte count, not by the end of the
						    // stream. The file drops its .tmp suffix, and two broadcasts carry the
						    // messageId, the second with rate 100.
						    if (progress >= length) {
						        file.renameTo(new File(file.toString()
						                .replace(".tmp", "")));
						        LogUtil.writeLog("下载完成：");

						        Intent intent = new Intent(
						                "im.wecall.phone.messagechange");
						        intent.putExtra("messageid",
						                messageId);
						        SaveCallApplication.appContext
						                .sendBroadcast(intent);

						        Intent intentDownload = new Intent(
						                "im.wecall.phone.downloadchange");
						        intentDownload.putExtra(
						                "messageid", messageId);
						        intentDownload.putExtra(
						                "rate", 100.0d);
						        SaveCallApplication.appContext
						                .sendBroadcast(intentDownload);
						        break;
						    }

						    Thread.sleep(100L);
						} while (true);

                    } catch (Exception e) {
					}
                    
                    // Reached after completion, an early end of stream, a stop or an exception
                    // inside the loop. Removing the entry lets the same resId be requested again,
                    // and an unfinished .tmp file stays on disk so a later start resumes from its
                    // size.
                    removeUploadInfo(this);
                    raf.close();
                    is.close();
                } else if (respCode == 404) {
                    // fail
                    failedDl();

                } else {
                    failedDl();

                }
            } catch (Exception ex) {
                LogUtil.writeLog("下载:ex" + ex);
                failedDl();
            }
        }

        private void failedDl() {
            removeUploadInfo(this);
        }

    }

}
