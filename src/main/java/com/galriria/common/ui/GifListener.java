package com.galriria.common.ui;

/**
 * 
 * 这是GIF的 行为准则。
 * 
 * */
public interface GifListener {
	/**
	 * 
	 * 仅仅输出帧数
	 * */
	final static public int FRAME_COUNT_ONLY = 0x2;

	/**
	 * 仅仅输出循环次数。
	 * */
	final static public int LOOP_ONLY = 0x1;

	/**
	 * 同时输出循环次数和帧数
	 * */
	final static public int LOOP_AND_FRAME_COUNT = FRAME_COUNT_ONLY | LOOP_ONLY;

	/**
	 * 循环次数
	 * 
	 * @param loopCount
	 * */
	void gifEnd(int loopCount);

	/**
	 * 帧数
	 * 
	 * @param frameCount
	 * */
	void frameCount(int frameCount);
}
