/*
 * Fills a list with body-composition rows, one per Composition. Each row has a metric label,
 * weight and percentage text that count up, and a strip of 20 dots coloured along the
 * composition's marker gradient. A counter image slides along the strip to the dot that matches
 * the percentage. getView inflates or recycles a row, initHolder caches its views, and the binding
 * then runs in order: label, value split, counting animations, dot colouring, and a posted slide
 * that waits for layout. Per-bind state (unit, dots, markers and the colour channels) lives in
 * shared fields, so each step depends on the one before it having set them.
 */
package ro.priderix.boditrax.adapter;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.fragments.CompositionFragment;
import ro.priderix.boditrax.metric.MetricType;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.MarkersBean;
import ro.boditrax.fitnessfirst.R;

public class CompositionAdapter extends BaseAdapter {

    public static final String TAG = "a";
    /**
     * Static, yet assigned through this in every constructor call, so all instances share the
     * inflater created last.
     */
    private static LayoutInflater inflater = null;
    private CompositionFragment fragment;
    /**
     * Copied from the constructor's collection; every position indexes into this list.
     */
    private List<Composition> compositions;
    /**
     * Markers of the composition last passed to colorDots; interpolateColor reads this list, so it
     * is only meaningful after colorDots has run for the row.
     */
    private List<MarkersBean> markers;
    private MyApplication app;
    /**
     * Unit symbols taken in initHolder from the composition whose position first inflated a row;
     * the value is shared by every row, and getView and splitValue branch on it.
     */
    private String unit;
    /**
     * Channels of the lower marker's colour, written by setColors and read straight away by
     * interpolateColor.
     */
    private int baseRed;
    private int baseGreen;
    private int baseBlue;
    /**
     * Channels of the upper marker's colour, where the blend ends.
     */
    private int targetRed;
    private int targetGreen;
    private int targetBlue;
    /**
     * Size of the dots layout, captured in the posted runnable after layout; only the width feeds
     * into animateDots.
     */
    private int dotsWidth;
    private int dotsHeight;
    /**
     * Width left in the dots layout after 20 dots and 20 spacers, used only for the high-density
     * offset.
     */
    private int spacing;
    private DisplayMetrics metrics;
    /**
     * Screen size read once from the application's display metrics; here it is only logged.
     */
    private final int screenWidth;
    private final int screenHeight;

    /**
     * Dots of the row being bound; initHolder replaces it with a fresh array, and getView points
     * it at the holder's array before colorDots.
     */
    private ImageView[] dots = new ImageView[20];


    /**
     * The fragment must be attached to an activity, since the application and the inflater are
     * both reached through getActivity().
     */
    public CompositionAdapter(Collection<Composition> compositions, CompositionFragment fragment) {
        this.compositions = new ArrayList<>(compositions);
        this.fragment = fragment;
        this.app = (MyApplication) fragment.getActivity().getApplicationContext();
        this.inflater = (LayoutInflater) fragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        metrics = app.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Log.d(TAG, " width and hight: " + screenWidth + " " + screenHeight + " density" + metrics.density + " dpi: " + metrics.densityDpi);

    }

