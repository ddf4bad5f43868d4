/*
 * Shows an external store page in a WebView and reports its load outcome back to the game.
 * onCreate inflates the layout by name and runs PayTask, whose pre and post steps wrap a progress
 * dialog around lytWebViewPayBegin; that builds the WebView, loads a URL made from the parameters
 * held by LYTOutStore and installs LYTWebViewClient. The client reports success or failure through
 * LYTOutStore.setLYTOutPayCallback and pushes user data into the page on success, while the page
 * can close the screen through the "lytjstowb" bridge. The Back key steps through WebView history
 * before asking whether to leave.
 */
package com.dalvodor.lytoutstorelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LYTOutStoreActivity extends Activity {
	private static String TAG = "LYTOutStoreActivity";
	private WebView lytPayWebView; // 网络支付界面

	private ProgressDialog loadingActivity = null;

	/**
	 * Static, so it is shared by every instance of this activity; onReceivedError sets it,
	 * onPageStarted clears it for non-data: URLs and onPageFinished reads it.
	 */
	private static boolean isWebViewError = false; // 网络出错

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at run time through getIdentifier, against the resources
		// of the running app's package.
		setContentView(getResources().getIdentifier("activity_lyt_out_store",
				"layout", this.getPackageName()));
		// 启动交易，暂忽略结果
		new PayTask().execute("fff");
	}

	/**
	 * Builds outStoreUrl + "?" + a query of nine fields; only serverName and roleName are
	 * URL-encoded (a space becomes "+"). With default parameters the query is
	 * "flag=&appId=-1&serverId=-1&serverName=-1&accountId=-1&roleId=-1&roleName=-1&roleLevel=0&vip=".
	 * If anything throws, it is printed and null is returned.
	 */
	private String getWebViewPayStr(LYTOutStoreParams payJson) {
		String webUrl = null;
		try {
			Log.e(TAG, "======LYTOutStoreActivity===========1111 payJson:  "
					+ payJson);
			String flag = payJson.getFlag();
			String appId = payJson.getAppId();
			String serverId = payJson.getServerId();
			String serverName = payJson.getServerName();
			String accountId = payJson.getAccountId();
			String roleId = payJson.getRoleId();
			String roleName = payJson.getRoleName();
			String roleLevel = payJson.getRoleLevel();
			String vip = payJson.getVip();
			String outStoreUrl = payJson.getOutStoreUrl();
			String paraVal = "flag=" + flag + "&appId=" + appId + "&serverId="
					+ serverId + "&serverName=" + URLEncoder.encode(serverName, "UTF-8") + "&accountId="
					+ accountId + "&roleId=" + roleId + "&roleName=" + URLEncoder.encode(roleName, "UTF-8")
					+ "&roleLevel=" + roleLevel + "&vip=" + vip;
			webUrl = outStoreUrl + "?" + paraVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webUrl;
	}

	// 显示
	private void showProgressDialog(Activity mActivity, String message) {
		// Only one dialog exists at a time: calls while one is held do nothing, so PayTask and
		// onPageStarted can both ask for it without stacking dialogs.
		if (loadingActivity == null) {
			loadingActivity = new ProgressDialog(mActivity);
			loadingActivity.setIndeterminate(true);
			loadingActivity.setCancelable(true);
			loadingActivity.setMessage(message);
			// The listener is empty, so cancelling only dismisses the dialog; the field stays set
			// until hideProgressDialog clears it.
			loadingActivity
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			loadingActivity.show();
		}
	}

	private void hideProgressDialog(Activity mActivity) {
		if (null != loadingActivity) {
			loadingActivity.dismiss();
			// Clearing the field lets the next showProgressDialog create and show a fresh dialog.
			loadingActivity = null;
		}
	}

	/**
	 * doInBackground does no work and returns a constant; the task only shows the progress dialog
	 * on the UI thread beforehand, then hides it and builds the WebView in onPostExecute, also on
	 * the UI thread.
	 */
	class PayTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String data = "kkkk";
			return data;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog(LYTOutStoreActivity.this, "正在请求，请稍后...");
		};

		@Override
		protected void onPostExecute(String result) {
			hideProgressDialog(LYTOutStoreActivity.this);
			lytWebViewPayBegin();
		}
	}

	// 网络支付开始
	@SuppressLint("SetJavaScriptEnabled")
	public void lytWebViewPayBegin() {
		Log.e(TAG, "======LYTOutStoreActivity========lytWebViewPayBegin===begin ");
		lytPayWebView = new WebView(this);
		WebSettings webSettings = lytPayWebView.getSettings();
		// JavaScript is needed for the store page itself, for the setUserData call in
		// onPageFinished and for the lytjstowb bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		Log.e(TAG,
				"========LYTOutStoreActivity=========1111 : addJavascriptInterface ");
		// Exposes LYTJavaScriptInterface to page scripts as window.lytjstowb; on API 17 and later
		// only its @JavascriptInterface methods are reachable from JavaScript.
		lytPayWebView.addJavascriptInterface(new LYTJavaScriptInterface(this),
				"lytjstowb");

		// The container is found by resource name in the running package; the WebView fills it,
		// aligned to the top and centered horizontally.
		RelativeLayout lyt_wv_container = (RelativeLayout) findViewById(getResources()
				.getIdentifier("lyt_aliPay_container", "id",
						this.getPackageName()));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lytPayWebView.setLayoutParams(layoutParams);
		lyt_wv_container.addView(lytPayWebView);

		// Reads the parameters that LYTOutPayInterface stored on the singleton; the URL and later
		// the user data are both built from this object.
		LYTOutStoreParams currentParamJson = LYTOutStore.getInstance()
				.getCurrentStoreParams();
		String webViewStr = getWebViewPayStr(currentParamJson);

		lytPayWebView.loadUrl(webViewStr);
		Log.e(TAG, "========LYTOutStoreActivity=========1111 webViewStr:  "
				+ webViewStr);

		lytPayWebView.setWebViewClient(new LYTWebViewClient());
	}

	/**
	 * Decides which links stay in the WebView and turns page-load events into progress-dialog
	 * changes and callback results.
	 */
	class LYTWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http and https links load inside the WebView (false); any other scheme goes to the
			// system as ACTION_VIEW and true stops the WebView from loading it. If no app can open
			// it, the exception is printed and nothing opens.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}
			// Otherwise allow the OS to handle it
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				LYTOutStoreActivity.this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e(TAG, "------------LYTSGPay---------  onPageFinished  view : "
					+ view + " url : " + url);
			hideProgressDialog(LYTOutStoreActivity.this);
			// The data: error page loaded by onReceivedError keeps the flag set, so its finish
			// reports flag 1; a real page that finishes without error reports 0 and then receives
			// the user data.
			if (isWebViewError) {
				LYTOutStore.getInstance().setLYTOutPayCallback(1,
						"Page not find");
			} else {
				LYTOutStore.getInstance().setLYTOutPayCallback(0,
						"Page load success");
				Log.e(TAG,
						"------------LYTSGPay----onPageFinished----- call_js ");
				// Concatenation inserts the JSONObject's toString(), so the page's setUserData
				// receives an object literal, e.g. setUserData({"flag":"","appId":"-1",...}).
				String call_js = "javascript:setUserData(" + getUserData() + ")";
				lytPayWebView.loadUrl(call_js);
			}

			CookieManager cookieManager = CookieManager.getInstance();
			String cookieStr = cookieManager.getCookie(url);
			if (cookieStr != null) {
				// cookie values may carry session data, so only their size is logged
				Log.i("cookie", "length=" + cookieStr.length());
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			hideProgressDialog(LYTOutStoreActivity.this);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Set before loadData so that the start and finish events of the error page see it and
			// report failure.
			isWebViewError = true;
			String errorHtml = "<html><body><h1>Page not find!<br /><br />Access network failure, please check to make sure your device has a signal and data connection, please reload this page later</h1></body></html>";
			Log.e(TAG, "-MyWebViewClient->onReceivedError()--\n errorCode="
					+ errorCode + " \ndescription=" + description
					+ " \nfailingUrl=" + failingUrl);
			lytPayWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			lytPayWebView.loadData(errorHtml, "text/html", "UTF-8");

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// the local error page keeps the failure of the page it stands for
			if (!url.startsWith("data:")) {
				isWebViewError = false;
			}
			// Every load, the error page and in-page navigation included, shows the dialog;
			// onPageFinished or onReceivedError hides it.
			showProgressDialog(LYTOutStoreActivity.this, "正在请求，请稍后...");
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Returning true keeps the WebView from handling any key event itself, so keys such as
			// Back reach the activity's onKeyDown.
			return true;
		}

	}

	/**
	 * Bridge object the page calls as lytjstowb; both annotated methods finish this activity.
	 */
	class LYTJavaScriptInterface {
		private Context mContext;

		public LYTJavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void backToGame() {
			Log.e(TAG, "------------LYTSGPay----backToGame-----  ");
			lytPayWebView = null;
			LYTOutStoreActivity.this.finish();
		}

		@JavascriptInterface
		public void callPayFailed() {
			// Shows a long toast before closing, so the failure notice outlives the screen.
			Toast.makeText(mContext, "callPayFailed", Toast.LENGTH_LONG).show();
			LYTOutStoreActivity.this.finish();
		}

		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Clears the shown content if the WebView has been created, then finishes the activity.
	 */
	public void closeView() {
		if (lytPayWebView != null) {
			lytPayWebView.clearView();
		}
		LYTOutStoreActivity.this.finish();
	}

	/**
	 * Builds the same nine fields as the URL query, unencoded, into a JSONObject; putOpt skips
	 * null values. Parameters have to be set on LYTOutStore beforehand, since mStoreParams is
	 * dereferenced outside the try.
	 */
	public JSONObject getUserData() {

		LYTOutStoreParams mStoreParams = LYTOutStore.getInstance()
				.getCurrentStoreParams();
		String flag = mStoreParams.getFlag();
		String appId = mStoreParams.getAppId();
		String serverId = mStoreParams.getServerId();
		String serverName = mStoreParams.getServerName();
		String accountId = mStoreParams.getAccountId();
		String roleId = mStoreParams.getRoleId();

		String roleName = mStoreParams.getRoleName();
		String roleLevel = mStoreParams.getRoleLevel();
		String vip = mStoreParams.getVip();

		JSONObject userData = null;
		try {
			userData = new JSONObject();
			userData.putOpt("flag", flag);
			userData.putOpt("appId", appId);
			userData.putOpt("serverId", serverId);
			userData.putOpt("serverName", serverName);
			userData.putOpt("accountId", accountId);
			userData.putOpt("roleId", roleId);
			userData.putOpt("roleName", roleName);
			userData.putOpt("roleLevel", roleLevel);
			userData.putOpt("vip", vip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates within the page or asks to leave; Home and the volume keys are consumed
		// with no action; other keys get default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			webViewGoBack();
			return true;
		case KeyEvent.KEYCODE_HOME:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Relies on lytPayWebView having been built by lytWebViewPayBegin. With page history it simply
	 * goes back; on the first page it asks whether to return to the game.
	 */
	public void webViewGoBack() {
		WebView webview = lytPayWebView;
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("提示");
			build.setMessage("是否返回游戏？");
			build.setCancelable(true);
			// "继续" (continue) only closes the dialog and stays on the page, while "返回游戏" (return
			// to game) drops the WebView reference and finishes the activity.
			build.setPositiveButton("继续",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			build.setNeutralButton("返回游戏",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							lytPayWebView = null;
							LYTOutStoreActivity.this.finish();
						}
					});
			build.show();
		}
	}

}
