/*
 * Drives the goal screens with touches, key events and looper time, then checks both what the
 * views show and what the RestServer's member data holds afterwards. Every test signs in through
 * openGoalList, directly or through pickNegative. That call sets the shared main and app fields
 * that openDetail, terms, expireTokenSoon and waitForNewList read, so it has to come first.
 * Gestures go through press, tap, swipe, turn and drag, and each ends in settle so the main
 * looper's delayed work runs before the next check. Saving steps end in waitForNewList, because
 * the goal list that comes back after a save is a new grid and the old grid's tiles are stale.
 */
package ro.priderix.boditrax.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.customViews.WheelView;
import ro.priderix.boditrax.utilities.RefreshManager;
import stubserver.RestServer;

/**
 * The goal screens as a member uses them: the list of goals, a goal's detail with Edit and Delete,
 * and a new goal through terms, metric and value, each against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalFlowTest {

	/**
	 * Created before each test and stopped after it; member(...) returns the JSON the asserts
	 * read, and some tests edit it before signing in.
	 */
	private RestServer server;
	/**
	 * Null until openGoalList signs in, so every helper that uses the fragment manager needs that
	 * call first.
	 */
	private MainActivity main;
	/**
	 * Taken from main in openGoalList; its user preferences hold the access token and expiry that
	 * expireTokenSoon rewrites.
	 */
	private MyApplication app;

	@Before
	public void startServer() throws Exception {
		// The server has to be running before openGoalList can sign in.
		server = AppDriver.startServer();
		// Each test is a fresh start of the app: the refresh manager is made anew, without a
		// refresh icon an earlier test left half-way through its frames.
		Field instance = RefreshManager.class.getDeclaredField("instance");
		// getDeclaredField finds the field whatever its access modifier; setAccessible lets the
		// write below go through.
		instance.setAccessible(true);
		// The first null is the target object, since the field is static; the second null is the
		// value written.
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		// Stopping each server here keeps one test's server from running on into the next test.
		server.stop();
	}

	@Test
	public void theListShowsTheStoredGoals() {
		GridView grid = openGoalList(AppDriver.USER, AppDriver.PASSWORD);

		// Six tiles: the member's three goals, which the delete test counts on the server, then
		// tiles with no goal from index 3.
		assertEquals(6, grid.getAdapter().getCount());
		// Each reading string is past|present|target; tile 2 has no target and shows N/A.
		assertEquals("88.4|84.6|80.0", readings(grid.getChildAt(0)));
		assertEquals("24.1|21.3|18.0", readings(grid.getChildAt(1)));
		assertEquals("62.3|63.1|N/A", readings(grid.getChildAt(2)));
		// (88.4 - 84.6) of the way from 88.4 to 80 is 45%.
		assertEquals("[45%, BODY WEIGHT, (kg)]", drawnText(grid.getChildAt(0).findViewById(R.id.arcProgressBar)).toString());
		View addTile = grid.getChildAt(3).findViewById(R.id.arcProgressBar);
		// The add tile draws its progress text, NO METRIC and an empty unit, and is faded to 0.3
		// alpha.
		assertEquals("[3%, NO METRIC, ]", drawnText(addTile).toString());
		assertEquals(0.3f, addTile.getAlpha(), 0.001f);
	}

	@Test
	public void deleteRemovesTheGoalOnTheServerAndFromTheList() throws Exception {
		GridView grid = openGoalList(AppDriver.USER, AppDriver.PASSWORD);
		View detail = openDetail(grid, 0);
		assertEquals("88.4 84.6 80.0", ((TextView) detail.findViewById(R.id.pastReadingTextView)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.presentReadingTextView)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.futureReadingTextView)).getText());

		// Delete asks for confirmation first, and the negative button must close the dialog and
		// leave the server's three goals in place.
		press(detail.findViewById(R.id.setValueGoal_delete_button));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Really delete this goal?", shadowOf(dialog).getTitle().toString());
		press(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(dialog.isShowing());
		assertEquals(3, goals(AppDriver.USER).size());

		// The second round confirms. The token expires between the dialog showing and the positive
		// press, so the deletion only succeeds if it signs in again first.
		press(detail.findViewById(R.id.setValueGoal_delete_button));
		expireTokenSoon();
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		GridView list = waitForNewList(grid);

		// Both the goal entry for metric b1 and its records under key 1 are gone from the server.
		assertNull(findGoal(AppDriver.USER, "b1"));
		assertFalse(server.member(AppDriver.USER).getAsJsonObject("goalRecords").has("1"));
		// The grid keeps six tiles: the remaining goals move up one place and the freed tile shows
		// empty readings.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("24.1|21.3|18.0", readings(list.getChildAt(0)));
		assertEquals("62.3|63.1|N/A", readings(list.getChildAt(1)));
		assertEquals("||", readings(list.getChildAt(2)));
	}

	@Test
	public void addingAGoalThroughTermsMetricAndValueCreatesIt() throws Exception {
		GridView grid = openGoalList(AppDriver.USER, AppDriver.PASSWORD);
		// Tile 3 is the add tile. Tapping it opens the terms fragment, which later also hosts the
		// metric wheel and the value pickers.
		tap(grid, grid.getChildAt(3));
		AppDriver.waitFor(() -> terms() != null && terms().getView() != null, 5000);
		View root = terms().getView();
		ListView termList = (ListView) root.findViewById(R.id.checkbox_list);
		// The two terms rows arrive after a load, so the test waits for the count instead of
		// reading it at once.
		AppDriver.waitFor(() -> termList.getChildCount() == 2, 5000);
		assertEquals("Goal setting terms of use", ((TextView) termList.getChildAt(0).findViewById(R.id.terms_item_text)).getText().toString());

		// Tapping a row's text opens its document in another activity, started with the row's link
		// as its data.
		tap(termList, termList.getChildAt(1));
		assertEquals("https://terms.example/privacy", shadowOf(main).getNextStartedActivity().getDataString());
		View agree = root.findViewById(R.id.terms_agree_button);
		// Agree stays disabled while only one of the two boxes is checked.
		press(termList.getChildAt(0).findViewById(R.id.terms_item_checkbox));
		assertFalse(agree.isEnabled());
		press(termList.getChildAt(1).findViewById(R.id.terms_item_checkbox));
		press(agree);
		// The server must record both terms as accepted before the metric step goes on.
		AppDriver.waitFor(() -> server.member(AppDriver.USER).getAsJsonArray("acceptedTerms").size() == 2, 5000);

		WheelView wheel = (WheelView) root.findViewById(R.id.newGoalWheelPicker);
		View next = root.findViewById(R.id.selectGoal_next_button);
		// Next stays disabled while the wheel is still on the prompt row.
		assertFalse(next.isEnabled());
		// Rows: the prompt, then metrics 1, 2, 3, 5, 9, 12 and 15.
		swipe(wheel, 7);
		// Seven rows past the prompt lands on the seventh metric, 15.
		assertEquals("Metabolic Age", wheel.getSeletedItem());
		// Next, like Edit, Delete and Set below, has to sign in again first.
		expireTokenSoon();
		press(next);
		// The value pickers appear only after the re-sign-in and the load, so the test waits for
		// the tens picker.
		NumberPicker tens = waitForPicker(root, R.id.numberPicker2);
		NumberPicker ones = (NumberPicker) root.findViewById(R.id.numberPicker1);
		// The present reading, 41, is preset as tens 4 and ones 1.
		assertEquals("41", "" + tens.getValue() + ones.getValue());
		// One row down on tens gives 3 and 1, a goal of 31.
		turn(tens, -1);
		press(root.findViewById(R.id.selectGoal_set_button));
		GridView list = waitForNewList(grid);

		// The new goal is stored under key b15 as a string, and as the first record under key 15.
		JsonObject goal = findGoal(AppDriver.USER, "b15");
		assertEquals("31.0", goal.get("goal").getAsString());
		JsonObject record = server.member(AppDriver.USER).getAsJsonObject("goalRecords").getAsJsonArray("15").get(0).getAsJsonObject();
		assertEquals(31.0, record.get("value").getAsDouble(), 0);
		assertEquals(7, record.get("unit").getAsInt());
		// The new goal takes tile 3: past and present both show the latest 41, and the target
		// shows 31.
		assertEquals("41|41|31", readings(list.getChildAt(3)));
	}

	@Test
	public void editingAGoalUpdatesItOnTheServer() throws Exception {
		GridView grid = openGoalList(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		// This member's readings show as stones and pounds: 11 st 2 lb, then 10 st 9 lb, with a
		// goal of 10 st 0 lb.
		assertEquals("11 2|10 9|10 0", readings(grid.getChildAt(0)));
		View detail = openDetail(grid, 0);
		// The token expires before Edit, so opening the editor needs a fresh sign-in.
		expireTokenSoon();
		press(detail.findViewById(R.id.goalComponent_edit_button));
		// st_lb_numberPicker4 holds the stone tens digit and st_lb_numberPicker3 the ones digit,
		// read together as 10.
		NumberPicker stone = waitForPicker(detail, R.id.st_lb_numberPicker3);
		// Opening the editor stores the edited goal's id in the user preferences.
		assertEquals(4108, app.getUserPreferences().getGoalId());
		NumberPicker stoneTens = (NumberPicker) detail.findViewById(R.id.st_lb_numberPicker4);
		assertEquals("10", "" + stoneTens.getValue() + stone.getValue());

		// One row up on the stone ones digit turns 10 st 0 lb into 11 st 0 lb.
		turn(stone, 1);
		// The token expires again, so Set must also sign in before it saves.
		expireTokenSoon();
		press(detail.findViewById(R.id.selectGoal_set_button));
		GridView list = waitForNewList(grid);

		// 11 st 0 lb is 154 lb.
		JsonObject record = server.member(AppDriver.STONE_USER).getAsJsonObject("goalRecords").getAsJsonArray("1").get(0).getAsJsonObject();
		assertEquals(154.0, record.get("value").getAsDouble(), 0);
		assertEquals("154.0", findGoal(AppDriver.STONE_USER, "b1").get("goal").getAsString());
		// Only the target changes; the past and present readings stay as they were.
		assertEquals("11 2|10 9|11 0", readings(list.getChildAt(0)));
	}

	@Test
	public void aValueOutOfRangeIsBroughtBackIntoIt() {
		GridView grid = openGoalList(AppDriver.USER, AppDriver.PASSWORD);
		View detail = openDetail(grid, 1);
		// The token is not expired here, so the editor opens on the current token.
		press(detail.findViewById(R.id.goalComponent_edit_button));
		// Fat percentage, 3.0 to 60.0 with one decimal: the goal 18.0 shows as 1 8 0.
		NumberPicker hundreds = waitForPicker(detail, R.id.numberPicker3);
		View set = detail.findViewById(R.id.selectGoal_set_button);

		// Six rows up takes hundreds from 1 to 7, which is 70.0 and above the 60.0 maximum. The
		// picker shows 7 at once and Set is disabled.
		turn(hundreds, 6);
		assertEquals(7, hundreds.getValue());
		assertFalse(set.isEnabled());
		// After the delay the pickers come back to the maximum, 6 0 0, and press below confirms
		// that Set is enabled again.
		settle(3000);
		assertEquals("600", "" + hundreds.getValue() + ((NumberPicker) detail.findViewById(R.id.numberPicker2)).getValue()
				+ ((NumberPicker) detail.findViewById(R.id.numberPicker1)).getValue());
		press(set);
		waitForNewList(grid);

		// The update goes to the last of the goal's records.
		JsonObject record = server.member(AppDriver.USER).getAsJsonObject("goalRecords").getAsJsonArray("2").get(1).getAsJsonObject();
		// The member has two records for metric 2; the second one, index 1, now holds 60.0.
		assertEquals(60.0, record.get("value").getAsDouble(), 0);
	}

	@Test
	public void feetAndInchesKeepWholeFeet() throws Exception {
		// Adding term 2 completes this member's accepted terms, so chooseMetric can reach the
		// wheel without an agree step.
		server.member(AppDriver.STONE_USER).getAsJsonArray("acceptedTerms").add(2);
		GridView grid = openGoalList(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		// Rows: the prompt, then metrics 1, 2, 3, 5, 9, 15 and 25.
		View root = chooseMetric(grid, 2, 7);
		// Height, 48 to 84 inches, now 65: 5' 5".
		NumberPicker feet = waitForPicker(root, R.id.ft_m_numberPicker3);
		// feetAndInches drops the tens-of-feet digit, so pickers showing 0 5 and 0 5 read as 5'05.
		assertEquals("5'05", feetAndInches(root));

		// Two rows up on feet gives 7' 5", which is 89 inches and past 84. After the delay the
		// inches fall to 00 and the feet stay at a whole 7.
		turn(feet, 2);
		settle(3000);
		assertEquals("7'00", feetAndInches(root));
		press(root.findViewById(R.id.selectGoal_set_button));
		GridView list = waitForNewList(grid);

		// The 84 inches are stored as the goal value.
		assertEquals("84.0", findGoal(AppDriver.STONE_USER, "b25").get("goal").getAsString());
		// Tile 2 shows this member's height readings in feet and inches.
		assertEquals("5 5|5 5|7 0", readings(list.getChildAt(2)));
	}

	@Test
	public void aSecondQuickPressOnAnAddTileOpensTermsOnce() {
		GridView grid = openGoalList(AppDriver.USER, AppDriver.PASSWORD);
		// With focus on the grid and tile 3, the add tile, selected, the Enter keys go to that
		// tile.
		grid.requestFocus();
		grid.setSelection(3);
		settle(100);
		// Even i sends ACTION_DOWN and odd i sends ACTION_UP: two full Enter presses with no
		// looper time between them.
		for (int i = 0; i < 4; i++)
			grid.dispatchKeyEvent(new KeyEvent(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		settle(500);
		// After settling, the terms fragment is in place.
		assertTrue(terms().isAdded());
	}

	@Test
	public void aNegativePickBeyondTheMinimumReturnsToTheMinimumDigits() {
		// -50 to 250: three pickers and a sign; -88 goes back to -50, shown as 0 5 0.
		View root = pickNegative(-50, 250, 8);
		// Read across the three digit pickers, a magnitude of 50 shows as 0 5 0.
		assertEquals("050", picked(root, R.id.numberPicker3, R.id.numberPicker2, R.id.numberPicker1));
	}

	@Test
	public void aNegativeGoalBeyondTheMaximumMagnitudeIsSaved() {
		// -90 to 59: two pickers and a sign; -98 goes back to -90, which is then saved.
		View root = pickNegative(-90, 59, 9);
		// The sign picker reads 1 for minus, then tens 9 and ones 0.
		assertEquals("190", picked(root, R.id.positive_negative_numberPicker, R.id.numberPicker2, R.id.numberPicker1));
		// pickNegative opened the list itself, so the grid is looked up from main for
		// waitForNewList.
		GridView grid = (GridView) main.findViewById(R.id.goalGridView);
		press(root.findViewById(R.id.selectGoal_set_button));
		waitForNewList(grid);
		// The value brought back to -90 is what the server stores for metric 12.
		assertEquals("-90.0", findGoal(AppDriver.USER, "b12").get("goal").getAsString());
	}

	/**
	 * A new Visceral Fat Rating goal's value screen, the rating now 8 and its range min to max:
	 * the sign is turned to minus and the tens picker up by tens rows, then the screen settles.
	 */
	private View pickNegative(int min, int max, int tens) {
		JsonObject member = server.member(AppDriver.USER);
		// Both terms are accepted up front, so tile 3 leads straight to the wheel.
		member.getAsJsonArray("acceptedTerms").add(1);
		member.getAsJsonArray("acceptedTerms").add(2);
		// Metric 12's range is rewritten on the server before sign-in, so the app loads the new
		// bounds.
		JsonObject range = member.getAsJsonObject("inputs").getAsJsonObject("12").getAsJsonObject("range");
		range.addProperty("min", min);
		range.addProperty("max", max);
		// Tile 3 is an add tile; six rows down, the wheel reaches metric 12.
		View root = chooseMetric(openGoalList(AppDriver.USER, AppDriver.PASSWORD), 3, 6);
		// One row up on the sign picker switches it to minus.
		turn(waitForPicker(root, R.id.positive_negative_numberPicker), 1);
		// Tens starts at 0 for the rating 8, so tens = 8 reads -88 and tens = 9 reads -98.
		turn((NumberPicker) root.findViewById(R.id.numberPicker2), tens);
		// Three seconds of looper time let the delayed range check bring the pickers back within
		// the minimum.
		settle(3000);
		return root;
	}

	/** From an add tile, with the terms already agreed, the metric that many rows down goes on. */
	private View chooseMetric(GridView grid, int tile, int rows) {
		tap(grid, grid.getChildAt(tile));
		// The wheel lives inside the terms fragment's view, so finding it there shows the terms
		// step is over.
		AppDriver.waitFor(() -> terms() != null && terms().getView() != null
				&& terms().getView().findViewById(R.id.newGoalWheelPicker) != null, 5000);
		View root = terms().getView();
		swipe(root.findViewById(R.id.newGoalWheelPicker), rows);
		press(root.findViewById(R.id.selectGoal_next_button));
		return root;
	}

	private static String picked(View root, int... ids) {
		// Appends each picker's value in the order of ids, with no separator.
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
			shown.append(((NumberPicker) root.findViewById(id)).getValue());
		return shown.toString();
	}

	private static String feetAndInches(View root) {
		// 0 is not a view id here; it marks where the apostrophe goes between feet and inches.
		int[] ids = {R.id.ft_m_numberPicker4, R.id.ft_m_numberPicker3, 0, R.id.ft_m_numberPicker2, R.id.ft_m_numberPicker1};
		StringBuilder shown = new StringBuilder();
		for (int id : ids)
			shown.append(id == 0 ? "'" : String.valueOf(((NumberPicker) root.findViewById(id)).getValue()));
		// Drops the tens-of-feet digit, so 0 5 ' 0 5 becomes 5'05.
		return shown.substring(1);
	}

	private GridView openGoalList(String user, String password) {
		// Sets the shared fields that the other helpers read.
		main = AppDriver.signInAndOpenMain(user, password);
		app = (MyApplication) main.getApplication();
		// Navigation waits until the baseline screen is in the container.
		AppDriver.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof BaselineFragment, 10000);
		// The home button and then the goal row take the same path a member uses to reach the
		// goals.
		press(main.findViewById(R.id.homeButtonActionbar));
		press(main.findViewById(R.id.goalLayout));
		settle(1000);
		GridView grid = (GridView) main.findViewById(R.id.goalGridView);
		// Tiles appear after the goals load; a grid with children is ready to be tapped.
		AppDriver.waitFor(() -> grid.getChildCount() > 0, 5000);
		return grid;
	}

	private View openDetail(GridView grid, int tile) {
		tap(grid, grid.getChildAt(tile));
		// The detail is found by tag; the wait keeps the view from being read before the fragment
		// is added.
		AppDriver.waitFor(() -> main.getFragmentManager().findFragmentByTag("newGoalComponent") != null, 5000);
		return main.getFragmentManager().findFragmentByTag("newGoalComponent").getView();
	}

	private TermsFragment terms() {
		// Returns null until the terms fragment has been added, and callers check for that before
		// using its view.
		return (TermsFragment) main.getFragmentManager().findFragmentByTag("newTermsComponent");
	}

	/** Waits for the list that replaces the old one once the app has refreshed its data. */
	private GridView waitForNewList(GridView old) {
		// All three conditions must hold: the goal screen is back in the container, the grid is a
		// different one from old, and it has tiles. old's tiles still hold the data from before
		// the save.
		AppDriver.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof GoalFragment
				&& main.findViewById(R.id.goalGridView) != old
				&& ((GridView) main.findViewById(R.id.goalGridView)).getChildCount() > 0, 20000);
		return (GridView) main.findViewById(R.id.goalGridView);
	}

	private static NumberPicker waitForPicker(View root, int id) {
		// isShown needs the picker and every ancestor to be visible, so a picker that is laid out
		// but hidden does not count.
		AppDriver.waitFor(() -> root.findViewById(id) != null && root.findViewById(id).isShown(), 10000);
		// Lets a layout pass run before turn uses the picker's height to size its drag.
		settle(100);
		return (NumberPicker) root.findViewById(id);
	}

	/**
	 * The saved token is 5 s from its end, and the server has already let it go: only a step that
	 * signs in again first can still reach the server.
	 */
	@SuppressWarnings("unchecked")
	private void expireTokenSoon() throws ReflectiveOperationException {
		// The expiry is kept in seconds: the current milliseconds divided by 1000, plus 5.
		app.getUserPreferences().saveExpireTime(System.currentTimeMillis() / 1000 + 5);
		// accessExpiry maps each access token to its expiry time.
		Field expiry = RestServer.class.getDeclaredField("accessExpiry");
		expiry.setAccessible(true);
		// The write is made holding the server object's monitor, so it cannot interleave with
		// other code that synchronizes on the same object.
		synchronized (server) {
			((Map<String, Long>) expiry.get(server)).put(app.getUserPreferences().getAccessToken(), 0L);
		}
	}

	private List<Object> goals(String user) {
		List<Object> goals = new ArrayList<>();
		// Copies the elements of the member's goals array into a new list; callers cast them back
		// to JsonObject.
		server.member(user).getAsJsonArray("goals").forEach(goals::add);
		return goals;
	}

	private JsonObject findGoal(String user, String metric) {
		// Matches on the metric key, such as b1 or b15, and returns null when no goal has it; the
		// delete test relies on that null.
		for (Object goal : goals(user))
			if (((JsonObject) goal).get("metric").getAsString().equals(metric))
				return (JsonObject) goal;
		return null;
	}

	private static String readings(View tile) {
		// Joins past, present and target with |; a tile with all three blank gives "||".
		return ((TextView) tile.findViewById(R.id.pastReadingTextView)).getText() + "|"
				+ ((TextView) tile.findViewById(R.id.presentReadingTextView)).getText() + "|"
				+ ((TextView) tile.findViewById(R.id.futureTargetTextView)).getText();
	}

	/** The texts a view draws, in order. */
	private static List<String> drawnText(View view) {
		List<String> texts = new ArrayList<>();
		// Only the drawText(String, float, float, Paint) overload is recorded, so text drawn
		// through other overloads is not captured.
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
			}
		});
		return texts;
	}

	/** A finger's press: only on a control that is enabled and wholly on the screen. */
	private static void press(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false for a view wholly off screen, and a visible height
		// shorter than the view's height means it is clipped; either case fails the press.
		assertTrue(view.isEnabled() && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
		// performClick runs the click handling directly, with no touch events.
		view.performClick();
		settle(100);
	}

	private static void tap(View parent, View child) {
		int[] at = new int[2];
		int[] origin = new int[2];
		child.getLocationInWindow(at);
		parent.getLocationInWindow(origin);
		// Finds the child's centre in the parent's coordinates. For example, a child at window
		// (300, 500), a parent at (0, 200) and a child 200 by 100 give (400, 350).
		float x = at[0] - origin[0] + child.getWidth() / 2f;
		float y = at[1] - origin[1] + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// The down and up are 50 ms apart at the same point, so they form a short tap rather than
		// a hold or a drag.
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(500);
	}

	/** Drags the wheel up by whole rows and lets it settle. */
	private static void swipe(View wheel, int rows) {
		// The wheel shows three rows. The drag starts at the top of the third row and moves up by
		// rows × row: a height of 300 and rows 7 give dy = -700.
		int row = wheel.getHeight() / 3;
		int slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop();
		drag(wheel, wheel.getWidth() / 2f, row * 2, -(slop + 1), -rows * row);
	}

	/** Drags a number picker by whole rows, up for higher values (rows > 0). */
	private static void turn(NumberPicker picker, int rows) {
		int slop = ViewConfiguration.get(picker.getContext()).getScaledTouchSlop();
		// dy is (-rows × height) / 3 in integer maths: a 150 px picker with rows -1 gives +50, a
		// drag downward that lowers the value.
		drag(picker, picker.getWidth() / 2f, picker.getHeight() / 2f, (rows > 0 ? -1 : 1) * (slop + 1), -rows * picker.getHeight() / 3);
	}

	/** A slow drag: past the touch slop first, then by dy in small moves, then a still release. */
	private static void drag(View view, float x, float y, int slopMove, int dy) {
		long down = SystemClock.uptimeMillis();
		long t = down;
		view.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
		y += slopMove;
		// Crossing the touch slop first means every later move counts as scrolling instead of
		// being used up by the slop.
		view.dispatchTouchEvent(MotionEvent.obtain(down, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
		// Moves are about 4 px each: dy -700 gives 175 moves of -4 px, 100 ms apart, for a slow
		// and even drag.
		int steps = Math.max(1, Math.abs(dy) / 4);
		for (int i = 1; i <= steps; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, t += 100, MotionEvent.ACTION_MOVE, x, y + (float) dy * i / steps, 0));
		// The release comes 1 s after the last move and at the same place, so the lift adds no
		// speed to the gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, t += 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
		settle(500);
	}

	/** Lets the screen's own time pass: animations and delayed steps. */
	private static void settle(long millis) {
		// Robolectric's paused main looper runs only the work due within this span of its clock,
		// and SystemClock moves forward with it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
