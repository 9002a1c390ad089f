/*
 * Drives the Composition list and its detail screens through MainActivity under Robolectric,
 * against a RestServer started fresh for each test. A test that needs other data edits the
 * member's JSON through server.member before signing in. openComposition signs in, opens the list
 * from the side panel and sets the shared main and list fields that tapRow and container rely on.
 * Tests then check row texts, dot colours and the marker slide, tap rows to open details, and come
 * back with the action bar's home button or the back key.
 */
package ro.priderix.boditrax.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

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
public class CompositionFragmentTest {

	/**
	 * Set by openComposition, or directly by the landscape test; tapRow and container read them.
	 */
	private RestServer server;
	private MainActivity main;
	private ListView list;

	@Before
	public void startServer() throws Exception {
		server = AppDriver.startServer();
		// A static that a new app process starts with; a test that ends on a detail leaves it false.
		CompositionFragment.itemsEnabled = true;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in, taps the side panel's Composition row and lets the rows count up. */
	private void openComposition(String user, String password) {
		main = AppDriver.signInAndOpenMain(user, password);
		list = AppDriver.openFromPanel(main, R.id.compositionLayout, CompositionFragment.class).findViewById(R.id.listview);
		// Four rows: muscle at position 0, water at 1, fat at 2 and bone at 3, as the taps below
		// use them.
		AppDriver.waitFor(() -> list.getChildCount() == 4, 5000);
		// The extra four seconds of main-looper time let the rows' count-up animations reach their
		// final texts before anything is asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	private Fragment container() {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	/** Taps a row and waits for the detail it opens to show its view. */
	private View tapRow(int position) {
		// The position doubles as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
		// The container still holds the list until the detail replaces it, so this waits for a
		// different fragment whose view exists.
		AppDriver.waitFor(() -> container().getView() != null && !(container() instanceof CompositionFragment), 5000);
		return container().getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the resource id the shown drawable was created from through its Robolectric shadow, so
	 * images can be compared by resource.
	 */
	private static int resourceOf(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void kgMemberListOpensEachDetailAndBackRestoresTheRow() {
		openComposition(AppDriver.USER, AppDriver.PASSWORD);
		View muscleRow = list.getChildAt(0);
		assertEquals("MUSCLE:", text(muscleRow, R.id.itemName));
		assertEquals("63.1 kg", text(muscleRow, R.id.itemKilograms));
		assertEquals(View.GONE, muscleRow.findViewById(R.id.itemStone).getVisibility());
		assertEquals("74.6%", text(muscleRow, R.id.itemPercent));
		assertEquals("BONE:", text(list.getChildAt(3), R.id.itemName));
		assertEquals("3.4 kg", text(list.getChildAt(3), R.id.itemKilograms));
		// Markers 0 red, 60 orange, 70 green, 100 blue: the first dot is nearly red, the last nearly blue.
		assertEquals(Color.rgb(235, 76, 37), dotColor(muscleRow, R.id.loading_empty1));
		assertEquals(Color.rgb(66, 146, 209), dotColor(muscleRow, R.id.loading_empty20));
		// 74.6 % is nearest the 75 % dot, the 15th.
		float markerX = markerEndX(muscleRow);
		assertTrue(markerX >= muscleRow.findViewById(R.id.loading_empty15).getLeft());
		assertTrue(markerX < muscleRow.findViewById(R.id.loading_empty16).getLeft());

		View muscle = tapRow(0);
		// The tapped row stays dimmed to 0.3 while its detail shows.
		assertEquals(0.3f, list.getChildAt(0).getAlpha(), 0.001);
		assertEquals("Composition", text(main.getActionBar().getCustomView(), R.id.titleActionBar));
		assertEquals("33.5 kg", text(muscle, R.id.trunkWeightMuscle));
		assertEquals("72.4 %", text(muscle, R.id.trunkPercentageMuscle));
		assertEquals("3.6 kg", text(muscle, R.id.rightArmWeightMuscle));
		assertEquals("76.5 %", text(muscle, R.id.leftLegPercentageMuscle));
		// 72.4 lies just above the green marker at 70.
		assertEquals(Color.rgb(110, 177, 112),
			((ColorDrawable) muscle.findViewById(R.id.trunkImageMuscle).getBackground()).getColor());
		// The kg member gets the plain body image; the stone member's fat detail below gets the
		// woman variant.
		assertEquals(R.drawable.full_body_v2_main, resourceOf(muscle, R.id.fullBodyMuscle));

		main.getActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		AppDriver.waitFor(() -> container() instanceof CompositionFragment, 5000);
		// Going back through the home button restores the row to full opacity.
		assertEquals(1f, list.getChildAt(0).getAlpha(), 0.001);

		View water = tapRow(1);
		assertEquals("18.6 kg", text(water, R.id.extraWeightWater));
		assertEquals("39.7 %", text(water, R.id.extraPercentageWater));
		assertEquals("28.2 kg", text(water, R.id.intraWeightWater));
		assertEquals("60.3 %", text(water, R.id.intraPercentageWater));

		// The hardware back key takes the other way back.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.waitFor(() -> container() instanceof CompositionFragment, 5000);
		assertEquals(1f, list.getChildAt(1).getAlpha(), 0.001);
		// Back returns to the list instead of finishing the activity.
		assertFalse(main.isFinishing());

		View bone = tapRow(3);
		assertEquals("3.4 kg", text(bone, R.id.weightBone));
		assertEquals("4.0 %", text(bone, R.id.bonePercentage));
		assertEquals(View.VISIBLE, bone.findViewById(R.id.greenBoneImage).getVisibility());
	}

	@Test
	public void stoneMemberSeesStonesAndPoundsFemaleImagesAndNoSegmentLayout() {
		// 13.95 lb is 0 st 13.95 lb, which rounds up to a whole stone.
		server.member(AppDriver.STONE_USER).getAsJsonArray("composition").get(3).getAsJsonObject()
			.addProperty("value", 13.95);
		openComposition(AppDriver.STONE_USER, AppDriver.STONE_PASSWORD);
		View muscleRow = list.getChildAt(0);
		assertEquals("7 st", text(muscleRow, R.id.itemStone));
		assertEquals("1 lb", text(muscleRow, R.id.itemPounds));
		assertEquals(View.GONE, muscleRow.findViewById(R.id.itemKilograms).getVisibility());
		assertEquals("66.9%", text(muscleRow, R.id.itemPercent));
		// The 13.95 lb set above comes out as 1 st 0 lb, the rounding carried into the stones.
		assertEquals("1 st", text(list.getChildAt(3), R.id.itemStone));
		assertEquals("0 lb", text(list.getChildAt(3), R.id.itemPounds));

		View fat = tapRow(2);
		assertEquals("1 st 10 lb", text(fat, R.id.trunkWeightFat));
		assertEquals("31.8 %", text(fat, R.id.trunkPercentageFat));
		assertEquals("0 st 3 lb", text(fat, R.id.leftArmWeightFat));
		assertEquals(R.drawable.full_body_v2_main_woman, resourceOf(fat, R.id.fullBodyFat));
		main.getActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		AppDriver.waitFor(() -> container() instanceof CompositionFragment, 5000);

		// Her bone reading has no segments.
		View bone = tapRow(3);
		// The no-data layout stands in place of the segment detail.
		assertTrue(bone.findViewById(R.id.noDataTitle) != null);
		assertEquals(R.drawable.composition_no_data_woman, resourceOf(bone, R.id.compositionImageNoData));
	}

	@Test
	public void markersAboveZeroOrBelowASegmentAndRecycledRowsColourRight() {
		// Muscle markers end at green 70, below the 72.4 % trunk; fat markers run from green 8 to
		// orange 20, below the 23.4 % trunk.
		JsonArray compositions = server.member(AppDriver.USER).getAsJsonArray("composition");
		// Drops the muscle list's fourth marker, leaving 0, 60 and 70.
		compositions.get(0).getAsJsonObject().getAsJsonArray("markers").remove(3);
		JsonArray fat = compositions.get(2).getAsJsonObject().getAsJsonArray("markers");
		// Removed from the highest index down, so each earlier index still points at its original
		// marker; removing index 0 first would shift the others.
		fat.remove(4);
		fat.remove(3);
		fat.remove(0);
		openComposition(AppDriver.USER, AppDriver.PASSWORD);
		// The first fat dot samples 8.3, a fortieth of the way from green to orange.
		int firstFatDot = Color.rgb(117, 179, 101);
		assertEquals(firstFatDot, dotColor(list.getChildAt(2), R.id.loading_empty1));
		// With the trunk above every marker, it takes the colour of the last marker unblended.
		assertEquals(Color.parseColor("#72B367"), trunkColor(tapRow(0), R.id.trunkImageMuscle));
		main.getActionBar().getCustomView().findViewById(R.id.homeButtonActionbar).performClick();
		AppDriver.waitFor(() -> container() instanceof CompositionFragment, 5000);
		// Same for fat: 23.4 % lies above the orange marker at 20, so the trunk takes that
		// marker's colour.
		assertEquals(Color.parseColor("#F89F10"), trunkColor(tapRow(2), R.id.trunkImageFat));

		// The muscle row's view, recycled for the fat row, takes the fat colours on its own dots.
		View recycled = list.getChildAt(0);
		// Passing the muscle row's view as the convert view makes the adapter repaint it for
		// position 2; the dots must lose the muscle colours.
		list.getAdapter().getView(2, recycled, list);
		assertEquals(firstFatDot, dotColor(recycled, R.id.loading_empty1));
	}

	@Test
	public void aCompositionWithoutMarkersLeavesItsDotsAndBodyUncoloured() {
		// An empty markers array for muscle leaves nothing to blend the row or body colours from.
		server.member(AppDriver.USER).getAsJsonArray("composition").get(0).getAsJsonObject().add("markers", new JsonArray());
		openComposition(AppDriver.USER, AppDriver.PASSWORD);
		assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.loading_empty1)).getColorFilter());
		// A ColorDrawable colour of 0 means no colour was ever set on the trunk.
		assertEquals(0, trunkColor(tapRow(0), R.id.trunkImageMuscle));
	}

	@Test
	@Config(qualifiers = "land")
	public void aTapOnAScrolledListDimsTheTappedRow() {
		main = AppDriver.signInAndOpenMain(AppDriver.USER, AppDriver.PASSWORD);
		list = AppDriver.openFromPanel(main, R.id.compositionLayout, CompositionFragment.class).findViewById(R.id.listview);
		AppDriver.waitFor(() -> list.getChildCount() > 1, 5000);
		// Held sideways, scrolled by one row: the fat row, position 2, is the second child.
		list.scrollListBy(list.getChildAt(1).getTop());
		assertEquals(1, list.getFirstVisiblePosition());
		View fat = list.getChildAt(1);
		// The view passed is child 1, and position 2 minus first visible position 1 gives that
		// same child, so the dimmed view must be the tapped one and not child 2.
		list.performItemClick(fat, 2, 2);
		assertEquals(0.3f, fat.getAlpha(), 0.001);
	}

	private static int trunkColor(View detail, int id) {
		return ((ColorDrawable) detail.findViewById(id).getBackground()).getColor();
	}

	private static int dotColor(View row, int id) {
		// Reads the PorterDuff filter's colour; a dot that was never coloured has no filter, so
		// this cast would fail on it.
		return ((PorterDuffColorFilter) ((ImageView) row.findViewById(id)).getColorFilter()).getColor();
	}

	/** Where the marker's slide ends, from the animation the row started on it. */
	private static float markerEndX(View row) {
		View marker = row.findViewById(R.id.couterImage);
		Animation slide = marker.getAnimation();
		// The animation must be initialized with the marker and row sizes before its matrix can be
		// sampled.
		slide.initialize(marker.getWidth(), marker.getHeight(), row.getWidth(), row.getHeight());
		Transformation end = new Transformation();
		// Sampling at start time plus duration gives the slide's final frame.
		slide.getTransformation(slide.getStartTime() + slide.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		// Index 2 of the 3x3 matrix is Matrix.MTRANS_X, the horizontal translation where the slide
		// stops.
		return values[2];
	}
}
