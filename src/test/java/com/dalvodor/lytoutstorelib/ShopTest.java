/*
 * Tests the outside store that the game opens for a logged-in role. Each test logs in, asks for
 * the shop with a role, builds the store activity from the intent that the game started, and waits
 * until the store has added its web view. The tests then check the URL built from the role, how
 * the web client handles a failed load, the back-key dialog, and the params and digest helpers.
 * The servers are stopped after each test.
 */
package com.dalvodor.lytoutstorelib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.u8.sdk.U8SDK;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import proj.unions.Host;
import proj.unions.cppmanager.CPPManager;
import proj.unions.game.MainActivity;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private StandInServers servers;
	private LYTOutStoreActivity store;
	private WebView web;

	/** Logs in, opens the shop from the native side and waits for the store's page. */
	@Before
	public void openShop() throws Exception {
		// These servers offer the bundled lib and res versions.
		servers = Host.servers(Host.BUNDLED);
		MainActivity activity = Host.start();
		// The native side's login click goes through the SDK login; without a token the shop opens
		// nothing, as NativeBridgeTest shows.
		CPPManager.getInstance().recv("Third_NoticeReLogin_C2J", "ClickLoginBtn", null);
		// Waits until the engine receives the login notice, so a user id exists for the store URL.
		assertTrue(Host.waitForLog("Cocos2dxHelper", "Third_NoticeLogin_J2C|"));
		CPPManager.getInstance().recv("Third_OpenShop_C2J", "", new JSONObject().put("serverId", "7").put("serverName", "S7")
				.put("uuid", "9001").put("roleName", "hero").put("roleLv", "12").put("roleVipLv", "2"));
		// Robolectric records a started activity but does not launch it, so the store is built by
		// hand from the same intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LYTOutStoreActivity.class.getName(), intent.getComponent().getClassName());
		store = Robolectric.buildActivity(LYTOutStoreActivity.class, intent).setup().get();
		final RelativeLayout container = (RelativeLayout) store.findViewById(R.id.lyt_aliPay_container);
		// The web view is added after setup returns, so the test waits until the container holds
		// exactly one child.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return container.getChildCount() == 1;
			}
		}));
		web = (WebView) container.getChildAt(0);
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void theStoreLoadsWithTheRoleAndBackToGameClosesIt() throws Exception {
		// The serverId "7" comes out as "007", padded to three digits, and accountId is the
		// logged-in user's id.
		assertEquals("http://gms.game.example:21688/open_store?flag=mobile_v&appId=YOUR_LYT_APP_ID&serverId=007&serverName=S7"
				+ "&accountId=" + U8SDK.getInstance().getUToken().getUserID() + "&roleId=9001&roleName=hero&roleLevel=12&vip=2",
				shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView measures nothing, so its size is read off its layout params.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
		// The page calls into the store through the JS interface named lytjstowb; backToGame is
		// invoked here as a page script would call it.
		Object page = shadowOf(web).getJavascriptInterface("lytjstowb");
		page.getClass().getMethod("backToGame").invoke(page);
		assertTrue(store.isFinishing());
	}

	@Test
	public void aFailedLoadReportsOnlyTheFailure() {
		// Plays the callbacks a device gives for a failed load: started, error, finished, then
		// started and finished again for the error page.
		WebViewClient client = web.getWebViewClient();
		String url = shadowOf(web).getLastLoadedUrl();
		client.onPageStarted(web, url, null);
		client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		client.onPageFinished(web, url);
		// The error page is loaded as data, so its URL is rebuilt from the loaded data.
		String errorPage = "data:text/html," + shadowOf(web).getLastLoadData().data;
		client.onPageStarted(web, errorPage, null);
		try {
			client.onPageFinished(web, errorPage);
		} catch (IllegalArgumentException hostCookies) {
			// Robolectric's cookie manager takes no data: URL, where a device's answers null; the result is in by then.
		}
		// The whole sequence logs exactly two identical failure reports with code 1 under the tag,
		// and nothing else.
		assertEquals(Collections.nCopies(2, "----------onOutPayResult----code : 1 msg :Page not find"), Host.logs("LYSTORE", ""));
	}

	@Test
	public void theBackKeyOffersToReturnToTheGame() {
		// True means the store consumed the back key instead of closing, and a dialog appears.
		assertTrue(store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("返回游戏", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Lets the work that the click posted run before the test checks that the store is
		// closing.
		shadowOf(getMainLooper()).idle();
		assertTrue(store.isFinishing());
	}

	@Test
	public void paramsReadBackFromTheirJsonAndDigestsAreStandard() {
		// These are the params of the store opened in setup; sending them through their JSON
		// string must give the same string and keep the padded server id.
		LYTOutStoreParams params = LYTOutStore.getInstance().getCurrentStoreParams();
		LYTOutStoreParams copy = new LYTOutStoreParams();
		copy.setJsonString(params.getJsonString());
		assertEquals(params.getJsonString(), copy.getJsonString());
		assertEquals("007", copy.getServerId());
		// These are the standard digests of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", LYTEncryptUtils.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", LYTEncryptUtils.sha("abc"));
		// A blank input gives null, not a digest.
		assertNull(LYTEncryptUtils.md5(" "));
	}
}
