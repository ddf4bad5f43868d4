/*
 * Stand-in for the Cocos2d-x helper's bridge to the native side. A message sent to the native side
 * is logged under the tag Cocos2dxHelper; the native side's answers are the values that whoever
 * plays it has put in nativeResults.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";
	public static final Map<String, String> nativeResults = new HashMap<String, String>();

	public static void sendMsgToCPlusPlus(String key, String bundleKey, String content) {
		Log.i(TAG, key + "|" + bundleKey + "|" + content);
	}

	public static String getResultFromCPP(String mapKey, String bundleKey, String content) {
		String result = nativeResults.get(mapKey);
		return result != null ? result : "";
	}
}
