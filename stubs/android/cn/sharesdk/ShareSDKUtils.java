/*
 * Stand-in for the ShareSDK bridge: the share service is not rebuilt, prepare only logs.
 */
package cn.sharesdk;

import android.util.Log;

public class ShareSDKUtils {
	public static void prepare() {
		Log.d("ShareSDKUtils", "prepare");
	}
}
