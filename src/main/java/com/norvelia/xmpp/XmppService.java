package com.norvelia.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.service.HttpService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends chat messages over the connection ServiceManager started. The body of each message is the
 * JSON the packet listeners read. Each send sets the item's state: 2 sent, 3 failed; the caller
 * saves it.
 */
public class XmppService {
	private static final String LOGTAG = CommonUtils.makeLogTag(XmppService.class);

	private static final int STATE_SENT = 2;
	private static final int STATE_FAILED = 3;

	static volatile XmppManager xmppManager;

	static void setXmppManager(XmppManager manager) {
		xmppManager = manager;
	}

	static void clearXmppManager(XmppManager manager) {
		if (xmppManager == manager) {
			xmppManager = null;
		}
	}

	/** Gives the item a new message id (also the packet id of what is sent for it). */
	public static void getMid(MsgItem item) {
		item.setMid(UUID.randomUUID().toString().replace("-", ""));
	}

	/** A one-to-one message to the session's peer (sid = the peer's account). */
	public static void sendMessage(Session session, MsgItem item) {
		try {
			sendChat(session, item, body(item, item.getName(), item.getImg(), null));
		} catch (Exception e) {
			Log.e(LOGTAG, "sendMessage error:" + e.toString());
			item.setState(STATE_FAILED);
		}
	}

	/** A message to every member of a group or discussion session (sid = the group id). */
	public static void sendGroupMessage(Session session, MsgItem item) {
		try {
			sendGroup(session, item, body(item, session.getName(), session.getImg(), null));
		} catch (Exception e) {
			Log.e(LOGTAG, "sendGroupMessage error:" + e.toString());
			item.setState(STATE_FAILED);
		}
	}

	/** A voice, image or file item whose file is uploaded (item.getFileId() set). */
	public static void sendFileMessage(Session session, MsgItem item, boolean isGroup) {
		try {
			JSONObject file = new JSONObject();
			if (isGroup) {
				file.put("fileId", item.getFileId());
				file.put("fileSize", item.getFileSize());
				file.put("fileName", item.getFileName());
				sendGroup(session, item, body(item, session.getName(), session.getImg(), file));
			} else {
				file.put("id", item.getFileId());
				file.put("size", item.getFileSize());
				file.put("name", item.getFileName());
				sendChat(session, item, body(item, item.getName(), item.getImg(), file));
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "sendFileMessage error:" + e.toString());
			item.setState(STATE_FAILED);
		}
	}

	/**
	 * to_name / to_img name the session as the receiver shows it: the sender for a one-to-one
	 * message, the group for a group message.
	 */
	private static String body(MsgItem item, String toName, String toImg,
			JSONObject file) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("type", item.getType());
		obj.put("to_name", toName);
		obj.put("to_img", toImg);
		obj.put("from_name", item.getName());
		obj.put("from_img", item.getImg());
		obj.put("msg", item.getMsg());
		if (file != null) {
			obj.put("file", file);
		}
		return obj.toString();
	}

	private static void sendChat(Session session, MsgItem item, String body) {
		// 文本消息发送前未取 id（ChatActivity 只为文件类消息取），重发时沿用原 id
		if (TextUtils.isEmpty(item.getMid())) {
			getMid(item);
		}
		Message message = new Message(session.getSid() + "@"
				+ XmppManager.getServiceName(), Message.Type.chat);
		message.setPacketID(item.getMid());
		message.setBody(body);
		item.setState(send(message) ? STATE_SENT : STATE_FAILED);
	}

	/**
	 * Type normal, packet id GROUP_<sid>_<mid>, to each member the office server lists for the
	 * group (the sender too: NormalMsgPacketListener skips its own). The member list is fetched on
	 * a worker thread, as the network may not be used on the main thread; the caller waits for it.
	 */
	private static void sendGroup(final Session session, final MsgItem item,
			final String body) throws Exception {
		if (TextUtils.isEmpty(item.getMid())) {
			getMid(item);
		}
		final List<String> members = new ArrayList<String>();
		final Exception[] error = new Exception[1];
		Thread t = new Thread("xmpp-group-members") {
			public void run() {
				try {
					JSONArray arr = new JSONObject(HttpService
							.getGroupMembersList(session.getSid()))
							.getJSONArray("RESULT");
					for (int i = 0; i < arr.length(); i++) {
						members.add(arr.getJSONObject(i).getString("id"));
					}
				} catch (Exception e) {
					error[0] = e;
				}
			}
		};
		t.start();
		t.join();

		boolean sent = error[0] == null && isConnected();
		for (int i = 0; sent && i < members.size(); i++) {
			Message message = new Message(members.get(i) + "@"
					+ XmppManager.getServiceName(), Message.Type.normal);
			message.setPacketID("GROUP_" + session.getSid() + "_" + item.getMid());
			message.setFrom(xmppManager.getConnection().getUser());
			message.setBody(body);
			sent = sendPacket(message);
		}
		if (!sent) {
			if (error[0] != null) {
				Log.e(LOGTAG, "group members error:" + error[0].toString());
			}
			// 失败按该群会话中的这条消息报告（sid 为群 id，包 id 为消息 id）
			Message failed = new Message(session.getSid() + "@"
					+ XmppManager.getServiceName(), Message.Type.normal);
			failed.setPacketID(item.getMid());
			failed.setBody(body);
			reportFailure(failed);
		}
		item.setState(sent ? STATE_SENT : STATE_FAILED);
	}

	private static boolean isConnected() {
		XmppManager manager = xmppManager;
		return manager != null && manager.isAuthenticated();
	}

	/** Sends the packet; one that can't be sent goes to MessageSendFailurePacketListener. */
	private static boolean send(Message message) {
		boolean sent = sendPacket(message);
		if (!sent) {
			reportFailure(message);
		}
		return sent;
	}

	private static boolean sendPacket(Message message) {
		try {
			if (!isConnected()) {
				throw new IllegalStateException("not logged in");
			}
			xmppManager.getConnection().sendPacket(message);
			return true;
		} catch (Exception e) {
			Log.e(LOGTAG, "send error:" + e.toString());
			return false;
		}
	}

	private static void reportFailure(Message message) {
		XmppManager manager = xmppManager;
		if (manager != null) {
			manager.getSendFailureListener().processPacket(message);
		}
	}
}
