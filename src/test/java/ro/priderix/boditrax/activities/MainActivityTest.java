/*
 * Drives the main screen after a real sign-in against the local test server. It covers the side
 * panel, switching sections by row and by swipe, tapping into a component and back, refresh with
 * and without a network, a screen turn during refresh, and log-out. The small helpers read the
 * current fragment, the action bar's views and drawables by resource name. Several tests hold the
 * server's lock to keep a refresh mid-flight and count completed AsyncTask pool tasks to tell when
 * its fetches are over.
 */
package ro.priderix.boditrax.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.StartUpActivity;
import ro.priderix.boditrax.fragments.BaselineFragment;
import ro.priderix.boditrax.fragments.ResultFragment;
import ro.priderix.boditrax.fragments.CompositionFragment;
import ro.priderix.boditrax.fragments.GoalFragment;
import ro.priderix.boditrax.fragments.PhysiqueFragment;
import ro.priderix.boditrax.fragments.SnapFragment;
import ro.priderix.boditrax.fragments.TrackFragment;
import ro.priderix.boditrax.utilities.RefreshManager;
import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Read when the test instance is made, so the command-line value can be put back after a test
	 * changes it.
	 */
	private final String ping = System.getProperty("ping.command", "");
	private RestServer server;
	private MainActivity main;

	@After
	public void stopServer() {
		System.setProperty("ping.command", ping);
		server.stop();
	}

	private void openMain() throws Exception {
		server = AppDriver.startServer();
		main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		// The container's first fragment may arrive after setup returns, so every test waits for
		// it.
		AppDriver.waitFor(() -> shown() != null, 5000);
	}

	private Fragment shown() {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	private View bar(int id) {
		return main.getActionBar().getCustomView().findViewById(id);
	}

	private String title() {
		return ((TextView) bar(R.id.titleActionBar)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static String image(View view) {
		// The resource id the drawable was created from, turned into its entry name so icons
		// compare by name.
		int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
		return view.getResources().getResourceEntryName(id);
	}

	/** A touch from near the top middle of the view (above the lists), moved by dx, dy. */
	private static void touch(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts at (160, 30) in the view's coordinates and ends 80 ms later moved by dx and dy;
		// with 0, 0 it is a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 30, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 160 + dx, 30 + dy, 0));
		// The condition is already true, so this only runs the main looper once for the touch's
		// effects.
		AppDriver.waitFor(() -> true, 0);
	}

	private void tapMenuAndWait(boolean open) {
		bar(R.id.homeButtonActionbar).performClick();
		// The tap does not change the panel at once, so this waits until it reaches the wanted
		// state.
		AppDriver.waitFor(() -> MainActivity.sliderPanel.isSliderOpen() == open, 3000);
	}

	/** Lets the app's delayed steps (the icon's blink frames) run. */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private float contentAlpha() {
		return main.findViewById(R.id.container).getAlpha();
	}

	@Test
	public void opensOnBaselineAndThePanelSwitchesEverySection() throws Exception {
		openMain();
		assertTrue(shown() instanceof BaselineFragment);
		assertEquals("Baseline", title());
		assertEquals("menu_button", image(bar(R.id.homeButtonActionbar)));
		assertEquals("refresh_arrow_button", image(bar(R.id.refresh_image_action_bar)));

		// The parent of the content view is what the panel shifts, through its left margin.
		View content = (View) main.findViewById(android.R.id.content).getParent();
		tapMenuAndWait(true);
		assertEquals("Andrei Ionescu", text(R.id.firstLastName));
		assertTrue(((FrameLayout.LayoutParams) content.getLayoutParams()).leftMargin > 0);
		assertEquals(0.4f, contentAlpha(), 0.01f);
		Fragment baseline = shown();
		// A tap on a baseline row, which would open a component if the panel were closed.
		touch(main.findViewById(R.id.dataBaselineLayout1), 0, 0);
		assertSame("no taps while the panel is open", baseline, shown());
		tapMenuAndWait(false);
		assertEquals(0, ((FrameLayout.LayoutParams) content.getLayoutParams()).leftMargin);
		assertEquals(1f, contentAlpha(), 0.01f);

		// The four arrays are parallel: index i gives a section's panel row, its circle, its title
		// and its fragment class.
		int[] rows = {R.id.baselineLayout, R.id.compositionLayout, R.id.resultLayout, R.id.physiqueLayout,
				R.id.goalLayout, R.id.trackLayout, R.id.snapLayout};
		int[] circles = {R.id.redCircleBaseline, R.id.purpleCircleComposition, R.id.darkBlueCircleResult,
				R.id.lightBlueCirclePhysique, R.id.darkGreenCircleGoal, R.id.lightGreenCircleTrack, R.id.yellowCircleSnap};
		String[] titles = {"Baseline", "Composition", "Result", "Physique", "Goal", "Track", "Snap"};
		Class<?>[] screens = {BaselineFragment.class, CompositionFragment.class, ResultFragment.class,
				PhysiqueFragment.class, GoalFragment.class, TrackFragment.class, SnapFragment.class};
		// Walks from Snap down to Baseline, so each tap leaves the section shown; the first step
		// leaves Baseline, where the screen opens.
		for (int i = rows.length - 1; i >= 0; i--) {
			tapMenuAndWait(true);
			main.findViewById(rows[i]).performClick();
			AppDriver.waitFor(() -> !MainActivity.sliderPanel.isSliderOpen(), 3000);
			assertEquals(screens[i], shown().getClass());
			assertEquals(titles[i], title());
			assertTrue(main.findViewById(rows[i]).isSelected());
			assertEquals("white_image", image(main.findViewById(circles[i])));
			// Row i + 1 was selected by the step before; for i = 6 it wraps to 0, Baseline, the
			// opening section.
			assertFalse(main.findViewById(rows[(i + 1) % rows.length]).isSelected());
			assertEquals(1f, contentAlpha(), 0.01f);
		}
	}

	@Test
	public void aScreenStoppedBeforeItsFirstListShowsTheListWhenBack() throws Exception {
		openMain();
		// A second main screen built without the sign-in intent and taken through its life cycle
		// by hand.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
		main = controller.resume().pause().saveInstanceState(new Bundle()).stop().get();
		AppDriver.waitFor(() -> {
			// Each poll moves app time 50 ms on, so the screen's delayed steps run while it is
			// stopped.
			idleFor(50);
			return shown() != null;
		}, 3000);
		controller.restart().resume().visible();
		assertTrue(shown() instanceof BaselineFragment);
		assertTrue(shown().getView().isShown());
	}

	@Test
	public void swipesGoToTheNextAndPreviousSectionAndMoveThePanel() throws Exception {
		openMain();
		// Swipe right opens the panel, and swipe up then moves to the next section while the panel
		// stays open.
		touch(shown().getView(), 300, 0);
		AppDriver.waitFor(() -> MainActivity.sliderPanel.isSliderOpen(), 3000);
		touch(shown().getView(), 0, -300);
		assertTrue(shown() instanceof CompositionFragment);
		assertEquals("Composition", title());
		assertTrue(main.findViewById(R.id.compositionLayout).isSelected());
		assertFalse(main.findViewById(R.id.baselineLayout).isSelected());
		assertTrue(MainActivity.sliderPanel.isSliderOpen());

		// Swipe left closes the panel, and swipe down then goes back to the previous section.
		touch(shown().getView(), -300, 0);
		AppDriver.waitFor(() -> !MainActivity.sliderPanel.isSliderOpen(), 3000);
		touch(shown().getView(), 0, 300);
		assertTrue(shown() instanceof BaselineFragment);
		assertEquals("Baseline", title());
		// Baseline was left while the panel was open; the new Baseline list still takes taps.
		Fragment baseline = shown();
		touch(main.findViewById(R.id.dataBaselineLayout1), 0, 0);
		AppDriver.waitFor(() -> shown() != baseline, 3000);
	}

	@Test
	public void refreshRebuildsTheSectionFromNewServerData() throws Exception {
		openMain();
		MyApplication app = (MyApplication) main.getApplication();
		String token = app.getUserPreferences().getAccessToken();
		assertEquals("88.4", text(R.id.valueBaselineText1));
		Fragment before = shown();
		// Changes the member's data on the running server, so only a refetch can show the new
		// value.
		server.member(AppDriver.USER).getAsJsonArray("baseline").get(0).getAsJsonObject().addProperty("value", 91.7);
		View refresh = bar(R.id.refresh_image_action_bar);
		refresh.performClick();
		// Right after the tap the icon swaps to right_logo and the section dims to 0.4 until the
		// refresh ends.
		assertEquals("right_logo", image(refresh));
		assertEquals(0.4f, contentAlpha(), 0.01f);
		AppDriver.waitFor(() -> image(refresh).equals("refresh_arrow_green_button"), 20000);
		idleFor(300);
		// The section is rebuilt as a new fragment, not updated in place.
		AppDriver.waitFor(() -> shown() != before, 5000);
		assertEquals("91.7", text(R.id.valueBaselineText1));
		assertEquals(1f, contentAlpha(), 0.01f);
		assertEquals("a token that does not expire soon is kept", token, app.getUserPreferences().getAccessToken());
		bar(R.id.homeButtonActionbar).performClick();
		assertEquals("no failure blink once the refresh is over", "refresh_arrow_button", image(refresh));
		tapMenuAndWait(false);

		// A token that expires within 10 s: the app signs in again before it fetches.
		app.getUserPreferences().saveExpireTime(System.currentTimeMillis() / 1000 + 5);
		server.member(AppDriver.USER).getAsJsonArray("baseline").get(0).getAsJsonObject().addProperty("value", 93.2);
		Fragment second = shown();
		bar(R.id.refresh_image_action_bar).performClick();
		AppDriver.waitFor(() -> {
			// Moves app time on at each poll so the sign-in and fetch steps, and any delayed ones,
			// run.
			idleFor(50);
			return shown() != second && shown() != null;
		}, 20000);
		assertEquals("93.2", text(R.id.valueBaselineText1));
		// A new access token shows the app signed in again.
		assertNotEquals(token, app.getUserPreferences().getAccessToken());
	}

	@Test
	public void refreshOfflineOrCancelledByThePanelGivesTheScreenBack() throws Exception {
		openMain();
		Fragment baseline = shown();
		// The ping the app runs now fails, so the refresh sees no network.
		System.setProperty("ping.command", "false");
		View refresh = bar(R.id.refresh_image_action_bar);
		refresh.performClick();
		assertEquals(0.4f, contentAlpha(), 0.01f);
		// The red blink comes 2 s (app time) after the failed ping, so app time is moved on while waiting.
		AppDriver.waitFor(() -> {
			idleFor(100);
			return image(refresh).equals("refresh_arrow_red_button");
		}, 10000);
		// A failed refresh undims the section and leaves the same fragment in place.
		assertEquals(1f, contentAlpha(), 0.01f);
		assertSame(baseline, shown());
		// Moves app time on 2 s before the second refresh.
		idleFor(2000);

		// Online again; the server is held busy so the fetch is still running when the panel opens.
		System.setProperty("ping.command", ping);
		server.member(AppDriver.USER).getAsJsonArray("baseline").get(0).getAsJsonObject().addProperty("value", 91.7);
		// Completed tasks on the pool AsyncTask uses are counted from here, to tell when the
		// refresh's fetches have ended.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = tasks.getCompletedTaskCount();
		synchronized (server) {
			// Logs already present are skipped, so only lines from this refresh count.
			int logs = ShadowLog.getLogsForTag(RefreshManager.TAG).size();
			refresh.performClick();
			// A 'token is' line shows the refresh has passed its token check and is fetching.
			AppDriver.waitFor(() -> ShadowLog.getLogsForTag(RefreshManager.TAG).stream().skip(logs)
					.anyMatch(log -> log.msg.startsWith("token is")), 10000);
			// Opening the panel now cancels the running refresh, shown at once by the red icon.
			bar(R.id.homeButtonActionbar).performClick();
			assertEquals("refresh_arrow_red_button", image(refresh));
		}
		assertTrue(MainActivity.sliderPanel.isSliderOpen());
		// Once the nine fetch tasks are over: a refresh that went on would have given the content back.
		AppDriver.waitFor(() -> tasks.getCompletedTaskCount() >= done + 9, 10000);
		// The section stays dimmed because the panel is still open.
		assertEquals(0.4f, contentAlpha(), 0.01f);
		idleFor(2000);
		assertSame(baseline, shown());
		// The old fragment and old value remain; the 91.7 now on the server was not applied.
		assertEquals("88.4", text(R.id.valueBaselineText1));
	}

	@Test
	public void backFromAComponentRestoresTheList() throws Exception {
		openMain();
		Fragment baseline = shown();
		View slice = main.findViewById(R.id.dataBaselineLayout2);
		touch(slice, 0, 0);
		AppDriver.waitFor(() -> shown() != baseline, 3000);
		assertEquals("fragment_back_button", image(bar(R.id.homeButtonActionbar)));
		// The tapped row dims to 0.3 while its component is shown, and the home button turns into
		// a back button.
		assertEquals(0.3f, slice.getAlpha(), 0.01f);
		bar(R.id.homeButtonActionbar).performClick();
		AppDriver.waitFor(() -> shown() == baseline, 3000);
		assertEquals(1f, slice.getAlpha(), 0.01f);
		assertEquals("menu_button", image(bar(R.id.homeButtonActionbar)));

		// The device back key, on a component opened from the Composition list.
		tapMenuAndWait(true);
		main.findViewById(R.id.compositionLayout).performClick();
		AppDriver.waitFor(() -> shown() instanceof CompositionFragment, 3000);
		Fragment composition = shown();
		// The list is reached through a static field of the fragment.
		ListView list = CompositionFragment.list;
		list.performItemClick(list.getChildAt(1), 1, 1);
		AppDriver.waitFor(() -> shown() != composition, 3000);
		assertEquals(0.3f, list.getChildAt(1).getAlpha(), 0.01f);
		// A full press of the back key, down then up.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.waitFor(() -> shown() == composition, 3000);
		// Back returns to the list instead of closing the main screen.
		assertFalse(main.isFinishing());
		assertEquals(1f, list.getChildAt(1).getAlpha(), 0.01f);
		assertEquals("menu_button", image(bar(R.id.homeButtonActionbar)));
		// The list still opens components after coming back.
		list.performItemClick(list.getChildAt(2), 2, 2);
		AppDriver.waitFor(() -> shown() != composition, 3000);
	}

	/** Taps refresh with the server held busy, turns the screen meanwhile, then taps a slice. */
	private void refreshTurnAndTap(ActivityController<MainActivity> controller) {
		// Completed-task count before the refresh, so the wait below can tell when its nine
		// fetches are over.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = tasks.getCompletedTaskCount();
		synchronized (server) {
			int logs = ShadowLog.getLogsForTag(RefreshManager.TAG).size();
			bar(R.id.refresh_image_action_bar).performClick();
			AppDriver.waitFor(() -> ShadowLog.getLogsForTag(RefreshManager.TAG).stream().skip(logs)
					.anyMatch(log -> log.msg.startsWith("token is")), 10000);
			// The screen is rebuilt while the server is held, so the refresh outlives the old
			// activity; main then refers to the new one.
			main = controller.recreate().get();
		}
		AppDriver.waitFor(() -> tasks.getCompletedTaskCount() >= done + 9, 10000);
		// Three seconds of app time for the refresh's delayed steps on the new screen.
		idleFor(3000);
		Fragment turned = shown();
		touch(main.findViewById(R.id.dataBaselineLayout2), 0, 0);
		// The rebuilt screen still takes taps, so tapping the slice changes the shown fragment.
		AppDriver.waitFor(() -> shown() != turned, 3000);
	}

	@Test
	public void aRefreshOutlivesATurnOfTheScreen() throws Exception {
		server = AppDriver.startServer();
		Intent next = AppDriver.nextStarted(AppDriver.typeAndTapLogin(AppDriver.USER, AppDriver.PASSWORD), 30000);
		// Built here rather than through signInAndOpenMain, because the controller is needed to
		// recreate the screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = controller.get();
		idleFor(300);
		Fragment list = shown();
		touch(main.findViewById(R.id.dataBaselineLayout2), 0, 0);
		AppDriver.waitFor(() -> shown() != list, 3000);
		for (int i = 0; i < 2; i++) {
			// First from the bar of a component just left, then from a section's own bar.
			Fragment component = shown();
			bar(R.id.homeButtonActionbar).performClick();
			AppDriver.waitFor(() -> shown() != component, 3000);
			if (i == 1)
				AppDriver.openFromPanel(main, R.id.compositionLayout, CompositionFragment.class);
			refreshTurnAndTap(controller);
		}
	}

	@Test
	public void logOutClearsTheUserAndEndsOnTheLoginScreen() throws Exception {
		openMain();
		MyApplication app = (MyApplication) main.getApplication();
		tapMenuAndWait(true);
		main.findViewById(R.id.logoutLinearLayout).performClick();
		assertTrue(main.isFinishing());
		assertEquals("", app.getUserPreferences().getUsername());
		// Both stored credentials are cleared to empty strings.
		assertEquals("", app.getUserPreferences().getPassword());
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), start.getComponent().getClassName());
		StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, start).setup().get();
		assertEquals(LoginActivity.class.getName(),
				AppDriver.nextStarted(startUp, 15000).getComponent().getClassName());
	}
}
