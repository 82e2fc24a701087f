/*
 * Turns incoming one-to-one chat stanzas whose body parses as JSON into a stored message and an
 * updated conversation session, then broadcasts "chat.newmessage" with the peer's id so listeners
 * can refresh. The account read once at construction is the owner of both the message and the
 * session, and the peer id is the sender address up to the first "@". Type 6 payloads only update
 * the session, marked as type 5, and store no message; every other type stores the message and
 * marks the session as type 2. Any exception, including JSON missing a required key, is logged and
 * the packet is dropped.
 */
package com.norvelia.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.db.MessageDB;
import com.norvelia.db.SessionDB;
import com.norvelia.utils.JsonUtils;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONObject;

public class ChatMsgPacketListener implements PacketListener {
	private static final String LOGTAG = CommonUtils
			.makeLogTag(ChatMsgPacketListener.class);

	private final XmppManager xmppManager;
	/**
	 * Account from the "config" preferences, read once here; it is an empty string if none is
	 * stored, and a later change is not picked up.
	 */
	private final String account;

	public ChatMsgPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.account = xmppManager.getContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("account", "");
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Log.e(LOGTAG, "ChatMsgPacketListener.processPacket()...");
			Log.e(LOGTAG, "packet.toXML()=" + packet.toXML());

			// A non-Message packet makes this cast throw ClassCastException, which the catch below
			// logs.
			Message message = (Message) packet;
			if (message.getType() == Message.Type.chat) {
				String from = message.getFrom();

				String body = message.getBody();
				// Only bodies that JsonUtils turns into an object are processed; a null result
				// skips the packet without any broadcast.
				JSONObject obj = JsonUtils.getJSONObject(body);
				if (obj != null) {
					MsgItem item = new MsgItem();
					item.setUid(account);
					// For a sender like "alice@host/res", both the session id and the sender
					// become "alice".
					item.setSid(from.split("@")[0]);
					item.setIncome(true);
					item.setTime(System.currentTimeMillis());
					item.setState(4);
					item.setMid(message.getPacketID());
					item.setSender(from.split("@")[0]);

					// getInt throws JSONException if "type" is missing, which aborts the whole
					// packet before anything is saved.
					int type = obj.getInt("type");
					String sName = JsonUtils.getJSONString(obj, "to_name");
					String sImg = JsonUtils.getJSONString(obj, "to_img");
					String cName = JsonUtils.getJSONString(obj, "from_name");
					String cImg = JsonUtils.getJSONString(obj, "from_img");
					String msg = JsonUtils.getJSONString(obj, "msg");

					item.setType(type);
					item.setName(cName);
					item.setImg(cImg);
					item.setMsg(msg);

					// A legacy jabber:x:delay stamp carries the original send time; without it the
					// arrival time is used, replacing the time set above.
					DelayInformation inf = (DelayInformation) message
							.getExtension("x", "jabber:x:delay");
					Date sentDate = null;
					if(inf != null) {
						sentDate = inf.getStamp();
					}
					else {
						sentDate = new Date();
					}
					item.setTime(sentDate.getTime());

					// message types 3, 2 and 4 carry an attached file
					if (type == 3
							|| type == 2
							|| type == 4) {
						// One-to-one file payloads use the keys "id", "size" and "name"; a missing
						// key throws and the message is not saved.
						JSONObject fileObj = obj.getJSONObject("file");
						String fileId = fileObj.getString("id");
						int fileSize = fileObj.getInt("size");
						String fileName = fileObj.getString("name");
						item.setFileId(fileId);
						item.setFileName(fileName);
						item.setFileSize(fileSize);
					}

					SessionDB sessionDB = new SessionDB(xmppManager.getContext());
					// A session not found for this account and peer is created with zero unread,
					// so the increment below yields 1.
					Session session = sessionDB.get(account, message.getFrom()
							.split("@")[0]);
					if (session == null) {
						session = new Session();
						session.setUid(account);
						session.setUnread(0);
						session.setSid(from.split("@")[0]);
					}

					if (type == 6) {
						session.setType(5);
						session.setName(cName);
						session.setImg(cImg);
					} else {
						session.setType(2);
						session.setName(sName);
						session.setImg(sImg);
						MessageDB messageDB = new MessageDB(
								xmppManager.getContext());
						messageDB.insert(item);
					}

					// Session time is the local update time, not the message's send time.
					session.setTime(System.currentTimeMillis());
					session.setUnread(session.getUnread() + 1);
					session.setMsg(item.getMsg());
					sessionDB.save(session);

					Intent it = new Intent();
					it.setAction("chat.newmessage");
					it.putExtra("id", session.getSid());
					xmppManager.getContext().sendBroadcast(it);
				}
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "processPacket error:" + e.toString());
		}
	}

}
