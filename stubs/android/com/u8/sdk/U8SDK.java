/*
 * Stand-in for the U8 channel SDK's entry point. init reads the SDK's settings (U8_APPID,
 * U8_APPKEY, U8_AUTH_URL and the channel U8_UNION_ID) from the app's assets/config.properties and
 * reports to the listener; the lifecycle calls have nothing to do.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.u8.sdk.verify.UToken;

import java.io.InputStreamReader;
import java.util.Properties;

public class U8SDK {
	private static final String TAG = "U8SDK";
	private static U8SDK instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Properties settings = new Properties();
	private Activity context;
	private IU8SDKListener listener;
	private UToken tokenData;

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	public void setSDKListener(IU8SDKListener listener) {
		this.listener = listener;
	}

	public IU8SDKListener getListener() {
		return listener;
	}

	public void init(Activity activity) {
		context = activity;
		try {
			settings.load(new InputStreamReader(activity.getAssets().open("config.properties"), "UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "init failed", e);
			listener.onResult(2, "init failed");
			return;
		}
		Log.d(TAG, "init appID=" + getAppID() + " channel=" + getCurrChannel());
		listener.onInitResult(new InitResult(false));
		listener.onResult(1, "init success");
	}

	public void onCreate() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onRestart() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void runOnMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public Activity getContext() {
		return context;
	}

	public int getAppID() {
		return Integer.parseInt(settings.getProperty("U8_APPID", "0"));
	}

	public String getAppKey() {
		return settings.getProperty("U8_APPKEY", "");
	}

	public String getAuthURL() {
		return settings.getProperty("U8_AUTH_URL", "");
	}

	public int getCurrChannel() {
		return Integer.parseInt(settings.getProperty("U8_UNION_ID", "0"));
	}

	public String getSDKVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public UToken getUToken() {
		return tokenData;
	}

	public void setUToken(UToken token) {
		tokenData = token;
	}
}
