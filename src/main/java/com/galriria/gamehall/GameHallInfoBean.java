package com.galriria.gamehall;

/**
 * Details of one game (GetAppDetailInfo), shown by GameHallInformationActivity.
 */
public class GameHallInfoBean extends Bean {

	private String title;
	private String icon;
	/** size in bytes */
	private String size;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
