package proj.unions.game;

import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.L;

/**
 * Joins the game's login screen to the channel SDK's login. The login data kept here is the JSON
 * that MainActivity builds from the SDK's token.
 */
public class ThirdLogin {
	private static String mLoginData = null;

	public static void entryGame(String data) {
		mLoginData = data;
		CPPManager.getInstance().noticeLoginGame(data);
	}

	public static void fromOpenLoginUI(boolean force) {
		if (!force && mLoginData != null) {
			CPPManager.getInstance().noticeLoginGame(mLoginData);
		} else {
			sdkLogin();
		}
	}

	public static void fromClickLoginBtn() {
		sdkLogin();
	}

	public static void fromCloseLoginUI() {
		CPPManager.getInstance().setLoginBtnStatus(false);
	}

	public static void fromLoginStatus(boolean ok) {
		L.d("login status:" + ok);
		if (!ok) {
			mLoginData = null;
			CPPManager.getInstance().setLoginBtnStatus(true);
		}
	}

	private static void sdkLogin() {
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				U8User.getInstance().login();
			}
		});
	}
}
