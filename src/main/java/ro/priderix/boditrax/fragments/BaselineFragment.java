/*
 * Shows the baselines read from the application database as six slices. Each slice has an animated
 * value, a wheel of 18 tinted segments and a rotating ring whose final angle marks the segment
 * holding the value. onCreateView binds views by resource names numbered 1 to 6 (wheel images 1 to
 * 108), then calls valueParts for each baseline. valueParts also stores that baseline's unit
 * symbols in a field, which showValue or bindBaseline then read. Showing a value starts three
 * animations together: a six-second text count-up, a background thread tinting segments through
 * view posts, and a six-second ring spin that colors the selector when done. Taps arrive through
 * the GestureHandler or the rotating circles, dim the slice, save its position and open a
 * BaselineComponentFragment, gated by the static clicksEnabled flag and a closed slider.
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
import ro.priderix.boditrax.fragments.baseline.BaselineComponentFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.metric.MetricType;
import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.utilities.GestureHandler;
import ro.boditrax.fitnessfirst.R;

public class BaselineFragment extends ColoredTabFragment implements CircleLayout.OnItemClickListener,
        View.OnClickListener, GestureHandler.GestureListener {

    /**
     * Tag for the debug log lines written on taps and back presses.
     */
    private static final String logTag = "b";

    private GestureHandler touchHandler;

    private View sliderView;
    /**
     * One array of 18 segment images per slice, filled by findWheelImages and gathered into
     * wheelImages so slice k's segments are wheelImages[k].
     */
    private ImageView[] firstWheelImages = new ImageView[18];
    private ImageView[] secondWheelImages = new ImageView[18];
    private ImageView[] thirdWheelImages = new ImageView[18];
    private ImageView[] fourthWheelImages = new ImageView[18];
    private ImageView[] fifthWheelImages = new ImageView[18];
    private ImageView[] sixthWheelImages = new ImageView[18];
    private ImageView[][] wheelImages;
    private RelativeLayout firstCirclesLayout, secondCirclesLayout, thirdCirclesLayout;
    private TextView infoText1, infoText2;
    private LinearLayout tapLayout;

    /**
     * Per-slice text views, indexed 0 to 5 in baseline order and filled by bindSliceViews from ids
     * ending in 1 to 6.
     */
    private TextView[] valueTexts = new TextView[6];
    private TextView[] metricTexts = new TextView[6];
    private TextView[] symbolTexts = new TextView[6];
    private TextView[] stoneTexts = new TextView[6];
    private TextView[] poundsTexts = new TextView[6];

    /**
     * These arrays are static so the static fadeSlice can reach them; each new view overwrites
     * them with its own views.
     */
    private static CircleLayout[] circleLayouts = new CircleLayout[6];
    private static RelativeLayout[] dataLayouts = new RelativeLayout[6];
    /**
     * The ring each slice spins in animateRing, also matched against the tapped image's parent in
     * onItemClick.
     */
    private CircleLayout[] rotateCircles = new CircleLayout[6];
    private LinearLayout[] stonePoundsLayouts = new LinearLayout[6];
    private static ImageView[] ringSelectors = new ImageView[6];

    /**
     * One component fragment is made per view and reused by every openComponent call;
     * existingComponent holds whatever the fragment manager finds under the component tag.
     */
    private BaselineComponentFragment componentFragment, existingComponent;

    /**
     * Static list loaded in bindViews; fadeSlice, openComponent and the display methods all index
     * it by slice.
     */
    private static List<Baseline> baselines;

    /**
     * Channels of the lower and upper marker colors, written by loadMarkerColors just before
     * colorForValue blends between them.
     */
    private int startRed, endRed, startGreen, startBlue, endGreen, endBlue;

    /**
     * Public and static, so one flag is shared by every instance of this fragment; slice taps are
     * ignored while it is false.
     */
    public static boolean clicksEnabled = true;
    private MyApplication app;

    /**
     * Scratch state written by computeWheelColors; colorForValue reads markers from here, so it
     * only works after that call.
     */
    private double segmentWidth;
    private List<MarkersBean> markers;

    /**
     * Arguments handed to the component fragment; openComponent stores the tapped slice under
     * "baselineClickPosition".
     */
    private Bundle fragmentArgs;

    /**
     * Blends linearly between the markers around val, with markers in rising order: the loop keeps
     * the last marker below val as markerMin and stops at the first above as markerMax. An exact
     * match returns that marker's own color. Example: markers at 10 and 20 with red 0 and 200 and
     * val 12.5 give ratio 0.25 and red 0 + (int)(0.25 * 200) = 50.
     */
    private int colorForValue(double val)
    {
        MarkersBean markerMin = null;
        MarkersBean markerMax = null;

        for(int i=0;i<markers.size();i++){
            if(markers.get(i).getValue()==val) {
                return Color.parseColor("#" + markers.get(i).getColor());
            } else {
                if(markers.get(i).getValue() > val ){
                    markerMax = markers.get(i);
                    break;
                }
                markerMin = markers.get(i);
            }
        }
        double markersRange = 0;
        if(markerMin!=null && markerMax!=null)
         markersRange = markerMax.getValue() - markerMin.getValue();
        double markerMidTempRange = 0;
        if(markerMin!= null)
         markerMidTempRange = val - markerMin.getValue();
        // ratio is the share of the gap already covered; computeWheelColors only passes midpoints
        // strictly between the first and last marker, so both bounds are set on that path.
        double ratio = markerMidTempRange/markersRange;

        // Loads the two colors into the shared start and end fields that the blend below reads.
        loadMarkerColors(markerMax, markerMin);
        int tempRGBColor = Color.rgb(startRed + (int) (ratio * (endRed - startRed)), startGreen + (int) (ratio * (endGreen - startGreen)), startBlue + (int) (ratio * (endBlue - startBlue)));
        // When green rises by more than 30% of 255 between the two markers and ratio lies strictly
        // between 0.97 and 0.98, green becomes endGreen plus the scaled difference, capped at 255,
        // instead of the plain blend.
        if ((double)(endGreen - startGreen)/255.0 > 0.3)
            if (ratio > 0.97 && ratio < 0.98) {
                tempRGBColor = Color.rgb(startRed + (int) (ratio * (endRed - startRed)), Math.min(255, endGreen + (int) (ratio * (endGreen - startGreen))), startBlue + (int) (ratio * (endBlue - startBlue)));
            }
        return tempRGBColor;
    }

    /**
     * Whole unit of a two-part length. For the feet-and-inches symbols the value is multiplied by
     * about 1/12 and truncated, so 70 gives 5.83 and then 5. Any other symbols divide by 100 and
     * keep the digit below ten, so 175 gives 1.
     */
    private int wholePart(double value , String symbols)
    {
        if(symbols.equals("' \"")) {
            double wholeValue = value * 0.083333f;
            return (int) wholeValue;
        } else {
            return (int) (value / 100.0 % 10.0);
        }
    }

    /**
     * Remainder matching wholePart. For feet and inches the leftover fraction of a foot is turned
     * back into inches and rounded, so 70 gives 0.833 of a foot and then 10 inches. Otherwise the
     * value modulo 100 is truncated, so 175 gives 75.
     */
    private int fractionPart(double value,String symbols)
    {
        if(symbols.equals("' \"")) {
            double wholeValue = value * 0.083333f;
            double wholeFeet = (int) (wholeValue);
            double inches = Math.round((((wholeValue - wholeFeet) * 12.0)));
            return (int) (inches);
        } else {
            return (int) (value % 100.0);
        }
    }

    /**
     * Counts valueText up from 0.0 to value over six seconds, reformatting with pattern on each
     * frame. The evaluator is needed because ValueAnimator has no built-in evaluator for object
     * values; it maps the fraction onto the Double range, so fraction 0.5 toward 72.4 gives 36.2.
     * pattern must accept a double, as the %.0f and %.1f callers do.
     */
    private void animateValue(double value, final String pattern, final TextView valueText)
    {
        ValueAnimator va = new ValueAnimator();
        va.setObjectValues(0., value);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                valueText.setText(String.format(pattern
                        ,animation.getAnimatedValue()));
            };
        });
        va.setEvaluator(new TypeEvaluator<Double>() {

            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                return startValue + ( fraction * (endValue-startValue));
            }
        });
        va.setDuration(6000);
        va.start();
    }

    /**
     * Shows a single-number reading, with one decimal by default. It uses whole numbers when the
     * unit has no symbols or the metric is one of the seven types checked below. It hides the
     * two-part layout, then starts the text, wheel and ring animations together.
     */
    private void showValue(final int index, double value){
        String pattern = "%.1f";
        String metricType = baselines.get(index).getMetric();
        // No symbols means an empty "( )" label and a whole-number pattern.
        if(baselines.get(index).getUnit().getSymbols() == null){
            pattern = "%.0f";
            symbolTexts[index].setText("( )");
        } else {
            if(MetricType.LEGMUSCLESCORE.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";
            if(MetricType.MUSCLESCORE.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";
            if(MetricType.VISCERALFATRATING.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";
            if(MetricType.BASALMETABOLICRATE.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";
            if(MetricType.BMRSCORE.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";
            if(MetricType.METABOLICAGE.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";
            if(MetricType.AGE.equals(MetricType.fromCode(metricType)))
                pattern = "%.0f";

            symbolTexts[index].setText("(" +  baselines.get(index).getUnit().getSymbols() + ")");
        }

        stonePoundsLayouts[index].setVisibility(View.INVISIBLE);
        valueTexts[index].setVisibility(View.VISIBLE);
        // The metric label is only set when the formatter has a display name for this metric code.
        if(MetricFormatter.getDisplayName(baselines.get(index).getMetric()) != null)
            metricTexts[index].setText(MetricFormatter.getDisplayName(baselines.get(index).getMetric()).toUpperCase());
        animateValue(value, pattern,valueTexts[index]);
        animateWheelColors(index);
        animateRing(index);
    }

    /**
     * Sets the opacity of one slice, with 0.4 added for its ring selector, so 0.3 gives 0.7.
     * Passing 1 also restores each of slices 0 to 5 that has data: symbols, or no symbols with a
     * nonzero value. No-data slices stay at the 0.3 set by showNoData.
     */
    public static void fadeSlice(int sliceIndex, float alpha) {
        circleLayouts[sliceIndex].setAlpha(alpha);
        dataLayouts[sliceIndex].setAlpha(alpha);
        ringSelectors[sliceIndex].setAlpha(0.4f + alpha);

        if (alpha == 1) {
            for (int i = 0; i < 6; i++)
                if ((baselines.get(i).getUnit().getSymbols() == null && baselines.get(i).getValue() != 0) || (baselines.get(i).getUnit().getSymbols() != null)) {
                    circleLayouts[i].setAlpha(alpha);
                    dataLayouts[i].setAlpha(alpha);
                    ringSelectors[i].setAlpha(alpha);
                }
        }
    }



    /**
     * Routes a reading by the unitSymbols field, which valueParts must have set for this same
     * index just before. No symbols gives N/A. The stones-and-pounds, metres-and-centimetres and
     * feet-and-inches symbols use the two-part layout, and anything else shows a single value.
     */
    private void bindBaseline(int index, double[] valueFractions){

        if( unitSymbols == null ){
            showNoData(index);
        } else if(unitSymbols.equals("st lb") || unitSymbols.equals("m cm") || unitSymbols.equals("' \"")) {
            showStonesAndPounds(index, valueFractions);
        } else {
            double value = valueFractions[0];
            showValue(index,value);
        }
    }

    /**
     * Copies the red, green and blue channels of both marker colors, each stored as hex without
     * the '#', into the start and end fields; both markers must be non-null.
     */
    private void loadMarkerColors(MarkersBean markerMax, MarkersBean markerMin)
    {
        int startColor = Color.parseColor("#" + markerMin.getColor());
        startRed = Color.red(startColor);
        startGreen = Color.green(startColor);
        startBlue = Color.blue(startColor);

        int endColor = Color.parseColor("#" + markerMax.getColor());
        endRed = Color.red(endColor);
        endGreen = Color.green(endColor);
        endBlue = Color.blue(endColor);
    }

    /**
     * Shows a two-part reading, such as 11 and 6 for stones and pounds, counting both numbers up
     * as whole values, then starts the wheel and ring animations as showValue does.
     */
    private void showStonesAndPounds(int index, double[] valueFractions){
        animateValue(valueFractions[0],"%.0f",stoneTexts[index]);
        animateValue(valueFractions[1],"%.0f",poundsTexts[index]);
        metricTexts[index].setText(MetricFormatter.getDisplayName(baselines.get(index).getMetric()).toUpperCase());
        symbolTexts[index].setText("(" + baselines.get(index).getUnit().getSymbols() + ")");

        animateWheelColors(index);
        animateRing(index);
    }

    /**
     * Only screens reporting xhdpi with a density of exactly 2.0 get fixed pixel radii, sizes and
     * text sizes here; elsewhere the inflated layout is left as it is. It runs once per slice, so
     * the margin block below is applied six times with the same result.
     */
    private void applyDensityLayout(int index)
    {
        float pxDensity = app.getDisplayMetrics().density;
        int densityDPI = app.getDisplayMetrics().densityDpi;
        if(densityDPI == DisplayMetrics.DENSITY_XHIGH && pxDensity == 2.0)
        {
            circleLayouts[index].setRadius(120f);
            rotateCircles[index].setRadius(120f);
            dataLayouts[index].getLayoutParams().height = 200;
            dataLayouts[index].getLayoutParams().width = 200;
            valueTexts[index].setTextSize(26);
            metricTexts[index].setTextSize(10f);
            poundsTexts[index].setTextSize(16f);
            stoneTexts[index].setTextSize(22f);
            symbolTexts[index].setTextSize(10f);
            // One params object is shared by the three circle rows. The tap layout's zero margins
            // go on its own params, so the rows keep theirs.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) firstCirclesLayout.getLayoutParams();
            layoutParams.setMargins(40, 0, 40, 0);
            firstCirclesLayout.setLayoutParams(layoutParams);
            secondCirclesLayout.setLayoutParams(layoutParams);
            thirdCirclesLayout.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams tapLayoutParams = (ViewGroup.MarginLayoutParams) tapLayout.getLayoutParams();
            tapLayoutParams.setMargins(0, 0, 0, 0);
            tapLayout.setLayoutParams(tapLayoutParams);
        }
    }

    /**
     * Binds the shared row layouts and info texts, loads the baselines, then fills the per-slice
     * views and the wheel images.
     */
    private void bindViews( View view){
        firstCirclesLayout = (RelativeLayout) view.findViewById(R.id.firsCirclesLayout);
        secondCirclesLayout = (RelativeLayout) view.findViewById(R.id.secondCirclesLayout);
        thirdCirclesLayout = (RelativeLayout) view.findViewById(R.id.thirdCirclesLayout);
        tapLayout = (LinearLayout) view.findViewById(R.id.tapLayout);
        // The baselines must be loaded before bindSliceViews, which reads them while deciding
        // which slices accept clicks.
        baselines = app.getDatabase().listBaselines();
        infoText2 = (TextView) view.findViewById(R.id.b_info2_textView);
        infoText1 = (TextView) view.findViewById(R.id.b_info1_textView);
        infoText1.setTypeface(app.getGillSansLightTypeface());
        infoText2.setTypeface(app.getGillSansLightTypeface());
        infoText1.setTextColor(getResources().getColor(R.color.color_dark_grey));
        infoText2.setTextColor(getResources().getColor(R.color.color_dark_grey));

        bindSliceViews(view);
        findWheelImages(view);
    }

    /**
     * Marks a slice without data: dims it to 0.3, shows N/A under the metric name and hides its
     * rotating ring.
     */
    private void showNoData(int index)
    {
        circleLayouts[index].setAlpha(0.3f);
        stonePoundsLayouts[index].setVisibility(View.INVISIBLE);
        valueTexts[index].setVisibility(View.VISIBLE);
        valueTexts[index].setText("N/A");
        dataLayouts[index].setAlpha(0.3f);
        metricTexts[index].setText(MetricFormatter.getDisplayName(baselines.get(index).getMetric()).toUpperCase());
        rotateCircles[index].setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up each slice's views by resource name with suffixes 1 to 6, styles them and wires
     * input. A fresh argument bundle and component fragment are made here, so each new view starts
     * with its own component.
     */
    private void bindSliceViews(View view){
        fragmentArgs = new Bundle();
        componentFragment = new BaselineComponentFragment();

        for(int i=0;i<valueTexts.length;i++){
            valueTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("valueBaselineText" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            metricTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("metricBaselineText" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            symbolTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("symbolBaselineText" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            stoneTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("stoneBaselineText" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            poundsTexts[i] = (TextView) view.findViewById(getResources().getIdentifier("poundsBaselineText" + String.valueOf(i+1), "id", getActivity().getPackageName()));

            valueTexts[i].setTypeface(app.getGillSansLightTypeface());
            valueTexts[i].setTextColor(getResources().getColor(R.color.color_dark_grey));
            metricTexts[i].setTypeface(app.getGillSansLightTypeface());
            metricTexts[i].setTextColor(getResources().getColor(R.color.color_light_grey));
            symbolTexts[i].setTextColor(getResources().getColor(R.color.color_light_grey));
            stoneTexts[i].setTypeface(app.getGillSansLightTypeface());
            stoneTexts[i].setTextColor(getResources().getColor(R.color.color_dark_grey));
            poundsTexts[i].setTypeface(app.getGillSansLightTypeface());
            poundsTexts[i].setTextColor(getResources().getColor(R.color.color_dark_grey));

            circleLayouts[i] = (CircleLayout) view.findViewById(getResources().getIdentifier("circleLayout" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            rotateCircles[i] = (CircleLayout) view.findViewById(getResources().getIdentifier("rotateCircle" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            stonePoundsLayouts[i] = (LinearLayout) view.findViewById(getResources().getIdentifier("stonePoundsBaselineLayout" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            dataLayouts[i] = (RelativeLayout) view.findViewById(getResources().getIdentifier("dataBaselineLayout" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            ringSelectors[i] = (ImageView) view.findViewById(getResources().getIdentifier("wheelRingSelector" + String.valueOf(i+1), "id", getActivity().getPackageName()));

                // Only slices with data get click listeners: symbols present, or no symbols but a
                // nonzero value. The size check leaves slices past the end of the list without
                // listeners.
                if(i < baselines.size() && ((baselines.get(i).getUnit().getSymbols() == null && baselines.get(i).getValue() != 0) || (baselines.get(i).getUnit().getSymbols() != null))) {
                    rotateCircles[i].setOnItemClickListener(this);
                    dataLayouts[i].setOnClickListener(this);
                }
            applyDensityLayout(i);
            // Every data layout forwards touches to the gesture handler, which reports taps back
            // through onGestureView. touchHandler is read only when a touch arrives, so it can be
            // created later in onCreateView.
            dataLayouts[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchHandler.handleTouch(v, event);
                    return true;
                }

            });
        }
    }

    /**
     * Tints one wheel's 18 segments in order, one every 40 ms, so the last is done about 720 ms
     * after the start. Colors are computed first on the calling thread because computeWheelColors
     * writes the shared markers field. The thread only sleeps and posts each setColorFilter to its
     * view, since views must be changed on the UI thread.
     */
    private void animateWheelColors(final int index)
    {
        final int[] segmentsColors = computeWheelColors(index);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<18;i++)
                {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int j = i;
                    wheelImages[index][i].post(new Runnable() {
                        @Override
                        public void run() {
                            wheelImages[index][j].setColorFilter(segmentsColors[j]);
                        }
                    });

                }
            }

        });
        t.start();
    }
    /**
     * Fills the six wheels from ids wheelImage1 to wheelImage108, 18 per slice in order. For
     * example, wheelImage40 is i 39, so it lands in the third wheel at position 3.
     */
    private void findWheelImages(View view)
    {
        for(int i=0;i<108;i++)
        {
            if(i<18)
                firstWheelImages[i] = (ImageView) view.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(i+1),"id",getActivity().getPackageName()));
            if(i>=18 && i<36)
                secondWheelImages[i-18] = (ImageView) view.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            if(i>=36 && i<54)
                thirdWheelImages[i-36] = (ImageView) view.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            if(i>=54 && i<72)
                fourthWheelImages[i-54] = (ImageView) view.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            if(i>=72 && i<90)
                fifthWheelImages[i-72] = (ImageView) view.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(i+1), "id", getActivity().getPackageName()));
            if(i>=90 && i<108)
                sixthWheelImages[i-90] = (ImageView) view.findViewById(getResources().getIdentifier("wheelImage" + String.valueOf(i+1), "id", getActivity().getPackageName()));
        }
        wheelImages = new ImageView[][]{firstWheelImages,secondWheelImages,thirdWheelImages,fourthWheelImages,fifthWheelImages,sixthWheelImages};
    }

    /**
     * Colors each of the 18 equal segments between the first and last marker by the blended color
     * at its midpoint. Example: markers from 0 to 36 give width 2 and midpoints 1, 3 and so on up
     * to 35. Needs at least one marker, and must run before colorForValue, which reads the markers
     * field set here.
     */
    private int[] computeWheelColors(int index)
    {
        int[] segmentsColors = new int[18];

        markers = new ArrayList<MarkersBean>(baselines.get(index).getMarkers());
        segmentWidth = (markers.get(markers.size() - 1).getValue() - markers.get(0).getValue()) / 18.0;

        for (int i = 0; i < 18; i++) {
            segmentsColors[i] = colorForValue(markers.get(0).getValue() + i * segmentWidth + segmentWidth / 2);
        }
        return segmentsColors;
    }

    /**
     * Finds which of the 18 segments the baseline value falls in, using each segment's upper edge
     * and taking the nearer edge. Example: markers from 0 to 36 and value 5 give edges 4 and 6,
     * threshold 5, so index 2. A value below the first edge returns 0, and one above the last
     * edge returns 17.
     */
    private int selectedSegmentIndex(int index)
    {
        double[] segmentVals = new double[18];
        double currentVal = baselines.get(index).getValue();

        List<MarkersBean> markers = new ArrayList<MarkersBean>(baselines.get(index).getMarkers());
        double segmentWidth =(markers.get(markers.size()-1).getValue() - markers.get(0).getValue())/18.0;

        for(int i=0;i<18;i++)
            segmentVals[i] = markers.get(0).getValue() + i*segmentWidth + segmentWidth;

        double previousVal = 0, nextVal = 0;
        int previousIndex = 0, nextIndex = 17;
        // Edges rise with i, so the first edge above the value ends the search with the value
        // between previousVal and nextVal.
        for(int i=0;i<18;i++){
            if(segmentVals[i] == currentVal)
                return i;
            else if (segmentVals[i]>currentVal){
                nextVal = segmentVals[i];
                nextIndex = i;
                break;
            }
            previousVal = segmentVals[i];
            previousIndex = i;
        }
        double threshold = (previousVal + nextVal)/2;

        if(currentVal>=threshold)
            return nextIndex;
        else
            return previousIndex;
    }

    /**
     * Symbols of the baseline most recently passed to valueParts; onCreateView and bindBaseline
     * read it right after that call for the same index.
     */
    private String unitSymbols;

    /**
     * Splits a reading into the numbers to show. Single values, and symbol-less readings with a
     * nonzero value, give [value, 0]; symbol-less zero readings give [0, 0]. Stones and pounds,
     * metres and centimetres, and feet and inches give a whole part plus a remainder.
     */
    private double[] valueParts(int index)
    {
        double[] values = new double[2];

        unitSymbols = baselines.get(index).getUnit().getSymbols();

        if(unitSymbols == null && baselines.get(index).getValue() != 0){
            values[0] = baselines.get(index).getValue();;
        } else {
            if(unitSymbols == null){
                return new double[] {0,0};
            } else {
                if("st lb".equals(unitSymbols)) {
                    double value = baselines.get(index).getValue();
                    // Multiplying by about 1/14 turns pounds into stones: 160 gives 11.43, so 11
                    // stones and 0.43 × 14, about 6 pounds.
                    double valToStones = value * 0.071428;
                    double wholeStones = (int) (valToStones);
                    double pounds = Math.round(((valToStones - wholeStones) * 14.0));
                    // Rounding can reach 14 pounds: 167.9 gives 11.993 stones and 13.9 rounds to
                    // 14, which carries over to 12 stones 0 pounds.
                    if (pounds >= 14) {
                        pounds = 0;
                        valToStones = (int) (valToStones + 1);
                    }
                    values[0] = (int) valToStones;
                    values[1] = (int) pounds;
                } else if(unitSymbols.equals("' \"") || unitSymbols.equals("m cm")) {
                    values[0] = wholePart(baselines.get(index).getValue(),unitSymbols);
                    values[1] = fractionPart(baselines.get(index).getValue() , unitSymbols);
                    // Rounding can give 12 inches, so that case carries over to the next whole foot.
                    if (unitSymbols.equals("' \"") && values[1] >= 12) {
                        values[1] = 0;
                        values[0] = values[0] + 1;
                    }
                } else {
                    values[0] = baselines.get(index).getValue();
                }
            }
        }
        return values;
    }

    /**
     * Spins the ring from its first child's current angle by two full turns plus 20 degrees per
     * segment, so the 18 segments span 360 degrees; segment 2 adds 760 degrees. It lasts six
     * seconds like the value count and eases out. When it ends, the selector gets the ring image
     * and the chosen segment's color.
     */
    private void animateRing(final int index)
    {
        ObjectAnimator rotationAnimator  =
                ObjectAnimator.ofFloat(rotateCircles[index], "angle",
                        rotateCircles[index].getFirstChildPosition().getAngle(), rotateCircles[index].getFirstChildPosition().getAngle() + 720 + (selectedSegmentIndex(index) * 20));

        rotationAnimator.setDuration(6000);
        rotationAnimator.setInterpolator(new FastOutSlowInInterpolator());
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ringSelectors[index].setImageResource(R.drawable.info_ring_selector);
                // Recomputing the colors rewrites the shared markers field again; the segment
                // chosen by selectedSegmentIndex picks the background.
                ringSelectors[index].setBackgroundColor(computeWheelColors(index)[selectedSegmentIndex(index)]);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotationAnimator.start();
    }

    /**
     * Opens the detail fragment for a slice with data, passing the index as
     * "baselineClickPosition". If a fragment with the tag exists and the reused component is
     * already added, nothing more happens. Otherwise the index is merged into the component's
     * arguments when it has them, or set as its arguments. A slice without data opens nothing and
     * turns clicks back on.
     */
    private void openComponent(final int index)
    {
        if(index < baselines.size() && ((baselines.get(index).getUnit().getSymbols() == null && baselines.get(index).getValue() != 0) || baselines.get(index).getUnit().getSymbols() != null))  {
            fragmentArgs.putInt("baselineClickPosition", index);
            existingComponent = (BaselineComponentFragment) getFragmentManager().findFragmentByTag("newBaselineComponent");
            if (existingComponent != null) {
                if (componentFragment.isAdded())
                    return;
                else {
                    if (componentFragment.getArguments() != null) {
                        componentFragment.getArguments().putAll(fragmentArgs);
                    } else
                        componentFragment.setArguments(fragmentArgs);
                }
            } else
                componentFragment.setArguments(fragmentArgs);
            // The component is added over the container rather than replacing it, and goes on the
            // back stack, so back removes it with the slide-out animation.
            this.getActivity().getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right)
                    .add(R.id.container, componentFragment, "newBaselineComponent")
                    .addToBackStack(null).commit();
        } else {
            clicksEnabled = true;
        }
    }

    /**
     * Builds the view: binds everything, then shows each baseline. valueParts must run first for
     * each index because it sets unitSymbols, which the branch below and bindBaseline read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.new_fragment_baseline, container, false);
        app = (MyApplication) getActivity().getApplication();
        // A new list takes taps, whatever an earlier list left in the static flag.
        clicksEnabled = true;
        sliderView = inflater.inflate(R.layout.fragment_slider,container,false);
        bindViews(mainView);

        for(int i=0;i<baselines.size();i++){
            double[] valuesToShow = valueParts(i);
            // A symbol-less reading with a nonzero value shows as a plain number. The rest go
            // through bindBaseline, where a null symbol then means a zero reading.
            if(unitSymbols == null && baselines.get(i).getValue() != 0){
                showValue(i, valuesToShow[0]);
            } else {
                bindBaseline(i, valuesToShow);
            }
        }
        // This one handler serves both the root view and each slice's data layout.
        touchHandler = new GestureHandler(getActivity(), this);
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchHandler.handleTouch(v, event);
                return true;
            }
        });
        return mainView;
    }

    @Override
    public void onGestureBegin() {

    }

    /**
     * Maps a tap from the gesture handler to a slice by comparing the view's id with
     * dataBaselineLayout1 to 6. A match turns clicks off, dims the slice and saves its position
     * before opening it. With an id but no match, targetIndex stays 0 and openComponent runs for
     * slice 0.
     */
    @Override
    public void onGestureView(View view) {
        if(clicksEnabled && !(MainActivity.sliderPanel.isSliderOpen())) {
            Log.d(logTag, " clicked view is: " + String.valueOf(view.getId()));
            int targetIndex = 0;
            // Views without an id cannot be matched to a slice.
            if (view.getId() != View.NO_ID) {
                for (int i = 0; i < circleLayouts.length; i++) {
                    if (view.getId() == getResources().getIdentifier("dataBaselineLayout" + String.valueOf(i+1), "id", getActivity().getPackageName())) {
                        clicksEnabled = false;
                        BaselineFragment.fadeSlice(i, 0.3f);
                        app.getUserPreferences().savePosition(i);
                        targetIndex = i;
                        break;
                    }
                }
                openComponent(targetIndex);
            }
        }
    }

    /**
     * Position 1 replaces the container with the composition screen and selects its tab, 3 closes
     * the slider and 4 opens it at 270; other positions do nothing.
     */
    @Override
    public void onMenuAction(int position) {
        switch (position) {
           case 1: getActivity().getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.fragment_slide_in_up, R.animator.fragment_slide_out_up_total)
                    .replace(R.id.container, new CompositionFragment())
                    .commit();
                selectTab(SliderFragment.compositionLayout, "Composition", false);
                break;

           case 3:
                MainActivity.sliderPanel.closeSlider();
                break;
            case 4:
               MainActivity.sliderPanel.openSlider(270);
               break;
        }
    }

    /**
     * Makes the root view focusable and focused so its key listener receives the back key;
     * releasing back finishes the activity and consumes the event.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    getActivity().finish();
                    Log.d(logTag, "Back Pressed");
                    return true;
                }
                return false;
            }
        } );
    }

    /**
     * Click listeners on the data layouts land here and do nothing; slices open through
     * onGestureView instead.
     */
    public void onClick(View v){
    }

    /**
     * Handles a tap on an image inside a rotating circle by matching the image's parent to one of
     * the six rings. Unlike onGestureView it leaves clicksEnabled as it is, and with no match the
     * index stays 0.
     */
    @Override
    public void onItemClick(View view) {
        if(clicksEnabled && !(MainActivity.sliderPanel.isSliderOpen()))
            if(view instanceof ImageView){
                int targetIndex = 0;
                for (int i = 0; i < rotateCircles.length; i++) {
                    if(((View)view.getParent()).getId() == rotateCircles[i].getId()) {
                        fadeSlice(i,0.3f);
                        app.getUserPreferences().savePosition(i);
                        targetIndex = i;
                    }
                }
                openComponent(targetIndex);
            }
    }

    /**
     * Sets the shared click flag and the content state together, so slice taps are ignored while
     * home is off.
     */
    @Override
    public void setHomeEnabled(boolean home)
    {
        clicksEnabled = home;
        setContentEnabled(home);
    }
}
