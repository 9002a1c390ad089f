package ro.priderix.boditrax;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app from its splash screen, lets its timers and tasks run and prints the screen it
 * reaches. The app reads the api.server and ping.command settings itself:
 * mvn -q test -Dtest=StartUpLauncher -Dapi.server=http://127.0.0.1:PORT
 * Without api.server the app is pointed at a local port where nothing listens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpLauncher {

	/**
	 * Returns the simple class name of the first screen the splash starts, or "StartUpActivity" if
	 * none starts before the timeout.
	 */
	static String screenReached(long timeoutMillis) throws InterruptedException {
		ShadowActivity splash = shadowOf(Robolectric.setupActivity(StartUpActivity.class));
		long end = System.currentTimeMillis() + timeoutMillis;
		Intent next;
		while ((next = splash.getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			// Runs tasks posted to the main looper; the sleep gives background threads time to
			// post theirs.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (next == null) {
			return "StartUpActivity";
		}
		String name = next.getComponent().getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static String closedLocalServer() throws IOException {
		// Port 0 takes any free port. The socket closes on leaving the block, so the address names
		// a port with no listener at that moment.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	@Test
	public void launch() throws Exception {
		String server = System.getProperty("api.server");
		if (server == null || server.isEmpty()) {
			System.setProperty("api.server", closedLocalServer());
		}
		System.out.println("Screen reached: " + screenReached(30000));
		// Puts the setting back; a null value becomes "", since System.setProperty throws on a
		// null value.
		System.setProperty("api.server", server == null ? "" : server);
	}
}
