/*
 * Stand-in for the SSL VPN SDK's checked exception (the VPN vendor's SDK can't be had).
 */
package com.sangfor.vpn;

public class SFException extends Exception {

	private static final long serialVersionUID = 1L;

	public SFException(String message) {
		super(message);
	}
}
