/*
 * Holds one notice as a title and content pair.
 */
package com.galriria.rmi.bean;

public class NoticeItemBean {
	public String title;	//通知标题
	public String content;	//通知内容
}
