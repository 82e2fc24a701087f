/*
 * Builds log tags by prefixing a class's simple name, as in "XMPP_ChatMsgPacketListener".
 */
package com.norvelia.xmpp;

public class CommonUtils {
	public static String makeLogTag(Class cls) {
		return "XMPP_" + cls.getSimpleName();
	}
}
