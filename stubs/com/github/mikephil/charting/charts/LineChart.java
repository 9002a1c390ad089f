/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which is not served from
 * any reachable repository. It has only the members the app calls and holds what it is given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A line chart that draws each data set as a plain polyline in its colour and width, scaled to
 * the x and y range of all entries. Axes, legend and description are only held.
 */
public class LineChart extends View {

	private final Description description = new Description();
	private final Legend legend = new Legend();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final XAxis xAxis = new XAxis();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;
	private OnChartValueSelectedListener selectionListener;
	private boolean drawGridBackground = true;
	private boolean drawBorders = false;
	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom = false;

	public LineChart(Context context) {
		super(context);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Only held: nothing here handles touches, so it is never called, unlike MPAndroidChart, which
	 * calls it when a tap highlights an entry.
	 */
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public Description getDescription() {
		return description;
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(LineData data) {
		this.data = data;
	}

	public LineData getData() {
		return data;
	}

	/**
	 * Nothing is animated: the chart is simply redrawn with its current data.
	 */
	public void animateX(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		// Scaled to the entries alone, unlike MPAndroidChart, which widens the y range by the axis
		// spaces and start at zero.
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (ILineDataSet set : data.getDataSets()) {
			for (Entry e : set.getValues()) {
				minX = Math.min(minX, e.getX());
				maxX = Math.max(maxX, e.getX());
				minY = Math.min(minY, e.getY());
				maxY = Math.max(maxY, e.getY());
			}
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A single point or a flat range is drawn in the middle of that axis.
		float spanX = maxX > minX ? maxX - minX : 0f;
		float spanY = maxY > minY ? maxY - minY : 0f;
		for (ILineDataSet set : data.getDataSets()) {
			List<Entry> entries = set.getValues();
			linePaint.setColor(set.getColor());
			linePaint.setStrokeWidth(set.getLineWidth());
			for (int i = 1; i < entries.size(); i++) {
				Entry start = entries.get(i - 1);
				Entry end = entries.get(i);
				canvas.drawLine(
						spanX > 0 ? left + (start.getX() - minX) / spanX * width : left + width / 2,
						spanY > 0 ? top + (maxY - start.getY()) / spanY * height : top + height / 2,
						spanX > 0 ? left + (end.getX() - minX) / spanX * width : left + width / 2,
						spanY > 0 ? top + (maxY - end.getY()) / spanY * height : top + height / 2,
						linePaint);
			}
		}
	}
}