    /**
     * Maps the row's percentage to one of 20 dots, where dot i stands for (i + 1) * 5 percent.
     * Values above 100 are capped, and a value that hits a step exactly returns that step's dot.
     * Any other value goes to the nearer of the steps below and above it, with ties going up.
     * Example: 42.5 lies between 40 (dot 7) and 45 (dot 8), the midpoint is 42.5, and the value is
     * not below it, so the result is dot 8; 42.4 gives dot 7. Every value under 5 gives dot 0,
     * because both neighbours then stay at index 0.
     */
    private int getDotIndex(int position) {
        double percent = compositions.get(position).getPercentage();
        if (percent > 100.0) {
            percent = 100.0;
        }
        double entryBelowValue = 0.0;
        int entryBelowIndex = 0;
        double entryAboveValue = 0.0;
        int entryAboveIndex = 0;
        Map<Double, Integer> mapDotIndexes = new HashMap<>();
        mapDotIndexes.put(5.0, 0);
        mapDotIndexes.put(10.0, 1);
        mapDotIndexes.put(15.0, 2);
        mapDotIndexes.put(20.0, 3);
        mapDotIndexes.put(25.0, 4);
        mapDotIndexes.put(30.0, 5);
        mapDotIndexes.put(35.0, 6);
        mapDotIndexes.put(40.0, 7);
        mapDotIndexes.put(45.0, 8);
        mapDotIndexes.put(50.0, 9);
        mapDotIndexes.put(55.0, 10);
        mapDotIndexes.put(60.0, 11);
        mapDotIndexes.put(65.0, 12);
        mapDotIndexes.put(70.0, 13);
        mapDotIndexes.put(75.0, 14);
        mapDotIndexes.put(80.0, 15);
        mapDotIndexes.put(85.0, 16);
        mapDotIndexes.put(90.0, 17);
        mapDotIndexes.put(95.0, 18);
        mapDotIndexes.put(100.0, 19);
        List<Map.Entry<Double, Integer>> mapEntryList =
                new ArrayList<>(mapDotIndexes.entrySet());
        // sorting the List
        Collections.sort(mapEntryList, new Comparator<Map.Entry<Double, Integer>>() {

            public int compare(Map.Entry<Double, Integer> first,
                               Map.Entry<Double, Integer> second) {
                // Ascending order
                return first.getValue().compareTo(second.getValue());
            }
        });

        // cleaning the map
        mapDotIndexes.clear();
        // iterating over list of Map entries
        for (Map.Entry<Double, Integer> entry : mapEntryList) {
            // The Double key unboxes for ==, so this is a numeric match against each 5% step.
            if (entry.getKey() == percent) {
                Log.d(TAG, " exact position is on: " + entry.getValue());
                return entry.getValue();
            }
            // The first key above the percentage ends the scan, and the last key at or below it
            // remains the lower neighbour.
            if (entry.getKey() > percent) {
                entryAboveIndex = entry.getValue();
                entryAboveValue = entry.getKey();
                break;
            } else {
                entryBelowIndex = entry.getValue();
                entryBelowValue = entry.getKey();
            }
        }
        Log.d(TAG, " below value is: " + entryBelowIndex + " above value is: " + entryAboveIndex);
        double middlePercentage = (entryBelowValue + entryAboveValue) / 2;
        if (percent < middlePercentage) {
            return entryBelowIndex;
        } else {
            return entryAboveIndex;
        }
    }

    /**
     * Sets the row title from the metric code; a code that matches none of the four types leaves
     * the label's current text, which may come from a recycled row.
     */
    private void bindLabel(int position, CompositionViewHolder holder) {
        String metric = compositions.get(position).getMetric();
        if ((MetricType.MUSCLEMASS).equals(MetricType.fromCode(metric))) {
            holder.nameLabel.setText("MUSCLE:");
        } else if ((MetricType.BODYWATER).equals(MetricType.fromCode(metric))) {
            holder.nameLabel.setText("WATER:");
        } else if ((MetricType.FATMASS).equals(MetricType.fromCode(metric))) {
            holder.nameLabel.setText("FAT:");
        } else if ((MetricType.BONEMASS).equals(MetricType.fromCode(metric))) {
            holder.nameLabel.setText("BONE:");
        }
    }

