/*
 * Reacts to a packet reported as undeliverable. When it is a Message, it logs the body and
 * recipient, marks the stored message with that recipient's user part and packet id as state 3,
 * and broadcasts "chat.sendfailure"; other packets are only logged.
 */
package com.norvelia.xmpp;

import android.content.Intent;
import android.util.Log;

import com.norvelia.db.MessageDB;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageSendFailurePacketListener implements PacketListener {
	private static final String LOGTAG = CommonUtils
			.makeLogTag(MessageSendFailurePacketListener.class);

	private final XmppManager xmppManager;

	public MessageSendFailurePacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	@Override
	public void processPacket(Packet packet) {
		try {
			Log.d(LOGTAG, "MessageSendFailurePacketListener.processPacket()...");
			Log.d(LOGTAG, "packet.toXML()=" + packet.toXML());

			if (packet instanceof Message) {
				Message msg = (Message) packet;
				String chatMessage = msg.getBody();
				Log.d(LOGTAG, "message " + chatMessage
									   + " could not be sent to:"
						               + msg.getTo());
				
				MessageDB messageDB = new MessageDB(xmppManager.getContext());
				// A recipient like "bob@host/res" becomes "bob"; the packet id must equal the one
				// the message was stored under.
				messageDB.updateState(
						msg.getTo().split("@")[0],
						msg.getPacketID(), 3);
				
				Intent it = new Intent();
				it.setAction("chat.sendfailure");
				xmppManager.getContext().sendBroadcast(it);
			}
		} catch (Exception e) {
			// Unlike the other listeners, failures here also print a stack trace.
			Log.e(LOGTAG, "failed to process packet:" + e.toString());
			e.printStackTrace();
		}
	}

}
