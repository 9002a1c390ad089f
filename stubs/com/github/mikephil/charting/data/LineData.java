/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which is not served from
 * any reachable repository. It has only the members the app calls and holds what it is given.
 */
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineData {

	private final List<ILineDataSet> dataSets;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public List<ILineDataSet> getDataSets() {
		return dataSets;
	}
}
