/*
 * Integer codes held as constants, starting from BASE_ID at zero.
 */
package com.galriria.alipay;

public final class AlixId {

	public static final int BASE_ID = 0;

	public static final int RQF_PAY      = 1;

	public static final int RQF_INSTALL_CHECK = 2;
}
