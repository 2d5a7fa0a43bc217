/*
 * Describes one subscription node: id, title, icon, latest message, and a count starting at 0.
 * toString prints only the first three.
 */
package com.galriria.rmi.bean;

public class PubSubItemBean {
	public String nodeID;
	public String nodeTitle;
	public String nodeIcon;
	public String nodeMsgRecent;
	public int nodeCount = 0;
	
	@Override
	public String toString() {
		return "PubSubItemBean [nodeID=" + nodeID + ", nodeTitle=" + nodeTitle + ", nodeIcon=" + nodeIcon + "]";
	}
	
}
