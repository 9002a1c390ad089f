/*
 * Exercises the login screen against the local test server: a good sign-in, a wrong password, the
 * button's enabling rule, the failure messages and the reset link. Each test gets a fresh server
 * and the application object. Afterwards the server stops and the api.server setting is blanked.
 * Failures are read from the latest toast, polled until the expected text appears.
 */
package ro.priderix.boditrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.StartUpLauncher;
import ro.priderix.boditrax.dao.DatabaseHelper;
import ro.priderix.boditrax.utilities.PreferencesStore;
import ro.priderix.boditrax.utilities.ResponseLogger;
import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private RestServer server;
	private MyApplication app;

	@Before
	public void start() throws Exception {
		server = AppDriver.startServer();
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		server.stop();
		// Blanks the setting the app reads, so a later test does not reach a stopped server.
		System.setProperty("api.server", "");
	}

	private static EditText field(LoginActivity login, int id) {
		return (EditText) login.findViewById(id);
	}

	private static void waitForToast(String text) {
		// Polls for up to 15 s while the main looper runs, since the message appears only after
		// the request ends.
		AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	@Test
	public void signInStoresTheMembersDataAndOpensTheMainScreen() {
		// Seconds, the unit the stored expiry is compared in.
		long before = System.currentTimeMillis() / 1000;
		AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		JsonObject member = server.member(AppDriver.USER);
		PreferencesStore prefs = app.getUserPreferences();
		assertEquals(AppDriver.USER, prefs.getUsername());
		assertEquals(AppDriver.PASSWORD, prefs.getPassword());
		// Both tokens must be stored whole, 48 characters each, and must differ from one another.
		assertEquals(48, prefs.getAccessToken().length());
		assertEquals(48, prefs.getRefreshToken().length());
		assertNotEquals(prefs.getAccessToken(), prefs.getRefreshToken());
		// Expiry is an absolute time in seconds, one hour after the test began, with up to 100 s
		// allowed for the sign-in itself.
		assertTrue(prefs.getExpireTime() >= before + 3600 && prefs.getExpireTime() <= before + 3700);
		assertEquals("Andrei", prefs.getFirstName());
		assertEquals("Ionescu", prefs.getLastName());
		assertEquals("M", prefs.getGender());
		// Terms and metrics are kept as JSON text and compared after parsing, so formatting does
		// not matter.
		assertEquals(member.get("terms"), JsonParser.parseString(prefs.getTermsCond()));
		assertEquals(member.get("metrics"), JsonParser.parseString(prefs.getListMetrics()));
		DatabaseHelper database = app.getDatabase();
		// Each local table holds one entry per item of the matching array in the member's server
		// data.
		assertEquals(member.getAsJsonArray("baseline").size(), database.listBaselines().size());
		assertEquals(member.getAsJsonArray("composition").size(), database.listCompositions().size());
		assertEquals(member.getAsJsonArray("result").size(), database.listResults().size());
		assertEquals(member.getAsJsonArray("physique").size(), database.listPhysiques().size());
		assertEquals(member.getAsJsonArray("goals").size(), database.listGoals().size());
		assertEquals(member.getAsJsonArray("snap").size(), database.listSnaps().size());
		// The kept track response must have the same top-level keys as the server's track object.
		assertEquals(member.getAsJsonObject("track").keySet(),
				JsonParser.parseString(ResponseLogger.readResponse(app)).getAsJsonObject().keySet());
	}

	@Test
	public void wrongPasswordWithKeyboardDoneShowsInvalidAndStoresNothing() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		field(login, R.id.userNameEditText).setText(AppDriver.USER);
		field(login, R.id.passEditText).setText("wrong-pass");
		// The keyboard's Done action signs in just as the button does.
		field(login, R.id.passEditText).onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForToast("Username/password invalid!");
		assertTrue(login.findViewById(R.id.logInButton).isEnabled());
		assertTrue(field(login, R.id.passEditText).isEnabled());
		// An empty username shows that nothing was stored after the failed sign-in.
		assertEquals("", app.getUserPreferences().getUsername());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void buttonNeedsAUsernameAndAPasswordOfMoreThanFourCharacters() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		field(login, R.id.passEditText).setText("12345");
		// A five-character password alone is not enough while the username is empty.
		assertFalse(login.findViewById(R.id.logInButton).isEnabled());
		field(login, R.id.userNameEditText).setText(AppDriver.USER);
		assertTrue(login.findViewById(R.id.logInButton).isEnabled());
		field(login, R.id.passEditText).setText("1234");
		// Four characters is one short of the rule.
		assertFalse(login.findViewById(R.id.logInButton).isEnabled());
	}

	@Test
	public void serverErrorAndNoConnectionShowTheirMessages() throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			// Every request to this server gets a 500 with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			System.setProperty("api.server", "http://127.0.0.1:" + failing.getAddress().getPort());
			AppDriver.typeAndTapLogin(AppDriver.USER, AppDriver.PASSWORD);
			waitForToast("Server problems, try again later!");
		} finally {
			failing.stop(0);
		}
		// A port that was free a moment ago and has nothing listening, so the connection is
		// refused.
		System.setProperty("api.server", StartUpLauncher.closedLocalServer());
		AppDriver.typeAndTapLogin(AppDriver.USER, AppDriver.PASSWORD);
		waitForToast("Check your connection and try again!");
		// A member request that fails after the sign-in gives the fields back.
		ShadowToast.reset();
		HttpServer tokenOnly = AppDriver.startTokenOnlyServer();
		try {
			LoginActivity login = AppDriver.typeAndTapLogin(AppDriver.USER, AppDriver.PASSWORD);
			waitForToast("Check your connection and try again!");
			assertTrue(login.findViewById(R.id.logInButton).isEnabled());
			assertTrue(field(login, R.id.passEditText).isEnabled());
			assertEquals(null, shadowOf(login).getNextStartedActivity());
		} finally {
			tokenOnly.stop(0);
		}
		// With no active network the app refuses before any request, so the message is checked at
		// once, without waiting.
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowToast.reset();
		AppDriver.typeAndTapLogin(AppDriver.USER, AppDriver.PASSWORD);
		assertEquals(app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordOpensTheResetPageInTheBrowser() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forgotPassword).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The reset page is handed to other apps through a view intent, not shown inside the app.
		assertEquals("https://identity-asia.scales.example/Reset", browser.getDataString());
	}
}
