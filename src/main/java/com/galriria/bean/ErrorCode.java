/*
 * Plain int constants for general operation results, numbered 0 to 4, where 0 is success and each
 * non-zero value names one kind of failure.
 */
package com.galriria.bean;

public class ErrorCode {

	/** 成功 0 */
	public static final int SUCCEED = 0;
	/** 未知错误 1 */
	public static final int UNKNOWN_ERROR = 1;
	/** RL初始化失败  2*/
	public static final int INIT_FAILED=2;
	/** 网络不可用  3*/
	public static final int NET_NOT_AVAILABLE = 3;
	/** 服务器无应答,或服务器拒绝接听  4*/
	public static final int SER_NOT_RESPONSED=4;
}
