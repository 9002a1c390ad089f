/*
 * Shows one stored result on a wheel screen: the value counts up from zero, eighteen wheel
 * segments are tinted along the result's marker color gradient, and a ring spins to the segment
 * nearest the value. onCreateView reads the result index from the arguments and calls getValues,
 * which converts the raw value into one or two display numbers and sets the unit symbol.
 * updateValue or updateStoneValues then starts the text, color and ring animations. The text
 * count-up and the ring spin each last six seconds. The wheel coloring reads the markers and step
 * fields, which computeWheelColors refills for each call.
 */
package ro.priderix.boditrax.fragments.result;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavifen.circlemenu.view.CircleLayout;

import java.util.ArrayList;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.model.Result;
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.boditrax.fitnessfirst.R;

/**
 * The result list and views are filled in onCreateView, so every helper below assumes that setup
 * has already run.
 */
public class ResultComponentFragment extends ComponentNavigationFragment {

	// UI components
	private CircleLayout baselineLayout;
	/**
	 * Rotated through its "angle" property by animateRing. Each of the 18 wheel steps is 20
	 * degrees, so 18 steps make one full turn.
	 */
	private CircleLayout rotateLayout;
	private ImageView ringSelector;
	private TextView valueText;
	private TextView metricText;

	private TextView messageText;

	private TextView poundsText;
	private TextView stoneText;
	private TextView symbolText;
	private LinearLayout stonePoundsLayout;
	private RelativeLayout dataLayout;

	private TextView titleText;

	// RGB color values
	private int lowRed;
	private int highRed;
	private int lowGreen;
	private int highGreen;
	private int lowBlue;
	private int highBlue;

	/**
	 * Read from the "resultClickPosition" argument and used as the index into results.
	 */
	private int position; // result index
	/**
	 * A copy of the current result's markers, taken by computeWheelColors. getColorForValue walks
	 * it in list order and expects the values to rise.
	 */
	private List<MarkersBean> markers;
	private String unitSymbol;

	private List<Result> results;
	private MyApplication app;

	/**
	 * One eighteenth of the span from the first marker to the last. It matches the 18 entries of
	 * wheelImages.
	 */
	private double markerStep;
	// wheel image array
	private ImageView[] wheelImages = new ImageView[18];

	/*
	 * Method to extract the integral part of a double value
	 */
	private int wholePart(double bodyValue, String unitSymbol) {
		// Gives the first display figure. For "m cm", 175 gives 175/100 % 10 = 1.75, truncated to
		// 1.
		int wholePart;
		if (unitSymbol.equals("' \"")) {

			// 70 times this constant is 5.83331, which truncates to 5.
			double feet = bodyValue * 0.08333300054073334;
			wholePart = (int) feet;
		} else {

			wholePart = (int) (bodyValue / 100 % 10);
		}
		return wholePart;
	}

	/*
	 * Method to extract the decimal part of a double number
	 */
	private int fractionalPart(double bodyValue, String unitSymbol) {
		int fractionalPart;
		if (unitSymbol.equals("' \"")) {

			// For "' \"", only the fraction left over after the same scaling is used. For 70,
			// 0.83331 * 12 = 9.9997, which rounds to 10, so getValues gets {5, 10}.
			double fractionalFeet = bodyValue * 0.08333300054073334;
			double feet = (int) fractionalFeet;
			double footFraction = fractionalFeet - feet;
			double inches = (int) Math.round(footFraction * 12);
			fractionalPart = (int) inches;
		} else {
			// For "m cm", 175 % 100 = 75, so the pair becomes {1, 75}.
			fractionalPart = (int) (bodyValue % 100);
		}
		return fractionalPart;
	}

