/*
 * Builds URLs on the WAP home that carry the current user id and session key, plus a page name and
 * optional payment fields.
 */
package com.galriria.helper;

/**
 * WAP网站导航
 */
public class WebNavigator {

	/**
	 * 获取WapHome转向URL
	 * 
	 * @param page
	 * @return
	 */
	public static String getGotoUrl(String page) {
		StringBuffer sb = new StringBuffer();
		sb.append(GlobalVariable.iWapHomeUrl);
		sb.append("/MobileInterface/GOTO?UserID=");
		sb.append(GlobalVariable.UserID);
		sb.append("&SessionKey=");
		sb.append(GlobalVariable.SessionKey);
		// Values are appended as given, with no URL encoding.
		sb.append("&Page=").append(page);
		return sb.toString();
	}

	/**
	 * 获取带金额的WapHome转向URL
	 * 
	 * @param page
	 * @param item_money
	 * @return
	 */
	public static String getGotoUrl(String page, double item_money) {
		// String.valueOf formats the double, so an amount of 10 appears as "10.0".
		return getGotoUrl(page) + "&Amount=" + String.valueOf(item_money);
	}
	/**
	 * 获取支付宝URL
	 * @param item
	 * @param money
	 * @param month
	 * @return
	 */
		public static String getPackageAliPayUrl(String item,String money,int month){
			StringBuffer sb = new StringBuffer();
			sb.append(GlobalVariable.iWapHomeUrl);
			sb.append("/MobileInterface/GOTO?UserID=");
			sb.append(GlobalVariable.UserID);
			sb.append("&SessionKey=");
			sb.append(GlobalVariable.SessionKey);
			// Page and gateway are fixed; the item, amount and month follow.
			sb.append("&Page=WAPPackage&Gateway=Alipay");
			sb.append("&ItemName=").append(item);
			sb.append("&Amount=").append(money);
			sb.append("&Month=").append(month);
			return sb.toString();
		}
	

}
