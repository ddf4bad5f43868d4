/*
 * Stand-in for the U8 channel SDK's billing plugin. Billing is not rebuilt: every payment answers
 * unpaid (code 11) unless a test's own call has marked payments paid.
 */
package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

public class U8Pay {
	private static final String TAG = "U8Pay";
	private static U8Pay instance;
	private boolean paid = false;

	public static U8Pay getInstance() {
		if (instance == null) {
			instance = new U8Pay();
		}
		return instance;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void pay(PayParams params) {
		Log.d(TAG, "pay orderID=" + params.getOrderID() + " extension=" + params.getCPExtension()
				+ " productId=" + params.getProductId() + " price=" + params.getPrice());
		if (paid) {
			U8SDK.getInstance().getListener().onResult(10, "pay success");
		} else {
			U8SDK.getInstance().getListener().onResult(11, "pay failed");
		}
	}
}
