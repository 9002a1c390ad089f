/*
 * Checks where the physique screen's indicators end their slide, and which body type a cell tap
 * names, using member data from the RestServer. openPhysique signs in, opens the screen from the
 * side panel and waits for an indicator's animation to start. endOf then evaluates that animation
 * at its end, and tapCell taps one of the image's nine cells. Both helpers read the main and grid
 * fields that openPhysique sets, so it must run first. The second test edits the member's latest
 * reading on the server before signing in, so the app loads the changed values.
 */
package ro.priderix.boditrax.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.activities.MainActivity;
import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class PhysiqueFragmentTest {

	private RestServer server;
	private MainActivity main;
	/**
	 * The physique image that cell taps and sizes are measured on.
	 */
	private View grid;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in, taps the side panel's Physique row and waits for the indicators to start moving. */
	private void openPhysique(String user, String password, int indicator) {
		main = AppDriver.signInAndOpenMain(user, password);
		grid = AppDriver.openFromPanel(main, R.id.physiqueLayout, PhysiqueFragment.class).findViewById(R.id.physiqueMainImage);
		// An animation on the indicator shows its slide has started, so endOf has one to evaluate.
		AppDriver.waitFor(() -> main.findViewById(indicator).getAnimation() != null, 5000);
	}

	/** Where an indicator's slide ends, as {right, up} from its resting place. */
	private float[] endOf(int indicator) {
		View view = main.findViewById(indicator);
		Animation slide = view.getAnimation();
		// initialize takes the view's size and its parent's size, with the image passed as the
		// parent, so the animation resolves any size-based distances as it does on screen.
		slide.initialize(view.getWidth(), view.getHeight(), grid.getWidth(), grid.getHeight());
		Transformation end = new Transformation();
		// Evaluated at the start time plus the duration, the transformation gives the slide's
		// final state.
		slide.getTransformation(slide.getStartTime() + slide.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		// Matrix entries 2 and 5 are the x and y translation; y is negated so that up is positive.
		return new float[] {values[2], -values[5]};
	}

	private String tapCell(int column, int row) {
		// Finds the centre of a cell in a 3 by 3 split: column 1, row 2 gives x = w/2 and y =
		// 5h/6.
		float x = grid.getWidth() * (column + 0.5f) / 3, y = grid.getHeight() * (row + 0.5f) / 3;
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TextView title = main.findViewById(R.id.physiqueTitleInfo);
		String before = title.getText().toString();
		// Waits until the title differs from what it showed just after the tap; tapping the type
		// already shown would time out.
		AppDriver.waitFor(() -> !title.getText().toString().equals(before), 10000);
		return title.getText().toString();
	}

	@Test
	public void latestReadingPlacesTheMarkerAndACellTapShowsItsType() {
		// Latest reading: fat 21.3, muscle 15.3, a man of 38, whose fat bands are 8, 20, 25.
		openPhysique(AppDriver.USER, AppDriver.PASSWORD, R.id.muscleAndFatLineIndicator);
		// With both fat and muscle in the reading, only the combined marker moves, and the
		// fat-only line stays hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fatLineIndicator).getVisibility());
		float[] marker = endOf(R.id.muscleAndFatLineIndicator);
		View indicator = main.findViewById(R.id.muscleAndFatLineIndicator);
		// Muscle 15.3 of 24 over 90 % of the width; fat in the third band, from 68 % of the height.
		int w = grid.getWidth(), h = grid.getHeight();
		// Worked example: w = 900 gives 15.3 × 810 / 24 = 516.4, less a third of the marker's
		// width.
		assertEquals(15.3 * w * 0.9 / 24 - indicator.getWidth() / 3, marker[0], 0.01);
		// (21.3 - 20) / 5 = 0.26 of the band's span of 0.17 × 0.92 of h, above the band's start,
		// less a quarter of the marker's height.
		assertEquals((21.3 - 20) / 5 * 0.17 * 0.92 * h + 0.68 * h - indicator.getHeight() / 4, marker[1], 0.01);

		// Cell (0, 0), the top left, names Hidden Obese and shows its image.
		assertEquals("Hidden Obese", tapCell(0, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenObeseImage).getVisibility());
		assertEquals("Thin & Muscular", tapCell(1, 2));
		assertEquals(View.VISIBLE, main.findViewById(R.id.thinAndMuscularImage).getVisibility());
		// Picking another type hides the image of the type shown before.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.hiddenObeseImage).getVisibility());
	}

	@Test
	public void fatOnlyReadingUsesTheWomansBandsAndTheTopBandsOwnWidth() {
		JsonArray readings = server.member(AppDriver.STONE_USER).getAsJsonArray("physique");
		JsonObject latest = readings.get(readings.size() - 1).getAsJsonObject();
		// The latest reading is changed before sign-in, so the app loads fat 42 and no muscle.
		latest.addProperty("fat", 42);
		latest.addProperty("muscle", 0);
		openPhysique(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD, R.id.fatLineIndicator);
		// With muscle at 0, only the fat line appears.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.muscleLineIndicator).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.muscleAndFatLineIndicator).getVisibility());
		// A woman of 35 has bands 21, 33, 39: 42 is halfway from 39 to 45 in the top band.
		float[] line = endOf(R.id.fatLineIndicator);
		// The fat line slides only upward, not sideways.
		assertEquals(0, line[0], 0.01);
		// Half of the band's 0.17 × 0.92 h span, above the top band's start at 0.845 h.
		assertEquals(0.5 * 0.17 * 0.92 * grid.getHeight() + 0.845 * grid.getHeight(), line[1], 0.01);
	}
}
