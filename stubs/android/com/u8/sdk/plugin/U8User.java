/*
 * Stand-in for the U8 channel SDK's user plugin. The channel's sign-in is not rebuilt: login
 * reports a guest login for this device, then verifies it with the project's own U8Verify.auth
 * against the U8 server and hands the token to the listener on the main thread.
 */
package com.u8.sdk.plugin;

import android.os.Build;
import android.util.Log;

import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.U8Verify;
import com.u8.sdk.verify.UToken;

public class U8User {
	private static final String TAG = "U8User";
	private static U8User instance;

	public static U8User getInstance() {
		if (instance == null) {
			instance = new U8User();
		}
		return instance;
	}

	public boolean isSupport(String method) {
		return false;
	}

	public void exit() {
		Log.d(TAG, "exit");
	}

	public void showAccountCenter() {
		Log.d(TAG, "showAccountCenter");
	}

	public void submitExtraData(UserExtraData data) {
		Log.d(TAG, "submitExtraData " + data);
	}

	public void login() {
		final String account = "guest_" + Build.MODEL.replace(' ', '_') + "_" + Build.FINGERPRINT.hashCode();
		Log.d(TAG, "login " + account);
		U8SDK.getInstance().getListener().onLoginResult(account);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UToken token = U8Verify.auth(account);
				U8SDK.getInstance().setUToken(token);
				U8SDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						U8SDK.getInstance().getListener().onAuthResult(token);
					}
				});
			}
		}).start();
	}
}
