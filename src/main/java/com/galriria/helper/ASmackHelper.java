package com.galriria.helper;

import com.galriria.common.utils.LogUtil;
import com.galriria.entity.MessageEntity;
import com.galriria.service.ChatService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.pubsub.EventElement;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;

/**
 * Holds the app's one XMPP connection (ChatService owns the helper): connects and logs in with the
 * IM server, port, domain and account that the server handed out (ChatDataCenter), passes every
 * received message to PrivateChatListener and every item published to a node the user subscribed
 * (PubSubService) to ChatUtils.recSubscribe, keeps connected/loginSuccess up to date through
 * XMPPConnectionListener, and sends the single chat messages.
 */
public class ASmackHelper {

	/** The connection in use; stays null until the first connectAndLogin. */
	public static XMPPConnection xmppConnection = null;
	public static boolean connected = false;
	public static boolean loginSuccess = false;

	/** The resource part of the logged-in JID. */
	private static final String RESOURCE = "android";

	private final XMPPConnectionListener connectionListener = new XMPPConnectionListener();
	private final PrivateChatListener privateChatListener = new PrivateChatListener();

	/** Items published to subscribed nodes: each reaches the app as a service message of its node. */
	private final PacketListener pubSubListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			NodeExtension event = ((EventElement) packet.getExtension("event",
					PubSubNamespace.EVENT.getXmlns())).getEvent();
			if (event instanceof ItemsExtension) {
				for (PacketExtension item : ((ItemsExtension) event).getItems()) {
					if (item instanceof PayloadItem) {
						ChatUtils.recSubscribe(((PayloadItem<?>) item).getPayload().toXML(),
								event.getNode() + "@" + packet.getFrom(), 11);
					}
				}
			}
		}
	};

	// A login is running
	private boolean logining = false;

	public ASmackHelper(ChatService chatService) {
	}

	/**
	 * Connects and logs in to IM on a background thread; does nothing while logged in or while a
	 * login is running.
	 */
	public void connectAndLogin() {
		synchronized (this) {
			if (logining || (loginSuccess && xmppConnection != null
					&& xmppConnection.isAuthenticated())) {
				return;
			}
			logining = true;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					doConnectAndLogin();
				} finally {
					synchronized (ASmackHelper.this) {
						logining = false;
					}
				}
			}
		}.start();
	}

	private void doConnectAndLogin() {
		ChatDataCenter chatDataCenter = ChatDataCenter.getChatDataCenter();
		try {
			if (xmppConnection == null) {
				ConnectionConfiguration config = new ConnectionConfiguration(
						chatDataCenter.getIMServer(), chatDataCenter.getIMPort(),
						chatDataCenter.getIMDomain());
				config.setSecurityMode(chatDataCenter.getIMEnableSSL() == 1
						? ConnectionConfiguration.SecurityMode.required
						: ConnectionConfiguration.SecurityMode.disabled);
				config.setCompressionEnabled(chatDataCenter.getIMEnableZip() == 1);
				XMPPConnection connection = new XMPPConnection(config);
				// Every message received goes to ChatUtils
				connection.addPacketListener(privateChatListener,
						new PacketTypeFilter(Message.class));
				connection.addPacketListener(pubSubListener,
						new PacketExtensionFilter("event", PubSubNamespace.EVENT.getXmlns()));
				xmppConnection = connection;
			}
			if (!xmppConnection.isConnected()) {
				LogUtil.writeLog("连接IM服务器:" + chatDataCenter.getIMServer() + ":"
						+ chatDataCenter.getIMPort());
				// A connection that was logged in before logs in again inside connect().
				xmppConnection.connect();
				xmppConnection.addConnectionListener(connectionListener);
			}
			connected = true;
			if (!xmppConnection.isAuthenticated()) {
				xmppConnection.login(chatDataCenter.getIMAccount(),
						chatDataCenter.getIMPassword(), RESOURCE);
			}
			loginSuccess = true;
			LogUtil.writeLog("IM登录成功:" + xmppConnection.getUser());
		} catch (Exception e) {
			LogUtil.writeLog("IM连接或登录失败:" + e.toString());
			connected = xmppConnection != null && xmppConnection.isConnected();
			loginSuccess = false;
		}
	}

	/**
	 * Closes the IM connection in the background; the flags are cleared at once.
	 */
	public void disConnect() {
		final XMPPConnection connection = xmppConnection;
		connected = false;
		loginSuccess = false;
		if (connection != null && connection.isConnected()) {
			new Thread() {
				@Override
				public void run() {
					connection.disconnect();
				}
			}.start();
		}
	}

	/**
	 * Lets go of the connection, so the next helper makes a new one with the IM info of that time.
	 */
	public void destroy() {
		if (xmppConnection != null) {
			xmppConnection.removePacketListener(privateChatListener);
			xmppConnection.removePacketListener(pubSubListener);
			xmppConnection.removeConnectionListener(connectionListener);
			xmppConnection = null;
		}
	}

	/**
	 * Sends a single chat message to partner@IM domain: the content as body, the message type in
	 * the property "msgtype".
	 * 
	 * @return true when it was sent
	 */
	public boolean sendMessage(MessageEntity message) {
		XMPPConnection connection = xmppConnection;
		if (!loginSuccess || connection == null || !connection.isAuthenticated()) {
			LogUtil.writeLog("IM未登录，消息没有发出");
			return false;
		}
		try {
			Message packet = new Message(message.partner + "@"
					+ ChatDataCenter.getChatDataCenter().getIMDomain(),
					Message.Type.chat);
			packet.setBody(message.content.toString());
			packet.setProperty("msgtype", message.messageType);
			connection.sendPacket(packet);
			return true;
		} catch (Exception e) {
			LogUtil.writeLog("发送消息失败:" + e.toString());
			return false;
		}
	}
}
