/*
 * Shows body-water composition as two segments, extracellular (initials "e") and intracellular
 * (the other), each with a weight, a percentage and a body image tinted by its value. onCreateView
 * binds views, which also posts a pixel scan of the full-body water image, then finds the
 * body-water segments and fills the labels and tints. The pixel scan runs two AsyncTasks on the
 * thread pool. Each looks for a dark pixel in its own region of the image, moves its label layout
 * onto that point and fades it in. The label and tint methods share the percentages, marker lists
 * and value map filled by buildSegmentMaps, and they rely on the extracellular segment coming
 * first.
 */
package ro.priderix.boditrax.composition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.priderix.boditrax.metric.MetricType;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.model.SegmentsBean;
import ro.boditrax.fitnessfirst.R;

public class CompositionWaterFragment extends ComponentNavigationFragment {

    private RelativeLayout intraLayout, extraLayout;
    /**
     * Channel cache written by cacheMarkerColors and read right after it in colorForValue. It is
     * only valid during one colorForValue call.
     */
    private int lowerRed, lowerGreen, lowerBlue;
    private int upperRed, upperGreen, upperBlue;
    /**
     * Segment percentages in segment order. Index 0 is read as extracellular and index 1 as
     * intracellular.
     */
    private List<Double> percentages;
    private String unitSymbols, gender;
    private List<SegmentsBean> segments;
    private List<MarkersBean> extraMarkers;
    private List<MarkersBean> intraMarkers;
    /**
     * Maps segment initials to {stones, pounds} as integers, or, for kilograms, to one list shared
     * by all keys that holds every segment value in order.
     */
    private HashMap<String, List> valuesByInitials;
    private boolean poundsStones;
    private List<Composition> compositions = new ArrayList<>();
    public static final String TAG = "d";
    private MyApplication app;
    private View centralBlankLayout;

    private TextView intraWeightView, extraWeightView, waterTitleView, waterMessageView, intraPercentageView, extraPercentageView, separatorIntraView, separatorExtraView;
    private TextView noDataTitleView;
    private TextView noDataMessageView;
    private ImageView intraImage, extraImage, waterFullImage, noDataImage;

    /**
     * Size of the drawing cache, set on the UI thread before the point finders start. The finders
     * use it as their scan bounds and row stride.
     */
    private int bitmapHeight, bitmapWidth;

    /**
     * Marker lists are picked by initials. "e" goes to extracellular and anything else to
     * intracellular, so a later segment with the same kind replaces an earlier one.
     */
    private void storeMarkers(int segmentIndex) {
        if (segments.get(segmentIndex).getInitials().equals("e")) {
            extraMarkers = new ArrayList<>(segments.get(segmentIndex).getMarkers());
        } else {
            intraMarkers = new ArrayList<>(segments.get(segmentIndex).getMarkers());
        }
        Log.d(TAG, "asfasg");
    }

    private void showNoDataImage(View component) {
        noDataImage = (ImageView) component.findViewById(R.id.compositionImageNoData);
        if (gender.equals("F")) {
            noDataImage.setImageResource(R.drawable.composition_no_data_woman);
        }
    }

    /**
     * Tints each body image with the colour interpolated for its percentage.
     * ImageView.setColorFilter(int) draws that colour in SRC_ATOP mode over the image's opaque
     * pixels.
     */
    private void applyColorFilters(List<MarkersBean> extraMarkers, List<MarkersBean> intraMarkers) {
        int extracellularColor = colorForValue(percentages.get(0), extraMarkers);
        int intracellularColor = colorForValue(percentages.get(1), intraMarkers);

        extraImage.setColorFilter(extracellularColor);
        intraImage.setColorFilter(intracellularColor);
    }

    /**
     * Colours are stored without a leading '#', so it is added here for Color.parseColor.
     */
    private void cacheMarkerColors(MarkersBean upper, MarkersBean lower) {
        lowerRed = Color.red(Color.parseColor("#" + lower.getColor()));
        lowerGreen = Color.green(Color.parseColor("#" + lower.getColor()));
        lowerBlue = Color.blue(Color.parseColor("#" + lower.getColor()));
        upperRed = Color.red(Color.parseColor("#" + upper.getColor()));
        upperGreen = Color.green(Color.parseColor("#" + upper.getColor()));
        upperBlue = Color.blue(Color.parseColor("#" + upper.getColor()));
    }

