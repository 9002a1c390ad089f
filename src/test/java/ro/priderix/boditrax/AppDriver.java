package ro.priderix.boditrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.activities.LoginActivity;
import ro.priderix.boditrax.activities.MainActivity;
import stubserver.RestServer;

/**
 * Drives the app as its user does in the tests: the stand-in server on a free local port, the login
 * screen typed into and tapped, and the screen that the app opens next.
 */
public final class AppDriver {

	public static final String USER = "andrei.ionescu@example.com";
	public static final String PASSWORD = "andrei-pass1";
	public static final String STONE_USER = "maria.dumitrescu@example.com";
	public static final String STONE_PASSWORD = "maria-pass2";

	private AppDriver() {
	}

	/** Starts the server from its data file and points the app at it. */
	public static RestServer startServer() throws IOException {
		// Port 0 lets the system pick a free port, and getPort gives the one chosen.
		RestServer server = RestServer.start(0, "stubs/server/members.json");
		// The API client reads this on every call and replaces each URL's scheme and host with it.
		// The property stays set for later tests.
		System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
		return server;
	}

	/** Points the app at a server that grants every sign-in and answers all else with 500. */
	public static HttpServer startTokenOnlyServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] token = "{\"access_token\":\"a\",\"refresh_token\":\"r\",\"expires_in\":3600}".getBytes();
			// Only this path gets a token, and every other request gets 500.
			boolean grant = exchange.getRequestURI().getPath().equals("/oauth/token");
			// A length of -1 sends the 500 with no body.
			exchange.sendResponseHeaders(grant ? 200 : 500, grant ? token.length : -1);
			if (grant)
				exchange.getResponseBody().write(token);
			exchange.close();
		});
		server.start();
		System.setProperty("api.server", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/** Runs the main looper, with the app's background tasks, until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the time limit, so one that already holds never
			// times out.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// This runs the tasks posted to the main looper. The sleep lets background threads
			// move on between checks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last run lets tasks posted by the step that met the condition also run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and gives the intent it started. */
	public static Intent nextStarted(Activity activity, long timeoutMillis) {
		// A one-element array is used because the lambda cannot assign a local.
		// getNextStartedActivity removes the intent it returns, so the intent is kept on the first
		// hit.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** Types the credentials into the login screen and taps the button. */
	public static LoginActivity typeAndTapLogin(String username, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.userNameEditText)).setText(username);
		((EditText) login.findViewById(R.id.passEditText)).setText(password);
		login.findViewById(R.id.logInButton).performClick();
		return login;
	}

	/**
	 * Opens a section as its user does: the action bar's menu button opens the side panel, a tap on
	 * the section's row closes it and shows the section. Gives the section's view.
	 */
	public static View openFromPanel(MainActivity main, int rowId, Class<? extends Fragment> section) {
		// This waits for the first section, so the menu button exists before it is clicked.
		waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) != null, 5000);
		main.getSupportActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		main.findViewById(rowId).performClick();
		// This also waits for the panel to finish closing, so the section's view can be used at
		// once.
		waitFor(() -> section.isInstance(main.getFragmentManager().findFragmentById(R.id.container))
				&& !MainActivity.sliderPanel.isSliderOpen(), 5000);
		return main.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	/** Signs in through the login screen and opens the main screen it leads to. */
	public static MainActivity signInAndOpenMain(String username, String password) {
		// The long timeout covers the sign-in requests to the local server.
		Intent next = nextStarted(typeAndTapLogin(username, password), 30000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// This advances the main looper's clock by 300 ms so the new activity's delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNotNull(main);
		return main;
	}
}
