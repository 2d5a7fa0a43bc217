package com.galriria.rmi.bean;

/**
 * A subscription account: its XMPP jid (e.g. "node_news@host"), title, icon URL and
 * description, and the number of its messages not read yet.
 */
public class SubscribeBean {

	private int id;
	private String jid;
	private String title;
	private String icon;
	private String description;
	private int unReadCount;

	public void setId(int id) {
		this.id = id;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
