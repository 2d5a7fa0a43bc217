/*
 * Pairs image and MD5 strings and a link with a Bitmap.
 */
package com.galriria.rmi.bean;

import android.graphics.Bitmap;

/**
 * 滚动详情返回值
 */
public class ScrolldetailResp {

	public String img;
	public String imgMD5;
	public String url;
	
	public Bitmap bitmap;
}
