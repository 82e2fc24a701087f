/*
 * Handles group messages delivered as normal-type stanzas. Only packets whose id starts with
 * "GROUP" are processed, and the group's session id is the id's second "_"-separated field.
 * Messages whose sender's user part equals this account's are skipped. Each remaining JSON body
 * becomes a stored message and updates the group session, created as type 4, and then
 * "chat.newmessage" is broadcast with the group id.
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

public class NormalMsgPacketListener implements PacketListener {
	private static final String LOGTAG = CommonUtils
			.makeLogTag(NormalMsgPacketListener.class);

	private final XmppManager xmppManager;
	/**
	 * Read once at construction; it is an empty string if no account is stored.
	 */
	private String account;

	public NormalMsgPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.account = xmppManager.getContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("account", "");
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Log.d(LOGTAG, "NormalMsgPacketListener.processPacket()...");
			Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

			Message message = (Message) packet;
			if (message.getType() == Message.Type.normal) {
				String from = message.getFrom();

				String body = message.getBody();
				if (message.getPacketID().startsWith("GROUP")) {
					// For an id like "GROUP_42_abc", sid is "42"; an id without "_" makes index 1
					// throw and the packet is dropped.
					String sid = message.getPacketID().split("_")[1];
					
					// Compares user parts: for account "alice@host" and sender "alice@host/res"
					// both give "alice", so the message is skipped.
					if (!account.split("@")[0].equals(from.split("@")[0])) {
						JSONObject obj = JsonUtils.getJSONObject(body);
						if (obj != null) {
							MsgItem item = new MsgItem();
							item.setUid(account);
							item.setSid(sid);
							item.setIncome(true);
							item.setTime(System.currentTimeMillis());
							item.setState(4);
							// The message id comes from XmppService rather than from the packet
							// id, which the chat listener uses.
							XmppService.getMid(item);
							item.setSender(from.split("@")[0]);

							int type = obj.getInt("type");
							String sName = JsonUtils.getJSONString(obj, "to_name");
							String sImg = JsonUtils.getJSONString(obj, "to_img");
							String cName = JsonUtils.getJSONString(obj,
									"from_name");
							String cImg = JsonUtils.getJSONString(obj,
									"from_img");
							String msg = JsonUtils.getJSONString(obj, "msg");

							item.setType(type);
							item.setName(cName);
							item.setImg(cImg);
							item.setMsg(msg);

							// message types 3, 2 and 4 carry an attached file
							if (type == 3
									|| type == 2
									|| type == 4) {
								// Group payloads use the file keys "fileId", "fileSize" and
								// "fileName", unlike the "id", "size" and "name" keys of
								// one-to-one chat.
								JSONObject fileObj = obj.getJSONObject("file");
								String fileId = fileObj.getString("fileId");
								int fileSize = fileObj.getInt("fileSize");
								String fileName = fileObj.getString("fileName");
								item.setFileId(fileId);
								item.setFileName(fileName);
								item.setFileSize(fileSize);
							}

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
							
							SessionDB sessionDB = new SessionDB(xmppManager.getContext());
							// A new group session starts at zero unread, so the increment below
							// sets it to 1; name and image are overwritten from the payload every
							// time.
							Session session = sessionDB.get(account, sid);
							if (session == null) {
								session = new Session();
								session.setUid(account);
								session.setType(4);
								session.setUnread(0);
								session.setSid(sid);
							}
							session.setName(sName);
							session.setImg(sImg);
							session.setTime(System.currentTimeMillis());
							session.setUnread(session.getUnread() + 1);
							session.setMsg(item.getMsg());
							// The session is saved before the message insert, so a failing insert
							// still leaves the raised unread count stored.
							sessionDB.save(session);
							
							MessageDB messageDB = new MessageDB(
									xmppManager.getContext());
							messageDB.insert(item);
							
							Intent it = new Intent();
							it.setAction("chat.newmessage");
							it.putExtra("id", session.getSid());
							xmppManager.getContext().sendBroadcast(it);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "processPacket error:" + e.toString());
		}
	}
}
