import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proj.unions.Host;
import proj.unions.cppmanager.CPPManager;
import proj.unions.game.MainActivity;
import standin.StandInServers;

/**
 * The program's start: MainActivity in its host, Robolectric, against the stand-in servers. It
 * plays the host's part: taps the intro, waits for the resource check, then sends the native
 * side's handshake and prints what the Java side sends back to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		StandInServers servers = new StandInServers(1509161700, 1509161600, "game");
		servers.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			show(content);
			Host.tap(MainActivity.getCurLayout().getChildAt(0));
			assertTrue(Host.waitForPage(MainActivity.S_UpdateRes));
			show(content);
			assertTrue(Host.waitForPage(MainActivity.S_Game));
			show(content);
			int before = Host.engineMessages().size();
			CPPManager.getInstance().recv("Third_ThirdPlatformManager_Has_Created_C2J", "", new JSONObject());
			System.out.println("== the engine received:");
			for (String message : Host.engineMessages().subList(before, Host.engineMessages().size())) {
				System.out.println(message);
			}
		} finally {
			servers.stop();
		}
	}

	private static void show(ViewGroup content) {
		System.out.println("== page " + MainActivity.getCurPageIndex() + ":\n" + Host.dump(content, ""));
	}
}
