/*
 * Checks the snap screen: a grid of tiles, each showing one metric's change, and the detail a tap
 * opens with that change, its image and its colour. openSnap signs in, opens the grid from the
 * side panel and waits for tiles. tapTile then opens a tile's detail and lets its count-up finish
 * before returning the detail view. Two tests leave the detail, one by the action bar's home
 * button and one by the back key, and check that the grid is back with the tile no longer dimmed.
 * SnapFragment.itemClickEnabled is static, so it is reset before each test opens anything.
 */
package ro.priderix.boditrax.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.activities.MainActivity;
import stubserver.RestServer;

@RunWith(RobolectricTestRunner.class)
public class SnapFragmentTest {

	private RestServer server;
	private MainActivity main;
	private GridView grid;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
		// A static that a new app process starts with; a test that ends on a detail leaves it false.
		SnapFragment.itemClickEnabled = true;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void openSnap(String user, String password) {
		main = AppDriver.signInAndOpenMain(user, password);
		grid = AppDriver.openFromPanel(main, R.id.snapLayout, SnapFragment.class).findViewById(R.id.snapGridView);
		// Tiles appear after the snaps load, so tests wait for the first child.
		AppDriver.waitFor(() -> grid.getChildCount() > 0, 5000);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the tile and lets the detail's count-up run to its end. */
	private View tapTile(int position) {
		// performItemClick fires the grid's item click with position as both the position and the
		// id, without touch events.
		grid.performItemClick(grid.getChildAt(position), position, position);
		// 3.5 s of looper time lets the count-up reach its final value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// The detail is found by tag in the fragment manager, not inside the grid.
		return main.getFragmentManager().findFragmentByTag("newComponent").getView();
	}

	@Test
	public void gridShowsTheStoredSnapsAndATapOpensTheDetail() {
		openSnap(AppDriver.USER, AppDriver.PASSWORD);
		// This member has six snaps.
		assertEquals(6, grid.getAdapter().getCount());
		View tile = grid.getChildAt(0);
		assertEquals("Body Weight", text(tile, R.id.metricSnapText));
		// The change shows with its sign: a fall of 3.8 in kg.
		assertEquals("-3.8", text(tile, R.id.valueSnapText));
		assertEquals("(kg)", text(tile, R.id.symbolSnapText));
		assertEquals(Color.parseColor("#72B367"), ((TextView) tile.findViewById(R.id.valueSnapText)).getCurrentTextColor());

		// A fall, a rise and no change, each with its image and the snap's colour; back restores the grid.
		int[] positions = {0, 2, 3};
		String[] changes = {"-3.8", "+0.8", "0.0"};
		int[] images = {R.drawable.snap_main_negative, R.drawable.snap_main_positive, R.drawable.snap_main_zero};
		// The fall and the rise share one colour, and no change has another.
		String[] colors = {"#72B367", "#72B367", "#F89F10"};
		for (int i = 0; i < positions.length; i++) {
			View detail = tapTile(positions[i]);
			// While the detail is open, the tapped tile is dimmed to 0.3.
			assertEquals(0.3f, grid.getChildAt(positions[i]).getAlpha(), 0.001f);
			assertEquals(changes[i], text(detail, R.id.valueComponentSnapText));
			assertEquals(Color.parseColor(colors[i]), ((TextView) detail.findViewById(R.id.valueComponentSnapText)).getCurrentTextColor());
			assertEquals(images[i], shadowOf(((ImageView) detail.findViewById(R.id.itemComponentSnapImage)).getDrawable()).getCreatedFromResId());
			assertEquals("Snap", text(main.getSupportActionBar().getCustomView(), R.id.titleActionBar));
			// The action bar's home button leaves the detail, and idle runs the queued fragment
			// change.
			main.getSupportActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof SnapFragment);
			assertEquals(1f, grid.getChildAt(positions[i]).getAlpha(), 0.001f);
		}
		View detail = tapTile(0);
		assertEquals("Body Weight", text(detail, R.id.titleComponentSnapText));
		assertEquals("BODY WEIGHT", text(detail, R.id.metricComponentSnapText));
		assertEquals("(kg)", text(detail, R.id.symbolComponentSnapText));
		// The message is the app's string resource named after metric b1.
		assertEquals(main.getString(R.string.b1), text(detail, R.id.messageComponentSnapText));
	}

	@Test
	@Config(qualifiers = "land")
	public void aTapOnAScrolledGridDimsTheTappedTile() {
		// Held sideways, the grid shows two rows; scrolled by one row, its first child is tile 2.
		openSnap(AppDriver.USER, AppDriver.PASSWORD);
		// Scrolling by child 2's top moves exactly one row, so rows hold two tiles here.
		grid.scrollListBy(grid.getChildAt(2).getTop());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getFirstVisiblePosition());
		View tile = grid.getChildAt(1);
		// After the scroll, child 1 is at position 3, and the view passed with that position is
		// the one dimmed.
		grid.performItemClick(tile, 3, 3);
		assertEquals(0.3f, tile.getAlpha(), 0.001f);
	}

	@Test
	public void aStoneAndPoundSnapShowsItsChangeInStonesAndPounds() {
		openSnap(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		// A change in stones and pounds shows stones, then pounds: 0 st and -8 lb.
		assertEquals("0 -8", text(grid.getChildAt(0), R.id.valueSnapText));
		View detail = tapTile(0);
		// The detail swaps the single value text for separate stone and pound texts.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.stonePoundsComponentSnapLayout).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.valueComponentSnapText).getVisibility());
		assertEquals("0", text(detail, R.id.stoneComponentSnapText));
		assertEquals("-8", text(detail, R.id.poundsComponentSnapText));
		assertEquals("(st lb)", text(detail, R.id.symbolComponentSnapText));

		// A full back press, down and then up, closes the detail and leaves the activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof SnapFragment);
		assertEquals(1f, grid.getChildAt(0).getAlpha(), 0.001f);
		assertFalse(main.isFinishing());
	}
}
