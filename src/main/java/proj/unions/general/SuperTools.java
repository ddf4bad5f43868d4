package proj.unions.general;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device, package and file helpers for the current activity, which MainActivity hands over first.
 * Every path returned ends in "/".
 */
public class SuperTools {
	private static SuperTools mInstance = null;
	private Activity mActivity = null;

	public static synchronized SuperTools getInstance() {
		if (mInstance == null) {
			mInstance = new SuperTools();
		}
		return mInstance;
	}

	public void setCurActivity(Activity activity) {
		mActivity = activity;
	}

	public Activity getCurActivity() {
		return mActivity;
	}

	public int getWidth() {
		return mActivity.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeight() {
		return mActivity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The game's writable resource folder.
	 */
	public String getAPKPath() {
		return mActivity.getDir("game", Context.MODE_PRIVATE).getAbsolutePath() + "/";
	}

	public String getDownloadResPath() {
		return getAPKPath() + "data/";
	}

	/**
	 * The app-private folder of the engine's native library.
	 */
	public String getSystemPath() {
		return mActivity.getDir("engine", Context.MODE_PRIVATE).getAbsolutePath() + "/";
	}

	/**
	 * Returns "" when nothing was written under this name.
	 */
	public String readLocalFile(String name) {
		try {
			FileInputStream in = mActivity.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public void writeLocalFile(String name, String text) {
		try {
			FileOutputStream out = mActivity.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean isExistFile(String path) {
		return new File(path).exists();
	}

	/**
	 * Removes a file, or a folder with everything below it.
	 */
	public void deleteFile(String path) {
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * 0 for a non-empty string of digits, 1 otherwise.
	 */
	public static int getStringType(String s) {
		return s != null && s.matches("[0-9]+") ? 0 : 1;
	}

	private PackageInfo getPackageInfo() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getVersionCode() {
		return String.valueOf(getPackageInfo().versionCode);
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * "" when the device will not tell.
	 */
	public String getIMEI() {
		try {
			String imei = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei != null ? imei : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	private NetworkInfo getActiveNetwork() {
		return ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * The active network's type, -1 when there is none.
	 */
	public int getPhoneNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info != null ? info.getType() : -1;
	}

	public boolean getPhoneIsConnected() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/**
	 * Calls back once, after ms milliseconds, on another thread.
	 */
	public static void delayAction(final long ms, final OnMyCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				callBack.onReceive("delay", 0, null);
			}
		}).start();
	}

	/**
	 * Ends the game.
	 */
	public void releaseGameRes() {
		mActivity.finish();
	}
}
