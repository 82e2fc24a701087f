/*
 * Stand-in for the SSL VPN SDK's callback interface (the VPN vendor's SDK can't be had). Only the
 * members the app calls. See SangforNbAuth.
 */
package com.sangfor.vpn;

public interface IVpnDelegate {

	int RESULT_VPN_INIT_FAIL = -2;
	int RESULT_VPN_AUTH_FAIL = -1;

	/** The outcome of vpnInit / vpnLogin: 1 init ok, -2 init failed, 2 auth ok, -1 auth failed, 3 logout. */
	void vpnCallback(int vpnResult, int authType);

	/** The picture of a random code, when the gateway asks for one. */
	void vpnRndCodeCallback(byte[] rndCode);
}
