/*
 * Loads the result list from the application's database and shows each result in its own circle.
 * Each circle gets an animated number or two-part value, an 18-segment colour wheel shaded from
 * the result's markers, and a ring that spins to the segment nearest the value. onCreateView
 * drives the flow: getDisplayValues splits each value and records its unit in a field, then
 * showResult or updateValue picks the display, and those call colorWheel and animateRotation. The
 * result list, the circle views and the click flag are static, so the static setCircleAlpha can
 * reach them without an instance. Taps reach openResultDetail through circle item clicks or the
 * gesture handler, and it adds a detail fragment on top carrying the tapped position.
 */
package ro.priderix.boditrax.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.fragments.result.ResultComponentFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.metric.MetricType;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.model.Result;
import ro.priderix.boditrax.utilities.GestureHandler;
import ro.boditrax.fitnessfirst.R;

/**
 * Acts as its own listener for view clicks, circle item clicks and gestures; only the item-click
 * and gesture paths lead to a detail view, because onClick has no effect.
 */
public class ResultFragment extends ColoredTabFragment implements View.OnClickListener, CircleLayout.OnItemClickListener, GestureHandler.GestureListener {

    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private RelativeLayout firstLayout;

    private MyApplication app;
    private ResultComponentFragment taggedFragment;
    private ResultComponentFragment detailFragment;
    private Bundle arguments;
    private static final String logTag = BaselineFragment.class.getSimpleName();
    /**
     * Set in initViews and read by every display method; static so setCircleAlpha can check which
     * slots hold an available result.
     */
    private static List<Result> results;
    /**
     * One slot per circle, filled in initItemViews; being static, these arrays refer to the views
     * of the latest onCreateView.
     */
    private static CircleLayout[] circleLayouts = new CircleLayout[6];
    private static RelativeLayout[] dataLayouts = new RelativeLayout[6];
    private static ImageView[] ringSelectors = new ImageView[6];
    /**
     * Shared gate for taps: onGestureView clears it while a detail opens, openResultDetail
     * restores it for an unavailable result, and setHomeEnabled sets it from outside.
     */
    public static boolean clickEnabled = true;
    /**
     * Symbol string of the result last passed to getDisplayValues; updateValue reads it, so both
     * must be called for the same index, in that order.
     */
    private String unit;
    /**
     * Markers of the wheel being coloured, replaced by computeWheelColors and read by
     * colorForValue.
     */
    private List<MarkersBean> markers;
    /**
     * Six rows of 18 segment images, one row per circle, built by findWheelImages.
     */
    private ImageView[][] wheelImages;
    private ImageView[] wheel1Images = new ImageView[18];
    private ImageView[] wheel2Images = new ImageView[18];
    private ImageView[] wheel3Images = new ImageView[18];
    private ImageView[] wheel4Images = new ImageView[18];
    private ImageView[] wheel5Images = new ImageView[18];
    private ImageView[] wheel6Images = new ImageView[18];
    private TextView info1Text;
    private TextView info2Text;
    private GestureHandler touchHandler;
    private TextView[] valueTexts = new TextView[6];
    private TextView[] metricTexts = new TextView[6];
    private TextView[] symbolTexts = new TextView[6];
    private TextView[] stoneTexts = new TextView[6];
    private TextView[] poundsTexts = new TextView[6];
    private CircleLayout[] rotateCircles = new CircleLayout[6];
    private LinearLayout[] stonePoundsLayouts = new LinearLayout[6];
    private LinearLayout tapLayout;

    /**
     * Channel bounds of the current marker pair, written by setColorBounds just before
     * colorForValue blends between them.
     */
    private int lowRed;
    private int lowGreen;
    private int lowBlue;
    private int highRed;
    private int highGreen;
    private int highBlue;
    private double segmentWidth;




