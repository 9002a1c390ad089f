/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which is not served from
 * any reachable repository. It has only the members the app calls and holds what it is given.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineDataSet implements ILineDataSet {

	private final List<Entry> values;
	private final String label;
	private boolean drawCircles = true;
	private boolean drawValues = true;
	private float lineWidth = 1f;
	private float circleRadius = 4f;
	private int color = Color.BLACK;
	private int circleColor = Color.BLACK;

	public LineDataSet(List<Entry> values, String label) {
		this.values = values;
		this.label = label;
	}

	@Override
	public List<Entry> getValues() {
		return values;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public void setLineWidth(float width) {
		// Taken as pixels, unlike MPAndroidChart, which reads it in dp.
		lineWidth = width;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleRadius(float radius) {
		circleRadius = radius;
	}

	/**
	 * The colour's own alpha is replaced by the given one (0-255).
	 */
	public void setColor(int color, int alpha) {
		this.color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	@Override
	public int getColor() {
		return color;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}
}
