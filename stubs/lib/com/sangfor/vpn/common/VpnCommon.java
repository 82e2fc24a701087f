/*
 * Stand-in for the SSL VPN SDK's helper class (the VPN vendor's SDK can't be had): the dotted IPv4
 * address as the number the SDK's vpnInit takes.
 */
package com.sangfor.vpn.common;

public class VpnCommon {

	/** "a.b.c.d" -> a*2^24 + b*2^16 + c*2^8 + d. */
	public static long ipToLong(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("not an IPv4 address: " + ip);
		}
		long result = 0;
		for (String part : parts) {
			int n = Integer.parseInt(part);
			if (n < 0 || n > 255) {
				throw new IllegalArgumentException("not an IPv4 address: " + ip);
			}
			result = (result << 8) | n;
		}
		return result;
	}
}
