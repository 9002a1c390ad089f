/*
 * Robolectric tests of the track screen against a local REST server, which is started before each
 * test and stopped after it. Each test signs in through AppDriver, opens the TrackFragment, then
 * checks the button labels and the x and y values of the chart's data sets. The metric buttons,
 * the horizontal picker and the date wheels are driven by clicks and hand-made touch events, and
 * the main looper is idled so that posted work runs. A test may edit the server's member data
 * before openTrack, so the app loads the changed data.
 */
package ro.priderix.boditrax.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.customViews.WheelView;
import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class TrackFragmentTest {

	private RestServer server;
	/**
	 * Root view of the opened fragment, null until openTrack; text, lines and the wheel helpers
	 * all read it, so each test calls openTrack first.
	 */
	private View track;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	private void openTrack() {
		MainActivity main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		track = AppDriver.openFromPanel(main, R.id.trackLayout, TrackFragment.class);
		// The present-reading button gets text only once the loaded data are shown, so asserting
		// before this would read empty labels.
		AppDriver.waitFor(() -> text(R.id.presentReadingButton).length() > 0, 5000);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void pickedMetricShowsItsPresentReadingTargetAndLines() {
		openTrack();
		assertEquals("84.6 (kg)", text(R.id.presentReadingButton));
		assertEquals("80.0 (kg)", text(R.id.futureTargetButton));
		assertEquals("15 Jan. 12 Feb. 11 Mar. 08 Apr. 06 May. ", text(R.id.datesReadingsTextView));
		assertEquals("15 Jan. 24", text(R.id.fromDateButton));
		assertEquals("06 May. 24", text(R.id.toDateButton));
		// Five readings plotted at x 1 to 5, with a flat goal line at 80.
		assertLines(new float[] {88.4f, 87.1f, 86.2f, 85.3f, 84.6f}, 80f);

		track.findViewById(R.id.nextButton).performClick();
		assertEquals("21.3 (%)", text(R.id.presentReadingButton));
		assertEquals("18.0 (%)", text(R.id.futureTargetButton));
		assertLines(new float[] {24.1f, 23.3f, 22.6f, 21.9f, 21.3f}, 18f);

		// A swipe of one label to the left on the picker moves to fat mass, which has no goal.
		View picker = track.findViewById(R.id.horizontalPicker);
		// All three events share down time t, and the finger goes from three quarters to one
		// quarter of the width, half the picker, within 100 ms.
		long t = SystemClock.uptimeMillis();
		float y = picker.getHeight() / 2f, right = picker.getWidth() * 0.75f, left = picker.getWidth() * 0.25f;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, left, y, 0));
		assertEquals("18.0 (kg)", text(R.id.presentReadingButton));
		// With no goal the chart holds only the reading line, which assertLines expects when it is
		// given goal 0.
		assertEquals("N/A", text(R.id.futureTargetButton));
		assertLines(new float[] {21.3f, 20.3f, 19.5f, 18.7f, 18.0f}, 0f);

		// Previous leading back to the percent metric shows that the swipe moved exactly one
		// metric.
		track.findViewById(R.id.previousButton).performClick();
		assertEquals("21.3 (%)", text(R.id.presentReadingButton));
	}

	@Test
	public void narrowingTheDatesChangesThePointsOfTheChart() {
		openTrack();
		// From moves on two readings: the chart and the strip start at the third reading.
		Dialog from = openWheel(R.id.fromDateButton, 2);
		assertEquals("11 Mar. 24", text(R.id.fromDateButton));
		assertXs(3, 4, 5);
		assertEquals("11 Mar. 08 Apr. 06 May. ", text(R.id.datesReadingsTextView));
		tapSelectedRow(from);
		assertFalse(from.isShowing());

		// An end before the start is moved to the reading after it, so two readings stay.
		Dialog to = openWheel(R.id.toDateButton, -3);
		assertEquals("08 Apr. 24", text(R.id.toDateButton));
		assertXs(3, 4);
		assertEquals("11 Mar. 08 Apr. ", text(R.id.datesReadingsTextView));
		tapSelectedRow(to);

		// Back to the first reading as start.
		openWheel(R.id.fromDateButton, -2);
		assertEquals("15 Jan. 24", text(R.id.fromDateButton));
		assertXs(1, 2, 3, 4);
	}

	@Test
	public void noFatMassReadingsStillLetTheBodyweightChartDraw() {
		// This runs before openTrack because the app reads the track data when the screen opens.
		server.member(AppDriver.USER).getAsJsonObject("track").getAsJsonObject("fatmass").add("data", new JsonArray());
		openTrack();
		assertEquals("84.6 (kg)", text(R.id.presentReadingButton));
		assertLines(new float[] {88.4f, 87.1f, 86.2f, 85.3f, 84.6f}, 80f);
	}

	private String text(int id) {
		return ((TextView) track.findViewById(id)).getText().toString();
	}

	private List<ILineDataSet> lines() {
		return ((LineChart) track.findViewById(R.id.trackChart)).getData().getDataSets();
	}

	/** The reading line, and the flat goal line over the same x when there is a goal. */
	private void assertLines(float[] readings, float goal) {
		List<ILineDataSet> lines = lines();
		// Goal 0 is taken as no goal and expects a single data set; otherwise the goal line is the
		// second set.
		assertEquals(goal != 0 ? 2 : 1, lines.size());
		for (int i = 0; i < readings.length; i++) {
			// Readings sit at x values counted from 1; only the first readings.length entries are
			// checked, so extra entries go unnoticed.
			assertEquals(i + 1, lines.get(0).getValues().get(i).getX(), 0.001f);
			assertEquals(readings[i], lines.get(0).getValues().get(i).getY(), 0.001f);
			if (goal != 0)
				assertEquals(goal, lines.get(1).getValues().get(i).getY(), 0.001f);
		}
	}

	private void assertXs(float... xs) {
		// Every data set, the goal line included, must have exactly these x values, in order.
		for (ILineDataSet line : lines()) {
			List<Entry> entries = line.getValues();
			float[] actual = new float[entries.size()];
			for (int i = 0; i < actual.length; i++)
				actual[i] = entries.get(i).getX();
			assertArrayEquals(xs, actual, 0.001f);
		}
	}

	/** Taps the date button and drags its wheel by some rows (positive: later dates), then lets it settle. */
	private Dialog openWheel(int buttonId, int rows) {
		track.findViewById(buttonId).performClick();
		// Lets the click's posted work run so that the dialog exists before getLatestDialog is
		// called.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = dialog.findViewById(R.id.wheelViewPiker);
		// The height of the first row inside the wheel's first child is used as the height of
		// every row.
		float rowHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		// The touch slop is added in the direction of the drag, so after the slop the finger still
		// travels rows whole rows.
		float drag = rows * rowHeight + Math.signum(rows) * ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop();
		// For a forward drag the start is half the drag below the centre, so the finger ends half
		// the drag above it; a backward drag starts at the centre and ends below it.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + Math.max(drag, 0) / 2;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 10 ms apart, each one a tenth of the drag further up, or further down for
		// negative rows.
		for (int i = 1; i <= 10; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - drag * i / 10, 0));
		// The UP comes at the final point 500 ms after the last move, with the looper idled in
		// between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - drag, 0));
		// Gives the wheel a second to settle on a row before the caller reads the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return dialog;
	}

	private static void tapSelectedRow(Dialog dialog) {
		WheelView wheel = dialog.findViewById(R.id.wheelViewPiker);
		ViewGroup rows = (ViewGroup) wheel.getChildAt(0);
		// Clicks every row whose text equals the wheel's selected item; if no row matches, nothing
		// is clicked and the dialog stays open.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(wheel.getSeletedItem()))
				rows.getChildAt(i).performClick();
	}
}
