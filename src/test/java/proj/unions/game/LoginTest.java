/*
 * Tests the login bridge between the game and the channel SDK. Each test starts local servers and
 * the app, sends login events through CPPManager.recv as the game would, and runs the main looper.
 * It then reads back the logs: lines under Cocos2dxHelper are what was sent to the game, and lines
 * under U8User are SDK logins. start leaves the app logged out with an empty log, so every count
 * in a test starts at zero.
 */
package proj.unions.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.sdk.verify.UToken;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import proj.unions.Host;
import proj.unions.cppmanager.CPPManager;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Set by start. Every test here calls start, so stopServers never sees null.
	 */
	private StandInServers servers;

	@After
	public void stopServers() {
		servers.stop();
	}

	/** Starts the app against servers that know this app key, with no login kept from before. */
	private void start(String appKey) throws Exception {
		servers = new StandInServers(Host.BUNDLED, Host.BUNDLED, "game", appKey);
		servers.start();
		Host.start();
		// LoginFailed drops any kept login, as aKeptLoginIsHandedOnUntilTheGameServerRefusesIt
		// shows. Each test therefore starts from a fresh SDK sign-in.
		login("LoginFailed");
		// Clearing after start means sent and sdkLogins count only what the test itself causes.
		ShadowLog.clear();
	}

	/**
	 * Sends the event name on Third_NoticeReLogin_C2J, then idles the main looper so that work
	 * posted by the handler has run before the caller asserts.
	 */
	private static void login(String event) {
		CPPManager.getInstance().recv("Third_NoticeReLogin_C2J", event, null);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Message lines have the form key|argument|content, as the split at 74 and the expected lines
	 * at 95 and 119 show. The trailing | keeps one key from matching a longer key that begins with
	 * it.
	 */
	private static List<String> sent(String key) {
		return Host.logs("Cocos2dxHelper", key + "|");
	}

	/**
	 * The condition is equality, so a count that has already gone past the target never satisfies
	 * it.
	 */
	private static boolean waitForLogins(final int count) throws Exception {
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sent("Third_NoticeLogin_J2C").size() == count;
			}
		});
	}

	/**
	 * U8User.login logs "login " plus the account once per call, so this counts SDK sign-ins.
	 */
	private static int sdkLogins() {
		return Host.logs("U8User", "login ").size();
	}

	@Test
	public void openLoginUiSignsInThroughTheSdkAndLogsTheGameIn() throws Exception {
		start(null);
		login("OpenLoginUI");
		assertTrue(waitForLogins(1));
		// Limit 3 keeps any | inside the JSON content in the third element.
		JSONObject content = new JSONObject(sent("Third_NoticeLogin_J2C").get(0).split("\\|", 3)[2]);
		assertEquals("888888", content.getString("psw"));
		// The account field is URL-encoded JSON, so it is decoded once before parsing.
		JSONObject account = new JSONObject(URLDecoder.decode(content.getString("account"), "UTF-8"));
		UToken token = U8SDK.getInstance().getUToken();
		String data = token.getToken() + "#" + token.getSdkUserID() + "#" + token.getUserID();
		assertEquals(101, account.getInt("channelid"));
		assertEquals(1, account.getInt("appid"));
		// uu-data is Base64 of token#sdkUserID#userID with + written as %2B. That escape is still
		// there after the single decode at 76.
		assertEquals(Base64.getEncoder().encodeToString(data.getBytes("UTF-8")).replace("+", "%2B"), account.getString("uu-data"));
	}

	@Test
	public void aKeptLoginIsHandedOnUntilTheGameServerRefusesIt() throws Exception {
		start(null);
		// ClickLoginBtn makes the first SDK sign-in. The OpenLoginUI that follows reuses the kept
		// login, which gives a second notice but still only one SDK login.
		login("ClickLoginBtn");
		assertTrue(waitForLogins(1));
		login("OpenLoginUI");
		assertEquals(2, sent("Third_NoticeLogin_J2C").size());
		assertEquals(1, sdkLogins());
		login("LoginSuccess");
		login("CloseLoginUI");
		login("LoginFailed");
		// Exactly two button messages, in this order: disabled, then enabled again.
		assertEquals(List.of("Third_OperateLoginBtn_J2C|false|", "Third_OperateLoginBtn_J2C|true|"), sent("Third_OperateLoginBtn_J2C"));
		// After LoginFailed nothing is kept, so OpenLoginUI signs in through the SDK again and a
		// third notice follows.
		login("OpenLoginUI");
		assertEquals(2, sdkLogins());
		assertTrue(waitForLogins(3));
	}

	@Test
	public void aRefusedAuthShowsAToastAndLogsNothingIn() throws Exception {
		// An app key the servers do not know makes the auth refuse the token, so only the failure
		// toast appears.
		start("another key");
		login("OpenLoginUI");
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "获取Token失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(0, sent("Third_NoticeLogin_J2C").size());
	}

	@Test
	public void sdkCallbacksReachTheGame() throws Exception {
		start(null);
		// Calls the SDK listener directly, without an SDK event.
		IU8SDKListener listener = U8SDK.getInstance().getListener();
		listener.onLogout();
		listener.onSwitchAccount("other");
		// onLogout and onSwitchAccount each forward one relogin notice with empty argument and
		// content.
		assertEquals(List.of("Third_NoticeReLogin_J2C||", "Third_NoticeReLogin_J2C||"), sent("Third_NoticeReLogin_J2C"));
		listener.onResult(4, "login");
		// Idles so that any toast work posted to the main looper has run before the latest toast
		// is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A result code the listener has no text for shows its message as given.
		listener.onResult(99, "unknown result");
		shadowOf(getMainLooper()).idle();
		assertEquals("unknown result", ShadowToast.getTextOfLatestToast());
	}
}
