/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which is not served from
 * any reachable repository. It has only the members the app calls and holds what it is given.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private float spaceTop = 10f;
	private float spaceBottom = 10f;
	private boolean startAtZero = true;

	/**
	 * Room above the largest value, in percent of the value range.
	 */
	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}

	/**
	 * Room below the smallest value, in percent of the value range.
	 */
	public void setSpaceBottom(float percent) {
		spaceBottom = percent;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}
}
