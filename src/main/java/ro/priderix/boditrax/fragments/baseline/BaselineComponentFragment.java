package ro.priderix.boditrax.fragments.baseline;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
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
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.MarkersBean;
import ro.boditrax.fitnessfirst.R;

public class BaselineComponentFragment extends ComponentNavigationFragment {

    /**
     * Filled from the database in setupView and indexed by baselinePosition in every display
     * method.
     */
    private List<Baseline> baselines;
    /**
     * Set by computeWheelColors and read by colorForValue, so it always belongs to the entry that
     * is being shown.
     */
    private List<MarkersBean> markers;
    /**
     * Null for entries without a unit; the null check picks the single-value display path.
     */
    private String unitSymbol;
    /**
     * Width of one wheel segment in marker units: the full marker range divided by 18.
     */
    private double markerStep;
    private int baselinePosition;
    private TextView titleText, stoneText, poundsText, valueText, metricText, symbolText,messageText;
    private MyApplication app;
    private LinearLayout stonePoundsLayout;
    private RelativeLayout dataLayout;
    private CircleLayout rotateCircle, baselineCircle;
    /**
     * One image per wheel segment; 18 segments of 20 degrees cover the full circle.
     */
    private ImageView[] wheelImages = new ImageView[18];
    private ImageView wheelSelector;
    /**
     * Written by parseColors: the second* fields hold the lower marker's channels and the first*
     * fields hold the upper marker's.
     */
    private int firstRed, firstGreen, firstBlue, secondRed, secondGreen, secondBlue;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The view is bound before the arguments are read because every display step below writes
        // into these views.
        View view = inflater.inflate(R.layout.baseline_click_component,container,false);
        title = "Baseline";
        setupActionBar();
        setupView(view);
        adjustForDensity();
        Bundle arguments = getArguments();
        baselinePosition = arguments.getInt("baselineClickPosition");
        double[] values = computeValues(baselinePosition);
        // Same test as the first branch of computeValues: a unitless, non-zero entry is shown as a
        // plain number. A unitless zero entry goes to showValues, which does nothing when
        // unitSymbol is null, so only the title and message are set.
        if (unitSymbol == null && baselines.get(baselinePosition).getValue() != 0) {
            showSingleValue(baselinePosition, values[0]);
        } else {
            showValues(baselinePosition,values);
        }

