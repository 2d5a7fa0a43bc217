package com.galriria.common.ui;

/**
 * 
 * 显示方式
 * 
 * */
public enum GifImageType {
	/**
	 * 等所有帧都加载完成后再绘制到view上。
	 * */
	WAIT_FINISH(0),
	/**
	 * 加载一帧绘一帧。
	 * */
	SYNC_DECODER(1),
	COVER(2);

	/**
	 * Fixed number for each display mode, from 0 to 2.
	 */
	final int nativeInt;

	private GifImageType(int nativeInt) {
		this.nativeInt = nativeInt;
	}

}
