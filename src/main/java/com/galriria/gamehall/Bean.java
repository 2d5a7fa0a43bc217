package com.galriria.gamehall;

/**
 * What the game hall's download code needs of a game: its ID (also the download's ID), its package
 * and its download address.
 */
public class Bean {

	/** the app's ID */
	private int appID;
	private String packageName;
	private String downUrl;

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

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