    /**
     * Looks up the row's views once and caches them in the holder. The 20 dots are also copied
     * into an array of the holder's own, which getView puts in dots before colouring the row.
     */
    private void initHolder(View row, CompositionViewHolder holder, int position) {

        holder.nameLabel = (TextView) row.findViewById(R.id.itemName);
        holder.nameLabel.setTextColor(app.getResources().getColor(R.color.normal_grey));
        holder.nameLabel.setTypeface(app.getGillSansLightTypeface());

        holder.stoneLabel = (TextView) row.findViewById(R.id.itemStone);
        holder.stoneLabel.setTypeface(app.getGillSansLightTypeface());
        holder.stoneLabel.setTextColor(app.getResources().getColor(R.color.normal_grey));

        holder.poundsLabel = (TextView) row.findViewById(R.id.itemPounds);
        holder.poundsLabel.setTypeface(app.getGillSansLightTypeface());
        holder.poundsLabel.setTextColor(app.getResources().getColor(R.color.normal_grey));

        holder.kilogramsLabel = (TextView) row.findViewById(R.id.itemKilograms);
        holder.kilogramsLabel.setTypeface(app.getGillSansLightTypeface());
        holder.kilogramsLabel.setTextColor(app.getResources().getColor(R.color.normal_grey));

        holder.percentLabel = (TextView) row.findViewById(R.id.itemPercent);
        holder.percentLabel.setTypeface(app.getGillSansLightTypeface());
        holder.percentLabel.setTextColor(app.getResources().getColor(R.color.normal_grey));

        holder.dots = dots = new ImageView[20];
        holder.dot1 = (ImageView) row.findViewById(R.id.loading_empty1);
        dots[0] = holder.dot1;
        holder.dot2 = (ImageView) row.findViewById(R.id.loading_empty2);
        dots[1] = holder.dot2;
        holder.dot3 = (ImageView) row.findViewById(R.id.loading_empty3);
        dots[2] = holder.dot3;
        holder.dot4 = (ImageView) row.findViewById(R.id.loading_empty4);
        dots[3] = holder.dot4;
        holder.dot5 = (ImageView) row.findViewById(R.id.loading_empty5);
        dots[4] = holder.dot5;
        holder.dot6 = (ImageView) row.findViewById(R.id.loading_empty6);
        dots[5] = holder.dot6;
        holder.dot7 = (ImageView) row.findViewById(R.id.loading_empty7);
        dots[6] = holder.dot7;
        holder.dot8 = (ImageView) row.findViewById(R.id.loading_empty8);
        dots[7] = holder.dot8;
        holder.dot9 = (ImageView) row.findViewById(R.id.loading_empty9);
        dots[8] = holder.dot9;
        holder.dot10 = (ImageView) row.findViewById(R.id.loading_empty10);
        dots[9] = holder.dot10;
        holder.dot11 = (ImageView) row.findViewById(R.id.loading_empty11);
        dots[10] = holder.dot11;
        holder.dot12 = (ImageView) row.findViewById(R.id.loading_empty12);
        dots[11] = holder.dot12;
        holder.dot13 = (ImageView) row.findViewById(R.id.loading_empty13);
        dots[12] = holder.dot13;
        holder.dot14 = (ImageView) row.findViewById(R.id.loading_empty14);
        dots[13] = holder.dot14;
        holder.dot15 = (ImageView) row.findViewById(R.id.loading_empty15);
        dots[14] = holder.dot15;
        holder.dot16 = (ImageView) row.findViewById(R.id.loading_empty16);
        dots[15] = holder.dot16;
        holder.dot17 = (ImageView) row.findViewById(R.id.loading_empty17);
        dots[16] = holder.dot17;
        holder.dot18 = (ImageView) row.findViewById(R.id.loading_empty18);
        dots[17] = holder.dot18;
        holder.dot19 = (ImageView) row.findViewById(R.id.loading_empty19);
        dots[18] = holder.dot19;
        holder.dot20 = (ImageView) row.findViewById(R.id.loading_empty20);
        dots[19] = holder.dot20;

        holder.counterImage = (ImageView) row.findViewById(R.id.couterImage);
        holder.spaceLayout = (LinearLayout) row.findViewById(R.id.spaceLayout);
        holder.dotsLayout = (RelativeLayout) row.findViewById(R.id.dotsLayout);
        holder.compositionLayout = (RelativeLayout) row.findViewById(R.id.compositionAdapterLayout);

        unit = compositions.get(position).getUnit().getSymbols();
    }