    /**
     * Besides binding views, this loads compositions and gender and derives the unit from the
     * first composition. That needs at least one stored composition, since get(0) on an empty list
     * throws. Both label layouts start invisible and are shown only by the fade-in after the point
     * search.
     */
    private void bindViews(View component) {
        app = (MyApplication) getActivity().getApplication();

        compositions = app.getDatabase().listCompositions();

        gender = app.getUserPreferences().getGender();

        waterFullImage = (ImageView) component.findViewById(R.id.imageWaterFull);
        intraImage = (ImageView) component.findViewById(R.id.intracellularImageWater);
        extraImage = (ImageView) component.findViewById(R.id.extracellularImageWater);

        intraWeightView = (TextView) component.findViewById(R.id.intraWeightWater);
        extraWeightView = (TextView) component.findViewById(R.id.extraWeightWater);
        waterTitleView = (TextView) component.findViewById(R.id.waterTitle_comp_textView);
        waterMessageView = (TextView) component.findViewById(R.id.waterMessage_comp_textView);
        separatorExtraView = (TextView) component.findViewById(R.id.separatorExtra);
        separatorIntraView = (TextView) component.findViewById(R.id.separatorIntra);
        intraPercentageView = (TextView) component.findViewById(R.id.intraPercentageWater);
        extraPercentageView = (TextView) component.findViewById(R.id.extraPercentageWater);
        intraWeightView.setTypeface(app.getGillSansLightTypeface());
        extraWeightView.setTypeface(app.getGillSansLightTypeface());
        extraLayout = (RelativeLayout) component.findViewById(R.id.textExtracellularLayout);
        intraLayout = (RelativeLayout) component.findViewById(R.id.textIntracellularLayout);
        intraLayout.setVisibility(View.INVISIBLE);
        extraLayout.setVisibility(View.INVISIBLE);

        separatorExtraView.setTypeface(app.getGillSansLightTypeface());
        separatorIntraView.setTypeface(app.getGillSansLightTypeface());
        intraPercentageView.setTypeface(app.getGillSansLightTypeface());
        extraPercentageView.setTypeface(app.getGillSansLightTypeface());
        waterMessageView.setTypeface(app.getGillSansTypeface());
        waterTitleView.setTypeface(app.getGillSansTypeface());
        intraWeightView.setTextColor(getResources().getColor(R.color.color_dark_grey));
        extraWeightView.setTextColor(getResources().getColor(R.color.color_dark_grey));
        intraPercentageView.setTextColor(getResources().getColor(R.color.color_dark_grey));
        extraPercentageView.setTextColor(getResources().getColor(R.color.color_dark_grey));
        separatorExtraView.setTextColor(getResources().getColor(R.color.color_dark_grey));
        separatorIntraView.setTextColor(getResources().getColor(R.color.color_dark_grey));
        waterTitleView.setTextColor(getResources().getColor(R.color.normal_grey));
        waterMessageView.setTextColor(getResources().getColor(R.color.normal_grey));

        unitSymbols = compositions.get(0).getUnit().getSymbols();

        poundsStones = unitSymbols.equals("st lb") || unitSymbols.equals("lb");

        // Posted on the image view, so the scan runs on the UI thread after the view has been laid
        // out and the drawing cache has a real size. It is scheduled here even when the no-data
        // layout later replaces this one.
        startPointSearch();

    }

    private void adjustLayoutForDensity(View component) {
        centralBlankLayout = component.findViewById(R.id.centralBlankLayout);
        // Applies only at xhdpi with a density of exactly 2. The height and margins are raw
        // pixels. IntraPointFinder replaces intraLayout's params completely when it finds its
        // point, which drops these margins.
        if (app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH && app.getDisplayMetrics().density == 2f) {
            centralBlankLayout.getLayoutParams().height = 200;

            ViewGroup.MarginLayoutParams intraLayoutParams = (ViewGroup.MarginLayoutParams) intraLayout.getLayoutParams();
            intraLayoutParams.setMargins(20, 0, 0, 34);

            intraLayout.setLayoutParams(intraLayoutParams);
        }
    }

    /**
     * Makes the view visible before animating, so the alpha goes from 0 to 1 over one second
     * instead of the view staying hidden. The listener does nothing.
     */
    private void fadeIn(View input) {

        input.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(input, "alpha", 0f, 1f);
        animator.setDuration(1000);

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.start();
    }

    private void setWaterImage() {
        if (gender.equals("F")) {
            waterFullImage.setImageResource(R.drawable.body_water_full_woman);
        }
    }

    /**
     * Chooses labels by initials. With pounds, each key's own {stones, pounds} list is used. With
     * kilograms, both keys share one list, so "e" shows the first segment's value and "i" the
     * second.
     */
    private void updateValueLabels() {
        for (Map.Entry<String, List> entry : valuesByInitials.entrySet()) {
            if (entry.getKey().equals("e")) {
                if (poundsStones) {
                    extraWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    extraWeightView.setText(entry.getValue().get(0) + " kg");
                }
                extraPercentageView.setText(String.format("%.1f", percentages.get(0)) + " %");
            }
            if (entry.getKey().equals("i")) {
                if (poundsStones) {
                    intraWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    intraWeightView.setText(entry.getValue().get(1) + " kg");
                }
                intraPercentageView.setText(String.format("%.1f", percentages.get(1)) + " %");
            }
        }
    }