        updateTitle();
        showMessage(baselines.get(baselinePosition).getMetric());
        return view;
    }

    private void setupView(View view) {
        app = (MyApplication) getActivity().getApplication();
        baselines = app.getDatabase().listBaselines();

        bindViews(view);
        bindWheelImages(view);
    }

    private void adjustForDensity() {
        // Runs only on devices that report both the xhdpi bucket and a density of exactly 2.0. The
        // layout sizes are set in pixels.
        if(app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH && app.getDisplayMetrics().density == 2.0f){
            baselineCircle.setRadius(155);
            rotateCircle.setRadius(155);
            dataLayout.getLayoutParams().height = 200;
            dataLayout.getLayoutParams().width = 200;

            valueText.setTextSize(32);
            metricText.setTextSize(10);
            poundsText.setTextSize(22);
            stoneText.setTextSize(28);
            symbolText.setTextSize(10);
        }
    }

    private void rotateWheel(final int position) {

        // Animates the CircleLayout "angle" property from its current angle through two full turns
        // (720 degrees) plus 20 degrees per segment index. For index 5 the wheel turns 720 + 100 =
        // 820 degrees.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rotateCircle, "angle",rotateCircle.getFirstChildPosition().getAngle() , rotateCircle.getFirstChildPosition().getAngle() + 4*180 + findNearestMarker(position)*20);
        // Same six seconds as animateValue, so the number and the wheel finish together.
        objectAnimator.setDuration(6000);
        objectAnimator.setInterpolator(new FastOutSlowInInterpolator());
        objectAnimator.start();
    }

    private void showValues(int position, double[] values) {

        if (unitSymbol != null) {
            // Only these symbols have a second part to show. The pounds ("st lb", "lb") and the two
            // length units are split by computeValues.
            if(unitSymbol.equals("st lb") || unitSymbol.equals("lb") || unitSymbol.equals("m cm") || unitSymbol.equals("' \"")){
                showStoneValues(position,values);
            }else {
                showSingleValue(position,values[0]);
            }
        }
    }


    private int[] computeWheelColors(final int position) {
        int[] colors = new int[18];
        // Copies the entry's markers into the shared field before colorForValue reads it. At least
        // one marker is needed, since both ends of the list are read.
        markers = new ArrayList<MarkersBean>(baselines.get(position).getMarkers());
        markerStep = (markers.get(markers.size() - 1).getValue() - markers.get(0).getValue()) / 18;
        for (int i = 0; i < 18; i++) {
            // Each segment is colored at its midpoint. With markers from 0 to 36 the step is 2, so
            // segment 0 samples 1 and segment 17 samples 35.
            colors[i] = colorForValue(markers.get(0).getValue() + i*markerStep + markerStep/2);
        }
        return colors;
    }

    private void applyWheelColors(final int position) {
        // The colors are computed on the calling thread before the worker starts; the worker only
        // applies them.
        final int[] colors = computeWheelColors(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<18;i++) {
                    try {
                        // A 40 ms pause before each segment makes the colors appear one by one,
                        // about 720 ms for all 18.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int finalI = i;
                    // View.post hands the tint to the UI thread, because views must not be changed
                    // from the worker thread.
                    wheelImages[i].post(new Runnable() {
                        @Override
                        public void run() {

                            wheelImages[finalI].setColorFilter(colors[finalI]);

                        }
                    });

                }
            }
        }).start();
    }

    private void showSingleValue(int position,double val) {

        // Default of one decimal. It changes to whole numbers for unitless entries and for any
        // symbol other than "kg", "%", "Ω" and "kg/m²".
        String decimalPlaces = "%.1f";
        if(baselines.get(position).getUnit().getSymbols() == null){
            symbolText.setTypeface(app.getGillSansLightTypeface());
            symbolText.setText("( )");
            decimalPlaces = "%.0f";
        }else {

            if(!baselines.get(position).getUnit().getSymbols().equals("kg")){
                decimalPlaces = "%.0f";
            }
            if(baselines.get(position).getUnit().getSymbols().equals("%")){
                decimalPlaces = "%.1f";
            }
            if(baselines.get(position).getUnit().getSymbols().equals("Ω")){
                decimalPlaces = "%.1f";
            }
            if(baselines.get(position).getUnit().getSymbols().equals("kg/m²")){
                decimalPlaces = "%.1f";
            }

            if(baselines.get(position).getUnit().getSymbols().equals("Ω") ||
                    baselines.get(position).getUnit().getSymbols().equals("kg/m²"))
                symbolText.setText("("+ baselines.get(position).getUnit().getSymbols().toString()+")");
            else
                symbolText.setTypeface(app.getGillSansLightTypeface());

            symbolText.setText("(" + baselines.get(position).getUnit().getSymbols().toString() + ")");
        }
        // Hides the stone/pounds pair so that only the single number shows.
        stonePoundsLayout.setVisibility(View.INVISIBLE);
        valueText.setVisibility(View.VISIBLE);

        metricText.setText(MetricFormatter.getDisplayName(baselines.get(position).getMetric()).toUpperCase());

        animateValue(val, decimalPlaces, valueText);
        applyWheelColors(position);
        rotateWheel(position);
    }

    private void showStoneValues(int position, double[] values) {
        // Both parts are whole numbers. computeValues has already carried any rounded remainder
        // into the larger unit.
        animateValue(values[0], "%.0f", stoneText);
        animateValue(values[1], "%.0f", poundsText);

        metricText.setText(MetricFormatter.getDisplayName(baselines.get(position).getMetric()).toUpperCase());

        // Shows the unit symbol in brackets, as the single-value path does.
        symbolText.setText("(" + baselines.get(position).getUnit().getSymbols() + ")");
        applyWheelColors(position);
        rotateWheel(position);
    }


    private void bindViews(View view) {
        baselineCircle   = (CircleLayout) view.findViewById(R.id.circleBaselineLayoutComponent);
        rotateCircle = (CircleLayout) view.findViewById(R.id.rotateBaselineCircleComponent);
        wheelSelector = (ImageView) view.findViewById(R.id.componentWheelRingSelector);
        valueText = (TextView) view.findViewById(R.id.valueBaselineComponentText);
        valueText.setTypeface(app.getGillSansLightTypeface());
        valueText.setTextColor(getResources().getColor(R.color.color_dark_grey));
        metricText = (TextView) view.findViewById(R.id.metricBaselineComponentText);
        metricText.setTypeface(app.getGillSansLightTypeface());
        metricText.setTextColor(getResources().getColor(R.color.color_light_grey));
        symbolText = (TextView) view.findViewById(R.id.symbolBaselineComponentText);
        symbolText.setTextColor(getResources().getColor(R.color.color_light_grey));
        stoneText = (TextView) view.findViewById(R.id.stoneBaselineComponentText);
        stoneText.setTextColor(getResources().getColor(R.color.color_dark_grey));
        stoneText.setTypeface(app.getGillSansLightTypeface());
        poundsText = (TextView) view.findViewById(R.id.poundsBaselineComponentText);
        poundsText.setTypeface(app.getGillSansLightTypeface());
        poundsText.setTextColor(getResources().getColor(R.color.color_dark_grey));
        stonePoundsLayout = (LinearLayout) view.findViewById(R.id.stonePoundsBaselineComponentLayout);
        dataLayout = (RelativeLayout) view.findViewById(R.id.dataBaselineComponentLayout);
        titleText = (TextView) view.findViewById(R.id.titleBaselineComponentText);
        titleText.setTypeface(app.getGillSansTypeface());

        messageText = (TextView) view.findViewById(R.id.messageBaselineComponentText);
        messageText.setTypeface(app.getGillSansTypeface());
    }
    private void animateValue(final double decimalValue, final String decimalPlaces, final TextView valueText) {
        // Counts from 0 up to the target value so the number rises while the wheel spins.
        ValueAnimator valueAnimator = new ValueAnimator();

        valueAnimator.setObjectValues(0D, decimalValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame formats the current value with the given pattern; with "%.1f", 72.46
                // shows as "72.5".
                valueText.setText(String.valueOf(String.format(decimalPlaces, animation.getAnimatedValue())));
            }
        });
        // setObjectValues needs an evaluator, so a linear Double interpolation is supplied: start
        // + fraction × (end − start).
        valueAnimator.setEvaluator(new TypeEvaluator() {
            public Double interpolate(float fraction, Double startValue, Double endValue) {
                return startValue + fraction * (endValue - startValue);
            }

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return interpolate(fraction, (Double)startValue, (Double)endValue);
            }
        });
        valueAnimator.setDuration(6000);
        valueAnimator.start();
    }

    private int extractWhole(double decimalValue, String unitSymbol) {
        int whole = 0;
        if(unitSymbol.equals("' \"")) {
            // Multiplying by 1/12 turns inches into feet. For 70 inches this gives 5.833…, so the
            // whole part is 5.
            whole = (int) (decimalValue * 0.083333f);
        } else {
            // For a value in centimetres this takes the hundreds digit as metres: 175 gives 1.
            whole = (int) (decimalValue / 100 % 10);
        }
        return whole;
    }

    private int extractRemainder(double decimalValue, String unitSymbol) {
        int rem = 0;
        if(unitSymbol.equals("' \"")) {
            double val = decimalValue * 0.083333f;
            // The fractional feet are turned back into rounded inches: 70 inches gives
            // round(0.833… × 12) = 10. A result of 12 is carried by computeValues.
            rem = (int) Math.round((val - (int) val) * 12);
        } else {
            // The last two digits are the centimetres: 175 gives 75.
            rem = (int) (decimalValue % 100);
        }
        return rem;
    }

    /**
     * Reads the markers field, so computeWheelColors must have set it first. A value equal to a
     * marker returns that marker's color directly. Otherwise the markers are scanned in list
     * order: realStart is the last one at or below the value and realEnd is the first one above
     * it.
     */
    public int colorForValue(double value) {


        MarkersBean realStart = null;
        MarkersBean realEnd = null;

        for(int i=0;i<markers.size();i++){
            if(markers.get(i).getValue() == value){

                return Color.parseColor("#" + markers.get(i).getColor());
            }
            if(markers.get(i).getValue() > value){
                realEnd = markers.get(i);
                break;
            }
            realStart = markers.get(i);
        }

        double markerRange = 0;
        if(realStart != null && realEnd != null)
            markerRange = realEnd.getValue() - realStart.getValue();

        double pos =  (double) 0;
        // pos is the value's fraction of the way from realStart to realEnd. Markers at 10 and 20
        // with a value of 15 give 0.5.
        if(realStart !=null)
            pos = (value - realStart.getValue()) / markerRange;
        parseColors(realEnd, realStart);
        int redRange = firstRed - secondRed;
        int greenRange = firstGreen - secondGreen;
        int blueRange = firstBlue - secondBlue;

        // Each channel moves from the lower marker's channel toward the upper one's. With red 200
        // at the lower marker and 100 at the upper, and pos 0.5, the result is 200 + (−100 × 0.5)
        // = 150.
        int red = secondRed + (int) (redRange * pos);
        int green = secondGreen + (int) (greenRange * pos);
        int blue = secondBlue + (int) (blueRange * pos);

        int newColor =  Color.rgb(red,green,blue);
        if((firstGreen - secondGreen)/255D > 0.3 && pos > 0.97 && pos < 0.98){
            newColor =  Color.rgb(secondRed + (int) ((firstRed - secondRed) * pos),Math.min(255, firstGreen + (int) ((firstGreen - secondGreen) * pos)),secondBlue + (int) ((firstBlue - secondBlue) * pos));
        }

        return newColor;
    }

    private void bindWheelImages(View view) {
        Resources resources = getResources();
        for(int i=0;i<18;i++) {
            // Segment views are found by the resource names wheelImageComponent1 to
            // wheelImageComponent18; array slot i holds view i + 1.
            wheelImages[i] = (ImageView) view.findViewById(resources.getIdentifier("wheelImageComponent".concat(String.valueOf(i + 1)), "id", getActivity().getPackageName()));
        }
    }

    private double[] computeValues(int position) {

        double[] values = new double[2];
        // Stored in the field for showValues, which onCreateView calls right after this method.
        unitSymbol = baselines.get(position).getUnit().getSymbols();
        if(unitSymbol == null && baselines.get(position).getValue() != 0) {
            values[0] = baselines.get(position).getValue();
        } else if(unitSymbol == null) {
            return new double[] {0D,0D};
        } else if (unitSymbol.equals("st lb") || unitSymbol.equals("lb")) {
            // Converts pounds to stones by multiplying by 1/14; the fraction left over is turned
            // back into pounds.
            double stones = baselines.get(position).getValue() * 0.071428;
            int lb = (int) Math.round((stones - (int) stones) * 14);
            // Rounding can give 14 pounds. For 154 the stones come to 10.9999…, which rounds to 14
            // lb, so the result becomes 11 st 0 lb.
            if (lb >= 14) {
                lb = 0;
                stones++;
            }
            values[0] = (int) stones;
            values[1] = lb;
            return values;
        } else if(unitSymbol.equals("' \"") || unitSymbol.equals("m cm")) {
            values[0] = extractWhole(baselines.get(position).getValue(), unitSymbol);
            values[1] = extractRemainder(baselines.get(position).getValue(), unitSymbol);
            // Rounding can give 12 inches. That carries over into one more foot, like the stone
            // path above.
            if (unitSymbol.equals("' \"") && values[1] >= 12) {
                values[1] = 0;
                values[0]++;
            }
        } else {
            // Any other symbol is shown as a single number, so only the first slot is filled.
            values[0] = baselines.get(position).getValue();
        }
        return values;
    }

    private int findNearestMarker(int position){
        double []intervals = new double[18];
        double value = baselines.get(position).getValue();

        List<MarkersBean> markersBeanList = new ArrayList<MarkersBean>(baselines.get(position).getMarkers());
        double size = (markersBeanList.get(markersBeanList.size() - 1).getValue() - markersBeanList.get(0).getValue()) / 18;
        for(int i=0;i<18;i++){
            // intervals[i] is the upper edge of segment i. With markers from 0 to 36 the edges are
            // 2, 4, …, 36.
            intervals[i] = markersBeanList.get(0).getValue() + i*size + size;
        }
        double start=0, end=0;
        int startIndex=0,endIndex=17;
        // Finds the edges just below and just above the value. For a value of 5 these are 4 (index
        // 1) and 6 (index 2); 5 reaches the midpoint, so the result is 2. A value below the first
        // edge leaves both indexes at 0.
        for(int i=0;i<18;i++) {
            if (intervals[i] == value)
                return i;

            if(intervals[i] > value){
                end = intervals[i];
                endIndex = i;
                break;
            }

            start = intervals[i];
            startIndex = i;
        }

        // The value is compared with the midpoint between the upper edges on either side of it,
        // and the closer edge's index is returned. This index is the number of 20-degree steps the
        // wheel turns. A value above the last edge gives the last segment, 17.
        if(value >= ((start + end) / 2))
            return endIndex;
        return startIndex;
    }

    private void parseColors(MarkersBean realEnd, MarkersBean realStart) {
        // Marker colors are stored as hex digits without the leading "#", so it is added before
        // parsing.
        int startColor = Color.parseColor("#" + realStart.getColor());
        secondRed = Color.red(startColor); secondGreen = Color.green(startColor); secondBlue = Color.blue(startColor);
        int endColor = Color.parseColor("#" + realEnd.getColor());
        firstRed = Color.red(endColor); firstGreen = Color.green(endColor); firstBlue = Color.blue(endColor);
    }

    private void updateTitle() {
        titleText.setText(MetricFormatter.getDisplayName(baselines.get(baselinePosition).getMetric()));
    }

    private void showMessage(String metric) {

        // The metric string is used as the name of a string resource. An id of 0 means no such
        // resource exists, and the message is then cleared.
        int resID = getResources().getIdentifier(metric , "string", getActivity().getPackageName());
        if(resID != 0){
            String message = getResources().getString(resID);
            messageText.setText(message);
        }else{
            messageText.setText("");
        }
    }
}
