/*
 * Holds shared int message codes and String map keys in one constants class.
 */
package com.galriria.common.utils;

public class GlobalUtil {
	/**
	 * Values repeat across groups; for example, GET_MOBILE_NUMBER, QUERY_NATION_CODE_FINISH and
	 * QUERY_SAVECALL_USER_FINISH are all 1. A code is therefore unambiguous only within its own
	 * group, so check for collisions in that group when adding one.
	 */
	public static final int GET_MOBILE_NUMBER = 1;

	public static final int GET_MOBILE_FAILED = 2;

	public static final int QUERY_CONTACT_FINISH = 0;
	public static final int QUERY_NATION_CODE_FINISH = 1;

	public static final int DO_AUTO_AUTHORIZE = 3;

	public static final int AUTHORIZED_FAILED = 4;// 授权提交后台失败
	public static final int AUTHORIZED_SUCCED = 5;

	public static final int Remote_Invoke_Succeed = 0;
	public static final int Remote_Invoke_Fail = -1;
	public static final int Close_Dialog = 3;

	public static final int GET_ACCOUNT_INTEGRAL_SUCCED = 0;
	public static final int GET_ACCOUNT_INTEGRAL_FAIL = 1;
	public static final int GET_ACCOUNT_BALANCE_SUCCED = 2;
	public static final int GET_ACCOUNT_BALANCE_FAIL = 3;
	public static final int QUERY_SAVECALL_USER_FINISH = 1;

	public static final String NUMBER = "number";
	public static final String LOCATION = "location";
	public static final String INTERNALNUMBER = "internalNumber";

	public static final int RegistDlg_Register = 0; // 点击注册

}
