package proj.unions.general;

import android.util.Log;

/**
 * Debug log. It logs until init, which leaves it on only when a file named debug lies in the
 * game's resource folder.
 */
public class L {
	private static final String TAG = "proj.unions";
	private static boolean isDebug = true;

	public static void init() {
		isDebug = SuperTools.getInstance().isExistFile(SuperTools.getInstance().getAPKPath() + "debug");
	}

	public static void d(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}
}
