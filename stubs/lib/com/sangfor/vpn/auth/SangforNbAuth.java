/*
 * Stand-in for the SSL VPN SDK's sign-in service (the VPN vendor's SDK can't be had). There is no
 * VPN gateway here, so it is a sign-in service that always fails: vpnInit and vpnLogin return
 * false, record the reason for vpnGeterr and report the failure to the delegate (on the main
 * thread), as the SDK reports its results. Globals.VPN_ENABLE is false, so the app doesn't call it.
 */
package com.sangfor.vpn.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;

import java.util.HashMap;
import java.util.Map;

public class SangforNbAuth {

	/** vpnQueryStatus: no tunnel. */
	public static final int VPN_STATUS_UNSTART = 0;

	private static SangforNbAuth instance;

	private IVpnDelegate delegate;
	private final Map<String, String> loginParams = new HashMap<String, String>();
	private String error = "";

	public static synchronized SangforNbAuth getInstance_2() {
		if (instance == null) {
			instance = new SangforNbAuth();
		}
		return instance;
	}

	/** Registers the delegate that vpnInit and vpnLogin report to. */
	public void init(Context context, IVpnDelegate delegate) throws SFException {
		if (delegate == null) {
			throw new SFException("no delegate");
		}
		this.delegate = delegate;
	}

	/** Would open the tunnel to the gateway at ip (see VpnCommon.ipToLong):port. Fails here. */
	public boolean vpnInit(long ip, int port) {
		fail("no VPN gateway (port " + port + ")", IVpnDelegate.RESULT_VPN_INIT_FAIL, 0);
		return false;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	/** Would sign in with the parameters set for authType. Fails here. */
	public boolean vpnLogin(int authType) {
		fail("VPN sign-in unavailable (auth type " + authType + ", "
				+ loginParams.size() + " parameters)", IVpnDelegate.RESULT_VPN_AUTH_FAIL, authType);
		return false;
	}

	public String vpnGeterr() {
		return error;
	}

	public int vpnQueryStatus() {
		return VPN_STATUS_UNSTART;
	}

	private void fail(String reason, final int result, final int authType) {
		error = reason;
		final IVpnDelegate d = delegate;
		if (d != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					d.vpnCallback(result, authType);
				}
			});
		}
	}
}
