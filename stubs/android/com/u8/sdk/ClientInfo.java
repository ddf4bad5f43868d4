/*
 * Stand-in for the U8 channel SDK's client description: the device and the channel it signs in
 * through.
 */
package com.u8.sdk;

import android.os.Build;

public class ClientInfo {
	private static ClientInfo instance;

	public static ClientInfo getInstance() {
		if (instance == null) {
			instance = new ClientInfo();
		}
		return instance;
	}

	public String getClientInfo() {
		return Build.MODEL + "|Android " + Build.VERSION.RELEASE;
	}

	public String getPartnerName() {
		return "guest";
	}

	public int getPartnerId() {
		return U8SDK.getInstance().getCurrChannel();
	}
}
