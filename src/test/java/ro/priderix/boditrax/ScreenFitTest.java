/*
 * Signs in against the local test server, opens a screen as a member would and checks that chosen
 * views are fully visible and tall enough for their text. Native graphics mode gives text layouts
 * real measured heights. Every check goes through assertShownWhole. The visible rectangle must
 * equal the view's size, and a text view's laid-out lines plus compound padding must fit its
 * height.
 */
package ro.priderix.boditrax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.fragments.CompositionFragment;
import ro.priderix.boditrax.fragments.GoalFragment;
import ro.priderix.boditrax.fragments.TrackFragment;
import stubserver.RestServer;

/**
 * The parts a member needs show whole on the host's default screen (320 x 470 dp), with text
 * measured as a device measures it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenFitTest {

	private RestServer server;
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		// Each test gets a server freshly started from its data file, so changes made in one test
		// do not reach the next.
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Wholly inside the screen and its parents, and tall enough for all of its text. */
	private static void assertShownWhole(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect gives the part not clipped by the window or any parent; equal width
		// and height means nothing is cut off.
		assertTrue(view.isShown() && view.getGlobalVisibleRect(shown)
				&& shown.width() == view.getWidth() && shown.height() == view.getHeight());
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Layout height plus compound padding top and bottom must fit in the view, or the last
			// lines would be cut.
			assertTrue(text.getLayout().getHeight() + text.getCompoundPaddingTop()
					+ text.getCompoundPaddingBottom() <= text.getHeight());
		}
	}

	@Test
	public void logOutCanBePressedFromTheOpenPanel() {
		main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		AppDriver.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) != null, 5000);
		main.getSupportActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		// The tap does not open the panel at once, so the test waits for it before measuring the
		// log-out row.
		AppDriver.waitFor(() -> MainActivity.sliderPanel.isSliderOpen(), 3000);
		assertShownWhole(main.findViewById(R.id.logoutLinearLayout));
		assertShownWhole(main.findViewById(R.id.logInTextView));
		main.findViewById(R.id.logoutLinearLayout).performClick();
		// The tap on the log-out row finishes the main screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void trackShowsItsReadingsLegendAndHint() {
		main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		View track = AppDriver.openFromPanel(main, R.id.trackLayout, TrackFragment.class);
		// An empty reading means the data has not arrived yet; the views are measured only once it
		// has.
		AppDriver.waitFor(() -> ((TextView) track.findViewById(R.id.presentReadingButton)).length() > 0, 5000);
		int[] ids = {R.id.presentReadingButton, R.id.futureTargetButton, R.id.presentReadingLegend,
				R.id.futureReadingLegend, R.id.t_info_textView};
		for (int id : ids)
			assertShownWhole(track.findViewById(id));
	}

	@Test
	public void muscleAndFatDetailsShowTheLegPercentages() {
		main = AppDriver.signInAndOpenMain(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		ListView list = AppDriver.openFromPanel(main, R.id.compositionLayout, CompositionFragment.class)
				.findViewById(R.id.listview);
		// All four rows must be laid out before rows 0 and 2 can be tapped.
		AppDriver.waitFor(() -> list.getChildCount() == 4, 5000);
		// Each entry gives a row to tap, then the left and right leg views of the detail it opens:
		// row 0 for muscle, row 2 for fat.
		int[][] rows = {{0, R.id.leftLegPercentageMuscle, R.id.rightLegPercentageMuscle},
				{2, R.id.leftLegPercentageFat, R.id.rightLegPercentageFat}};
		for (int[] row : rows) {
			list.performItemClick(list.getChildAt(row[0]), row[0], row[0]);
			AppDriver.waitFor(() -> main.findViewById(row[1]) != null, 5000);
			// Moves app time four seconds on before measuring, so the detail's delayed steps have
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			assertShownWhole(main.findViewById(row[1]));
			assertShownWhole(main.findViewById(row[2]));
			main.getSupportActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
			// The bar's home button leaves the detail, and the loop waits for its view to go
			// before tapping the next row.
			AppDriver.waitFor(() -> main.findViewById(row[1]) == null, 5000);
		}
	}

	@Test
	public void goalValueEditorShowsThePoundsLabel() {
		main = AppDriver.signInAndOpenMain(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		GridView grid = AppDriver.openFromPanel(main, R.id.goalLayout, GoalFragment.class).findViewById(R.id.goalGridView);
		AppDriver.waitFor(() -> grid.getChildCount() > 0, 5000);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AppDriver.waitFor(() -> main.findViewById(R.id.goalComponent_edit_button) != null, 5000);
		main.findViewById(R.id.goalComponent_edit_button).performClick();
		AppDriver.waitFor(() -> main.findViewById(R.id.st_lb_numberPicker1) != null
				&& main.findViewById(R.id.st_lb_numberPicker1).isShown(), 10000);
		ViewGroup row = (ViewGroup) main.findViewById(R.id.st_lb_numberPicker1).getParent();
		// The last child of the picker's row is the label being checked.
		assertShownWhole(row.getChildAt(row.getChildCount() - 1));
	}
}
