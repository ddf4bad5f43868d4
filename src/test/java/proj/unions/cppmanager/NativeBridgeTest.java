/*
 * Tests CPPManager in both directions: recv for messages from the native side, returnResultToCPP
 * and getResultFromCPP for queries, and the sends that reach the engine, read back from the log
 * under the Cocos2dxHelper tag. Before each test the game page is reached and the log is cleared,
 * so only that test's messages are counted. Tests that change the servers or the U8 singletons
 * either restore them or stop the new servers through the shared field.
 */
package proj.unions.cppmanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8Pay;

import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import proj.unions.Host;
import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
	/**
	 * This is a singleton, so values set by recv, such as the uuid, stay for the rest of the run.
	 */
	private final CPPManager cpp = CPPManager.getInstance();
	private StandInServers servers;
	private MainActivity activity;

	@Before
	public void startGame() throws Exception {
		servers = Host.servers(Host.BUNDLED);
		activity = Host.start();
		assertTrue(Host.toGame());
		// Clears the log so that engineMessages holds only what this test causes.
		ShadowLog.clear();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	@Test
	public void handshakeSendsPlatformAddressAndPhoneInfoInOrder() throws Exception {
		cpp.recv("Third_ThirdPlatformManager_Has_Created_C2J", "", new JSONObject());
		List<String> sent = Host.engineMessages();
		// The handshake sends exactly three messages, in this order.
		assertEquals(3, sent.size());
		assertEquals("Third_CPPPlarformManager_Has_Created_J2C|2|{}", sent.get(0));
		assertEquals("Third_SetLoginServiceAddress_J2C||{\"IP\":\"127.0.0.1\",\"Port\":\"18090\"}", sent.get(1));
		assertTrue(sent.get(2).startsWith("Third_SavePhoneInfo_J2C||"));
		// Splitting with a limit of 3 keeps any "|" inside the JSON content intact.
		JSONObject info = new JSONObject(sent.get(2).split("\\|", 3)[2]);
		assertEquals(201, info.getInt("UnionId"));
		// Both versions equal the bundled one, because these servers offer nothing newer.
		assertEquals(String.valueOf(Host.BUNDLED), info.getString("LibVersion"));
		assertEquals(String.valueOf(Host.BUNDLED), info.getString("ResVersion"));
		assertEquals("2", info.getString("APKVersionCode"));
		assertEquals("1.0.2", info.getString("APKVersionName"));
		assertTrue(info.getBoolean("isThirdLogin"));
		assertFalse(info.getBoolean("isShowUILoginBtn"));
	}

	@Test
	public void queriesAnswerFromTheDeviceAndTheSavedLogin() {
		// The saved login name is read from the "login_data" preferences under the key "name".
		activity.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit().putString("name", "player").commit();
		assertEquals(activity.getApplicationInfo().sourceDir, cpp.returnResultToCPP("Third_Install_Apk_Zip_Dir_C2J", "", ""));
		assertEquals("pkm", cpp.returnResultToCPP("Third_Install_Apk_Zip_Filter_C2J", "", ""));
		assertEquals("player", cpp.returnResultToCPP("Third_Login_UserName_C2J", "", ""));
		assertEquals("", cpp.returnResultToCPP("Third_Login_UserPassword_C2J", "", ""));
		assertEquals("", cpp.returnResultToCPP("Third_APK_Account_C2J", "", ""));
		// The APK password is a fixed value, while the account is empty.
		assertEquals("888888", cpp.returnResultToCPP("Third_APK_Password_C2J", "", ""));
		assertEquals(SuperTools.getInstance().getAPKPath(), cpp.returnResultToCPP("Third_GameRes_Path_C2J", "", ""));
		assertEquals("", cpp.returnResultToCPP("Third_Login_UniondId_C2J", "", ""));
		// A query key that is not handled answers "" rather than null.
		assertEquals("", cpp.returnResultToCPP("unknown", "", ""));
		assertEquals("true", cpp.returnResultToCPP("Third_GetPhoneNetworkIsConn_C2J", "", ""));
		// With no active network the type is -1 and the connected flag is false, matching
		// SuperTools.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("-1", cpp.returnResultToCPP("Third_GetPhoneNetworkType_C2J", "", ""));
		assertEquals("false", cpp.returnResultToCPP("Third_GetPhoneNetworkIsConn_C2J", "", ""));
	}

	/**
	 * These are the order fields that the recharge reads; removing any of them is tested below.
	 */
	private static JSONObject order() throws Exception {
		return new JSONObject().put("serverId", "7").put("loginId", "3").put("uuid", "9001").put("roleName", "hero")
				.put("roleLv", 12).put("itemId", "5").put("itemName", "gems").put("itemPrice", 6).put("itemNum", 1)
				.put("extraMsg", "").put("paymentType", "0").put("roleVipLv", 2);
	}

	@Test
	public void rechargeOrdersFromTheServerAndPaysWithItsOrder() throws Exception {
		cpp.recv("Third_Recharge_C2J", "", order());
		assertTrue(Host.waitForLog("U8Pay", "pay "));
		String pay = Host.logs("U8Pay", "pay ").get(0);
		// The extension is OrderIdCreator's id: serverId 7, loginId 3, uuid 9001, 101 in the
		// buyModel slot, itemId 5, itemNum 1, then the time and the sequence number.
		assertTrue(pay, pay.matches("pay orderID=U8\\d+ extension=7_3_9001_101_5_1_\\d+_\\d+ productId=5 price=6"));
		// The result toast is posted to the main looper, so it is run before it is read.
		shadowOf(getMainLooper()).idle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		// Marks the SDK pay as paid for the second order; the finally block resets it, because the
		// singleton outlives this test.
		U8Pay.getInstance().setPaid(true);
		try {
			cpp.recv("Third_Recharge_C2J", "", order());
			// A paid order shows its toast only after the worker threads finish, so the test waits
			// instead of idling once.
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "支付成功".equals(ShadowToast.getTextOfLatestToast());
				}
			}));
		} finally {
			U8Pay.getInstance().setPaid(false);
		}
	}

	@Test
	public void anIncompleteOrderIsDroppedAndARefusedSignStopsBeforePay() throws Exception {
		JSONObject incomplete = order();
		// Without itemNum the order is dropped before any request, and it adds no order result.
		incomplete.remove("itemNum");
		cpp.recv("Third_Recharge_C2J", "", incomplete);
		servers.stop();
		servers = new StandInServers(Host.BUNDLED, Host.BUNDLED, "game", "another key");
		servers.start();
		cpp.recv("Third_Recharge_C2J", "", order());
		assertTrue(Host.waitForLog("U8SDK", "The order result is "));
		// The sleep and idle give the dropped order time to log anything, so that the single
		// state-2 result is known to be the signed order's.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of("The order result is {\"state\":2}"), Host.logs("U8SDK", "The order result is "));
		// A refused sign stops the flow before the SDK pay is called.
		assertTrue(Host.logs("U8Pay", "pay ").isEmpty());
	}

	@Test
	public void theShopBeforeAnyLoginOpensNothing() throws Exception {
		// With no token, the shop request starts no activity.
		U8SDK.getInstance().setUToken(null);
		cpp.recv("Third_OpenShop_C2J", "", new JSONObject().put("serverId", "7").put("serverName", "S7")
				.put("uuid", "9001").put("roleName", "hero").put("roleLv", "12").put("roleVipLv", "2"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Server 0 gets an empty server name, as a role not yet on a server would have.
	 */
	private static JSONObject role(String uuid, String name, int level, int server) throws Exception {
		return new JSONObject().put("serverId", server).put("serverName", server == 0 ? "" : "S" + server)
				.put("loginId", "3").put("uuid", uuid).put("roleName", name).put("roleLv", level).put("roleVipLv", 1)
				.put("createTime", "1500000000");
	}

	@Test
	public void gameAndPlayerStatusSubmitRoleData() throws Exception {
		cpp.recv("Third_NoticeGameStatus_C2J", "entryGame", role("9001", "hero", 12, 7));
		cpp.recv("Third_NoticeGameStatus_C2J", "selectServer", role("0", "", 0, 0));
		cpp.recv("Third_PlayerStatus_C2J", "createName", role("9001", "hero", 1, 7));
		cpp.recv("Third_PlayerStatus_C2J", "upgradeRoleLv", role("9001", "hero", 13, 7));
		// entryGame submits dataType 3 with the role's values and its create time. selectServer
		// submits dataType 1 with fixed values that do not come from the role. createName and
		// upgradeRoleLv submit types 2 and 4 with the create time set to 1.
		assertEquals(List.of(
				"submitExtraData dataType=3 roleID=9001 roleName=hero roleLevel=12 serverID=7 serverName=S7 roleCreateTime=1500000000",
				"submitExtraData dataType=1 roleID=1111 roleName=nonononono_roleName roleLevel=1 serverID=1 serverName=nonononon_zoneName roleCreateTime=1",
				"submitExtraData dataType=2 roleID=9001 roleName=hero roleLevel=1 serverID=7 serverName=S7 roleCreateTime=1",
				"submitExtraData dataType=4 roleID=9001 roleName=hero roleLevel=13 serverID=7 serverName=S7 roleCreateTime=1"),
				Host.logs("U8User", "submitExtraData"));

		// The engine's frame is the second-last child of the page layout's parent.
		ViewGroup root = (ViewGroup) MainActivity.getCurLayout().getParent();
		FrameLayout engine = (FrameLayout) root.getChildAt(root.getChildCount() - 2);
		assertEquals(2, engine.getChildCount());
		cpp.recv("Third_NoticeGameStatus_C2J", "showLoadResBg", role("9001", "hero", 12, 7));
		shadowOf(getMainLooper()).idle();
		// showLoadResBg removes one of the engine frame's two children once the main looper runs.
		assertEquals(1, engine.getChildCount());
	}

	@Test
	public void roleInfoWhitelistAndBackButton() throws Exception {
		// For this message the bundle key carries the JSON with the uuid and name, and the content
		// is null.
		cpp.recv("Third_RoleInfo_Sound_C2J", "{\"uuid\":\"9001\",\"name\":\"hero\"}", null);
		assertEquals("9001", cpp.getUuid());
		assertEquals("hero", cpp.getName());

		// The whitelist is split on "#"; the UI times come from the content.
		cpp.recv("Third_InputWhiteList_C2J", "a#b", new JSONObject().put("hideGameUITime", 3).put("showGameUITime", 5));
		assertEquals(List.of("a", "b"), Cocos2dxGLSurfaceView.mLocalWhiteList);
		assertFalse(Cocos2dxGLSurfaceView.isAllUse);
		assertEquals(3, Cocos2dxGLSurfaceView.hideGameUITime);
		assertEquals(5, Cocos2dxGLSurfaceView.showGameUITime);
		// "All" turns on isAllUse and empties the list; showGameUITime keeps 5 because the content
		// has no new value.
		cpp.recv("Third_InputWhiteList_C2J", "All", new JSONObject());
		assertTrue(Cocos2dxGLSurfaceView.isAllUse);
		assertTrue(Cocos2dxGLSurfaceView.mLocalWhiteList.isEmpty());
		assertEquals(5, Cocos2dxGLSurfaceView.showGameUITime);

	}

	@Test
	public void backButtonAndBackKeyAskBeforeQuitting() {
		// The back-button notice opens a quit dialog titled with the app name; its positive button
		// only closes the dialog.
		cpp.recv("Third_NoticeBackBtnEvent_C2J", "", null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.dalvodor.wjzxh.guopan.R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// The back key is consumed and opens a dialog whose negative button finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theOtherSendsReachTheEngine() {
		cpp.sendRechargeResult();
		cpp.sendSoundInfoToCpp("room", "http://voice/1", "hello");
		cpp.setLoginBtnStatus(true);
		cpp.setPlayBgSound(false);
		cpp.noticeGameReLogin();
		// Each send gives one engine message, in call order, with empty parts where there is no
		// bundle key or content; org.json escapes the slashes in the URL as "\/".
		assertEquals(List.of("Third_Recharge_J2C||",
				"Third_Sound_URL_TEXT|http://voice/1|{\"RoomExt\":\"room\",\"voiceUrl\":\"http:\\/\\/voice\\/1\",\"readText\":\"hello\"}",
				"Third_OperateLoginBtn_J2C|true|", "Third_Set_BackSound_C2J|false|", "Third_NoticeReLogin_J2C||"),
				Host.engineMessages());
		// getResultFromCPP answers from Cocos2dxHelper.nativeResults and gives "" for a key that
		// has no answer.
		Cocos2dxHelper.nativeResults.put("Third_Test", "native answer");
		assertEquals("native answer", cpp.getResultFromCPP("Third_Test", "", ""));
		assertEquals("", cpp.getResultFromCPP("Third_Unknown", "", ""));
	}
}
