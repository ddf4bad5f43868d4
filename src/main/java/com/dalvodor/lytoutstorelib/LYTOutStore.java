/*
 * Keeps one process-wide LYTOutStore holding the caller's activity, store parameters and result
 * callback. LYTOutPayInterface records all three and opens LYTOutStoreActivity, which reads the
 * parameters back through getInstance() and reports page-load results through
 * setLYTOutPayCallback, so LYTOutPayInterface has to run first.
 */
package com.dalvodor.lytoutstorelib;

import android.app.Activity;
import android.content.Intent;

public class LYTOutStore extends Activity {
	private static LYTOutStore instance;
	private static String TAG = "LYTOutStore";
	private Activity context;
	private LYTOutPayCallback outPayCallback;
	private LYTOutStoreParams lytOutStoreParams;

	private LYTOutStore() {

	}

	/**
	 * Created lazily on first call; later calls return the same object, so what LYTOutPayInterface
	 * stored is what the activity sees.
	 */
	public static LYTOutStore getInstance() {
		if (instance == null) {
			instance = new LYTOutStore();
		}
		return instance;
	}

	public interface LYTOutPayCallback {
		public void onOutPayResult(int flag, String msg);
	}

	// 打开支付界面
	public void LYTOutPayInterface(Activity context,
			LYTOutStoreParams lytOutStoreParams, LYTOutPayCallback callback) {
		outPayCallback = callback;
		this.context = context;
		this.lytOutStoreParams = lytOutStoreParams;
		// This object is made with new, not started by the system, so the stored activity is the
		// Context that launches the store screen.
		Intent intent = new Intent(getContext(), LYTOutStoreActivity.class);
		getContext().startActivity(intent);
	}

	public Activity getContext() {
		return context;
	}

	public LYTOutStoreParams getCurrentStoreParams() {
		return lytOutStoreParams;
	}

	public LYTOutPayCallback getOutPayCallBack() {
		return outPayCallback;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	// flag 0 页面加载成功 1 页面加载失败
	public void setLYTOutPayCallback(int flag, String msg) {
		// Forwards straight to the callback stored by LYTOutPayInterface; outPayCallback is null
		// until then.
		outPayCallback.onOutPayResult(flag, msg);
	}
}
