package com.galriria.app.wall;

import android.graphics.Bitmap;

/**
 * One banner ad of the app wall or the game hall (a "scrolldetail" element): its picture, and
 * the page or the app it opens.
 */
public class AdBean {

	/** the app whose details open when there is no url */
	private String appID;
	/** address of the ad picture */
	private String img;
	/** page opened on a tap */
	private String url;
	/** the downloaded ad picture (game hall) */
	private Bitmap resurce;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getResurce() {
		return resurce;
	}

	public void setResurce(Bitmap resurce) {
		this.resurce = resurce;
	}
}
