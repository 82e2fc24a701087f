/*
 * Handles a message packet by marking the stored message it identifies as state 3 and broadcasting
 * "chat.errormessage" so views can refresh. The stored message is found by the recipient's user
 * part and the packet id, which must match the id it was stored under. Any failure, including a
 * non-Message packet, is only logged.
 */
package com.norvelia.xmpp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvelia.db.MessageDB;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ErrorMsgPacketListener implements PacketListener {
	private static final String LOGTAG = CommonUtils
			.makeLogTag(ErrorMsgPacketListener.class);

	private final XmppManager xmppManager;
	private final String account;

	public ErrorMsgPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		this.account = xmppManager.getContext()
				.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("account", "");
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Log.d(LOGTAG, "ErrorMsgPacketListener.processPacket()...");
			Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

			Message message = (Message) packet;
			MessageDB messageDB = new MessageDB(xmppManager.getContext());
			// For a recipient "bob@host", the lookup uses "bob" together with this packet id.
			messageDB.updateState(
					message.getTo().split("@")[0],
					message.getPacketID(), 3);

			Intent it = new Intent();
			it.setAction("chat.errormessage");
			xmppManager.getContext().sendBroadcast(it);
		} catch (Exception e) {
			Log.d(LOGTAG, "processPacket error:" + e.toString());
		}
	}

}
