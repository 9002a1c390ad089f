/*
 * Shows one of ten body measurement series from a stored server response as a line chart, together
 * with the latest reading, the goal and a chosen date range. onCreateView binds the views and
 * starts LoadUserTask, which parses the response off the main thread and posts message 0 to the
 * handler. The handler copies the series out of the parsed models, builds labels and draws the
 * bodyweight chart. After that, the horizontal picker chooses the series through currentItem, two
 * wheel dialogs set fromIndex and toIndex, and each redraw goes through drawChart with those
 * shared indexes. The bodyweight series doubles as the time axis: its timestamps feed the date
 * labels and the wheel items for every series.
 */
package ro.priderix.boditrax.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.customViews.HorizontalPicker;
import ro.priderix.boditrax.customViews.WheelView;
import ro.priderix.boditrax.model.Bodyweight;
import ro.priderix.boditrax.model.Bonemass;
import ro.priderix.boditrax.model.BodyMetrics;
import ro.priderix.boditrax.model.ChartSeries;
import ro.priderix.boditrax.model.DegreeOfObesity;
import ro.priderix.boditrax.model.FatMass;
import ro.priderix.boditrax.model.FatPercentage;
import ro.priderix.boditrax.model.MetabolicAge;
import ro.priderix.boditrax.model.MuscleMass;
import ro.priderix.boditrax.model.VisceralFatRating;
import ro.priderix.boditrax.model.WaterPercentage;
import ro.priderix.boditrax.utilities.GestureHandler;
import ro.priderix.boditrax.utilities.OneDecimalFormatter;
import ro.priderix.boditrax.utilities.ResponseLogger;
import ro.priderix.boditrax.utilities.ResponseParser;
import ro.boditrax.fitnessfirst.R;

/**
 * The picker listener switches the series, the chart listener callbacks are left empty, and the
 * gesture listener receives touches forwarded from the root view.
 */
