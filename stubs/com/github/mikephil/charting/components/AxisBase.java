/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which is not served from
 * any reachable repository. It has only the members the app calls and holds what it is given.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

	private boolean drawAxisLine = true;
	private boolean drawGridLines = true;
	private boolean drawLabels = true;
	private int labelCount = 6;
	private boolean forceLabels = false;
	private IAxisValueFormatter valueFormatter;
	private float spaceMax = 0f;

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}

	/**
	 * force: the labels are spread evenly over the axis range, count of them exactly.
	 */
	public void setLabelCount(int count, boolean force) {
		// Stored as given, while MPAndroidChart clamps count to 2-25.
		labelCount = count;
		forceLabels = force;
	}

	public void setValueFormatter(IAxisValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/**
	 * Extra room after the largest value, in axis units.
	 */
	public void setSpaceMax(float space) {
		spaceMax = space;
	}
}
