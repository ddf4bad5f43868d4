package proj.unions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import proj.unions.game.MainActivity;
import standin.StandInServers;

/** What the host and the native side do around the app: taps, waits, and reading the engine's messages. */
public class Host {
	public static final int BUNDLED = 1509161600;

	/** The stand-in servers, offering this lib version and the bundled res version. */
	public static StandInServers servers(int newestLib) throws IOException {
		StandInServers servers = new StandInServers(newestLib, BUNDLED, "game");
		servers.start();
		return servers;
	}

	public static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the intro and waits for the game page. */
	public static boolean toGame() throws Exception {
		tap(MainActivity.getCurLayout().getChildAt(0));
		return waitForPage(MainActivity.S_Game);
	}

	/** Runs the main looper until the condition holds, while worker threads go on; false after 20 s. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	public static boolean waitForPage(final int page) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.getCurPageIndex() == page;
			}
		});
	}

	/** Waits, as waitFor does, for a message logged under tag that starts with prefix. */
	public static boolean waitForLog(final String tag, final String prefix) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !logs(tag, prefix).isEmpty();
			}
		});
	}

	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The messages that reached the engine, each as key|bundleKey|content. */
	public static List<String> engineMessages() {
		return logs("Cocos2dxHelper", "");
	}

	/** The messages logged under tag that start with prefix. */
	public static List<String> logs(String tag, String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	/** The view tree below root, one view a line, indented by depth. */
	public static String dump(View root, String indent) {
		StringBuilder sb = new StringBuilder(indent + root.getClass().getSimpleName() + "\n");
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				sb.append(dump(((ViewGroup) root).getChildAt(i), indent + "  "));
			}
		}
		return sb.toString();
	}
}
