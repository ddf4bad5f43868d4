/*
 * Hosts a Cocos2d-x activity and runs a page sequence inside one root RelativeLayout: intro video,
 * resource update, then game. Each page is a Template_Page listed in mPageDatas. switchStatus
 * posts a message to mHandler, and setStatus then runs on the handler's thread. setStatus
 * schedules removal of the old page's layout, attaches the new one with its optional background,
 * and calls the page's onCreate. The activity also registers the U8 SDK listener, calls
 * YvLoginInit, Bugout and ShareSDKUtils, and forwards lifecycle events to U8SDK. mActivity and
 * mRelativeLayout are static and set in onCreate, which must run before switchStatus or the other
 * static helpers.
 */
package proj.unions.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.ShareSDKUtils;

import com.dalvodor.wjzxh.guopan.R;
import com.testin.agent.Bugout;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.Base64;
import com.u8.sdk.verify.UToken;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.nio.charset.Charset;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.OnMyClickedListener;
import proj.unions.general.PropertiesData;
import proj.unions.general.SCDialog;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

public class MainActivity extends Cocos2dxActivity {
	/**
	 * Page indexes that switchStatus takes and that match PageData.pageIndex. The intro runs as 1,
	 * and the video moves the app to 2.
	 */
	public static final int S_CGPlay = 1;
	public static final int S_UpdateRes = 2;
	public static final int S_Game = 3;
	private static boolean useSDKExit = false;

	/**
	 * Static so the static helpers can reach the single instance. It stays null until onCreate
	 * runs.
	 */
	protected static MainActivity 		mActivity = null;
	private static RelativeLayout		mRelativeLayout = null;

	public static String gAccount = "";
	public static String gPassword = "888888";
	
	/**
	 * One page entry holds its index, the page object, a layout created on first display (null
	 * before that) and a background image name, where "" means none.
	 */
	private class PageData {
		int pageIndex;
		Template_Page pageClass;
		RelativeLayout pageLayout;
		String pageBG;
		
		PageData(int index, Template_Page pt, String pageBG){
			pageIndex = index;
			pageClass = pt;
			pageLayout = null;
			this.pageBG = pageBG;
		}
	}
	
	private static boolean isExiting = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private int mLastPageIndex = -1;
	private int mCurPageIndex = -1;
	/**
	 * getPageData searches this array, so a new page needs an entry here with an index not used by
	 * any other entry.
	 */
	private PageData[] mPageDatas = {
			new PageData(S_CGPlay, 	new CGPlay(), ""),
			new PageData(S_UpdateRes, 	new UpdateRes(), "bg.png"),
			new PageData(S_Game, 	new Game(), ""),
	};

	/**
	 * Linear search that returns null for an index not in the table, such as the initial -1.
	 */
	private PageData getPageData(int pageIndex) {
		for (int i = 0; i < mPageDatas.length; i++)
		{
			if (pageIndex == mPageDatas[i].pageIndex)
				return mPageDatas[i];
		}
		return null;
	}

	/**
	 * Each page reuses its layout across displays. Old children are cleared and the layout is
	 * detached from any parent, because ViewGroup.addView throws IllegalStateException for a view
	 * that still has a parent.
	 */
	private void addCurView(PageData pd) {
		if (pd.pageLayout == null) {
			pd.pageLayout = new RelativeLayout(mActivity);
		}

		pd.pageLayout.removeAllViews();
		ViewParent parent = pd.pageLayout.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(pd.pageLayout);
		}
		mRelativeLayout.addView(pd.pageLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
	}

