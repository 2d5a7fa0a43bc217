package com.galriria.push;

import java.util.ArrayList;
import java.util.List;

public class PushNoticeBean{
	public static final int CMD_TYPE_SAVECALL_ACTIVITY_PUSH_NOTICE = 0;
	public static final int CMD_TYPE_SAVECALL_WEBVIEW = 1;
	public static final int CMD_TYPE_ANDROID_BROWSER = 2;
	public static final int CMD_TYPE_SAVECALL_ACTIVITY_GMAE_CENTER = 3;
	public static final int CMD_TYPE_SAVECALL_ACTIVITY_APP_CENTER = 4;
	public static final int CMD_TYPE_SAVECALL_ACTIVITY_CUSTOMER = 5;
	public static final int CMD_TYPE_SAVECALL_DOWNLOAD = 6;
	public static final int NOTICE_TYPE_NORMAL_NOTICE = 1;
	public static final int NOTICE_TYPE_DOWNLOAD_IMPLICIT = 2;
	public static final int NOTICE_TYPE_PICTURE_AD = 3;
	private int code;
	private int noticeType;
	private int cmdType;
	private String pic;
	private String bigBanner;
	private String smallBanner;
	private String title;
	private String desc;
	private String noticeTarget;
	private String noticeUri;
	private String  packageName;
	private String  appName;
	private int appID;
	private boolean isNeedLogin;
	private List<String> locale = new ArrayList<String>();
	private int noticeID;
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public int getNoticeID() {
		return noticeID;
	}

	public void setNoticeID(int noticeID) {
		this.noticeID = noticeID;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getCmdType() {
		return cmdType;
	}

	public List<String> getLocale() {
		return locale;
	}

	public void setLocale(String localeStr) {
		String[] locales = localeStr.split(";");
		for(String locString:locales){
			locale.add(locString);
		}
	}

	public void setCmdType(int cmdType) {
		this.cmdType = cmdType;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBigBanner() {
		return bigBanner;
	}

	public void setBigBanner(String bigBanner) {
		this.bigBanner = bigBanner;
	}

	public String getSmallBanner() {
		return smallBanner;
	}

	public void setSmallBanner(String smallBanner) {
		this.smallBanner = smallBanner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getNoticeUri() {
		return noticeUri;
	}

	public void setNoticeUri(String noticeUri) {
		this.noticeUri = noticeUri;
	}

	public String getNoticeTaget() {
		return noticeTarget;
	}

	public void setNoticeTarget(String noticeTarget) {
		this.noticeTarget = noticeTarget;
	}
	
	public boolean isNeedLogin() {
		return isNeedLogin;
	}

	public void setNeedLogin(boolean isNeedLogin) {
		this.isNeedLogin = isNeedLogin;
	}

	@Override
	public
	String toString() {
		return "PushNoticeBean [code=" + code + ", noticeType=" + noticeType
				+ ", cmdType=" + cmdType + ", pic=" + pic + ", bigBanner="
				+ bigBanner + ", smallBanner=" + smallBanner + ", title="
				+ title + ", desc=" + desc + ", noticeTaget=" + noticeTarget
				+ ", noticeUri=" + noticeUri + ", packageName=" + packageName
				+ ", appName=" + appName + ", appID=" + appID + ", locale="
				+ locale + ", isNeedLogin=" + isNeedLogin + ", noticeID="
				+ noticeID +"]";
	}

}