    /**
     * Blends each channel linearly between the colours of the two markers around targetValue; an
     * exact marker hit returns that marker's colour unchanged. Example: markers 10 (FF0000) and 20
     * (00FF00) with target 15 give ratio 0.5, red 255 + (int)(-127.5) = 128, green 127, blue 0.
     */
    private int colorForValue(double targetValue) {
        double ratio = 0;
        MarkersBean maxMarker = null;
        MarkersBean minMarker = null;
        int result;
        // Markers are read in list order: the loop stops at the first one above the target, and
        // the last one seen below it becomes the lower bound.
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getValue() == targetValue) {
                return Color.parseColor("#" + markers.get(i).getColor());
            } else if (markers.get(i).getValue() > targetValue) {
                maxMarker = markers.get(i);
                break;
            } else {
                minMarker = markers.get(i);
            }
        }

        double sectionSize = 0;
        // With ascending markers both bounds exist whenever the target lies strictly between the
        // first and last markers, which holds for the segment midpoints computeWheelColors passes
        // in.
        if (maxMarker != null && minMarker != null) {
            sectionSize = maxMarker.getValue() - minMarker.getValue();
        }
        double startDistance = 0;
        if (minMarker != null) {
            startDistance = targetValue - minMarker.getValue();
            ratio = startDistance / sectionSize;
        }
        // setColorBounds reads both markers, so it can only run once the pair has been found.
        setColorBounds(maxMarker, minMarker);
        result = Color.rgb(lowRed + (int) ((highRed - lowRed) * ratio)
                , (lowGreen + (int) ((highGreen - lowGreen) * ratio)),
                (lowBlue + (int) ((highBlue - lowBlue) * ratio)));

        // The override applies only when green rises by more than 76.5 of 255 across the segment
        // and the ratio falls between 0.97 and 0.98; Math.min keeps the channel at most 255.
        if (((((double) (highGreen - lowGreen)) / (double) 255 ) > .3) && (ratio > .97 && ratio< .98))
        {
            // near the end of a steep green segment the green channel starts from the upper bound
            result = Color.rgb(lowRed + (int) ((highRed - lowRed) * ratio)
                    , Math.min(255, highGreen + (int) ((highGreen - lowGreen) * ratio)),
                    (lowBlue + (int) ((highBlue - lowBlue) * ratio)));
        }
        return result;
    }

    /**
     * Returns the larger unit of a two-part value. For the feet-and-inches symbol the input is
     * multiplied by about 1/12 and truncated, so 70 gives 5; otherwise it is divided by 100 and
     * taken mod 10, so 175 gives 1.
     */
    private int getWholeUnit(double initialValue, String unit) {
        double value;
        if (unit.equals("' \"")) {
            value = initialValue * 0.08333300054073334;
            value = (int) value;
        } else {
            value = initialValue / 100;
            value = value % 10;
        }
        return (int) value;
    }


    /**
     * Splits both marker colours into their RGB channels and stores them in the low and high
     * fields; the marker colour is read as hex digits after an added leading #.
     */
    private void setColorBounds(MarkersBean maxMarker, MarkersBean minMarker) {
        int color = Color.parseColor("#" + minMarker.getColor());
        lowRed = Color.red(color);
        lowGreen = Color.green(color);
        lowBlue = Color.blue(color);
        color = Color.parseColor("#" + maxMarker.getColor());
        highRed = Color.red(color);
        highGreen = Color.green(color);
        highBlue = Color.blue(color);

    }

    /**
     * Counts the text up from 0 to value over 6 seconds, reformatting on every frame with
     * doubleFormat, so the format must take one floating-point argument. Object values need an
     * evaluator, and this one interpolates the two Doubles linearly in the fraction the animator
     * supplies.
     */
    private void animateValue(final double value, final String doubleFormat, final TextView textView) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setObjectValues(0.0, value);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.format(doubleFormat, animation.getAnimatedValue()));
            }
        });
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return interpolate(fraction, (Double) startValue, (Double) endValue);
            }

            public Double interpolate(float fraction, Double startValue, Double finalValue) {
                return startValue + (finalValue - startValue) * fraction;
            }
        });
        // Same 6000 ms as animateRotation, so the number and the spinning ring finish together.
        valueAnimator.setDuration(6000);
        valueAnimator.start();

    }

    /**
     * Returns the smaller unit: inches rounded from the fractional feet, so 70 gives 5.8333, then
     * 0.8333 × 12 = 10; for other units the input mod 100, so 175 gives 75.
     */
    private int getRemainderUnit(double initialValue, String unit) {
        double value;
        if (unit.equals("' \"")) {
            value = initialValue * 0.08333300054073334;
            value = value - (int) value;
            // Rounding can yield 12 when the fraction is close to 1; getDisplayValues carries
            // that into the whole unit, like the stone path.
            value = (int) Math.round(value * 12);
        } else {
            value = initialValue % 100;
        }
        return (int) value;
    }

    /**
     * Shows a two-part value from getDisplayValues in the paired texts, whole part in stoneTexts
     * and remainder in poundsTexts, both without decimals.
     */
    private void showStonePounds(int position, double[] values) {

        animateValue(values[0], "%.0f", stoneTexts[position]);
        animateValue(values[1], "%.0f", poundsTexts[position]);
        metricTexts[position].setText(MetricFormatter.getDisplayName(results.get(position).getMetric()).toUpperCase());
        symbolTexts[position].setText("(" + results.get(position).getUnit().getSymbols() + ")");
        colorWheel(position);
        animateRotation(position);

    }

    /**
     * Renders an unavailable result: dims the circle and data area to 0.3, replaces the value with
     * N/A and hides the spinning ring; no wheel colouring or rotation runs.
     */
    private void showNotAvailable(int position) {
        circleLayouts[position].setAlpha(.3f);
        stonePoundsLayouts[position].setVisibility(View.INVISIBLE);
        valueTexts[position].setVisibility(View.VISIBLE);
        valueTexts[position].setText("N/A");
        dataLayouts[position].setAlpha(0.3f);
        metricTexts[position].setText(MetricFormatter.getDisplayName(results.get(position).getMetric()).toUpperCase());
        rotateCircles[position].setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a single-number result with one decimal by default; unitless results and the listed
     * score, rating, rate and age metrics use whole numbers.
     */
    private void showResult(int position, double value) {

        String metric = results.get(position).getMetric();
        String formatter = "%.1f";

        // A null symbol marks a unitless value, shown with empty brackets.
        if (results.get(position).getUnit().getSymbols() == null) {
            symbolTexts[position].setText("( )");
            formatter = "%.0f";
        } else {

            if (MetricType.LEGMUSCLESCORE.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            if (MetricType.MUSCLESCORE.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            if (MetricType.VISCERALFATRATING.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            if (MetricType.BASALMETABOLICRATE.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            if (MetricType.BMRSCORE.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            if (MetricType.METABOLICAGE.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            if (MetricType.AGE.equals(MetricType.fromCode(metric))) {
                formatter = "%.0f";
            }
            symbolTexts[position].setText("(" + results.get(position).getUnit().getSymbols() + ")");
        }

        // The single value text takes the place of the two-part layout.
        stonePoundsLayouts[position].setVisibility(View.INVISIBLE);
        valueTexts[position].setVisibility(View.VISIBLE);
        metricTexts[position].setText(MetricFormatter.getDisplayName(results.get(position).getMetric()).toUpperCase());
        animateValue(value, formatter, valueTexts[position]);
        colorWheel(position);
        animateRotation(position);
    }

    /**
     * Sets the alpha of one circle, its data area and its ring selector, the selector 0.4 higher,
     * so 0.3 gives 0.7.
     */
    public static void setCircleAlpha(int i, float alpha) {
        circleLayouts[i].setAlpha(alpha);
        dataLayouts[i].setAlpha(alpha);
        ringSelectors[i].setAlpha(0.4f + alpha);
        if (alpha == 1.0f) {
            for (int j = 0; j < 6; j++) {
                // Passing 1.0 restores each available circle, meaning one with a symbol or a
                // non-zero unitless value; this is the same test that gates clicks in
                // initItemViews and openResultDetail.
                if ((results.get(j).getUnit().getSymbols() == null && results.get(j).getValue() != 0.0)
                        || results.get(j).getUnit().getSymbols() != null) {
                    circleLayouts[j].setAlpha(alpha);
                    dataLayouts[j].setAlpha(alpha);
                    ringSelectors[j].setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Finds the shared layout views and loads the result list before initItemViews, which needs
     * the list to decide which circles take clicks.
     */
    private void initViews(View v) {
        firstLayout = (RelativeLayout) v.findViewById(R.id.firsCirclesLayout);
        secondLayout = (RelativeLayout) v.findViewById(R.id.secondCirclesLayout);
        thirdLayout = (RelativeLayout) v.findViewById(R.id.thirdCirclesLayout);
        tapLayout = (LinearLayout) v.findViewById(R.id.tapLayout);
        results = app.getDatabase().listResults();
        info2Text = (TextView) v.findViewById(R.id.b_info2_textView);
        info1Text = (TextView) v.findViewById(R.id.b_info1_textView);
        info1Text.setTypeface(app.getGillSansLightTypeface());
        info2Text.setTypeface(app.getGillSansLightTypeface());
        info1Text.setTextColor(getResources().getColor(R.color.color_dark_grey));
        info2Text.setTextColor(getResources().getColor(R.color.color_dark_grey));
        initItemViews(v);
        findWheelImages(v);
    }

    /**
     * Looks up six sets of per-circle views by resource name with suffixes 1 to 6, so index 2 uses
     * valueBaselineText3, and applies fonts and colours.
     */
    private void initItemViews(View view) {
        arguments = new Bundle();
        // One detail fragment per view creation, reused by openResultDetail for every tap.
        detailFragment = new ResultComponentFragment();
        for (int i = 0; i < valueTexts.length; i++) {
            valueTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("valueBaselineText" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            metricTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("metricBaselineText" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            symbolTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("symbolBaselineText" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            stoneTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("stoneBaselineText" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            poundsTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("poundsBaselineText" + String.valueOf(i + 1), "id", getActivity().getPackageName()));

            valueTexts[i].setTypeface(app.getGillSansLightTypeface());
            valueTexts[i].setTextColor(getResources().getColor(R.color.color_dark_grey));
            metricTexts[i].setTypeface(app.getGillSansLightTypeface());
            metricTexts[i].setTextColor(getResources().getColor(R.color.color_light_grey));
            symbolTexts[i].setTextColor(getResources().getColor(R.color.color_light_grey));

            stoneTexts[i].setTypeface(app.getGillSansLightTypeface());
            stoneTexts[i].setTextColor(getResources().getColor(R.color.color_dark_grey));
            poundsTexts[i].setTypeface(app.getGillSansLightTypeface());
            poundsTexts[i].setTextColor(getResources().getColor(R.color.color_dark_grey));
            circleLayouts[i] = (CircleLayout) view.findViewById(getResources().getIdentifier("circleLayout" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            rotateCircles[i] = ((CircleLayout) view.findViewById(getResources().getIdentifier("rotateCircle" + String.valueOf(i + 1), "id", getActivity().getPackageName())));
            stonePoundsLayouts[i] = (LinearLayout) view.findViewById(getResources().getIdentifier("stonePoundsBaselineLayout" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            dataLayouts[i] = (RelativeLayout) view.findViewById(getResources().getIdentifier("dataBaselineLayout" + String.valueOf(i + 1), "id", getActivity().getPackageName()));
            ringSelectors[i] = (ImageView) view.findViewById(getResources().getIdentifier("wheelRingSelector" + String.valueOf(i + 1), "id", getActivity().getPackageName()));

            // Only slots with an available result get click listeners; every slot still gets the
            // touch listener below.
            if (i < results.size() && ((results.get(i).getUnit().getSymbols() == null && results.get(i).getValue() != 0.0)
                    || results.get(i).getUnit().getSymbols() != null)) {
                rotateCircles[i].setOnItemClickListener(this);
                dataLayouts[i].setOnClickListener(this);

            }
            // Each data layout forwards touches to the gesture handler and consumes them;
            // touchHandler is read when a touch arrives, so assigning it at the end of
            // onCreateView is enough.
            dataLayouts[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchHandler.handleTouch(v, event);
                    return true;
                }
            });
            //resize Layout when DensityDpi = 320 dpi
            applyDensityLayout(i);
        }
    }

    /**
     * Splits the 108 wheel images into six rows of 18: image j + 1 goes to wheel j / 18 at slot j
     * % 18, so wheelImage41 becomes slot 4 of the third wheel.
     */
    private void findWheelImages(View v) {
        for (int j = 0; j < 108; j++) {
            if (j < 18)
                wheel1Images[j] = (ImageView) v.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(j + 1), "id", getActivity().getPackageName()));
            if (j >= 18 && j < 36)
                wheel2Images[j - 18] = (ImageView) v.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(j + 1), "id", getActivity().getPackageName()));
            if (j >= 36 && j < 54)
                wheel3Images[j - 36] = (ImageView) v.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(j + 1), "id", getActivity().getPackageName()));
            if (j >= 54 && j < 72)
                wheel4Images[j - 54] = (ImageView) v.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(j + 1), "id", getActivity().getPackageName()));
            if (j >= 72 && j < 90)
                wheel5Images[j - 72] = (ImageView) v.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(j + 1), "id", getActivity().getPackageName()));
            if (j >= 90 && j < 108)
                wheel6Images[j - 90] = (ImageView) v.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(j + 1), "id", getActivity().getPackageName()));
        }
        wheelImages = new ImageView[][]{wheel1Images, wheel2Images, wheel3Images, wheel4Images, wheel5Images, wheel6Images};
    }

    /**
     * Colours a circle's 18 segments by sampling each segment's midpoint. With markers from 0 to
     * 90 the width is 5, so segment 0 samples 2.5 and segment 17 samples 87.5.
     */
    private int[] computeWheelColors(final int index) {
        int[] colors = new int[18];
        // Replaces the shared markers field that colorForValue reads, so the colours come from
        // this result's markers.
        markers = new ArrayList<>(results.get(index).getMarkers());
        segmentWidth = (markers.get(markers.size() - 1).getValue() - markers.get(0).getValue()) / 18;
        for (int k = 0; k < 18; k++) {
            double segValue = markers.get(0).getValue() + k * segmentWidth + segmentWidth / 2;
            colors[k] = colorForValue(segValue);
        }
        return colors;
    }

    /**
     * Returns the segment index whose upper edge (start + (k+1)·width) is closest to the result
     * value. If the value is below the first edge, near stays 0. If it is above every edge, the
     * last segment (17) is returned.
     */
    private int findNearestSegment(final int index){
        double[] segValues = new double[18];
        double resultValue = results.get(index).getValue();
        List<MarkersBean> resultMarkers = new ArrayList<>();
        resultMarkers.addAll(results.get(index).getMarkers());
        double segWidth;
        segWidth = (resultMarkers.get(resultMarkers.size() - 1).getValue() - resultMarkers.get(0).getValue()) / 18;
        // Upper edges: with markers from 0 to 90 the edges run 5, 10, ..., 90.
        for (int k = 0; k < 18; k++) {
            segValues[k] = resultMarkers.get(0).getValue() + k * segWidth + segWidth;
        }

        int near = 0;
        double upperEdge = 0;
        int upperIndex = 17;
        double lowerEdge = 0;
        for (int k =0; k<18; k++)
        {
            if (segValues[k] == resultValue){
                return k;
            }else if(segValues[k] > resultValue){
                upperEdge = segValues[k];
                upperIndex = k;
                break;
            }else {
                lowerEdge = segValues[k];
                near = k;
            }
        }
        // Rounds to the nearer edge: for 12 the edges around it are 10 (index 1) and 15 (index 2),
        // so the midpoint 12.5 is not reached and 1 is returned, while 13 gives 2.
        if (resultValue >= (upperEdge + lowerEdge)/2){
            near = upperIndex;
        }
        return near;
    }

    /**
     * Converts a result's value into the pair shown on screen and stores its unit symbol in the
     * unit field for updateValue. Single-unit results fill only values[0]; a null unit with a zero
     * value yields zeros, which updateValue shows as N/A.
     */
    private double[] getDisplayValues(int index) {
        double[] values = new double[2];

        unit = results.get(index).getUnit().getSymbols();
        if (unit == null && results.get(index).getValue() != 0.0) {
            values[0] = results.get(index).getValue();

        } else if (unit == null) {
            values[0] = 0;
            values[1] = 0;

        } else if ("st lb".equals(unit)) {
            // split into whole stones and the remaining pounds
            double value = results.get(index).getValue();
            // Multiplying by about 1/14 gives stones, and the fraction times 14, rounded, gives
            // pounds. For 154 this is 10.99991: 10 st, and 13.9988 lb rounds to 14, which the
            // check below carries into 11 st 0 lb.
            value = value * 0.071428;
            double fraction = value;
            value = (int) value;
            fraction = fraction - value;
            int pounds = (int) Math.round(fraction * 14);
            if (pounds >= 14) {
                value = (int) (value + 1);
                pounds = 0;
            }
            values[0] = (int) value;
            values[1] = pounds;
        } else if (unit.equals("' \"")) {
            values[0] = getWholeUnit(results.get(index).getValue(), unit);
            values[1] = getRemainderUnit(results.get(index).getValue(), unit);
            // Rounding can produce 12 in; it is carried into one more foot.
            if (values[1] >= 12) {
                values[0] = values[0] + 1;
                values[1] = 0;
            }
        } else if (unit.equals("m cm")) {
            // Metres and centimetres: 175 becomes 1 and 75; no carry is needed since mod 100 stays
            // below 100.
            values[0] = getWholeUnit(results.get(index).getValue(), unit);
            values[1] = getRemainderUnit(results.get(index).getValue(), unit);
        } else {
            values[0] = results.get(index).getValue();
        }
        return values;
    }

    private void applyDensityLayout(int index) {
        // Applies only on 320 dpi screens with density 2. The same LayoutParams object is shared
        // by all three circle rows; tapLayout gets its zero margins on its own params.
        if (app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH && app.getDisplayMetrics().density == 2) {
            // Radii, pixel sizes and text sizes are fixed for this density; the block runs once
            // per index, so the shared margins are reapplied six times with the same values.
            circleLayouts[index].setRadius(120.f);
            rotateCircles[index].setRadius(120.f);
            dataLayouts[index].getLayoutParams().height = 200;
            dataLayouts[index].getLayoutParams().width = 200;
            valueTexts[index].setTextSize(26.0f);
            metricTexts[index].setTextSize(10.0f);
            poundsTexts[index].setTextSize(16.0f);
            stoneTexts[index].setTextSize(22.0f);
            symbolTexts[index].setTextSize(10.0f);
            ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) firstLayout.getLayoutParams();
            marginLayout.setMargins(40, 0, 40, 0);
            firstLayout.setLayoutParams(marginLayout);
            secondLayout.setLayoutParams(marginLayout);
            thirdLayout.setLayoutParams(marginLayout);
            ViewGroup.MarginLayoutParams tapMarginLayout = (ViewGroup.MarginLayoutParams) tapLayout.getLayoutParams();
            tapMarginLayout.setMargins(0, 0, 0, 0);
            tapLayout.setLayoutParams(tapMarginLayout);

        }
    }

    private void animateRotation(final int position) {
        // Spins from the current angle to two full turns past this circle's first-child angle, plus
        // 20 degrees per segment, so the selector lands on the result's segment.
        ObjectAnimator animation = ObjectAnimator.ofFloat(rotateCircles[position], "angle", rotateCircles[position].getFirstChildPosition().getAngle() ,
                rotateCircles[position].getFirstChildPosition().getAngle() + 720 + (findNearestSegment(position) * 20));
        // The 18 segments at 20 degrees each make one full turn. ObjectAnimator drives the
        // CircleLayout through its angle property setter.
        animation.setDuration(6000);
        animation.setInterpolator(new FastOutSlowInInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the spin stops, the selector ring takes the colour of the segment it landed
                // on; the colours are recomputed here, which also resets the shared markers field.
                ringSelectors[position].setImageResource(R.drawable.info_ring_selector);
                ringSelectors[position].setBackgroundColor(computeWheelColors(position)[findNearestSegment(position)]);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();

    }

    /**
     * Opens the detail view for an available result, passing its index as resultClickPosition; for
     * an unavailable one it only re-enables taps, undoing the lock onGestureView set.
     */
    private void openResultDetail(int position) {
        if (position < results.size() && ((results.get(position).getUnit().getSymbols() == null && results.get(position).getValue() != 0.0)
                || results.get(position).getUnit().getSymbols() != null)) {
            arguments.putInt("resultClickPosition", position);
            taggedFragment = (ResultComponentFragment) getFragmentManager().findFragmentByTag("newResultComponent");

            // If a tagged detail exists and detailFragment is still added, the tap is dropped so
            // the fragment is never added twice; otherwise the new position is merged into any
            // Bundle it already has instead of replacing it.
            if (taggedFragment != null) {
                if (detailFragment.isAdded())
                    return;
                if (detailFragment.getArguments() != null) {
                    detailFragment.getArguments().putAll(arguments);
                } else {
                    detailFragment.setArguments(arguments);
                }

            } else {
                detailFragment.setArguments(arguments);
            }
            // The detail is added on top of this fragment, slides in from the left, slides out to
            // the right when popped, and goes on the back stack.
            getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right)
                    .add(R.id.container, detailFragment, "newResultComponent").addToBackStack(null).commit();

        } else {
            clickEnabled = true;
        }
    }

    /**
     * Picks the display for index i from the unit field, which must come from getDisplayValues(i):
     * null shows N/A, the three two-part units go to showStonePounds, anything else to showResult.
     */
    public void updateValue(final int i, double[] values) {

        if (unit == null) {
            showNotAvailable(i);
        } else if (unit.equals("st lb") || unit.equals("m cm") || unit.equals("' \"")) {
            showStonePounds(i, values);
        } else {
            showResult(i, values[0]);
        }
    }

    /**
     * Handles a tap on an image inside a spinning ring while taps are enabled and the slider is
     * closed. The ring is found by matching the image's parent id, and if none matches, index 0 is
     * opened. Unlike onGestureView, it leaves clickEnabled set.
     */
    @Override
    public void onItemClick(View view) {
        if (clickEnabled && !MainActivity.sliderPanel.isSliderOpen()) {
            if (view instanceof ImageView) {
                int clickPosition = 0;
                for (int i = 0; i < rotateCircles.length; i++)
                    if (((View) view.getParent()).getId() == rotateCircles[i].getId()) {
                        setCircleAlpha(i, .3f);
                        app.getUserPreferences().savePosition(i);
                        clickPosition = i;
                    }
                openResultDetail(clickPosition);
            }
        }
    }



    /**
     * Has no effect; taps on data layouts are matched in onGestureView instead.
     */
    @Override
    public void onClick(View view) {
        return;
    }

    /**
     * Stores the flag in the static clickEnabled that both tap paths check, and passes it on to
     * setContentEnabled.
     */
    @Override
    public void setHomeEnabled(boolean isEnabled) {
        clickEnabled = isEnabled;
        setContentEnabled(isEnabled);
    }

    @Override
    public void onGestureBegin() {

    }

    /**
     * Maps the view reported by the gesture handler to a circle index by comparing its id with the
     * ids of dataBaselineLayout1 to 6.
     */
    @Override
    public void onGestureView(View view) {
        if (clickEnabled && !MainActivity.sliderPanel.isSliderOpen()) {
            // Opens a result only when the view is one of the six data layouts.
            int clickPosition = -1;
            for (int i = 0; i < circleLayouts.length; i++)
                if (view.getId() == getResources().getIdentifier("dataBaselineLayout" + String.valueOf(i + 1), "id", getActivity().getPackageName())) {
                    // Cleared before opening so further taps are ignored until re-enabled;
                    // openResultDetail restores it at once for an unavailable result.
                    clickEnabled = false;
                    setCircleAlpha(i, .3f);
                    app.getUserPreferences().savePosition(i);
                    clickPosition = i;
                    break;
                }

            if (clickPosition != -1)
                openResultDetail(clickPosition);
        }
    }

    /**
     * Positions 1 and 2 replace this fragment with the Physique or Composition screen, sliding up
     * or down and selecting the matching tab; 3 closes and 4 opens the slider; other positions do
     * nothing.
     */
    @Override
    public void onMenuAction(int position) {
        switch (position) {
            case 1:
                getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_up, R.animator.fragment_slide_out_up_total)
                        .replace(R.id.container, new PhysiqueFragment()).commit();
                selectTab(SliderFragment.physiqueLayout, "Physique", false);
                return;
            case 2:
                getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_down, R.animator.fragment_slide_out_down_total)
                        .replace(R.id.container, new CompositionFragment()).commit();
                selectTab(SliderFragment.compositionLayout, "Composition", false);
                return;
            case 3:
                MainActivity.sliderPanel.closeSlider();
                return;
            case 4:
                MainActivity.sliderPanel.openSlider(270);
                return;
        }
    }

    /**
     * Builds the screen: clears the tap lock, loads the views and results, shows each result, then
     * creates the gesture handler used by the root and the data layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.new_fragment_baseline, container, false);
        app = (MyApplication) getActivity().getApplication();
        // A new list takes taps, whatever an earlier list left in the static flag.
        clickEnabled = true;
        initViews(v);

        // getDisplayValues must run first for each index because it sets unit, which this branch
        // and updateValue read. Unitless non-zero results go straight to showResult, because
        // updateValue would send any null unit to N/A.
        for (int i = 0; i < results.size(); i++) {

            double[] values = getDisplayValues(i);



            if (unit == null && results.get(i).getValue() != 0.0) {
                showResult(i, values[0]);
            } else {
                updateValue(i, values);

            }
        }
        touchHandler = new GestureHandler(getActivity(), this);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchHandler.handleTouch(v, event);
                return true;
            }
        });
        return v;
    }

    /**
     * Makes the root focusable and focused so it receives key events; Back finishes the activity
     * on key release, and other keys are left unhandled.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    Log.d(logTag, "Back Pressed");
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Paints the wheel one segment every 40 ms, about 720 ms for all 18, from a background thread.
     * Colours are computed on the calling thread first, and each change is posted to its image
     * view so it runs on the UI thread.
     */
    private void colorWheel(final int index) {
        final int[] colors = computeWheelColors(index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < 18; j++) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        // An interrupt only prints its trace and skips that pause; painting goes
                        // on.
                        e.printStackTrace();
                    }
                    final int segment = j;
                    wheelImages[index][j].post(new Runnable() {
                        @Override
                        public void run() {
                            wheelImages[index][segment].setColorFilter(colors[segment]);
                        }
                    });
                }
            }
        }).start();
    }


}