	/**
	 * pageBG must be non-null, and "" skips the background. The background is added before the
	 * page's onCreate, so the page's own views draw above it.
	 */
	private void addPageBG(PageData pd){
		if(pd == null || pd.pageLayout == null)	return;
		if(pd.pageBG.equals("")) return;

		GameView bg = new GameView(mActivity,null, new String[]{pd.pageBG});
		pd.pageLayout.addView(bg, new ViewGroup.LayoutParams(mWidth, mHeight));
	}
	/**
	 * Removal goes to SuperTools.delayAction with 500, then is posted to the UI thread, where
	 * views must be changed. The new page is attached while the old layout is still present.
	 */
	private void removeLastView(final PageData pd) {
		if (pd.pageLayout == null) return;
		SuperTools.delayAction(500, new OnMyCallBack() {

			@Override
			public void onReceive(String key, int what, JSONObject value) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mRelativeLayout.removeView(pd.pageLayout);
					}
				});
			}
		});
		
	}

	/**
	 * The Handler is created with the activity and runs messages on that thread. Message 1001
	 * carries the target page index in arg1.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				setStatus(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Pages receive this callback, but it ignores everything.
	 */
	private OnMyCallBack mOnMyCallBack = new OnMyCallBack() {

		@Override
		public void onReceive(String key, int what, JSONObject value) {

		}
	};
	
	/**
	 * This removes the page being left. Example: switching 1 to 2 removes page 1; switching 2 to 3
	 * removes page 2. An unknown index leaves both indexes unchanged.
	 */
	private void setStatus(int index) {
		PageData pdLast = getPageData(mCurPageIndex);
		if (pdLast != null)
			removeLastView(pdLast);

		PageData pdCur = getPageData(index);
		if (pdCur != null) {
			mLastPageIndex = mCurPageIndex;
			mCurPageIndex = index;
			// For S_Game, continuteOnCreate and addViewToFrameLayout run before addCurView, so the
			// page layout is added to mRelativeLayout after whatever those calls add.
			if(pdCur.pageIndex == S_Game){
				continuteOnCreate();
				addViewToFrameLayout(mRelativeLayout);
			}
			// addCurView must come first, because addPageBG and the page's onCreate both need
			// pdCur.pageLayout.
			addCurView(pdCur);
			addPageBG(pdCur);
			pdCur.pageClass.onCreate(mActivity, pdCur.pageLayout, mOnMyCallBack);
		}
	}

	/**
	 * Posting lets pages request a switch from inside their own listeners, and the switch runs
	 * after that callback returns. arg2 is unused, and mActivity must be non-null.
	 */
	public static void switchStatus(int index) {
		Message msg = mActivity.mHandler.obtainMessage(1001, index, -1);
		msg.sendToTarget();
	}

	/**
	 * Returns null when no page is current.
	 */
	public static RelativeLayout getCurLayout() {
		PageData pd = mActivity.getPageData(mActivity.mCurPageIndex);
		return pd != null ? pd.pageLayout : null;
	}

	public static int getCurPageIndex() {
		return mActivity.mCurPageIndex;
	}

	public static void closeOverUi() {
		mActivity.closeOverUI();
	}

	public static void exitGame(){

		// When the SDK supports "exit", the SDK's exit runs on the main thread. Otherwise a
		// confirmation dialog opens on SuperTools' current activity, and only its onNegative
		// callback acts, calling releaseGameRes.
		if (U8User.getInstance().isSupport("exit")) {
			U8SDK.getInstance().runOnMainThread(new Runnable() {
				public void run() {
					U8User.getInstance().exit();

				}
			});
		}else{
			Activity activity = SuperTools.getInstance().getCurActivity();
			SCDialog dlg = SCDialog.create(activity,activity.getResources().getString(R.string.app_name),
					"是否退出游戏?","退出","取消",
					new OnMyClickedListener() {

						@Override
						public void onPositive(JSONObject json) {

						}

						@Override
						public void onNegative(JSONObject json) {
							SuperTools.getInstance().releaseGameRes();
						}
					});
			dlg.show();
		}
	}

	
	@Override
	protected void onReceiveHomeKeyEvent(final String reason) {
		super.onReceiveHomeKeyEvent(reason);
		if (reason != null && !reason.isEmpty()
				&& !reason.equals(SYSTEM_HOME_KEY)
				&& reason.equals(SYSTEM_HOME_KEY_LONG)) {
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity and mRelativeLayout are set before setStatus because addCurView uses both.
        // Calling setStatus directly builds the intro page inside onCreate.
        mActivity = this;
        SuperTools.getInstance().setCurActivity(this);
        mWidth = SuperTools.getInstance().getWidth();
        mHeight= SuperTools.getInstance().getHeight();
        
        mRelativeLayout = new RelativeLayout(mActivity);
        mActivity.setContentView(mRelativeLayout, new ViewGroup.LayoutParams(mWidth, mHeight));
        System.out.println("u8sdkMainActivity::oncreate()游戏开始处理" + System.currentTimeMillis());

        setStatus(S_CGPlay);

        // The listener is registered before U8SDK init is called.
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
			@Override
			public void onSwitchAccount(String arg0) {
				CPPManager.getInstance().noticeGameReLogin();
			}
			
			@Override
			public void onSwitchAccount() {
				
			}
			
			@Override
			public void onResult(final int code,final String result) {
				// Toasts are shown through runOnMainThread. Code 1 or 2 means init success or
				// failure, 4 login success, 5 login failure (only printed), 8 logout success, 10
				// or 11 pay success or failure, and 23 or 24 share success or failure. Any other
				// code shows the result text.
				U8SDK.getInstance().runOnMainThread(new Runnable(){
					public void run(){
						Log.d("U8SDK","onResult:"+result);
						
						switch(code)
						{
						case 1:
							Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
							L.d("U8SDK--> onResult:init success");
							break;
							
						case 2:
							Toast.makeText(MainActivity.this,  "初始化失败", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							break;
						case 8:
							Toast.makeText(MainActivity.this, "登出成功", Toast.LENGTH_SHORT).show();
							break;
						case 5:
							System.out.println("u8sdk登陆失败");
							break;
						case 10:
							Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();	
							break;
						case 11:
							Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();	
							break;
						case 23:
							Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
							break;
						case 24:
							Toast.makeText(MainActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(MainActivity.this, result, Toast.LENGTH_SHORT).show();
							break;
						}
					}					
				});
			}
			
			@Override
			public void onPayResult(PayResult payResult) {
			}
			
			@Override
			public void onLogout() {
				// Both logout and onSwitchAccount(String) tell the native side that the player
				// must log in again.
				CPPManager.getInstance().noticeGameReLogin();
			}
			
			@Override
			public void onLoginResult(String result) {
				L.d("U8SDK--> The sdk login result is " + result);
			}
			
			@Override
			public void onInitResult(InitResult result) {
				L.d("U8SDK--> onInitResult->" + result);
				try
				{
					// A null result leaves useSDKExit unchanged.
					if(result!=null)
					{
						useSDKExit = result.isSDKExit();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onAuthResult(final UToken token) {
				if(token.isSuc()){
					// For example, token "t", SDK user "s" and user "u" give "t#s#u". Its UTF-8
					// bytes are Base64-encoded, and each '+' becomes "%2B" so URL form decoding
					// does not turn it into a space.
					String srcStr = token.getToken()+"#"+token.getSdkUserID()+"#"+token.getUserID();
					JSONObject json = new JSONObject();
					try {
						// Integer.valueOf throws NumberFormatException for a missing or
						// non-numeric property, and that is not caught here. After a caught
						// JSONException, the partly filled json still goes to
						// ThirdLogin.entryGame.
						json.put("channelid", Integer.valueOf(PropertiesData.getInstance().getString("UNION_ID")));
						json.put("appid",Integer.valueOf(PropertiesData.getInstance().getString("U8_APPID")));
						json.put("uu-data",Base64.encode(srcStr.getBytes(Charset.forName("utf-8"))).replace("+","%2B"));
						System.out.println("result====" + srcStr);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					ThirdLogin.entryGame(json.toString());
				}else{
					Toast.makeText(MainActivity.this, "获取Token失败", Toast.LENGTH_SHORT).show();
				}
			}
		});


		System.out.println("u8sdkMainactivity::oncreate() begin:" + System.currentTimeMillis());
		U8SDK.getInstance().init(MainActivity.this);

		U8SDK.getInstance().onCreate();
		System.out.println("u8sdkMainactivity::oncreate() end:" + System.currentTimeMillis());

		// These defaults stay if the package lookup throws NameNotFoundException.
		String testInAppId = "";
		int app_unionId =0;
		String yvImSdkAppId = "";
		try {
			ApplicationInfo appInfo = MainActivity.this.getPackageManager().getApplicationInfo( MainActivity.this.getPackageName(), PackageManager.GET_META_DATA);
        	testInAppId = appInfo.metaData.getString("TESTIN_APPKEY");
        	app_unionId = Integer.valueOf(PropertiesData.getInstance().getString("UNION_ID"));
        	// Bundle.getInt returns 0 for a missing key, giving "0". A stored 12345 becomes
        	// "12345".
        	yvImSdkAppId =appInfo.metaData.getInt("YvImSdkAppId")+"" ;

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}


		YvLoginInit.initApplicationOnCreate(this.getApplication(),yvImSdkAppId);


        Bugout.init(MainActivity.this, testInAppId, app_unionId+"");
        L.d(testInAppId + " " +app_unionId);

        ShareSDKUtils.prepare();
    }


	@Override
	protected void onPause() {
		// Every lifecycle override below calls the matching U8SDK method before the superclass
		// method.
		U8SDK.getInstance().onPause();
		super.onPause();
		Bugout.onPause(this);
		L.d("===========Main=onPause");
	}

	@Override
	protected void onResume() {
		System.out.println("u8sdkMainActivity::onResume()显示游戏" + System.currentTimeMillis());
		U8SDK.getInstance().onResume();
		// The account center is shown on every resume, not only the first.
		U8User.getInstance().showAccountCenter();
		super.onResume();
		Bugout.onResume(this);
		L.d("===========Main=onResume");
	}
	
	@Override
	protected void onDestroy() {
		U8SDK.getInstance().onDestroy();
		super.onDestroy();
		L.d("===========Main=onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		U8SDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);	
		L.d("===========Main=onNewIntent");
	}

	@Override
	protected void onRestart() {
		U8SDK.getInstance().onRestart();
		super.onRestart();
		L.d("===========Main=onRestart");
	}

	@Override
	public void onStart() {
		U8SDK.getInstance().onStart();
		super.onStart();
		L.d("===========Main=onStart");
	}

	@Override
	public void onStop() {
		U8SDK.getInstance().onStop();
		super.onStop();
		L.d("===========Main=onStop");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		L.d("===========Main=onActivityResult");
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back is consumed by returning true so the default back handling does not run, and
		// exitGame decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitGame();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
