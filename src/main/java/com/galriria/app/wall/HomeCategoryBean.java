package com.galriria.app.wall;

/**
 * One category section of the app-wall home page (an "appinfo" element of GetAppHomeInfo).
 */
public class HomeCategoryBean {

	private String categoryID;
	private String categoryName;

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
