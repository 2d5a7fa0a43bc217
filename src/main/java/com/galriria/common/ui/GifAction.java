package com.galriria.common.ui;

/**
 * 
 * GIF 解析回调动作
 * 
 * */
public interface GifAction {
	/**
	 * 
	 * 解析当前帧完成后的通知状态
	 * */
	/**
	 * 第一帧显示时候调用
	 * */
	final static public int RETURN_FIRST = 1;

	/**
	 * 每完成一次加载一次调用。
	 * */
	final static public int RETURN_FINISH = 2;

	/**
	 * 每完成一次加载 并且缓存完成初始化时候调用。
	 * */
	final static public int RETURN_CACHE_FINISH = 3;

	/**
	 * 解析异常
	 * */
	final static public int RETURN_ERROR = 4;

	/**
	 * 解析当前帧显示的准则动作 所有解析当前帧完成后 都应该异步通知
	 * 
	 * @param parseStatus 解析状态码
	 * */
	void parseReturn(int parseStatus);

	/**
	 * Gif 循环结束后 准则动作
	 * */
	void loopEnd();
}
