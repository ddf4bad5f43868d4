/*
 * Tests the page flow from the intro video through the resource check to the game page, and what
 * the update step leaves on disk. Host.servers starts servers for a given version. Other tests run
 * with no server, or with a raw HttpServer on port 18090 that returns one fixed update answer.
 * After Host.toGame, tests read the version records, the lib and the resource folders through
 * SuperTools paths.
 */
package proj.unions.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import proj.unions.Host;
import proj.unions.general.GameView;
import proj.unions.general.SuperTools;
import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {
	/**
	 * Stays null in tests that start no servers, which is why stopServers checks it.
	 */
	private StandInServers servers;

	@After
	public void stopServers() {
		if (servers != null) {
			servers.stop();
		}
	}

	@Test
	public void introThenResourceCheckThenGame() throws Exception {
		servers = Host.servers(Host.BUNDLED);
		MainActivity activity = Host.start();
		RelativeLayout intro = MainActivity.getCurLayout();
		VideoView video = (VideoView) intro.getChildAt(0);
		assertEquals("android.resource://com.dalvodor.wjzxh.guopan/2131034114", shadowOf(video).getVideoURIString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// FLAG_FULLSCREEN is one bit of the window flags, so the test masks it out rather than
		// comparing all flags.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// Tapping the video leaves the intro. Idling runs the page switch to the update page.
		Host.tap(video);
		shadowOf(getMainLooper()).idle();
		assertEquals(MainActivity.S_UpdateRes, MainActivity.getCurPageIndex());
		RelativeLayout update = MainActivity.getCurLayout();
		GameView bg = (GameView) update.getChildAt(0);
		// Lays the background out at 64x36 and draws it into a bitmap. The centre pixel (32,18)
		// must be opaque ARGB ff,1f,5f,3f.
		Bitmap shot = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
		bg.layout(0, 0, 64, 36);
		bg.draw(new Canvas(shot));
		assertEquals(0xff1f5f3f, shot.getPixel(32, 18));
		// A second tap on the intro video while the update page is showing.
		Host.tap(video);
		shadowOf(getMainLooper()).idle();
		// A second switch to this page would have put a new background in.
		assertSame(bg, update.getChildAt(0));

		assertTrue(Host.waitForPage(MainActivity.S_Game));
		// The engine frame sits directly after the update layout in the same parent.
		ViewGroup root = (ViewGroup) update.getParent();
		FrameLayout engine = (FrameLayout) root.getChildAt(root.indexOfChild(update) + 1);
		assertEquals(2, engine.getChildCount());
		// Right after the switch to the game page, the update page is still attached.
		assertNotNull(update.getParent());
		// Waits 600 ms of real time and idles, so the delayed removal of the intro and update
		// pages has run.
		Thread.sleep(600);
		shadowOf(getMainLooper()).idle();
		assertNull(intro.getParent());
		assertNull(update.getParent());
		assertNotNull(MainActivity.getCurLayout().getParent());
	}

	@Test
	public void anUpdateAnswerWithoutVersionsStillLeadsToTheGame() throws Exception {
		// Answers every path on the loopback port with one update answer. It needs an update and
		// names a lib file, but has no version attribute.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18090), 0);
		server.createContext("/", exchange -> {
			byte[] body = "<update needUpdate=\"true\" cdn=\"http://127.0.0.1:18090/cdn/\"><file type=\"lib\" url=\"http://127.0.0.1:18090/lib/libgame.zip\"/></update>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Host.start();
			assertTrue(Host.toGame());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aLibUpdateLandsAndAnAppUpgradeClearsTheOldResources() throws Exception {
		// Servers offer version 1509161700, which the test then expects stored as
		// clientVersion_lib.
		servers = Host.servers(1509161700);
		Host.start();
		SuperTools tools = SuperTools.getInstance();
		// A local ver of 1 differs from the 2 the app writes back (242). The run therefore counts
		// as an app upgrade: the folder old must be gone, and new music and face files must
		// arrive.
		write(tools.getAPKPath() + "ver", "1");
		write(tools.getDownloadResPath() + "old/stale.txt", "old");
		assertTrue(Host.toGame());
		assertEquals("1509161700", tools.readLocalFile("clientVersion_lib"));
		assertEquals("placeholder libgame.so", read(tools.getSystemPath() + "libgame.so"));
		assertEquals("2", read(tools.getAPKPath() + "ver"));
		assertFalse(new File(tools.getDownloadResPath() + "old").exists());
		assertTrue(new File(tools.getDownloadResPath() + "music/bgm.ogg").exists());
		assertTrue(new File(tools.getDownloadResPath() + "face/face1.png").exists());
	}

	@Test
	public void theSameVersionKeepsItsResources() throws Exception {
		servers = Host.servers(Host.BUNDLED);
		Host.start();
		SuperTools tools = SuperTools.getInstance();
		// A ver that already matches is not an upgrade. The downloaded file is kept and no new
		// bgm.ogg is fetched.
		write(tools.getAPKPath() + "ver", "2");
		write(tools.getDownloadResPath() + "music/kept.ogg", "kept");
		assertTrue(Host.toGame());
		assertEquals("kept", read(tools.getDownloadResPath() + "music/kept.ogg"));
		assertFalse(new File(tools.getDownloadResPath() + "music/bgm.ogg").exists());
	}

	@Test
	public void withTheServerDownTheBundledLibIsUsedAndTheGameGoesOn() throws Exception {
		// No server is started, so the update check cannot reach one. Both lib and res versions
		// fall back to Host.BUNDLED, and the bundled placeholder libgame.so is installed.
		Host.start();
		assertTrue(Host.toGame());
		SuperTools tools = SuperTools.getInstance();
		assertEquals(String.valueOf(Host.BUNDLED), tools.readLocalFile("clientVersion_lib"));
		assertEquals(String.valueOf(Host.BUNDLED), tools.readLocalFile("clientVersion_res"));
		assertTrue(read(tools.getSystemPath() + "libgame.so").contains("placeholder"));
	}

	private static void write(String path, String text) throws Exception {
		// Files.write does not create missing folders, so the parent folders are made first.
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
