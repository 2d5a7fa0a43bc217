package com.galriria.app.wall;

/**
 * One app of an app-wall list (category, ranking, search and "more" lists), with its local
 * download or install state (0 not downloaded, 1 downloading, 2 downloaded, 3 installed, 4 paused).
 */
public class ListAppBean {

	/** the app's ID */
	private String id;
	private String title;
	private String packageName;
	private String version;
	private String downUrl;
	/** points given for installing */
	private String integral;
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
	/** download progress in percent */
	private int progress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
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

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
