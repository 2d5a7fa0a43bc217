package com.galriria.helper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * Passes every packet it receives to ChatUtils.recvSinglgChatPacket.
 */
class PrivateChatListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		ChatUtils.recvSinglgChatPacket(packet);
	}
}