	/*
	 * Animates the text of the given view from 0 to the given value, using the
	 * given format
	 */
	private void animateValue(final double bodyValue, final String format,
			final TextView textView) {

		// Both end values are boxed Doubles. The evaluator set below does linear interpolation on
		// Doubles, and the format string gets a Double each frame.
		final ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setObjectValues(0.0, bodyValue);

		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						textView.setText(String.format(format,
								animation.getAnimatedValue()));
					}
				});

		valueAnimator.setEvaluator(new TypeEvaluator() {
			public Double interpolate(float fraction, Double startValue,
					Double endValue) {
				return startValue + (endValue - startValue) * fraction;
			}

			@Override
			public Object evaluate(float fraction, Object startValue,
					Object endValue) {
				return interpolate(fraction, (Double) startValue,
						(Double) endValue);
			}
		});

		// Six seconds, the same as the ring spin in animateRing, so the number and the ring settle
		// together.
		valueAnimator.setDuration(6000);
		valueAnimator.start();

	}

	/*
	 * Applies the computed colors to the 18 wheel images, one after another
	 */
	private void animateWheelColors(int index) {

		// The colors are computed on the calling thread before the worker starts, so the worker
		// only reads a finished array.
		final int newColors[] = computeWheelColors(index);

		(new Thread(new Runnable() {
			@Override
			public void run() {

				for (int i = 0; i < 18; i++) {

					try {
						// A 40 ms pause before each of the 18 segments spreads the color change
						// over about 720 ms as a sweep around the wheel.
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					final int j = i;
					// The view is changed through post, so setColorFilter runs on the view's UI
					// thread and not on this worker thread.
					wheelImages[i].post(new Runnable() {
						@Override
						public void run() {
							wheelImages[j].setColorFilter(newColors[j]);
						}
					});

				}

			}
		})).start();
	}

	/**
	 * Picks the number format from the unit symbol. Values in kg, %, Ω and kg/m² keep one decimal,
	 * so 72.46 kg shows as 72.5. Any other symbol, or no symbol, shows a whole number.
	 */
	private void updateValue(int index, double bodyValue) {

		String format = "%.1f";

		// With no symbol, the parentheses stay empty and the value is shown without decimals.
		if (results.get(index).getUnit().getSymbols() == null) {
			symbolText.setTypeface(app.getGillSansLightTypeface());
			symbolText.setText("( )");
			format = "%.0f";
		} else {

			if (!results.get(index).getUnit().getSymbols().equals("kg")) {
				format = "%.0f";
			}

			if (results.get(index).getUnit().getSymbols().equals("%")) {
				format = "%.1f";
			}

			if (results.get(index).getUnit().getSymbols().equals("\u03A9")) {
				format = "%.1f";
			}

			if (results.get(index).getUnit().getSymbols().equals("kg/m\u00B2")) {
				format = "%.1f";
			}

			if (results.get(index).getUnit().getSymbols().equals("\u03A9")
					|| results.get(index).getUnit().getSymbols()
							.equals("kg/m\u00B2")) {
				symbolText.setText("("
						+ results.get(index).getUnit().getSymbols().toString()
						+ ")");
			} else
				symbolText.setTypeface(app.getGillSansLightTypeface());
			// This setText comes after the one-statement else, so it runs for every non-null
			// symbol. Only the typeface change belongs to the else.
			symbolText.setText("("
					+ results.get(index).getUnit().getSymbols().toString()
					+ ")");
		}

		// Single-value results use valueText, so the two-part stone/pounds row is hidden.
		stonePoundsLayout.setVisibility(View.INVISIBLE);
		valueText.setVisibility(View.VISIBLE);

		metricText.setText(MetricFormatter
				.getDisplayName(results.get(index).getMetric()).toUpperCase());
		animateValue(bodyValue, format, valueText);
		animateWheelColors(index);
		animateRing(index);
	}

	/**
	 * Only these four symbols are shown as two parts. When unitSymbol is null, nothing happens
	 * here, because onCreateView handles a null symbol with a non-zero value itself.
	 */
	private void updateValues(int index, double[] dataValues) {
		if (unitSymbol != null) {
			if (unitSymbol.equals("st lb") || unitSymbol.equals("lb")
					|| unitSymbol.equals("m cm") || unitSymbol.equals("' \"")) {
				updateStoneValues(index, dataValues);
			} else
				updateValue(index, dataValues[0]);
		}
	}

	/**
	 * app must be assigned before bindViews, which reads its typefaces.
	 */
	private void setup(View v) {
		app = (MyApplication) getActivity().getApplication();
		results = app.getDatabase().listResults();

		bindViews(v);
		bindWheelImages(v);

	}

	/**
	 * The metric name is used as a string resource name. getIdentifier returns 0 when no such
	 * string exists, and the message is then left empty.
	 */
	private void setMessage(String metric) {

		int stringIndex = getResources().getIdentifier(metric,
				"string", getActivity().getPackageName());

		String textMessage;
		if (stringIndex != 0) {

			textMessage = getResources().getString(stringIndex);
			messageText.setText(textMessage);

		} else {
			textMessage = "";
			messageText.setText(textMessage);

		}
	}

	/*
	 * Stores the RGB components of the colors of the two markers used for the
	 * color gradient of the wheel images
	 */
	private void loadMarkerColors(MarkersBean upperMarker,
			MarkersBean lowerMarker) {

		// Marker colors are stored without a leading '#', so it is added before parsing. The RGB
		// fields set here are read straight away by getColorForValue.
		int lowerColor = Color.parseColor("#" + lowerMarker.getColor());
		lowRed = Color.red(lowerColor);
		lowGreen = Color.green(lowerColor);
		lowBlue = Color.blue(lowerColor);

		int upperColor = Color.parseColor("#" + upperMarker.getColor());
		highRed = Color.red(upperColor);
		highGreen = Color.green(upperColor);
		highBlue = Color.blue(upperColor);

	}

	/**
	 * The two animated numbers come from getValues, for example {12, 2} for the stone path or {1,
	 * 75} for "m cm".
	 */
	private void updateStoneValues(int index, double[] dataValues) {

		animateValue(dataValues[0], "%.0f", stoneText);
		animateValue(dataValues[1], "%.0f", poundsText);

		metricText.setText(MetricFormatter
				.getDisplayName(results.get(index).getMetric()).toUpperCase());
		symbolText.setText("(" + results.get(index).getUnit().getSymbols()
				+ ")");

		animateWheelColors(index);
		animateRing(index);
	}

	/*
	 * Interpolates the color between the two markers surrounding the given
	 * value
	 */
	public int getColorForValue(double selectedValue) {

		// Walks the markers until the first value above selectedValue. That marker is the upper
		// bound, and the last one passed is the lower bound. An exact match returns that marker's
		// own color. For markers at 10 and 20 and a value of 15, percentage is 0.5, so each
		// channel lands halfway between the two colors.
		MarkersBean upperMark = null;
		MarkersBean lowerMark = null;
		int calculateColor;
		double gap = 0;
		double progressValue = 0;

		for (int i = 0; i < markers.size(); i++) {

			if (markers.get(i).getValue() == selectedValue) {
				calculateColor = Color.parseColor("#"
						+ markers.get(i).getColor());
				return calculateColor;
			}

			if (markers.get(i).getValue() > selectedValue) {
				upperMark = markers.get(i);
				break;
			}
			lowerMark = markers.get(i);
		}

		if (upperMark != null && lowerMark != null) {

			gap = upperMark.getValue() - lowerMark.getValue();
		}

		if (lowerMark != null) {

			progressValue = selectedValue - lowerMark.getValue();
		}

		double percentage = progressValue / gap;
		loadMarkerColors(upperMark, lowerMark);
		calculateColor = Color.rgb(
				lowRed + (int) ((highRed - lowRed) * percentage), lowGreen
						+ (int) ((highGreen - lowGreen) * percentage), lowBlue
						+ (int) ((highBlue - lowBlue) * percentage));

		// Special case for a steep green transition close to the upper marker
		if (((highGreen - lowGreen) / 255.0 > 0.3)
				&& (percentage > 0.97 && percentage < 0.98)) {
			// Used only when green rises by more than 30% of its full range and percentage falls
			// between 0.97 and 0.98. Green then starts from the upper color and is capped at 255.
			calculateColor = Color
					.rgb(lowRed + (int) ((highRed - lowRed) * percentage),
							Math.min(255, highGreen
									+ (int) ((highGreen - lowGreen) * percentage)),
							lowBlue
									+ (int) ((highBlue - lowBlue) * percentage));
		}

		return calculateColor;

	}

	/**
	 * Each lookup needs the inflated baseline_click_component layout, and the text views get their
	 * typeface and color here.
	 */
	private void bindViews(View v) {

		// find the circle components
		baselineLayout = (CircleLayout) v
				.findViewById(R.id.circleBaselineLayoutComponent);
		rotateLayout = (CircleLayout) v
				.findViewById(R.id.rotateBaselineCircleComponent);
		ringSelector = (ImageView) v
				 .findViewById(R.id.componentWheelRingSelector);
		// the text
		valueText = (TextView) v.findViewById(R.id.valueBaselineComponentText);
		valueText.setTypeface(app.getGillSansLightTypeface());
		valueText.setTextColor(getResources().getColor(R.color.color_dark_grey));

		metricText = (TextView) v.findViewById(R.id.metricBaselineComponentText);
		metricText.setTypeface(app.getGillSansLightTypeface());
		metricText.setTextColor(getResources().getColor(R.color.color_light_grey));

		symbolText = (TextView) v
				.findViewById(R.id.symbolBaselineComponentText);
		symbolText.setTextColor(getResources().getColor(R.color.color_light_grey));

		stoneText = (TextView) v.findViewById(R.id.stoneBaselineComponentText);
		stoneText.setTextColor(getResources().getColor(R.color.color_dark_grey));
		stoneText.setTypeface(app.getGillSansLightTypeface());

		poundsText = (TextView) v
				.findViewById(R.id.poundsBaselineComponentText);
		poundsText.setTypeface(app.getGillSansLightTypeface());
		poundsText.setTextColor(getResources().getColor(R.color.color_dark_grey));

		stonePoundsLayout = (LinearLayout) v
				.findViewById(R.id.stonePoundsBaselineComponentLayout);

		dataLayout = (RelativeLayout) v
				.findViewById(R.id.dataBaselineComponentLayout);

		// titleComponent
		titleText = (TextView) v.findViewById(R.id.titleBaselineComponentText);
		titleText.setTypeface(app.getGillSansTypeface());
		messageText = (TextView) v
				 .findViewById(R.id.messageBaselineComponentText);
		messageText.setTypeface(app.getGillSansTypeface());
		messageText = (TextView) v
				 .findViewById(R.id.messageBaselineComponentText);

	}

	/*
	 * Calculates the color values for each wheel image displayed to the user
	 */
	private int[] computeWheelColors(int index) {

		// For 18 segments, the color is sampled at each segment's midpoint. With markers from 0 to
		// 36 the step is 2, so the samples are 1, 3, …, 35. The samples lie strictly between the
		// first and last marker, so getColorForValue finds both bounds.
		int[] colorValues = new int[18];
		markers = new ArrayList<MarkersBean>(results.get(index).getMarkers());
		markerStep = (markers.get(markers.size() - 1).getValue() - markers
				.get(0).getValue()) / 18.0;
		for (int j = 0; j < 18; j++)
			colorValues[j] = getColorForValue(markers.get(0).getValue() + j
					* markerStep + markerStep / 2.0);

		return colorValues;
	}

	/**
	 * Splits the marker span into 18 segments and returns the index (0 to 17) of the segment whose
	 * edge is nearest the result value. animateRing turns that index into degrees.
	 */
	private int findNearestMarkerIndex(int index) {
		double[] markersValueSteps = new double[18];
		double selectedValue = results.get(index).getValue();
		int selectedIndex = 17;
		int belowIndex = 0;
		double aboveValue = 0;
		double belowValue = 0;
		List<MarkersBean> metricMarkers = new ArrayList<MarkersBean>();
		metricMarkers.addAll(results.get(index).getMarkers());

		double markerStep = (metricMarkers.get(metricMarkers.size() - 1).getValue() - metricMarkers
				.get(0).getValue()) / 18.0;

		// calculeaza punctele markerului
		for (int i = 0; i < 18; i++) {
			// These are the segment upper edges, first + (i + 1) * step. With markers from 0 to
			// 36, they are 2, 4, …, 36.
			markersValueSteps[i] = metricMarkers.get(0).getValue() + i
					* markerStep + markerStep;
		}

		for (int i = 0; i < 18; i++) {

			if (markersValueSteps[i] == selectedValue) {
				return i;
			}

			if (markersValueSteps[i] > selectedValue) {
				aboveValue = markersValueSteps[i];
				selectedIndex = i;
				break;
			}

			belowValue = markersValueSteps[i];
			belowIndex = i;
		}

		// The index is rounded to the nearer edge. For example, a value of 4.9 between the edges 4
		// and 6 gives the midpoint 5, so the lower index is kept. A value above the last edge
		// gives the last segment, 17.
		if (selectedValue >= (aboveValue + belowValue) / 2) {
			return selectedIndex;
		}

		return belowIndex;
	}

	/*
	 * Finds the wheel images by their resource names
	 */
	private void bindWheelImages(View view) {

		// The image views have ids named wheelImageComponent1 to wheelImageComponent18, found by
		// name, so wheelImages[0] holds number 1.
		for (int i = 0; i < 18; i++) {
			wheelImages[i] = (ImageView) view.findViewById(getResources()
					.getIdentifier("wheelImageComponent".concat(String.valueOf(i + 1)), "id",
							getActivity().getPackageName()));
		}

	}

	/**
	 * Sets the unitSymbol field as a side effect. updateValues and onCreateView read that field
	 * afterwards, so this method must run first. The second entry stays 0 for single-value units.
	 */
	private double[] getValues(int index) {

		unitSymbol = results.get(index).getUnit().getSymbols();
		double[] dataValues = new double[2];

		if (unitSymbol == null && results.get(index).getValue() != 0) {
			dataValues[0] = results.get(index).getValue();
			return dataValues;

		} else if (unitSymbol == null) {

			return new double[] { 0, 0 };

		} else if ("st lb".equals(unitSymbol) || "lb".equals(unitSymbol)) {

			// For a stored value of 170, this gives 12.14286. The whole part 12 is kept, and
			// 0.14286 * 14 rounds to 2, so the result is {12, 2}.
			double totalStones = results.get(index).getValue() * 0.0714286;
			double stone = (int) totalStones;
			double pounds = totalStones - stone;
			pounds = (int) Math.round(pounds * 14); // convertion from st to lb

			// Rounding can reach 14, and that is carried into the whole part.
			if (pounds >= 14) {
				pounds -= 14;
				stone++;
			}

			dataValues[0] = (int) stone;
			dataValues[1] = (int) pounds;

			return dataValues;

		} else if (unitSymbol.equals("' \"") || unitSymbol.equals("m cm")) {

			dataValues[0] = wholePart(results.get(index).getValue(),
					unitSymbol);
			dataValues[1] = fractionalPart(results.get(index).getValue(),
					unitSymbol);

			// Rounding can give 12 inches, which is carried into one more foot, as the stone
			// path does.
			if (unitSymbol.equals("' \"") && dataValues[1] >= 12) {
				dataValues[1] = 0;
				dataValues[0]++;
			}

			return dataValues;
		} else {
			dataValues[0] = results.get(index).getValue();
		}

		return dataValues;
	}

	/*
	 * The method used for updating the ring alignment
	 */
	private void animateRing(int index) {

		// Spins two full turns plus 20 degrees per segment from the current angle. Index 5 adds
		// 720 + 100 = 820 degrees, and the ease-out interpolator slows the ring as it stops.
		ObjectAnimator anim = ObjectAnimator.ofFloat(rotateLayout, "angle",
				rotateLayout.getFirstChildPosition().getAngle(), rotateLayout
						.getFirstChildPosition().getAngle()
						+ 360 * 2
						+ findNearestMarkerIndex(index) * 20);

		anim.setDuration(6000);
		anim.setInterpolator(new FastOutSlowInInterpolator());
		anim.start();
	}

	/*
	 * The method used for updating the layout sizes on xhdpi screens
	 */
	private void applyDensitySizes() {
		// Applies only when the density bucket is xhdpi and the scale factor is exactly 2.0. The
		// values are set while onCreateView runs, before the view is attached, so the first layout
		// pass uses them.
		if (app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH
				&& app.getDisplayMetrics().density == 2.0f) {
			baselineLayout.setRadius(155);
			rotateLayout.setRadius(155);
			dataLayout.getLayoutParams().height = 200;
			dataLayout.getLayoutParams().width = 200;
			valueText.setTextSize(32);
			metricText.setTextSize(10);
			poundsText.setTextSize(22);
			stoneText.setTextSize(28);
			symbolText.setTextSize(10);
		}
	}

	/**
	 * Reads the position field, so it must run after onCreateView has assigned it.
	 */
	private void updateTitle(){

		titleText.setText(MetricFormatter
				.getDisplayName(results.get(position).getMetric()));
	}

	/**
	 * The order matters. setup fills app, results and the views. applyDensitySizes then needs
	 * those views, and getValues must set unitSymbol before the branch below reads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.baseline_click_component, container,
				false);

		title = "Result";
		setupActionBar();
		// setup the screen
		setup(v);
		applyDensitySizes();

		position = getArguments().getInt("resultClickPosition");

		// get the values for the given position of the result in the
		// results array (wheel position)
		double[] dataValues = getValues(position);

		// A null symbol with a non-zero value goes straight to updateValue and is shown without
		// decimals. A null symbol with a zero value reaches updateValues, which shows nothing.
		if (unitSymbol == null && results.get(position).getValue() != 0) {
			updateValue(position, dataValues[0]);
		} else
			updateValues(position, dataValues);

		updateTitle();
		setMessage(results.get(position).getMetric());

		return v;
	}

}
