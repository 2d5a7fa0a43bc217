package com.galriria.app.wall;

import java.util.ArrayList;

/**
 * Details of one app-wall app (GetAppDetailInfo), shown by AppInformationActivity, with its local
 * download or install state (0 not downloaded, 1 downloading, 2 downloaded, 3 installed, 4 paused).
 */
public class AppInfoBean {

	private String appID;
	private String title;
	private String packageName;
	private String downUrl;
	private String icon;
	/** size in bytes */
	private String size;
	/** points given for installing */
	private String integral;
	/** likes or downloads, see countType */
	private String count;
	/** 1: likes; 2, 3, 4: downloads */
	private int countType;
	private String categoryName;
	private String description;
	private String likeCount;
	/** screenshot addresses, one per url element */
	private ArrayList<String> url = new ArrayList<String>();
	private int appState;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setIntegral(String integral) {
		this.integral = integral;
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

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public ArrayList<String> getUrl() {
		return url;
	}

	/** Adds one screenshot address. */
	public void setUrl(String url) {
		this.url.add(url);
	}

	public int getAppState() {
		return appState;
	}

	public void setAppState(int appState) {
		this.appState = appState;
	}
}
