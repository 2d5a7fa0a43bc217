/*
 * Wraps XMPP publish-subscribe calls on the shared connection in ASmackHelper: it creates open
 * leaf nodes, subscribes the logged-in user, publishes a title and content payload, and grants the
 * owner role on a node. The service address and the manager are built when an instance is created,
 * so the connection must already exist by then. Each operation catches XMPPException, logs a
 * failure message and prints the stack trace instead of throwing, so callers are not told when an
 * operation fails.
 */
package com.galriria.common.utils;

import android.content.Context;
import android.widget.Button;

import com.galriria.helper.ASmackHelper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.Affiliation;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.FormType;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.NodeType;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.SubscribeForm;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.packet.SyncPacketSend;

/**
 *  推送服务器
 *
 */
public class PubSubService {


	// 服务器地址
	public String pubSubAddress = "pubsub."
			+ ASmackHelper.xmppConnection.getServiceName();

	/**
	 * Field initializers run in order, so pubSubAddress is already set when the manager is built
	 * to target it.
	 */
	public PubSubManager manager = new PubSubManager(ASmackHelper.xmppConnection,
			pubSubAddress);

	public String str;

	public List<Subscription> SubscriptionItem;

	public Button sub;

	/**
	 * 创建一个PUBSUB节点 
	 */
	public void createnode(String NodeID) {
		LogUtil.i("创建节点:"+NodeID);	
		// 在服务器上设置主题配置表单
		ConfigureForm form = new ConfigureForm(FormType.submit);
		// 设置节点类型
		form.setNodeType(NodeType.leaf);
		// 接入模型：任何人都可以订阅然后发布到主题上
		form.setAccessModel(AccessModel.open);
		// 发布模型：任何人都可以发布主题会被通知到所有的订阅者
		form.setPublishModel(PublishModel.open);
		// 项目持久保存
		form.setPersistentItems(true);
		// 删除项目时发送通知
		form.setNotifyRetract(true);
		// 配置列表中的最大数值
		form.setMaxItems(65535);

		// The node is first created with the server's defaults and then reconfigured with the
		// form; if creation throws, the form is never sent.
		try {

			// 创建node 节点
			LeafNode my_leaf_node = manager.createNode(NodeID);

			// 用被用户提交的新的配置选项表单配置节点
			my_leaf_node.sendConfigurationForm(form);
			LogUtil.i("创建成功");

		} catch (XMPPException e) {
			LogUtil.i("创建失败");

			e.printStackTrace();
		}

	}

	/** 订阅指定节点 用当前登录用户订阅NodeId节点 */
	public void subscribe(String NodeID, final Context context) {

		try {
			// The cast assumes a leaf node; any other node type raises ClassCastException, which
			// this catch does not handle.
			LeafNode my_leaf_node = (LeafNode) manager.getNode(NodeID);
			my_leaf_node.addItemEventListener(new ItemEventListener() {

				@Override
				public void handlePublishedItems(ItemPublishEvent items) {
					// Only the first item of each event is read; an event with no items would
					// throw IndexOutOfBoundsException.
					PayloadItem item = (PayloadItem) items.getItems().get(0);
					LogUtil.i("接收消息");
					
				}
			});
			// Asks for digest delivery, so notifications are batched about every 5000 ms and
			// include the item body.
			SubscribeForm form = new SubscribeForm(FormType.submit);// 表单的类型为提交类型
			form.setDeliverOn(true);// 设置传递状态
			form.setDigestFrequency(5000);// 设置摘要发送频率（毫秒）
			form.setDigestOn(true);// 开启摘要模式
			form.setIncludeBody(true);// 设置包含消息体
			// 判定Client是否已经订阅该主题，已订阅时为false
			boolean subscribed = true;
			List<Subscription> Subscription = my_leaf_node.getSubscriptions();

			// JIDs are compared case-insensitively with the connection's user string, and the loop
			// stops at the first match.
			for (Subscription s : Subscription) {
				if (s.getJid().equalsIgnoreCase(
						ASmackHelper.xmppConnection.getUser())) {
					subscribed = false;
					break;
				}

			}

			if (subscribed) {
				my_leaf_node.subscribe(ASmackHelper.xmppConnection.getUser(),
						form);
			}
			// This is logged even when a matching subscription already existed and no subscribe
			// request was sent.
			LogUtil.i("订阅成功");

		} catch (XMPPException e) {
			LogUtil.i("订阅失败");

			e.printStackTrace();
		}
	}

	/** 发布一条item到指定NodeId节点 */
	public void publish(String NodeId, String title, String content) {

		// Title and content are escaped so that characters like < or & cannot break the payload
		// XML; the element name and namespace passed here match the root element of the XML
		// string.
		SimplePayload payload = new SimplePayload("picture", "pubsub:test:picture",
				 "<picture xmlns='pubsub:test:picture'>" +
				  "<title>"+StringUtils.escapeForXML(title)+"</title>" +
				  "<content>"+StringUtils.escapeForXML(content)+"</content>" +
				  "</picture>");
		// The item ID is the prefix plus the current time in milliseconds, for example
		// "voice-guide1000" at 1000 ms, so two publishes in the same millisecond get the same ID.
		PayloadItem item = new PayloadItem<SimplePayload>("voice-guide"
				+ System.currentTimeMillis(), payload);

		try {
			// 获取node节点
			LeafNode node = (LeafNode) manager.getNode(NodeId);

			// 在node节点下发布item
			System.out.println(item.toXML());
			node.publish(item);
			LogUtil.i("发布成功");

		} catch (XMPPException e) {
			LogUtil.i("发布失败");

			e.printStackTrace();
		}
 
	}

	/**
	 * 设置节点的所有者
	 */
	public void setAFF(String NodeId, String Jid) {
		// The request carries exactly one affiliation, which makes Jid an owner of the node.
		ArrayList<MyAffiliation> affiliations = new ArrayList<MyAffiliation>();

		MyAffiliation aff = new MyAffiliation(Jid, Affiliation.Type.owner);
		affiliations.add(aff);

		LeafNode node;
		try {
			node = (LeafNode) manager.getNode(NodeId);
			// Sends an IQ set in the owner namespace to the pubsub service and blocks until the
			// reply arrives; an error reply or a timeout surfaces as XMPPException.
			SyncPacketSend.getReply(ASmackHelper.xmppConnection,
					createPubsubPacket(pubSubAddress, ASmackHelper.xmppConnection.getUser(), IQ.Type.SET,
							new MyAffiliationsExtension(affiliations, NodeId),
							PubSubNamespace.valueOf("OWNER")));
			LogUtil.i("设置成功");

		} catch (XMPPException e) {
			LogUtil.i("设置失败");

			e.printStackTrace();
		}

	}

	static PubSub createPubsubPacket(String To, String from, IQ.Type type,
			PacketExtension ext, PubSubNamespace ns) {
		PubSub request = new PubSub();

		request.setTo(To);
		request.setType(type);
		request.setFrom(from);
		// When ns is null, the PubSub packet keeps its default namespace.
		if (ns != null) {
			request.setPubSubNamespace(ns);
		}
		request.addExtension(ext);
		return request;
	}

}
