package com.galriria.common.utils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.Affiliation;

/**
 * One affiliation of a JID to a pubsub node, as the owner sets it (XEP-60: Pubsub, "affiliation"
 * element with jid and affiliation attributes), for MyAffiliationsExtension.
 */
public class MyAffiliation implements PacketExtension {

	protected String jid;

	protected Affiliation.Type type;

	public MyAffiliation(String jid, Affiliation.Type affiliation) {
		this.jid = jid;
		this.type = affiliation;
	}

	@Override
	public String getElementName() {
		return "affiliation";
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder("<");
		builder.append(getElementName());
		builder.append(" jid='").append(jid).append("'");
		builder.append(" affiliation='").append(type.toString()).append("'");
		builder.append("/>");
		return builder.toString();
	}
}
