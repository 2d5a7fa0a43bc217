/*
 * Holds a server URL as a shared static string constant.
 */
package com.galriria.alipay;

public class Constant {
    public static final String server_url = "https://msp.alipay.com/x.htm";
}
