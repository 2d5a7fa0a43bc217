/*
 * Describes an available software update: a result code starting at -1, the version, a silent
 * flag, and the file's URL, name, extension and size as a long.
 */
package com.galriria.rmi.bean;

/**
 * 软件版本更新
 */
public class AutoUpdateResp {

	public int iResult = -1;

	public String iVersion;
	public boolean iSilent;
	
	public String iFileUrl;
	public String iFileName;
	public String iFileExt;
	public long iFileSize;

	@Override
	public String toString() {
		return "AutoUpdateResp [iResult=" + iResult + ", iVersion=" + iVersion + ", iSilent=" + iSilent + ", iFileUrl=" + iFileUrl + ", iFileName=" + iFileName + ", iFileExt=" + iFileExt + ", iFileSize=" + iFileSize + "]";
	}
}
