/*
 * Stand-in for the customised Cocos2d-x engine's activity. No native code: continuteOnCreate builds
 * the engine's frame, a FrameLayout with a plain View where the GL view would be and a cover view
 * over it, which stays until the native side asks for closeOverUI.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	public static final String SYSTEM_HOME_KEY = "homekey";
	public static final String SYSTEM_HOME_KEY_LONG = "recentapps";
	private static final String TAG = "Cocos2dxActivity";

	private FrameLayout mFrameLayout = null;
	private View mCoverView = null;

	protected void onReceiveHomeKeyEvent(String reason) {
		Log.d(TAG, "home key: " + reason);
	}

	public void continuteOnCreate() {
		mFrameLayout = new FrameLayout(this);
		View glView = new View(this);
		glView.setBackgroundColor(Color.BLACK);
		mFrameLayout.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mCoverView = new View(this);
		mCoverView.setBackgroundColor(Color.DKGRAY);
		mFrameLayout.addView(mCoverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Log.d(TAG, "engine frame created");
	}

	public void addViewToFrameLayout(ViewGroup parent) {
		parent.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void closeOverUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFrameLayout.removeView(mCoverView);
				Log.d(TAG, "cover removed");
			}
		});
	}
}
