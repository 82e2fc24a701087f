/*
 * Listens for multi-user chat traffic: each packet's XML is logged and groupchat messages are
 * checked against the stored account, while room invitations are logged with room, inviter and
 * reason. Exceptions in either callback are logged and swallowed.
 */
package com.norvelia.xmpp;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.InvitationListener;

public class GroupChatMsgPacketListener implements PacketListener,
		InvitationListener {
	private static final String LOGTAG = CommonUtils
			.makeLogTag(GroupChatMsgPacketListener.class);

	private final XmppManager xmppManager;
	private final String account;

	public GroupChatMsgPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.account = xmppManager.getContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("account", "");
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Log.d(LOGTAG, "GroupChatMsgPacketListener.processPacket()...");
			Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

			Message message = (Message) packet;
			if (message.getType() == Message.Type.groupchat) {
				String from = message.getFrom();

				String body = message.getBody();
				// In a room address the part after "/" is the sender's nickname; an address
				// without "/" makes index 1 throw, which ends in the catch.
				if (!account.endsWith(from.split("/")[1])) {
				}
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "processPacket error:" + e.toString());
		}
	}

	@Override
	public void invitationReceived(Connection conn, String room, String inviter,
			String reason, String password, Message message) {
		try {
			Log.d(LOGTAG, "GroupChatMsgPacketListener.invitationReceived()...");
			Log.d(LOGTAG, "message.toXML()=" + message.toXML());
			Log.d(LOGTAG, "room=" + room 
								   + " inviter=" + inviter
					               + " reason=" + reason);
		} catch (Exception e) {
			Log.d(LOGTAG, "invitationReceived error:" + e.toString());
		}
	}

}
