package com.galriria.app.wall;

/**
 * One app of an app-wall home category (an "info" element of GetAppHomeInfo), with its local
 * download or install state (0 not downloaded, 1 downloading, 2 downloaded, 3 installed, 4 paused).
 */
public class HomeAppBean {

	private String appID;
	private String packageName;
	private String title;
	/** points given for installing */
	private String integral;
	private String version;
	private String downUrl;
	private String introduction;
	private String icon;
	/** size in bytes */
	private String size;
	/** likes or downloads, see countType */
	private String count;
	/** 1: likes; 2, 3, 4: downloads */
	private int countType;
	/** call minutes given */
	private String givenInfo;
	private int appState;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getCountType() {
		return countType;
	}

	public void setCountType(int countType) {
		this.countType = countType;
	}

	public String getGivenInfo() {
		return givenInfo;
	}

	public void setGivenInfo(String givenInfo) {
		this.givenInfo = givenInfo;
	}

	public int getAppState() {
		return appState;
	}

	public void setAppState(int appState) {
		this.appState = appState;
	}
}
