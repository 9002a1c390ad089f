package ro.priderix.boditrax.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.boditrax.fitnessfirst.R;
import ro.priderix.boditrax.AppDriver;
import ro.priderix.boditrax.activities.MainActivity;
import stubserver.RestServer;

/**
 * The Baseline and Result lists and their detail screens, driven through MainActivity against the
 * stand-in server. Expected colours are worked out by hand from the markers in members.json: the
 * marker span is cut into 18 segments, the value goes to the segment whose upper edge is nearest,
 * and that segment's colour is the blend of the two markers around its midpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class BaselineScreensTest {

	private RestServer server;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void kgMemberSeesKgAndMetresAndOpensEachDetail() {
		MainActivity main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		showList(main, BaselineFragment.class);
		// 88.4 kg, markers 50..110: segment 11, midpoint 88.3 is 0.13 of the way from F89F10 to EB4925.
		assertDial(main, 1, "88.4", "", "", "(kg)", 11, 0xFFF79412);
		// 180 cm, markers 140..220: segment 8, midpoint 177.8 is 0.47 of the way from 9FC5E8 to 3D8EDB.
		assertDial(main, 2, "", "1", "80", "(m cm)", 8, 0xFF71ACE2);
		// Dial 1 is tapped on its centre and dial 2 on its ring, so each test uses both touch
		// targets.
		tapDial(main, 1, false);
		assertDetail(main, "newBaselineComponent", "Baseline", "Body Weight", "88.4", "", "", R.string.b1, 11, 0xFFF79412);
		goBack(main, "newBaselineComponent", 1);

		openResultList(main);
		// 84.6 kg: segment 9 (edges 83.3 | 86.7), midpoint 81.7 is 0.83 from 72B367 to F89F10.
		assertDial(main, 1, "84.6", "", "", "(kg)", 9, 0xFFE1A31F);
		assertDial(main, 2, "", "1", "80", "(m cm)", 8, 0xFF71ACE2);
		tapDial(main, 2, true);
		assertDetail(main, "newResultComponent", "Result", "Height", "", "1", "80", R.string.b25, 8, 0xFF71ACE2);
		goBack(main, "newResultComponent", 2);
	}

	@Test
	public void stoneMemberSeesStonesAndFeetAndOpensEachDetail() {
		MainActivity main = AppDriver.signInAndOpenMain(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		showList(main, BaselineFragment.class);
		// 156.2 lb = 11 st 2 lb; markers 90..200: segment 10, 0.08 from F89F10 to EB4925.
		assertDial(main, 1, "", "11", "2", "(st lb)", 10, 0xFFF79811);
		// 65 in = 5' 5"; markers 48..84: segment 8, midpoint 65 is 0.47 from 9FC5E8 to 3D8EDB.
		assertDial(main, 2, "", "5", "5", "(' \")", 8, 0xFF71ACE2);
		tapDial(main, 1, true);
		assertDetail(main, "newBaselineComponent", "Baseline", "Body Weight", "", "11", "2", R.string.b1, 10, 0xFFF79811);
		goBack(main, "newBaselineComponent", 1);

		openResultList(main);
		// 148.6 lb = 10 st 9 lb: segment 9, 0.97 from 72B367 to F89F10.
		assertDial(main, 1, "", "10", "9", "(st lb)", 9, 0xFFF1A015);
		assertDial(main, 2, "", "5", "5", "(' \")", 8, 0xFF71ACE2);
		tapDial(main, 2, false);
		assertDetail(main, "newResultComponent", "Result", "Height", "", "5", "5", R.string.b25, 8, 0xFF71ACE2);
		goBack(main, "newResultComponent", 2);
	}

	/**
	 * No baselines stored: the list opens (it used to throw while setting up its taps) and a tap
	 * opens nothing. Results at the rules' edges: 72 in carries to 6' 0" (not 5' 12"), a value
	 * above the top marker takes the top segment (not segment 0), a unitless zero is "N/A".
	 */
	@Test
	public void noBaselinesAndResultsAtTheEdges() {
		// Every edit to the member's JSON comes before sign-in, so the screens show the edited
		// values.
		JsonObject member = server.member(AppDriver.USER);
		member.add("baseline", new JsonArray());
		JsonArray results = member.getAsJsonArray("result");
		results.get(0).getAsJsonObject().addProperty("value", 120);
		// deepCopy keeps the stone member's own entry untouched when the value becomes 72.
		JsonObject height = server.member(AppDriver.STONE_USER).getAsJsonArray("result").get(1).getAsJsonObject().deepCopy();
		height.addProperty("value", 72);
		results.set(1, height);
		// The sixth result becomes zero; it must read "N/A", with a dimmed dial and no visible
		// ring.
		results.get(5).getAsJsonObject().addProperty("value", 0);

		MainActivity main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		// This waits only for the fragment, not for ring colours as showList does, because no
		// baseline is stored to colour.
		AppDriver.waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof BaselineFragment, 5000);
		assertEquals("", text(main, "valueBaselineText1"));
		tapDial(main, 1, false);
		assertNull(main.getFragmentManager().findFragmentByTag("newBaselineComponent"));

		openResultList(main);
		// 120 kg above marker 110: segment 17, midpoint 108.3 is 0.93 from F89F10 to EB4925.
		assertDial(main, 1, "120.0", "", "", "(kg)", 17, 0xFFEC4F23);
		// 72 in on markers 48..84 is segment 11's upper edge; 71 is 0.64 from 9FC5E8 to 3D8EDB.
		assertDial(main, 2, "", "6", "0", "(' \")", 11, 0xFF61A2E0);
		assertEquals("N/A", text(main, "valueBaselineText6"));
		// The same 0.3 alpha also marks a dial whose detail is open; here it comes from the zero
		// value.
		assertEquals(0.3f, view(main, "circleLayout6").getAlpha(), 0f);
		assertEquals(View.INVISIBLE, view(main, "rotateCircle6").getVisibility());
		tapDial(main, 6, false);
		assertNull(main.getFragmentManager().findFragmentByTag("newResultComponent"));
		tapDial(main, 2, false);
		assertDetail(main, "newResultComponent", "Result", "Height", "", "6", "0", R.string.b25, 11, 0xFF61A2E0);
	}

	/**
	 * Plain pounds above the top marker: the lists show the pounds, the details split them into
	 * stones and pounds (not all as stones with 0 lb), all on the top segment. A 72 in baseline
	 * carries to 6' 0" on the Baseline list and detail.
	 */
	@Test
	public void plainPoundsAndBaselineEdges() {
		JsonObject member = server.member(AppDriver.USER);
		for (String list : new String[] {"baseline", "result"}) {
			JsonObject weight = member.getAsJsonArray(list).get(0).getAsJsonObject();
			weight.addProperty("value", 150);
			weight.getAsJsonObject("unit").addProperty("symbols", "lb");
		}
		JsonObject height = server.member(AppDriver.STONE_USER).getAsJsonArray("baseline").get(1).getAsJsonObject().deepCopy();
		height.addProperty("value", 72);
		member.getAsJsonArray("baseline").set(1, height);

		MainActivity main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		showList(main, BaselineFragment.class);
		// Colours as in noBaselinesAndResultsAtTheEdges; 150 lb = 10 st 10 lb.
		assertDial(main, 1, "150.0", "", "", "(lb)", 17, 0xFFEC4F23);
		assertDial(main, 2, "", "6", "0", "(' \")", 11, 0xFF61A2E0);
		tapDial(main, 1, false);
		assertDetail(main, "newBaselineComponent", "Baseline", "Body Weight", "", "10", "10", R.string.b1, 17, 0xFFEC4F23);
		goBack(main, "newBaselineComponent", 1);
		tapDial(main, 2, false);
		assertDetail(main, "newBaselineComponent", "Baseline", "Height", "", "6", "0", R.string.b25, 11, 0xFF61A2E0);
		goBack(main, "newBaselineComponent", 2);

		openResultList(main);
		assertDial(main, 1, "150.0", "", "", "(lb)", 17, 0xFFEC4F23);
		tapDial(main, 1, false);
		assertDetail(main, "newResultComponent", "Result", "Body Weight", "", "10", "10", R.string.b1, 17, 0xFFEC4F23);
	}

	/**
	 * Looks views up by resource name so numbered ids can be built as strings. An unknown name
	 * gives id 0.
	 */
	private static View view(Activity a, String name) {
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	private static String text(Activity a, String name) {
		return ((TextView) view(a, name)).getText().toString();
	}

	private static String actionBarTitle(MainActivity main) {
		return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.titleActionBar)).getText().toString();
	}

	/**
	 * A segment with no filter fails here, so an uncoloured segment ends the test with an
	 * exception.
	 */
	private static int filterColor(Activity a, String image) {
		return ((PorterDuffColorFilter) ((ImageView) view(a, image)).getColorFilter()).getColor();
	}

	/** Lets the 6 s count-up and spin end, and the segments (coloured from a thread) fill in. */
	private static void settle(Activity a, String lastSegment) {
		// 7 s covers the 6 s count-up and spin with a second to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// The colours are set from another thread, so idling the looper is not enough. This polls
		// for the ring's last segment.
		AppDriver.waitFor(() -> ((ImageView) view(a, lastSegment)).getColorFilter() != null, 5000);
		// A further second lets colour updates posted back to the main thread take effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void showList(MainActivity main, Class<?> list) {
		AppDriver.waitFor(() -> list.isInstance(main.getFragmentManager().findFragmentById(R.id.container)), 5000);
		// wheelImage18 is the last segment of the first dial's ring.
		settle(main, "wheelImage18");
	}

	/** Through the side panel: the action bar's menu button opens it, its Result row opens the list. */
	private static void openResultList(MainActivity main) {
		// On a detail screen the same action bar button acts as back (see goBack).
		main.getSupportActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		// Lets the side panel open before its row is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view(main, "resultLayout").performClick();
		showList(main, ResultFragment.class);
		assertEquals("Result", actionBarTitle(main));
	}

	/** The angle (0..360) at which the ring's first segment sits, from its laid-out position. */
	private static double ringAngle(ViewGroup ring) {
		View first = ring.getChildAt(0);
		double dx = (first.getLeft() + first.getRight()) / 2.0 - ring.getWidth() / 2.0;
		double dy = (first.getTop() + first.getBottom()) / 2.0 - ring.getHeight() / 2.0;
		// atan2 gives -180..180; adding 360 and taking the remainder maps it to 0..360. A child
		// straight below the centre gives 90, since y grows downward.
		return (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
	}

	private static void assertDial(Activity a, int n, String value, String stone, String pounds, String symbol,
			int segment, int color) {
		assertEquals(value, text(a, "valueBaselineText" + n));
		assertEquals(stone, text(a, "stoneBaselineText" + n));
		assertEquals(pounds, text(a, "poundsBaselineText" + n));
		assertEquals(symbol, text(a, "symbolBaselineText" + n));
		// Ring images are numbered across dials: dial n, segment s is wheelImage 18*(n-1)+s+1.
		// Dial 2, segment 8 is wheelImage27.
		assertEquals(color, filterColor(a, "wheelImage" + (18 * (n - 1) + segment + 1)));
		assertEquals(color, ((ColorDrawable) view(a, "wheelRingSelector" + n).getBackground()).getColor());
		// 18 segments of 20 degrees each. The first child must sit at 20 × segment degrees, within
		// 2: segment 11 gives 220.
		assertEquals(20.0 * segment, ringAngle((ViewGroup) view(a, "rotateCircle" + n)), 2.0);
	}

	/** A tap on the dial's centre, or on the first segment of its ring. */
	private static void tapDial(Activity a, int n, boolean onRing) {
		View target = view(a, (onRing ? "rotateCircle" : "dataBaselineLayout") + n);
		View at = onRing ? ((ViewGroup) target).getChildAt(0) : target;
		// The ring child's bounds are already in the ring's coordinates. The centre target uses
		// its own width and height.
		float x = onRing ? (at.getLeft() + at.getRight()) / 2f : at.getWidth() / 2f;
		float y = onRing ? (at.getTop() + at.getBottom()) / 2f : at.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Both events share one down time, and the release follows 50 ms later, so this reads as a
		// tap, not a long press.
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click the tap posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertDetail(MainActivity main, String tag, String screen, String metric, String value,
			String stone, String pounds, int message, int segment, int color) {
		AppDriver.waitFor(() -> main.getFragmentManager().findFragmentByTag(tag) != null, 5000);
		settle(main, "wheelImageComponent18");
		assertEquals(screen, actionBarTitle(main));
		assertEquals(metric, text(main, "titleBaselineComponentText"));
		assertEquals(value, text(main, "valueBaselineComponentText"));
		assertEquals(stone, text(main, "stoneBaselineComponentText"));
		assertEquals(pounds, text(main, "poundsBaselineComponentText"));
		assertEquals(main.getString(message), text(main, "messageBaselineComponentText"));
		// The detail has a single ring, so its image number is just segment + 1.
		assertEquals(color, filterColor(main, "wheelImageComponent" + (segment + 1)));
		assertEquals(20.0 * segment, ringAngle((ViewGroup) view(main, "rotateBaselineCircleComponent")), 2.0);
	}

	/** The tapped dial is dimmed while its detail shows; the back button removes it and restores the dial. */
	private static void goBack(MainActivity main, String tag, int n) {
		// The dim is checked while the detail is still open; back must bring the alpha back to 1.
		assertEquals(0.3f, view(main, "circleLayout" + n).getAlpha(), 0f);
		Fragment detail = main.getFragmentManager().findFragmentByTag(tag);
		main.getSupportActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The detail captured before back must be detached, not merely hidden.
		assertFalse(detail.isAdded());
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof ColoredTabFragment);
		assertEquals(1f, view(main, "circleLayout" + n).getAlpha(), 0f);
	}
}
