/*
 * Stand-in for the Testin crash reporting agent: the reporting service is not rebuilt, the calls
 * only log.
 */
package com.testin.agent;

import android.app.Activity;
import android.util.Log;

public class Bugout {
	private static final String TAG = "Bugout";

	public static void init(Activity activity, String appKey, String channel) {
		Log.d(TAG, "init appKey=" + appKey + " channel=" + channel);
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}
}