    /**
     * Counts a text view up from 0 to finalValue over three seconds and prints each frame with
     * format followed by the suffix. For example, "%.1f" with " kg" runs from 0.0 kg up to the
     * final reading. A Double evaluator is supplied because setObjectValues gives the animator
     * boxed values with no built-in evaluator. It interpolates linearly in the fraction that the
     * animator's interpolator supplies.
     */
    private void animateValue(final String stringSymbols, double finalValue, final String format, final TextView view) {

        ValueAnimator animation = new ValueAnimator();
        animation.setObjectValues(0.0, finalValue);

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setText(String.format(format, animation.getAnimatedValue()) + stringSymbols);
            }
        });

        animation.setEvaluator(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                return startValue + ((endValue - startValue) * fraction);
            }
        });

        animation.setDuration(3000);
        animation.start();
    }

    /**
     * Slides the counter image to the dot chosen by getDotIndex and keeps it there once the
     * animation ends. Each dot step is one dot width plus one spacer width, and the default offset
     * adds half a dot plus a quarter spacer, both integer-divided. Example: with a 10 px dot, a 5
     * px spacer and index 3, the offset is 3 * 15 + 5 + 1 = 51 px. On high-density screens the
     * offset is instead half the leftover spacing plus 1. Views report a width of 0 before layout,
     * which is why getView posts this call.
     */
    private void animateDots(CompositionViewHolder holder, int position) {

        if (holder.counterImage != null) {
            spacing = dotsWidth - (holder.dot1.getWidth() * 20) - (holder.spaceLayout.getWidth() * 20);
            TranslateAnimation anim = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, getDotIndex(position)*(holder.spaceLayout.getWidth() + holder.dot1.getWidth()) + (holder.dot1.getWidth()/2 + holder.spaceLayout.getWidth()/4),
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f);
            if (app.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH){
                anim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, getDotIndex(position)*(holder.spaceLayout.getWidth() + holder.dot1.getWidth()) + (spacing/2 + 1),
                        Animation.ABSOLUTE, 0f,
                        Animation.ABSOLUTE, 0f);
            }
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(3000);
            anim.setFillAfter(true);
            holder.counterImage.startAnimation(anim);

        }
    }

    /**
     * Splits the two marker colours into channels, with bottom as the base and top as the target.
     * A # is prepended, so marker colours are expected as bare hex, and Color.parseColor throws
     * IllegalArgumentException on a string it cannot parse.
     */
    private void setColors(MarkersBean top, MarkersBean bottom) {
        int baseColor = Color.parseColor("#" + bottom.getColor());
        baseRed = Color.red(baseColor);
        baseGreen = Color.green(baseColor);
        baseBlue = Color.blue(baseColor);
        int targetColor = Color.parseColor("#" + top.getColor());
        targetRed = Color.red(targetColor);
        targetGreen = Color.green(targetColor);
        targetBlue = Color.blue(targetColor);
    }

    /**
     * For "st lb" and "lb" units, turns the value into whole stones and leftover pounds by
     * multiplying by 0.071428 (about 1/14). Other units keep the value in slot 0 and leave slot 1
     * at 0. Example: 150 gives 10.714 stones, so 10 st and round(0.714 * 14) = 10 lb.
     */
    private double[] splitValue(int position) {
        double[] values = new double[2];
        if ("st lb".equals(unit) || "lb".equals(unit)) {
            double value = compositions.get(position).getValue();
            double calculatedStones = value * 0.071428;
            int stonePart = (int) calculatedStones;
            int leftPound = (int) Math.round((calculatedStones - stonePart) * 14.0);
            // Rounding can reach 14 lb, which carries into the next stone. Example: 153.9 gives
            // 10.993 stones and 13.9 lb, which rounds to 14, so the result becomes 11 st 0 lb.
            if (leftPound >= 14) {
                stonePart = (int) (calculatedStones + 1.0);
                leftPound = 0;
            }
            values[0] = stonePart;
            values[1] = leftPound;
        } else {
            double value = compositions.get(position).getValue();
            values[0] = value;
        }
        return values;
    }

    /**
     * Colours dot i with the marker gradient sampled at the centre of its slice of the marker
     * range. Example: markers spanning 0..40 give slices of 2, so dot 0 samples 1 and dot 19
     * samples 39; markers spanning 10..50 give dot 0 the sample 11. Markers are assumed sorted
     * ascending; with no markers the dots are left uncoloured.
     */
    private void colorDots(int position) {
        // Copied into the field that interpolateColor reads, so this line must run before any
        // interpolateColor call for the row.
        markers = new ArrayList<>(compositions.get(position).getMarkers());
        if (markers.isEmpty()) {
            for (ImageView dot : dots) dot.clearColorFilter();
            return;
        }
        // With a single marker the spacing is 0 and every dot samples that marker's own value, so
        // each dot gets its colour through interpolateColor's exact-match branch.
        double maxValue = markers.get(markers.size() - 1).getValue();
        double minValue = markers.get(0).getValue();
        double partSpacing = (maxValue - minValue) / 20;
        for (int i = 0; i < dots.length; i++) {
            double partValue = minValue + partSpacing * i + partSpacing / 2;
            dots[i].setColorFilter(interpolateColor(partValue));
        }

    }

    /**
     * Returns the colour at input on the piecewise-linear gradient that the markers define; the
     * markers must be ascending and must come from the last colorDots call. An input equal to a
     * marker value returns that marker's colour. Otherwise the method blends from the nearest
     * marker below (start) toward the first marker above (end), truncating each channel step.
     * Example: start 10 at FF0000, end 30 at 0000FF and input 15 give a weight of 0.25 and
     * rgb(192, 0, 63).
     */
    public int interpolateColor(double input) {
        MarkersBean markerEnd = null;
        MarkersBean markerStart = null;
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getValue() == input) {
                return Color.parseColor("#" + markers.get(i).getColor());
            } else if (markers.get(i).getValue() > input) {
                markerEnd = markers.get(i);
                break;
            }
            markerStart = markers.get(i);
        }
        double range = 0;
        if (markerEnd != null && markerStart != null) {
            range = markerEnd.getValue() - markerStart.getValue();
        }
        // The weight is the fraction of the way from start to end. When the first and last markers
        // differ, colorDots samples lie strictly between them, so both neighbours are set for
        // those calls.
        double weight = (markerStart != null ? input - markerStart.getValue() : 0.0) / range;
        // End goes in as top and start as bottom, so the blend runs from start's colour toward
        // end's colour.
        setColors(markerEnd, markerStart);
        return Color.rgb(
                this.baseRed + (int) (weight * (this.targetRed - this.baseRed)),
                this.baseGreen + (int) (weight * (this.targetGreen - this.baseGreen)),
                this.baseBlue + (int) (weight * (this.targetBlue - this.baseBlue)));
    }

    @Override
    public int getCount() {
        return compositions.size();
    }

    @Override
    public Object getItem(int position) {
        return compositions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // create a ViewHolder reference
        final CompositionViewHolder holder;
        View rowView;

        // check to see if the reused view is null or not, if is not null then reuse it
        if (convertView == null) {
            holder = new CompositionViewHolder();

            // get a new view and inflate xml composition_adapter_item_layout layout
            rowView = inflater.inflate(R.layout.composition_adapter_item_layout, null);

            // init the item view's
            initHolder(rowView, holder, position);

            // store the holder with the view.
            rowView.setTag(holder);
        } else {
            // avoid calling findViewById() on resource every time so just use the viewHolder
            // recycle the already inflated view
            rowView = convertView;
            // get the ViewHolder back to get fast access to the TextViews
            holder = (CompositionViewHolder) convertView.getTag();

        }


        // unit comes from initHolder and persists across binds. When it is null, the row is
        // replaced by a freshly inflated blank layout, and the inflated composition row is not
        // returned.
        if (unit == null) {
            rowView = inflater.inflate(R.layout.blank_activity_layout, null);
        } else {

            bindLabel(position, holder);

            double[] values = splitValue(position);
            // In the kg case only the kilogram label is shown; the stone and pound labels below
            // are still animated, but they are hidden.
            if (unit.equals("kg")) {
                holder.kilogramsLabel.setVisibility(View.VISIBLE);
                holder.poundsLabel.setVisibility(View.GONE);
                holder.stoneLabel.setVisibility(View.GONE);
                animateValue(" kg", values[0], "%.1f", holder.kilogramsLabel);
            }

            // values[1] holds leftover pounds for stone and pound units and 0 for every other
            // unit.
            animateValue(" st", values[0], "%.0f", holder.stoneLabel);
            animateValue(" lb", values[1], "%.0f", holder.poundsLabel);
            animateValue("%", compositions.get(position).getPercentage(), "%.1f", holder.percentLabel);
            // colorDots works only through the shared field, so the field must point at this row's
            // dots first.
            dots = holder.dots;
            colorDots(position);

            // the dots layout is measured only after layout, so the marker animation waits for it
            holder.dotsLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The shared size fields are written right before animateDots reads dotsWidth;
                    // the runnable captures this row's holder and position.
                    dotsHeight = holder.dotsLayout.getHeight();
                    dotsWidth = holder.dotsLayout.getWidth();
                    animateDots(holder, position);
                }
            });
        }
        return rowView;
    }


    /**
     * Caches a row's views, including the 20 dots in layout order, dot1 to dot20, also kept in
     * dots.
     */
    private class CompositionViewHolder {
        private TextView nameLabel;
        private TextView stoneLabel;
        private TextView poundsLabel;
        private TextView kilogramsLabel;
        private TextView percentLabel;
        private RelativeLayout compositionLayout;
        /**
         * Moved by animateDots; when the layout has no such view, the row gets no slide.
         */
        private ImageView counterImage;
        /**
         * Its width is used as the gap between neighbouring dots in the animateDots offsets.
         */
        private LinearLayout spaceLayout;
        private ImageView dot1;
        private ImageView dot2;
        private ImageView dot3;
        private ImageView dot4;
        private ImageView dot5;
        private ImageView dot6;
        private ImageView dot7;
        private ImageView dot8;
        private ImageView dot9;
        private ImageView dot10;
        private ImageView dot11;
        private ImageView dot12;
        private ImageView dot13;
        private ImageView dot14;
        private ImageView dot15;
        private ImageView dot16;
        private ImageView dot17;
        private ImageView dot18;
        private ImageView dot19;
        private ImageView dot20;
        private ImageView[] dots;
        /**
         * Measured in the posted runnable to size the dot strip.
         */
        private RelativeLayout dotsLayout;
    }
}
