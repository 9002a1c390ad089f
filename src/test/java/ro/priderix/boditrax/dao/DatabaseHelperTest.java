/*
 * Checks under Robolectric that DatabaseHelper returns stored baselines and compositions with
 * their markers and segments attached. It also checks that each replace call drops the rows the
 * previous call left, child rows included. A fresh helper is built on the application context
 * before each test and closed after it. The helpers build beans whose marker ids are a fixed
 * prefix plus the index, so separately built lists share ids.
 */
package ro.priderix.boditrax.dao;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.model.SegmentsBean;
import ro.priderix.boditrax.model.UnitBean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {

	private DatabaseHelper database;

	@Before
	public void open() {
		database = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() {
		database.close();
	}

	private static List<MarkersBean> markers(double... values) {
		MarkersBean[] beans = new MarkersBean[values.length];
		for (int i = 0; i < values.length; i++)
			beans[i] = new MarkersBean("00FF0" + i, values[i]);
		return Arrays.asList(beans);
	}

	private static Composition composition(String metric, double value, SegmentsBean... segments) {
		Composition composition = new Composition();
		composition.setMetric(metric);
		composition.setValue(value);
		composition.setUnit(new UnitBean("kg", 1));
		// Every composition carries these two markers, on top of whatever markers its segments
		// hold.
		composition.setMarkers(markers(10, 20));
		composition.setSegments(Arrays.asList(segments));
		return composition;
	}

	@Test
	public void baselinesComeBackWithTheirMarkersAndReplaceTheOldOnes() {
		database.replaceBaselines(Arrays.asList(
				new Baseline("b1", new UnitBean("kg", 1), 80.5, markers(60, 70, 90)),
				new Baseline("b2", new UnitBean("%", 1), 21.0, markers(15, 25))));
		// This call must replace the two baselines above; appending would leave three baselines
		// and six markers.
		database.replaceBaselines(Arrays.asList(new Baseline("b4", new UnitBean("st lb", 0), 12.5, markers(5))));

		List<Baseline> stored = database.listBaselines();
		assertEquals(1, stored.size());
		assertEquals("b4", stored.get(0).getMetric());
		assertEquals("st lb", stored.get(0).getUnit().getSymbols());
		assertEquals(1, stored.get(0).getMarkers().size());
		assertEquals(5.0, stored.get(0).getMarkers().iterator().next().getValue(), 0);
		// The markers table holds just b4's one marker, so the five belonging to b1 and b2 went
		// with them.
		assertEquals(1, database.getMarkersDao().queryForAll().size());
	}

	@Test
	public void compositionsComeBackWithSegmentsAndTheirMarkers() {
		database.replaceCompositions(Arrays.asList(composition("b5", 30,
				new SegmentsBean(markers(1, 2, 3), 40, 12, "t"), new SegmentsBean(markers(4), 10, 3, "la"))));
		database.replaceCompositions(Arrays.asList(
				composition("b8", 40, new SegmentsBean(markers(7, 8), 60, 24, "e")), composition("b7", 3)));

		List<Composition> stored = database.listCompositions();
		assertEquals(2, stored.size());
		// Rows come back in the order the second call passed them, b8 before b7.
		Composition water = stored.get(0);
		assertEquals("b8", water.getMetric());
		assertEquals(2, water.getMarkers().size());
		assertEquals(1, water.getSegments().size());
		SegmentsBean segment = water.getSegments().iterator().next();
		assertEquals("e", segment.getInitials());
		assertEquals(2, segment.getMarkers().size());
		assertEquals(0, stored.get(1).getSegments().size());
		assertEquals(1, database.getSegmentsDao().queryForAll().size());
		// Each call stores six markers (2 + 3 + 1, then 2 + 2 + 2), so six rather than twelve
		// shows the first call's markers were removed too.
		assertEquals(6, database.getMarkersDao().queryForAll().size());
	}
}
