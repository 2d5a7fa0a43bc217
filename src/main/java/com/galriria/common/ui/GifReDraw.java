package com.galriria.common.ui;

/**
 * For views that can repaint the current GIF frame on request.
 */
public interface GifReDraw {
	/**
	 * 重绘当前帧
	 * 
	 * @return 返回当前帧数
	 * */
	public int reDraw();
}
