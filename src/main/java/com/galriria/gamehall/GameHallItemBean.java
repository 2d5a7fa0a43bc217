package com.galriria.gamehall;

/**
 * One game of the game hall list (an "info" element of GetGameHomeInfo), with its download or
 * install state. The games installed or opened from the hall are also kept in FinalDb
 * ("gamehall.db") as the recently played list.
 */
public class GameHallItemBean {

	/** the app's ID, also the download's ID */
	private int appID;
	private String packageName;
	private String title;
	private String version;
	private String downUrl;
	private String introduction;
	private String icon;
	/** size in bytes */
	private String size;
	/** download or install state, see StaticConfig.APP_TYPE_* */
	private int appState;

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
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

	public void setSize(String size) {
		this.size = size;
	}

	public int getAppState() {
		return appState;
	}

	public void setAppState(int appState) {
		this.appState = appState;
	}
}