public class TrackFragment extends ColoredTabFragment implements OnClickListener, OnChartValueSelectedListener,
		HorizontalPicker.OnItemSelectedListener, GestureHandler.GestureListener {
	
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	public static final String TAG = "k";
	private TextView presentReadingText;
	private TextView futureTargetText;
	private LineChart chart;
	private TextView datesReadingsText;
	private Button fromDateButton;
	private Button toDateButton;
	private WheelView wheelView;
	private TextView toText;
	private Dialog dialog;
	/**
	 * Parsed result from LoadUserTask. It stays null until a non-null parse arrives, and the
	 * handler draws nothing while it is null.
	 */
	private BodyMetrics user;
	private MyApplication app;
	/**
	 * Wheel position of the chosen start date. The wheels use an offset of 2, so position 2 is the
	 * first reading (list index 0), and list lookups subtract 2 from it.
	 */
	private int fromSelection = 2;
	/**
	 * toSelection is the end wheel's position (list index plus 2) and starts as the number of
	 * readings. fromIndex and toIndex are list indexes into the series, and toIndex 0 means no end
	 * has been chosen, so the chart runs to the last reading. totalCount is the number of
	 * bodyweight readings.
	 */
	private int toSelection, toIndex, fromIndex, totalCount;
	/**
	 * Picker position of the shown series, from 0 for bodyweight to 9 for metabolic age. It
	 * matches the order of pickerValues and of the switch cases.
	 */
	private int currentItem = 0;
	/**
	 * Bodyweight reading dates formatted as "dd MMM. yy", one per reading. They are used as the
	 * wheel items and as the date button text.
	 */
	private List<String> dateLabels = new ArrayList<String>();
	private ResponseParser responseParser;
	private TextView presentValueText;
	private TextView futureValueText;
	private TextView presentLegendText;
	private TextView futureLegendText;
	private HorizontalPicker picker;
	/**
	 * Axis bounds written by computeAxisRange for the series being drawn.
	 */
	private double minValue, maxValue;
	private String[] pickerValues;
	private String bodyweightLabel, fatMassLabel, muscleMassLabel, boneMassLabel;
	private String unit;
	private ImageView nextButton;
	private ImageView previousButton;
	/**
	 * Each series is a list of readings, and each reading is a list whose element 0 is a time in
	 * seconds and whose element 1 is the value. These lists start empty and are replaced by the
	 * models' lists in loadData.
	 */
	private List<List<Double>> fatPercentageData = new ArrayList<List<Double>>();
	private List<List<Double>> fatMassData = new ArrayList<List<Double>>();
	private List<List<Double>> muscleMassData = new ArrayList<List<Double>>();
	private List<List<Double>> waterPercentageData = new ArrayList<List<Double>>();
	private List<List<Double>> bmiData = new ArrayList<List<Double>>();
	private List<List<Double>> bodyweightData = new ArrayList<List<Double>>();
	private List<List<Double>> metabolicAgeData = new ArrayList<List<Double>>();
	private List<List<Double>> visceralFatData = new ArrayList<List<Double>>();
	private List<List<Double>> degreeOfObesityData = new ArrayList<List<Double>>();
	private List<List<Double>> boneMassData = new ArrayList<List<Double>>();
	private TextView infoText;
	/**
	 * Set once the end wheel has reported a selection, so that later openings of the end wheel
	 * start from toSelection instead of the reading count.
	 */
	private boolean toSelected = false;
	/**
	 * Reading times in seconds, index-aligned with dateLabels. They are compared to keep the start
	 * before the end.
	 */
	private List<Double> timestamps = new ArrayList<Double>();
	/**
	 * Placeholder models, used until loadModels swaps in the parsed ones.
	 */
	private Bodyweight bodyweightModel = new Bodyweight();
	private FatPercentage fatPercentageModel = new FatPercentage();
	private FatMass fatMassModel = new FatMass();
	private MuscleMass muscleMassModel = new MuscleMass();
	private Bonemass boneMassModel = new Bonemass();
	private WaterPercentage waterPercentageModel = new WaterPercentage();
	private ChartSeries bmiModel = new ChartSeries();
	private DegreeOfObesity degreeOfObesityModel = new DegreeOfObesity();
	private VisceralFatRating visceralFatModel = new VisceralFatRating();
	private MetabolicAge metabolicAgeModel = new MetabolicAge();
	/**
	 * Flat lists holding element 1 of each reading, filled by fillValueLists. computeAxisRange
	 * takes min and max from these, so the bounds cover the whole series, not just the chosen date
	 * range.
	 */
	private List<Double> bodyweightValues = new ArrayList<Double>();
	private List<Double> fatPercentageValues = new ArrayList<Double>();
	private List<Double> fatMassValues = new ArrayList<Double>();
	private List<Double> muscleMassValues = new ArrayList<Double>();
	private List<Double> boneMassValues = new ArrayList<Double>();
	private List<Double> waterPercentageValues = new ArrayList<Double>();
	private List<Double> bmiValues = new ArrayList<Double>();
	private List<Double> degreeOfObesityValues = new ArrayList<Double>();
	private List<Double> visceralFatValues = new ArrayList<Double>();
	private List<Double> metabolicAgeValues = new ArrayList<Double>();
	private GestureHandler gestureHandler;
	/**
	 * Cleared through setHomeEnabled. While it is false, onClick ignores every click.
	 */
	private boolean touchEnabled = true;
	private Handler handler;
	/**
	 * Unique short dates of the current range in reading order, rebuilt by updateDateLabels from
	 * allDates.
	 */
	private List<String> arrangedDates = new ArrayList<String>();
	/**
	 * Short date of each reading in the current range, duplicates included, before they are merged
	 * into arrangedDates.
	 */
	private List<String> allDates = new ArrayList<String>();

	/**
	 * Left empty, so a chart selection changes nothing in this fragment.
	 */
	@Override
	public void onValueSelected(Entry entry, Highlight highlight) {

	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * Reads the stored server response and parses it on a background thread, then passes the
	 * result to the handler from the main thread.
	 */
	class LoadUserTask extends AsyncTask<Void, Void, BodyMetrics> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BodyMetrics doInBackground(Void... params) {
			// The read needs the activity as its context, so it is skipped when the fragment is no
			// longer attached, and the result is then null.
			if (isAdded()) {
				String serverResponse = ResponseLogger.readResponse(getActivity());
				return responseParser.parseBodyMetrics(serverResponse);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BodyMetrics bodyMetrics) {
			onUserLoaded(bodyMetrics);
		}

		private void onUserLoaded(BodyMetrics bodyMetrics) {
			// A null parse keeps the previous user. Message 0 is sent either way, and the handler
			// checks user itself.
			if (bodyMetrics != null) {
				user = bodyMetrics;
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Styles the chart: no grid background, description, border, legend or right axis, no x-axis
	 * labels, and no touch, drag or zoom. It runs before every draw.
	 */
	private void configureChart(int min, int max) {

		// Screens with density 3.0 get a fixed chart height of 750 pixels, and the next check
		// gives 500 pixels to xhigh screens with density 2.0. Any other screen keeps the height
		// from the layout.
		if (getActivity() != null
				&& getActivity().getResources().getDisplayMetrics().density == 3.0f) {
			chart.getLayoutParams().height = 750;

		}
		if (app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH
				&& app.getDisplayMetrics().density == 2.0f) {

			chart.getLayoutParams().height = 500;
		}
		chart.setDrawGridBackground(false);
		chart.getDescription().setEnabled(false);
		chart.setDrawBorders(false);
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);
		chart.getAxisRight().setDrawAxisLine(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(true);
		// Leaves one x unit of space after the last entry.
		chart.getXAxis().setSpaceMax(1);
		chart.getXAxis().setDrawLabels(false);
		// Forces exactly six evenly spaced labels on the left axis.
		chart.getAxisLeft().setLabelCount(6, true);

		// Adds 5 percent of the value range below and above the data.
		chart.getAxisLeft().setSpaceBottom(5);
		chart.getAxisLeft().setSpaceTop(5);
		chart.getAxisLeft().setStartAtZero(false);
		chart.getAxisLeft().setValueFormatter(new OneDecimalFormatter());

		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);
		chart.getLegend().setEnabled(false);

	}

	/**
	 * Must run before anything that uses app, responseParser or the views. onCreateView calls it
	 * first, before the load task starts.
	 */
	private void bindViews(View view) {
		app = (MyApplication) getActivity().getApplication();
		responseParser = app.getJsonParser();
		picker = (HorizontalPicker) view
				.findViewById(R.id.horizontalPicker);
		// Picker moves arrive in onPickerItemSelected, which switches the series.
		picker.setOnItemSelectedListener(this);
		nextButton = (ImageView) view.findViewById(R.id.nextButton);
		previousButton = (ImageView) view.findViewById(R.id.previousButton);
		// The arrows and the date buttons all go to onClick, which tells them apart by view id.
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		chart = (LineChart) view.findViewById(R.id.trackChart);
		chart.setOnChartValueSelectedListener(this);
		fromDateButton = (Button) view.findViewById(R.id.fromDateButton);
		fromDateButton.setOnClickListener(this);
		toDateButton = (Button) view.findViewById(R.id.toDateButton);
		toDateButton.setOnClickListener(this);
		fromDateButton.setTypeface(app.getGillSansTypeface());
		toDateButton.setTypeface(app.getGillSansTypeface());
		presentReadingText = (TextView) view
				.findViewById(R.id.presentReadingButton);
		futureTargetText = (TextView) view.findViewById(R.id.futureTargetButton);
		infoText = (TextView) view.findViewById(R.id.t_info_textView);
		presentValueText = (TextView) view.findViewById(R.id.presentR);
		futureValueText = (TextView) view.findViewById(R.id.futureT);
		presentLegendText = (TextView) view
				.findViewById(R.id.presentReadingLegend);
		futureLegendText = (TextView) view.findViewById(R.id.futureReadingLegend);
		toText = (TextView) view.findViewById(R.id.toTextView);
		datesReadingsText = (TextView) view
				.findViewById(R.id.datesReadingsTextView);
		presentValueText.setTypeface(app.getGillSansTypeface());
		futureValueText.setTypeface(app.getGillSansTypeface());
		presentReadingText.setTypeface(app.getGillSansLightTypeface());
		futureTargetText.setTypeface(app.getGillSansLightTypeface());
		presentLegendText.setTypeface(app.getGillSansTypeface());
		futureLegendText.setTypeface(app.getGillSansTypeface());
		toText.setTypeface(app.getGillSansTypeface());
		datesReadingsText.setTypeface(app.getGillSansTypeface());
		infoText.setTypeface(app.getGillSansTypeface());

	}

	/**
	 * Switches the shown series: it updates the goal and latest-reading texts and redraws the
	 * chart over the current date range. Each case repeats the same steps for its own series. The
	 * goal reads N/A when it is 0, and the latest reading is element 1 of the last reading.
	 * Example: a last bodyweight reading of 81.24 with unit "st" shows "81.2 (lb)" in a locale
	 * that uses a decimal point.
	 */
	@Override
	public void onPickerItemSelected(int index) {
		currentItem = index;
		Log.d(TAG, "current item: " + index + "current position: "
				+ currentItem);
		// Nothing happens until bodyweight data exists. Only bodyweight is checked here, but each
		// case reads the last element of its own series, so that series also needs at least one
		// reading.
		if (bodyweightData.size() != 0) {
			switch (currentItem) {
			case 0:
				if (bodyweightModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							bodyweightModel.getGoal())
							+ " ("
							+ normalizeUnit(bodyweightModel.getPrimaryunit())
							+ ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (bodyweightData != null) {
					presentReadingText.setText(String.format(
							"%.1f",
							bodyweightData.get(bodyweightData.size() - 1).get(1))
							+ " ("
							+ normalizeUnit(bodyweightModel.getPrimaryunit())
							+ ")");
				} else {
					presentReadingText.setText("N/A");
				}
				// toIndex 0 means no end date was chosen. The end is then the series size, which
				// drawChart treats as "through the last reading".
				if (toIndex != 0) {
					drawChart(bodyweightData, bodyweightModel.getGoal(),
							bodyweightValues, fromIndex, toIndex);
				} else {
					drawChart(bodyweightData, bodyweightModel.getGoal(),
							bodyweightValues, fromIndex, bodyweightData.size());
				}
				break;
			case 1:
				if (fatPercentageModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							fatPercentageModel.getGoal())
							+ " ("
							+ normalizeUnit(fatPercentageModel
									.getPrimaryunit()) + ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (fatPercentageData != null) {
					presentReadingText.setText(String.format(
							"%.1f",
							fatPercentageData.get(fatPercentageData.size() - 1)
									.get(1))
							+ " ("
							+ normalizeUnit(fatPercentageModel
									.getPrimaryunit()) + ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(fatPercentageData, fatPercentageModel.getGoal(),
							fatPercentageValues, fromIndex, toIndex);
				} else {
					drawChart(fatPercentageData, fatPercentageModel.getGoal(),
							fatPercentageValues, fromIndex,
							fatPercentageData.size());
				}
				break;
			case 2:
				if (fatMassModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							fatMassModel.getGoal())
							+ " ("
							+ normalizeUnit(fatMassModel.getPrimaryunit())
							+ ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (fatMassData != null) {
					presentReadingText
							.setText(String.format("%.1f",
									fatMassData.get(fatMassData.size() - 1)
											.get(1))
									+ " ("
									+ normalizeUnit(fatMassModel
											.getPrimaryunit()) + ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(fatMassData, fatMassModel.getGoal(),
							fatMassValues, fromIndex, toIndex);
				} else {
					drawChart(fatMassData, fatMassModel.getGoal(),
							fatMassValues, fromIndex, fatMassData.size());
				}
				break;
			case 3:
				if (muscleMassModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							muscleMassModel.getGoal())
							+ " ("
							+ normalizeUnit(muscleMassModel.getPrimaryunit())
							+ ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (muscleMassData != null) {
					presentReadingText.setText(String.format("%.1f",
							muscleMassData.get(muscleMassData.size() - 1).get(1))
							+ " ("
							+ normalizeUnit(muscleMassModel.getPrimaryunit())
							+ ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(muscleMassData, muscleMassModel.getGoal(),
							muscleMassValues, fromIndex, toIndex);
				} else {
					drawChart(muscleMassData, muscleMassModel.getGoal(),
							muscleMassValues, fromIndex, muscleMassData.size());
				}
				break;
			case 4:
				if (boneMassModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							boneMassModel.getGoal())
							+ " ("
							+ normalizeUnit(boneMassModel.getPrimaryunit())
							+ ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (boneMassData != null) {
					presentReadingText.setText(String.format("%.1f",
							boneMassData.get(boneMassData.size() - 1).get(1))
							+ " ("
							+ normalizeUnit(boneMassModel.getPrimaryunit())
							+ ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(boneMassData, boneMassModel.getGoal(),
							boneMassValues, fromIndex, toIndex);
				} else {
					drawChart(boneMassData, boneMassModel.getGoal(),
							boneMassValues, fromIndex, boneMassData.size());
				}
				break;
			case 5:
				if (waterPercentageModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							waterPercentageModel.getGoal())
							+ " ("
							+ normalizeUnit(waterPercentageModel
									.getPrimaryunit()) + ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (waterPercentageData != null) {
					presentReadingText
							.setText(String.format("%.1f",
									waterPercentageData.get(
											waterPercentageData.size() - 1)
											.get(1))
									+ " ("
									+ normalizeUnit(waterPercentageModel
											.getPrimaryunit()) + ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(waterPercentageData,
							waterPercentageModel.getGoal(), waterPercentageValues,
							fromIndex, toIndex);
				} else {
					drawChart(waterPercentageData,
							waterPercentageModel.getGoal(), waterPercentageValues,
							fromIndex, waterPercentageData.size());
				}
				break;
			case 6:
				if (bmiModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							bmiModel.getGoal())
							+ " ("
							+ normalizeUnit(bmiModel.getPrimaryunit()) + ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (bmiData != null) {
					presentReadingText
							.setText(String.format("%.1f",
									bmiData.get(bmiData.size() - 1).get(1))
									+ " ("
									+ normalizeUnit(bmiModel.getPrimaryunit())
									+ ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(bmiData, bmiModel.getGoal(), bmiValues, fromIndex,
							toIndex);
				} else {
					drawChart(bmiData, bmiModel.getGoal(), bmiValues, fromIndex,
							bmiData.size());
				}
				break;
			case 7:
				if (degreeOfObesityModel.getGoal() != 0) {
					futureTargetText
							.setText(String.format(
									"%.1f",
									degreeOfObesityModel.getGoal())
									+ " ("
									+ normalizeUnit(degreeOfObesityModel
											.getPrimaryunit()) + ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (degreeOfObesityData != null) {
					presentReadingText.setText(String.format(
							"%.1f",
							degreeOfObesityData.get(
									degreeOfObesityData.size() - 1).get(1))
							+ " ("
							+ normalizeUnit(degreeOfObesityModel
									.getPrimaryunit()) + ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(degreeOfObesityData,
							degreeOfObesityModel.getGoal(),
							degreeOfObesityValues, fromIndex, toIndex);
				} else {
					drawChart(degreeOfObesityData,
							degreeOfObesityModel.getGoal(),
							degreeOfObesityValues, fromIndex,
							degreeOfObesityData.size());
				}
				break;
			case 8:
				if (visceralFatModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							visceralFatModel.getGoal())
							+ " ("
							+ normalizeUnit(visceralFatModel.getPrimaryunit())
							+ ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (visceralFatData != null) {
					presentReadingText.setText(String.format("%.1f",
							visceralFatData.get(visceralFatData.size() - 1).get(1))
							+ " ("
							+ normalizeUnit(visceralFatModel.getPrimaryunit())
							+ ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(visceralFatData, visceralFatModel.getGoal(),
							visceralFatValues, fromIndex, toIndex);
				} else {
					drawChart(visceralFatData, visceralFatModel.getGoal(),
							visceralFatValues, fromIndex, visceralFatData.size());
				}
				break;
			case 9:
				if (metabolicAgeModel.getGoal() != 0) {
					futureTargetText.setText(String.format(
							"%.1f",
							metabolicAgeModel.getGoal())
							+ " ("
							+ normalizeUnit(metabolicAgeModel.getPrimaryunit())
							+ ")");
				} else {
					futureTargetText.setText("N/A");
				}

				if (metabolicAgeData != null) {
					presentReadingText
							.setText(String.format("%.1f",
									metabolicAgeData.get(
											metabolicAgeData.size() - 1).get(1))
									+ " ("
									+ normalizeUnit(metabolicAgeModel
											.getPrimaryunit()) + ")");
				} else {
					presentReadingText.setText("N/A");
				}
				if (toIndex != 0) {
					drawChart(metabolicAgeData, metabolicAgeModel.getGoal(),
							metabolicAgeValues, fromIndex, toIndex);
				} else {
					drawChart(metabolicAgeData, metabolicAgeModel.getGoal(),
							metabolicAgeValues, fromIndex, metabolicAgeData.size());
				}
				break;
			}

		}

	}

	/**
	 * Shows the wheel in a dialog pinned to the bottom of the screen, full screen width and one
	 * third of the screen height, without dimming what is behind it. The window attributes are
	 * applied after show. The dialog is kept in a field so the wheel's item click can dismiss it.
	 */
	private void showPickerDialog(View contentView, Point size) {
		dialog = new Dialog(getActivity(), R.style.DialogTheme);
		dialog.setContentView(contentView);
		dialog.show();
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.width = size.x;
		params.height = size.y / 3;
		win.setAttributes(params);
	}

	// Pads the axis range by about a sixteenth around the readings and the goal.
	private void computeAxisRange(List<Double> values, double goal) {
		// The top bound comes from the readings when their maximum exceeds the goal, otherwise
		// from the goal. Collections.max and Collections.min throw on an empty list, so the series
		// needs at least one value. Example: max 80.4 and goal 75 give round(80.4) = 80 plus
		// round(5.025) = 5, so 85.
		if (Collections.max(values) > goal) {
			maxValue = Math.round(Collections.max(values)) +
					Math.round((Collections.max(values))/16);
		} else {
			// Here round(goal)/16 is long division, so a goal of 90 gives 90 plus 5, which is 95.
			maxValue = Math.round(Math.round(goal) + Math.round((goal))/16);
		}
		// The bottom bound comes from the readings when there is no goal or when the truncated
		// minimum is below the goal. Example: min 70.6 gives 71 minus 71/16, and long division
		// makes that 71 minus 4, so 67.
		if (goal == 0
				|| Collections.min(values).intValue() < goal) {

			minValue = Math.round(Collections.min(values))
					- Math.round(Collections.min(values)) / 16;
		} else {
			minValue = Math.round(Math.round(goal) - Math.round((goal))/16);

		}
		Log.d(TAG, " maxValue: " + maxValue + " and minValue: " + minValue);
		Log.d(TAG, " bodyweight min: " + Collections.min(values) + " int: " + 
					Collections.min(values).intValue() + " bodyweight max: " + 
					Collections.max(values) + " int: " + Collections.max(values).intValue());
	}

	/**
	 * Draws one series from fromIndex through toIndex, plus a flat goal line when the goal is not
	 * 0. A toIndex equal to the series size means through the last reading, and any other toIndex
	 * is inclusive. Bounds come from minMax, which holds the whole series' values, before the
	 * chart is configured. Each entry's x position is its reading index plus 1.
	 */
	private void drawChart(List<List<Double>> values, double goal,
			List<Double> minMax, int fromIndex, int toIndex) {

		computeAxisRange(minMax, goal);
		configureChart((int) minValue, (int) maxValue);
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		ArrayList<Entry> dataEntries = new ArrayList<Entry>();

		if (toIndex == values.size()) {
			for (int i = fromIndex; i < values.size(); i++) {
				dataEntries.add(new Entry(i + 1, values.get(i).get(1)
						.floatValue()));
			}
		} else {
			// The loop bound simplifies to toIndex + 1, so the reading at toIndex is drawn.
			// Example: with 10 readings, fromIndex 2 and toIndex 6, readings 2 to 6 are drawn at x
			// 3 to 7.
			for (int i = fromIndex; i < values.size()
					- (values.size() - 1 - toIndex); i++) {
				dataEntries.add(new Entry(i + 1, values.get(i).get(1)
						.floatValue()));
			}
		}

		LineDataSet mainLine = new LineDataSet(dataEntries, "DataSet 1");
		mainLine.setDrawCircles(false);
		mainLine.setDrawValues(false);
		mainLine.setLineWidth(2.5f);
		mainLine.setCircleRadius(4f);
		// An alpha of 100 out of 255 makes the line partly transparent. The goal line uses 50.
		mainLine.setColor(Color.RED, 100);
		mainLine.setCircleColor(Color.RED);
		dataSets.add(mainLine);
		
		// Flat line at the goal value over the same range
		if (goal != 0) {
			ArrayList<Entry> goalEntries = new ArrayList<Entry>();
			if (toIndex == values.size()) {
				for (int i = fromIndex; i < values.size(); i++) {
					goalEntries.add(new Entry(i + 1, (float) goal));
				}
			} else {
				for (int i = fromIndex; i < values.size()
						- (values.size() - 1 - toIndex); i++) {
					goalEntries.add(new Entry(i + 1, (float) goal));
				}
			}
			LineDataSet goalLine = new LineDataSet(goalEntries, "DataSet 1");
			goalLine.setDrawValues(false);
			goalLine.setDrawCircles(false);
			goalLine.setLineWidth(2.5f);
			goalLine.setCircleRadius(4f);
			int color = getResources().getColor(R.color.color_orange_image);
			goalLine.setColor(color, 50);
			goalLine.setCircleColor(color);
			dataSets.add(goalLine);
		}

		// Replaces the chart data, redraws, then animates along x over 1000 milliseconds.
		LineData data = new LineData(dataSets);
		chart.setData(data);
		chart.invalidate();
		chart.animateX(1000, Easing.EasingOption.EaseInOutBack);
	}

	/**
	 * Inflates the layout, binds the views, starts the load and builds the handler that finishes
	 * setup. The handler is assigned after execute is called. onPostExecute runs on the main
	 * thread, which is busy with this method until it returns, so the handler is already set when
	 * the task result arrives.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View trackView = inflater.inflate(R.layout.fragment_track, container,
				false);
		bindViews(trackView);
		new LoadUserTask().execute();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Setup runs only while the fragment is attached and the parse produced a
					// bodyweight series. The order matters: loadData reads the models set by
					// loadModels, and updateSummary and updatePickerValues read the unit and
					// labels set by updateUnits.
					if (isAdded() && user != null && user.getBodyweight() != null) {
						loadModels();
						loadData();
						// With no bodyweight readings, the summary, the labels and the touch
						// listener stay unset. The picker handler and the date wheels' selection
						// setup then skip their work, because they check the same size.
						if (bodyweightData.size() != 0) {
							fillValueLists();
							updateUnits();
							updateSummary();
							updatePickerValues();
                            // Touches anywhere on the root view go to a GestureHandler that has
                            // this fragment as its listener. Returning true consumes every touch.
                            gestureHandler = new GestureHandler(getActivity(),
                                    TrackFragment.this);
                            trackView
                                    .setOnTouchListener(new OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v,
                                                               MotionEvent event) {
                                            gestureHandler.handleTouch(v, event);
                                            return true;
                                        }
                                    });

						}
					}
				default:
					break;
				}
			}
		};
		return trackView;
	}

	/**
	 * Writes the short dates of the bodyweight readings from "from" to "to" into
	 * datesReadingsText, using the same inclusive end rule as drawChart. Readings on the same day
	 * collapse into one label. Six or fewer dates are all shown, and more are cut down to six.
	 */
	private void updateDateLabels(int from, int to) {
		allDates.clear();

		if (to == bodyweightData.size()) {
			for (int i = from; i < bodyweightData.size(); i++) {
				// Times are stored in seconds, so they are multiplied by 1000 to get milliseconds
				// for Date.
				allDates.add(new SimpleDateFormat("dd MMM.").format(new Date(
						bodyweightData.get(i).get(0).longValue() * 1000)));
			}
		} else {
			for (int i = from; i < bodyweightData.size()
					- (bodyweightData.size() - 1 - to); i++) {
				allDates.add(new SimpleDateFormat("dd MMM.").format(new Date(
						bodyweightData.get(i).get(0).longValue() * 1000)));
			}
		}
		// A LinkedHashSet drops repeated days but keeps first-seen order, so several readings on
		// one day give a single label.
		LinkedHashSet<String> uniqueDates = new LinkedHashSet<String>(allDates);
		arrangedDates.clear();
		arrangedDates.addAll(uniqueDates);
		// The integer division happens before the float conversion. Example: 14 unique dates give
		// 12/5 = 2, so indexes 0, 2, 4, 6, 8 and 13 are shown; 20 dates give 3, so indexes 0, 3,
		// 6, 9, 12 and 19 are shown.
		float stepSize = (arrangedDates.size() - 2) / 5;
		if (arrangedDates.size() <= 6) {
			StringBuilder dates = new StringBuilder();
			for (int k = 0; k < arrangedDates.size(); k++) {
				dates.append(arrangedDates.get(k)).append(" ");
			}
			datesReadingsText.setText(dates.toString());
		} else {
			// Only the first, the last and four dates in between are shown
			StringBuilder dates = new StringBuilder();
			for (int k = 0; k < arrangedDates.size(); k++) {
				if (k == 0 || k == (arrangedDates.size() - 1)
						|| k == Math.round(stepSize)
						|| k == Math.round(stepSize * 2)
						|| k == Math.round(stepSize * 3)
						|| k == Math.round(stepSize * 4)) {
					dates.append(arrangedDates.get(k)).append(" ");
				}
			}
			datesReadingsText.setText(dates.toString());
		}
		Log.d(TAG, "arranged size: " + arrangedDates.size());
	}

	/**
	 * Appends element 1 of each reading of every series to its flat list, for use by
	 * computeAxisRange. It appends without clearing the lists first.
	 */
	private void fillValueLists() {
		for (int i = 0; i < bodyweightData.size(); i++) {
			bodyweightValues.add(bodyweightData.get(i).get(1));
		}
		for (int i = 0; i < fatPercentageData.size(); i++) {
			fatPercentageValues.add(fatPercentageData.get(i).get(1));
		}
		for (int i = 0; i < fatMassData.size(); i++) {
			fatMassValues.add(fatMassData.get(i).get(1));
		}
		for (int i = 0; i < muscleMassData.size(); i++) {
			muscleMassValues.add(muscleMassData.get(i).get(1));
		}
		for (int i = 0; i < boneMassData.size(); i++) {
			boneMassValues.add(boneMassData.get(i).get(1));
		}
		for (int i = 0; i < waterPercentageData.size(); i++) {
			waterPercentageValues.add(waterPercentageData.get(i).get(1));
		}
		for (int i = 0; i < bmiData.size(); i++) {
			bmiValues.add(bmiData.get(i).get(1));
		}
		for (int i = 0; i < degreeOfObesityData.size(); i++) {
			degreeOfObesityValues.add(degreeOfObesityData.get(i).get(1));
		}
		for (int i = 0; i < visceralFatData.size(); i++) {
			visceralFatValues.add(visceralFatData.get(i).get(1));
		}
		for (int i = 0; i < metabolicAgeData.size(); i++) {
			metabolicAgeValues.add(metabolicAgeData.get(i).get(1));
		}
	}

	/**
	 * Takes focus so the root view receives key events. When the back key is released, the whole
	 * activity finishes and the key is reported as consumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						getActivity().finish();
						Log.d(TAG, "Back Pressed");
						return true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Redraws the series chosen in the picker from fromIndex to the given end index. drawChart's
	 * rule applies, so an end equal to the series size means through the last reading. Unlike
	 * onPickerItemSelected, it leaves the summary texts untouched.
	 */
	private void redrawForSelection(int index) {
		switch (currentItem) {
		case 0:
			drawChart(bodyweightData, bodyweightModel.getGoal(), bodyweightValues,
					fromIndex, index);
			break;
		case 1:
			drawChart(fatPercentageData, fatPercentageModel.getGoal(),
					fatPercentageValues, fromIndex, index);
			break;
		case 2:
			drawChart(fatMassData, fatMassModel.getGoal(), fatMassValues, fromIndex,
					index);
			break;
		case 3:
			drawChart(muscleMassData, muscleMassModel.getGoal(), muscleMassValues,
					fromIndex, index);
			break;
		case 4:
			drawChart(boneMassData, boneMassModel.getGoal(), boneMassValues,
					fromIndex, index);
			break;
		case 5:
			drawChart(waterPercentageData, waterPercentageModel.getGoal(),
					waterPercentageValues, fromIndex, index);
			break;
		case 6:
			drawChart(bmiData, bmiModel.getGoal(), bmiValues, fromIndex, index);
			break;
		case 7:
			drawChart(degreeOfObesityData, degreeOfObesityModel.getGoal(),
					degreeOfObesityValues, fromIndex, index);
			break;
		case 8:
			drawChart(visceralFatData, visceralFatModel.getGoal(), visceralFatValues,
					fromIndex, index);
			break;
		case 9:
			drawChart(metabolicAgeData, metabolicAgeModel.getGoal(), metabolicAgeValues,
					fromIndex, index);
			break;
		}
	}

	/**
	 * Swaps the placeholder models for the parsed ones. It must run before loadData, which reads
	 * their data lists.
	 */
	private void loadModels() {
		bodyweightModel = user.getBodyweight();
		fatPercentageModel = user.getFatpercentage();
		fatMassModel = user.getFatmass();
		muscleMassModel = user.getMusclemass();
		boneMassModel = user.getBonemass();
		waterPercentageModel = user.getWaterpercentage();
		bmiModel = user.getBmi();
		degreeOfObesityModel = user.getDegreeofobesity();
		visceralFatModel = user.getVisceralfatrating();
		metabolicAgeModel = user.getMetabolicage();
	}

	/**
	 * Returns the size of the default display in pixels, used to size the picker dialog.
	 */
	private Point getDisplaySize() {
		Display display = ((WindowManager) getActivity().getApplication()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Maps both "st" and "lb" to "lb", and a null unit to the text "null". Any other unit is
	 * returned as it is. The unit strings shown in labels and readings pass through here.
	 */
	private String normalizeUnit(String unit) {
		if (unit == null) {
			unit = "null";
		} else if (unit.equals("st") || unit.equals("lb")) {
			unit = "lb";
		}
		return unit;
	}

	/**
	 * Sets the buttons to the first and last reading dates and shows the full range on the date
	 * line. dateLabels must already be filled by buildDateLabels, or get(0) throws.
	 */
	private void updateDateButtons() {
		fromDateButton.setText(dateLabels.get(0));
		toDateButton.setText(dateLabels.get(dateLabels.size() - 1));
		updateDateLabels(0, bodyweightData.size());
	}

	/**
	 * Points each series field at its model's data list, replacing the empty defaults.
	 */
	private void loadData() {
		bodyweightData = bodyweightModel.getData();
		fatPercentageData = fatPercentageModel.getData();
		fatMassData = fatMassModel.getData();
		muscleMassData = muscleMassModel.getData();
		boneMassData = boneMassModel.getData();
		waterPercentageData = waterPercentageModel.getData();
		bmiData = bmiModel.getData();
		degreeOfObesityData = degreeOfObesityModel.getData();
		visceralFatData = visceralFatModel.getData();
		metabolicAgeData = metabolicAgeModel.getData();
	}

	/**
	 * dateLabels and timestamps stay index-aligned with bodyweightData, and the wheel selections
	 * rely on that alignment. toSelection and totalCount start as the number of readings.
	 */
	private void buildDateLabels() {
		for (int i = 0; i < bodyweightData.size(); i++) {
			// Times are seconds and are scaled to milliseconds. These labels include the year,
			// unlike the short dates in updateDateLabels.
			String date = new SimpleDateFormat("dd MMM. yy").format(new Date(
					bodyweightData.get(i).get(0).longValue() * 1000));
			dateLabels.add(date);
			timestamps.add(bodyweightData.get(i).get(0));
		}
		toSelection = dateLabels.size();
		totalCount = toSelection;
	}

	/**
	 * Builds the ten picker labels in the order the switch cases expect. The four mass-type labels
	 * come from updateUnits and use bodyweight's unit. The others pair each model's name with its
	 * own normalized unit.
	 */
	private void updatePickerValues() {
		pickerValues = new String[] {
				bodyweightLabel, fatPercentageModel.getName() + " ("
						+ normalizeUnit(fatPercentageModel.getPrimaryunit())
						+ ")", fatMassLabel,
				muscleMassLabel,
				boneMassLabel,
				waterPercentageModel.getName() + " ("
						+ normalizeUnit(waterPercentageModel.getPrimaryunit())
						+ ")",
				bmiModel.getName() + " ("
						+ normalizeUnit(bmiModel.getPrimaryunit()) + ")",
				degreeOfObesityModel.getName()
						+ " ("
						+ normalizeUnit(degreeOfObesityModel.getPrimaryunit())
						+ ")",
				visceralFatModel.getName()
						+ " ("
						+ normalizeUnit(visceralFatModel.getPrimaryunit())
						+ ")",
				metabolicAgeModel.getName()
						+ " ("
						+ normalizeUnit(metabolicAgeModel.getPrimaryunit())
						+ ")"
		};
		picker.setValues(pickerValues);
	}

	/**
	 * Takes the unit from bodyweight and applies it to the bodyweight, fat mass, muscle mass and
	 * bone mass labels. It must run before updateSummary and updatePickerValues, which read unit
	 * and these labels.
	 */
	private void updateUnits() {
		unit = normalizeUnit(bodyweightModel.getPrimaryunit());
		bodyweightLabel = bodyweightModel.getName() + " ("
				+ unit
				+ ")";
		fatMassLabel = fatMassModel.getName() + " ("
				+ unit
				+ ")";
		muscleMassLabel = muscleMassModel.getName() + " ("
				+ unit
				+ ")";
		boneMassLabel = boneMassModel.getName() + " ("
				+ unit
				+ ")";
	}

	/**
	 * Fills the texts for bodyweight, the series shown first, then builds the date labels and
	 * buttons, then draws the full bodyweight range from index 0 to the series size. The handler
	 * calls it only once bodyweight readings are known to exist.
	 */
	private void updateSummary() {
		if (bodyweightModel.getGoal() != 0) {
			futureTargetText.setText(String.format(
					"%.1f",
					bodyweightModel.getGoal())
					+ " ("
					+ unit + ")");
		} else {
			futureTargetText.setText("N/A");
		}

		if (bodyweightData != null) {
			presentReadingText.setText(String.format(
					"%.1f",
					bodyweightData.get(bodyweightData.size() - 1).get(1))
					+ " ("
					+ unit + ")");
		} else {
			presentReadingText.setText("N/A");
		}

		buildDateLabels();
		updateDateButtons();

		// drawChart reads the activity and resources, so it is skipped when the fragment is
		// detached.
		if (isAdded()) {
			drawChart(bodyweightData, bodyweightModel.getGoal(), bodyweightValues, 0,
					bodyweightData.size());
		}
	}

	/**
	 * Stores the flag that onClick checks and passes it on to setContentEnabled.
	 */
	@Override
	public void setHomeEnabled(boolean isEnabled) {
		touchEnabled = isEnabled;
		setContentEnabled(isEnabled);
	}

	/**
	 * Direction 3 closes the shared slider panel and direction 4 opens it with 270. Any other
	 * direction is ignored.
	 */
	@Override
	public void onMenuAction(int direction) {
		switch (direction) {
		case 3:
			MainActivity.sliderPanel.closeSlider();
			break;
		case 4:
			MainActivity.sliderPanel.openSlider(270);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		// Every click is ignored while touch is disabled or the slider panel is open.
		if (!touchEnabled || MainActivity.sliderPanel.isSliderOpen()) {
			return;
		}
		switch (view.getId()) {
		case R.id.toDateButton:
			LayoutInflater layoutInflater = LayoutInflater
					.from(getActivity());
			View toDateWheelView = layoutInflater.inflate(
					R.layout.wheel_view_picker_layout, null);
			wheelView = (WheelView) toDateWheelView
					.findViewById(R.id.wheelViewPiker);
			if (bodyweightData.size() != 0) {
				wheelView.setOffset(2);
				wheelView.setItems(dateLabels);
				wheelView.setSeletion(dateLabels.size());

				if (toSelected) {
					wheelView.setSeletion(toSelection - 2);
				}
				wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex
								+ ", item: " + item);
						toSelected = true;
						toDateButton.setText(item);
						toSelection = selectedIndex;
						// A new end is applied only while the start is not the last reading. With
						// readings in time order, an end at or before the start is clamped to the
						// reading right after the start, and the button shows that date; a later
						// end uses the picked reading. Example: with fromIndex 3, wheel position 4
						// (index 2) gives toIndex 4, and wheel position 9 (index 7) gives toIndex
						// 7.
						if (fromIndex + 1 < totalCount) {
							if (timestamps.get(fromIndex).longValue() > timestamps
									.get(toSelection - 2).longValue()) {
								toDateButton.setText(dateLabels.get(fromIndex + 1));
								toIndex = fromIndex + 1;
							}
							if (timestamps.get(fromIndex).longValue() == timestamps
									.get(toSelection - 2).longValue()) {
								toDateButton.setText(dateLabels.get(fromIndex + 1));
								toIndex = fromIndex + 1;
							}
							if (timestamps.get(fromIndex).longValue() < timestamps
									.get(toSelection - 2).longValue()) {
								toIndex = toSelection - 2;
							}
							// Redraws and relabels for the new end. The picker series and
							// fromIndex stay as they were.
							redrawForSelection(toIndex);
							updateDateLabels(fromIndex, toIndex);
						}
					}
				});
			}
			// A tap on a wheel item only dismisses the dialog. The range changes come from
			// onSelected above.
			showPickerDialog(toDateWheelView, getDisplaySize());
			wheelView
					.setOnItemClickedListener(new WheelView.OnItemClickedListener() {
						@Override
						public void onItemClicked(final int selectedIndex) {
							dialog.dismiss();
							Log.d(TAG,
									"CLICK FROM index: " + fromIndex + " si TO index: "
											+ toIndex);
						}
					});
			break;
		case R.id.fromDateButton:
			LayoutInflater fromInflater = LayoutInflater
					.from(getActivity());
			View fromDateContentView = fromInflater.inflate(
					R.layout.wheel_view_picker_layout, null);
			WheelView fromWheelView = (WheelView) fromDateContentView
					.findViewById(R.id.wheelViewPiker);
			if (bodyweightData.size() != 0) {
				fromWheelView.setOffset(2);
				fromWheelView.setItems(dateLabels);
				fromWheelView.setSeletion(0);
				fromWheelView.setSeletion(fromSelection - 2);
				fromWheelView
						.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
							@Override
							public void onSelected(final int selectedIndex, final String item) {
								Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex
										+ ", item: " + item);
								fromDateButton.setText(item);
								fromSelection = selectedIndex;
								// When the start is later than or equal to the end, it is clamped
								// to the reading just before the end. With no end chosen yet
								// (toIndex 0), the clamp uses the wheel's last end position,
								// toSelection - 2.
								if (fromSelection >= 2 && toSelection > 2) {
									// Example: with 10 readings and no end chosen, toSelection is
									// 10, so the reference is index 8. Picking wheel position 11
									// (index 9) clamps fromIndex to 8, and the chart then runs
									// from reading 8 to the last reading.
									if (toIndex == 0) {
                                        if (timestamps.get(fromSelection - 2).longValue() > timestamps.get(toSelection - 2).longValue()) {
                                            fromDateButton.setText(dateLabels.get(toSelection - 2));
                                            fromIndex = toSelection - 2;
                                        }
                                        if (timestamps.get(fromSelection - 2).longValue() == timestamps.get(toSelection - 2).longValue()) {
                                            fromDateButton.setText(dateLabels.get(toSelection - 2));
                                            fromIndex = toSelection - 2;
                                        }
                                        if (timestamps.get(fromSelection - 2).longValue() < timestamps.get(toSelection - 2).longValue()) {
                                            fromDateButton.setText(dateLabels.get(fromSelection - 2));
                                            fromIndex = fromSelection - 2;
                                        }
										redrawForSelection(bodyweightData.size());
										updateDateLabels(fromIndex,
												bodyweightData.size());
                                    } else {
										// With an end chosen, the start is compared with the
										// reading at toIndex and clamped to the reading just
										// before it. An accepted start keeps the picked date that
										// was already put on the button above.
										if (timestamps.get(fromSelection - 2).longValue() > timestamps
                                                .get(toIndex).longValue()) {
                                            fromDateButton.setText(dateLabels.get(toIndex - 1));
                                            fromIndex = toIndex - 1;
                                        }
                                        if (timestamps.get(fromSelection - 2).longValue() == timestamps
                                                .get(toIndex).longValue()) {
                                            fromDateButton.setText(dateLabels.get(toIndex - 1));
                                            fromIndex = toIndex - 1;
                                        }
                                        if (timestamps.get(fromSelection - 2).longValue() < timestamps
                                                .get(toIndex).longValue()) {
                                            fromIndex = fromSelection - 2;
                                        }
										redrawForSelection(toIndex);
										updateDateLabels(fromIndex, toIndex);
									}
								}
								Log.d(TAG,
										"FROM index: " + fromIndex + " si TO index: "
												+ toIndex);
							}
						});
			}
			// Shown whether or not readings exist. As with the end wheel, an item tap only
			// dismisses it.
			showPickerDialog(fromDateContentView, getDisplaySize());
			fromWheelView
					.setOnItemClickedListener(new WheelView.OnItemClickedListener() {
						@Override
						public void onItemClicked(final int selectedIndex) {
							dialog.dismiss();
							Log.d(TAG,
									"CLICK FROM index: " + fromIndex + " si TO index: "
											+ toIndex);
						}
					});
			break;

		// The arrows pass a DPAD left or right key-down to the picker's onKeyDown, just as a
		// keypress on the picker would.
		case R.id.previousButton:
			picker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
			break;
		case R.id.nextButton:
			picker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			break;
		}
	}

	/**
	 * Left empty, so a gesture on a view triggers nothing here.
	 */
	@Override
	public void onGestureView(View view) {

	}

	/**
	 * Left empty as well, so the start of a gesture triggers nothing.
	 */
	@Override
	public void onGestureBegin() {

	}

}
