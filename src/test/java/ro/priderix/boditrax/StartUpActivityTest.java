package ro.priderix.boditrax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.model.UnitBean;
import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private RestServer server;

	@After
	public void stop() {
		if (server != null)
			server.stop();
		// Clears api.server so a later test does not send requests to the port of a server stopped
		// here.
		System.setProperty("api.server", "");
	}

	private void saveUser(String username, String password) {
		app.getUserPreferences().saveUsername(username);
		app.getUserPreferences().savePassword(password);
	}

	@Test
	public void savedUserSignsInAgainAndOpensTheMainScreenOnFreshData() throws Exception {
		server = AppDriver.startServer();
		saveUser(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		// A stale first name, which must be replaced by the server's, shows that fresh data was
		// stored.
		app.getUserPreferences().saveFirstName("Old");
		assertEquals("MainActivity", StartUpLauncher.screenReached(30000));
		JsonObject member = server.member(AppDriver.STONE_USER);
		assertEquals(48, app.getUserPreferences().getAccessToken().length());
		assertEquals("Maria", app.getUserPreferences().getFirstName());
		assertEquals("F", app.getUserPreferences().getGender());
		assertEquals(member.getAsJsonArray("baseline").size(), app.getDatabase().listBaselines().size());
		assertEquals(member.getAsJsonArray("goals").size(), app.getDatabase().listGoals().size());
	}

	@Test
	public void refusedSignInOpensTheLoginScreenAfterTheSplash() throws Exception {
		server = AppDriver.startServer();
		saveUser(AppDriver.USER, "changed-pass");
		long start = System.currentTimeMillis();
		assertEquals("LoginActivity", StartUpLauncher.screenReached(15000));
		// The login screen may come no sooner than 3.5 s after start, so a refused sign-in still
		// waits out the splash.
		assertTrue(System.currentTimeMillis() - start >= 3500);
	}

	@Test
	public void failedMemberRequestAfterSignInOpensTheLoginScreen() throws Exception {
		HttpServer tokenOnly = AppDriver.startTokenOnlyServer();
		saveUser(AppDriver.USER, AppDriver.PASSWORD);
		try {
			assertEquals("LoginActivity", StartUpLauncher.screenReached(15000));
		} finally {
			tokenOnly.stop(0);
		}
	}

	@Test
	public void offlineOpensLoginWithoutAUserAndOtherwiseMainOnStoredData() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app runs offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline with no saved user, only the login screen can follow.
		assertEquals("LoginActivity", StartUpLauncher.screenReached(15000));
		saveUser(AppDriver.USER, AppDriver.PASSWORD);
		// One stored baseline is enough to open the main screen offline; the count after it shows
		// the stored data was kept.
		app.getDatabase().replaceBaselines(Arrays.asList(new Baseline("b1", new UnitBean("kg", 1), 70,
				Arrays.asList(new MarkersBean("00FF00", 60)))));
		assertEquals("MainActivity", StartUpLauncher.screenReached(15000));
		assertEquals(1, app.getDatabase().listBaselines().size());
	}
}