    private void startPointSearch() {

        waterFullImage.post(new Runnable() {

            @Override
            public void run() {
                // The pixels are copied into a list before the tasks start. That lets the bitmap
                // be recycled here while both tasks still read the copy, which neither task
                // changes.
                waterFullImage.buildDrawingCache();
                Bitmap bitmap = waterFullImage.getDrawingCache();
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();

                // getPixels is called with stride bitmapWidth, so pixel (x, y) ends up at index y
                // × width + x, which both finders rely on.
                int rgbArray[] = new int[(bitmapHeight * bitmapWidth)];
                bitmap.getPixels(rgbArray, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                ArrayList<Integer> rgbList = new ArrayList<>();

                for (int pixel : rgbArray) {
                    rgbList.add(pixel);
                }

                new ExtraPointFinder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rgbList);
                new IntraPointFinder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rgbList);

                bitmap.recycle();
            }
        });
    }

    /**
     * Keeps the first body-water composition's segments. Unlike the bone screen it does not reset
     * segments, so with no match it keeps whatever value it had, null on a fresh fragment.
     */
    private void findBodyWaterSegments() {

        for (Composition composition : compositions) {
            if (MetricType.BODYWATER.equals(MetricType.fromCode(composition.getMetric()))) {
                segments = new ArrayList<>(composition.getSegments());
                break;
            }
        }
    }

    /**
     * Runs once per segment, in order. It fills the value map and the percentages and stores each
     * segment's markers. Pound values go through the same stone split as the bone screen: 154 lb
     * gives 10.9987 stones, whose leftover 13.98 pounds rounds to 14 and carries to 11 st 0 lb.
     */
    private void buildSegmentMaps() {
        List<Double> values = new ArrayList<>();

        percentages = new ArrayList<>();

        valuesByInitials = new HashMap<>();

        for (int i = 0; i < segments.size(); i++) {
            final double weight;
            final int pounds, stones;

            if ("st lb".equals(unitSymbols) || "lb".equals(unitSymbols)) {
                // split the pound value into whole stones and remaining pounds
                weight = segments.get(i).getValue();
                double stones_pounds = weight * 0.07142;
                double intWeight = (int) stones_pounds;
                double decimal_part = (stones_pounds - intWeight) * 14;
                int leftPounds = (int) Math.round(decimal_part);

                if (leftPounds >= 14) {
                    intWeight = (int) (intWeight + 1);
                    leftPounds = 0;
                }
                stones = (int) intWeight;
                pounds = leftPounds;

                // The anonymous ArrayList subclass fills itself in an instance initializer. That
                // is why stones and pounds are final locals.
                valuesByInitials.put(segments.get(i).getInitials(), new ArrayList<Integer>() {
                    {
                        add(stones);
                        add(pounds);
                    }
                });
            } else {
                // The same values list is put under every kilogram key, so each key sees all
                // values added so far.
                values.add(segments.get(i).getValue());
                valuesByInitials.put(segments.get(i).getInitials(), values);
            }
            percentages.add(segments.get(i).getPercentage());
            storeMarkers(i);
        }
    }

    /**
     * Scans the band from a quarter to a third of the image height, in the left third of the
     * width. For a 400×600 image that is rows 150–199 and columns 0–132. It stops at the first
     * pixel whose red and blue are both below 20 and whose alpha is above 200.
     */
    private class ExtraPointFinder extends AsyncTask<ArrayList<Integer>, Void, Void> {
        private int startY;
        private int startX;
        private int foundX;
        private int foundY;

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<Integer>... params) {

            startY = (bitmapHeight / 4);
            startX = 0;
            int YLimit = bitmapHeight;
            int divisor = 3;
            int XLimit = bitmapWidth;

            for (int y = startY; y < (YLimit / divisor); y++) {
                for (int x = startX; x < (XLimit / divisor); x++) {

                    int index = (y * XLimit) + x;

                    int convertedRed = Color.red(params[0].get(index));
                    int convertedBlue = Color.blue(params[0].get(index));
                    int convertedAlpha = Color.alpha(params[0].get(index));

                    //green is not needed
                    if (convertedRed < 20 && convertedBlue < 20 && convertedAlpha > 200) {
                        foundX = x;
                        foundY = y;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A point with x or y equal to 0 is treated as not found. In that case the layout
            // keeps its current position, but it is still faded in.
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point extra: " + foundX + " " + foundY);

                RelativeLayout.LayoutParams extraLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The margins centre the layout on the found pixel by subtracting half of its
                // current width and height.
                extraLayoutParams.setMargins(foundX - extraLayout.getWidth() / 2, foundY - extraLayout.getHeight() / 2, 0, 0);
                extraLayout.setLayoutParams(extraLayoutParams);
            }
            fadeIn(extraLayout);
        }
    }

    /**
     * Scans the lower half of the image in its right third. For a 400×600 image that is rows
     * 300–599 and columns 266–399. It uses the same dark, opaque pixel test as the extracellular
     * search and keeps the first match in row order.
     */
    private class IntraPointFinder extends AsyncTask<ArrayList<Integer>, Void, Void> {
        private int startY;
        private int startX;
        private int foundX;
        private int foundY;

        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<Integer>... params) {
            startY = bitmapHeight / 2;
            startX = bitmapWidth * 2 / 3;
            int YLimit = bitmapHeight;
            int XLimit = bitmapWidth;

            for (int y = startY; y < YLimit; y++) {
                for (int x = startX; x < XLimit; x++) {

                    int index = (y * XLimit) + x;

                    int convertedRed = Color.red(params[0].get(index));
                    int convertedBlue = Color.blue(params[0].get(index));
                    int convertedAlpha = Color.alpha(params[0].get(index));

                    //green is not needed
                    if (convertedRed < 20 && convertedBlue < 20 && convertedAlpha > 200) {
                        foundX = x;
                        foundY = y;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point intra: " + foundX + " " + foundY);

                RelativeLayout.LayoutParams intraLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                intraLayoutParams.setMargins(foundX - intraLayout.getWidth() / 2, foundY - intraLayout.getHeight() / 2, 0, 0);
                intraLayout.setLayoutParams(intraLayoutParams);
            }
            fadeIn(intraLayout);
        }
    }

    /**
     * Expects markers sorted by ascending value. An exact match returns that marker's colour.
     * Otherwise the last marker below the value and the first marker above it bound a linear
     * blend. A value below the first marker or above the last one returns 0, a fully transparent
     * colour.
     */
    public int colorForValue(double percentage, List<MarkersBean> markers) {
        double lowerValue = 0;
        double upperValue = 0;
        MarkersBean lowerMarker = null;
        MarkersBean upperMarker = null;

        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).getValue() == percentage) {
                return Color.parseColor("#" + markers.get(i).getColor());
            }
            if (markers.get(i).getValue() > percentage) {
                upperMarker = markers.get(i);
                break;
            }
            lowerMarker = markers.get(i);
        }
        if ((upperMarker == null) || (lowerMarker == null)) {
            return 0;
        } else {
            upperValue = upperMarker.getValue();
            lowerValue = lowerMarker.getValue();
        }

        double valueRange = upperValue - lowerValue;
        // Example: lower marker 50 with red 0, upper marker 60 with red 200, percentage 55. The
        // fraction is 0.5, so red is 0 + 100 = 100. Green and blue are blended the same way.
        double fraction = (lowerMarker != null ? (percentage - lowerMarker.getValue()) : 0) / valueRange;

        cacheMarkerColors(upperMarker, lowerMarker);

        double incrementalRed = (upperRed - lowerRed);
        double incrementalGreen = (upperGreen - lowerGreen);
        double incrementalBlue = (upperBlue - lowerBlue);

        // interpolate between the lower and upper marker colours
        return Color.rgb(lowerRed + (int) (fraction * incrementalRed), lowerGreen + (int) (fraction * incrementalGreen), lowerBlue + (int) (fraction * incrementalBlue));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View component = inflater.inflate(R.layout.component_composition_water, container, false);

        title = "Composition";

        setupActionBar();

        bindViews(component);

        adjustLayoutForDensity(component);

        findBodyWaterSegments();


        if (segments == null || segments.size() == 0) {

            component = inflater.inflate(R.layout.component_no_segment, container, false);
            showNoDataImage(component);
            noDataMessageView = (TextView) component.findViewById(R.id.noDataMessage);
            noDataTitleView = (TextView) component.findViewById(R.id.noDataTitle);
            noDataMessageView.setTypeface(app.getGillSansTypeface());
            noDataMessageView.setTextColor(getResources().getColor(R.color.normal_grey));
            noDataTitleView.setTextColor(getResources().getColor(R.color.normal_grey));
            noDataTitleView.setTypeface(app.getGillSansTypeface());

        } else {

            buildSegmentMaps();

            updateValueLabels();

            setWaterImage();

            applyColorFilters(extraMarkers, intraMarkers);
        }

        return component;
    }

}
