package com.galriria.app.wall;

/**
 * One app of an app-wall list (category, ranking, search and "more" lists): the fields of a home
 * category's app, its ID read and set as "id", and its download progress.
 */
public class ListAppBean extends HomeAppBean {

	/** download progress in percent */
	private int progress;

	public String getId() {
		return getAppID();
	}

	public void setId(String id) {
		setAppID(id);
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
