/*
 * Shows the fat-mass breakdown of a body composition as a body figure whose trunk and four limbs
 * are tinted by their fat percentage, with a weight and percentage label over each part.
 * onCreateView loads the compositions through bindViews and picks the first one whose metric is
 * FATMASS. computeSegmentValues then turns its segments into kilograms or stones and pounds,
 * setWeightTexts fills the labels, and interpolateColor blends each part's colour from the same
 * composition's markers. Separately, bindViews posts a job that copies the full body image's
 * pixels and starts five locator tasks on a thread pool. Each locator scans its own region of the
 * image and, back on the main thread, moves its label there and fades it in. When there are no fat
 * segments, a no-data layout is returned instead.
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

public class CompositionFatFragment extends ComponentNavigationFragment {

    public static final String TAG = "b";

    /**
     * Starts empty and is replaced in bindViews by the database's list; bindViews reads element 0
     * for the unit, so at least one composition must exist by then.
     */
    private List<Composition> compositions = new ArrayList<Composition>();
    private MyApplication application;
    private ImageView fullBodyImage;
    private ImageView trunkImage;
    private ImageView leftArmImage;
    private ImageView rightArmImage;
    private ImageView leftLegImage;
    private ImageView rightLegImage;
    private TextView trunkWeightView;
    private TextView leftArmWeightView;
    private TextView rightArmWeightView;
    private TextView leftLegWeightView;
    private TextView rightLegWeightView;
    private TextView trunkPercentageView;
    private TextView leftArmPercentageView;
    private TextView rightArmPercentageView;
    private TextView leftLegPercentageView;
    private TextView rightLegPercentageView;
    private TextView fatTitleView;
    private TextView fatMessageView;
    private RelativeLayout textLeftArmFatLayout;
    private RelativeLayout textRightArmFatLayout;
    private RelativeLayout textTrunkFatLayout;
    private RelativeLayout textLeftLegFatLayout;
    private RelativeLayout textRightLegFatLayout;
    private ImageView noDataImage;
    private TextView noDataMessageView;
    private TextView noDataTitleView;
    private TextView separatorTrunk;
    private TextView separatorLArm;
    private TextView separatorRArm;
    private TextView separatorRLeg;
    private TextView separatorLLeg;
    private String gender;
    /**
     * Unit symbols of the first composition; "st lb" or "lb" switches both computeSegmentValues
     * and setWeightTexts to stones and pounds, anything else to kilograms.
     */
    private String unitSymbols;
    private boolean poundsUnit;
    /**
     * Pixel size of the full body drawing cache, set on the main thread in detectBodyPoints before
     * the locators start; every locator uses it to bound its scan and to turn a row and column
     * into a pixel index.
     */
    private int bitmapWidth;
    private int bitmapHeight;


    /**
     * Channels of the two colours being blended, written by setColorRange and read straight after
     * by interpolateColor; start belongs to the marker above the percentage, end to the marker at
     * or below it.
     */
    private int startRed;
    private int startGreen;
    private int startBlue;
    private int endRed;
    private int endGreen;
    private int endBlue;

    /**
     * Fat segments of the first FATMASS composition, or null when there is none; their order
     * decides which percentage index belongs to which body part.
     */
    private List<SegmentsBean> segments;
    /**
     * One percentage per segment in segment order; indexes 0 to 4 are read as trunk, left arm,
     * right arm, left leg and right leg.
     */
    private List<Double> percentages;
    /**
     * Maps segment initials to display values: a two-item list of stones and pounds in the pounds
     * case, otherwise the one shared list of all metric weights.
     */
    private HashMap<String, List> valuesByInitials;


    // Each locator scans one region of the body image for the first opaque pixel with
    // low red and blue and centres the matching label on it.
    private class TrunkLocator extends AsyncTask {
        /**
         * Scan bounds and the first matching pixel; foundX and foundY stay 0 when nothing matches,
         * which showPoint treats as not found.
         */
        private int scanStartY;
        private int scanStartX;

        private int foundX;
        private int foundY;


        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the full body pixel list, row-major with bitmapWidth entries per row,
            // shared read-only by all five locators.
            return findPoint((ArrayList<Integer>[]) params);
        }


        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... params) {
            // Trunk region: rows from the top to a quarter of the height, columns from two fifths
            // to three fifths of the width. For a 500 x 1000 bitmap that is rows 0–249 and columns
            // 200–299.
            scanStartY = 0;
            scanStartX = bitmapWidth * 2 / 5;
            int height = bitmapHeight;
            int width = bitmapWidth;
            for (int i = scanStartY; i < height / 4; i++) {
                for (int j = scanStartX; j < width * 3 / 5; j++) {
                    // Row-major index matching the stride given to getPixels; row 10, column 250
                    // of a 500-wide bitmap is 10 * 500 + 250 = 5250.
                    int location = i * width + j;
                    int red = Color.red(params[0].get(location));
                    int blue = Color.blue(params[0].get(location));
                    int alpha = Color.alpha(params[0].get(location));
                    // A pixel matches when it is nearly opaque with red and blue both below 20,
                    // whatever its green; the scan stops at the first match, top row first and
                    // left to right within a row.
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = j;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the label can be moved and animated here;
            // the Void result carries nothing and the point is read from the fields.
            showPoint((Void) o);
        }

        protected void showPoint(Void aVoid) {
            // A zero coordinate on either axis counts as not found; the label then keeps its
            // current layout position but still fades in.
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Subtracting half the label's width and height puts its centre on the found
                // pixel: a point at (250, 120) with a 100 x 40 label gives a left margin of 200
                // and a top margin of 100.
                params.setMargins(foundX - textTrunkFatLayout.getWidth() / 2, foundY - textTrunkFatLayout.getHeight() / 2, 0, 0);
                textTrunkFatLayout.setLayoutParams(params);
            }
            // Runs whether or not a point was found, so every label becomes visible once its scan
            // ends.
            fadeIn(textTrunkFatLayout);
        }

    }

    /**
     * Same scan and placement as the trunk locator, over the left third of the width between a
     * third and four fifths of the height, moving the left arm label.
     */
    private class LeftArmLocator extends AsyncTask {
        private int scanStartY;
        private int scanStartX;

        private int foundX;
        private int foundY;


        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }


        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... params) {
            int height = bitmapHeight;
            int width = bitmapWidth;
            // For a 500 x 1000 bitmap the rows are 333–799 and the columns 0–166.
            scanStartY = height / 3;
            scanStartX = 0;
            for (int i = scanStartY; i < height * 4 / 5; i++) {
                for (int j = scanStartX; j < width / 3; j++) {
                    int location = i * width + j;
                    int red = Color.red(params[0].get(location));
                    int blue = Color.blue(params[0].get(location));
                    int alpha = Color.alpha(params[0].get(location));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = j;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showPoint((Void) o);
        }

        protected void showPoint(Void aVoid) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - textLeftArmFatLayout.getWidth() / 2, foundY - textLeftArmFatLayout.getHeight() / 2, 0, 0);
                textLeftArmFatLayout.setLayoutParams(params);
            }
            fadeIn(textLeftArmFatLayout);
        }

    }

    /**
     * Same scan and placement as the trunk locator, over the bottom fifth of the image in the left
     * third of the width, moving the left leg label.
     */
    private class LeftLegLocator extends AsyncTask {
        private int scanStartY;
        private int scanStartX;

        private int foundX;
        private int foundY;


        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }


        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... params) {
            // For a 500 x 1000 bitmap the rows are 800–999 and the columns 0–166.
            scanStartY = bitmapHeight * 4 / 5;
            scanStartX = 0;
            int height = bitmapHeight;
            int width = bitmapWidth;
            for (int i = scanStartY; i < height; i++) {
                for (int j = scanStartX; j < width / 3; j++) {
                    int location = i * width + j;
                    int red = Color.red(params[0].get(location));
                    int blue = Color.blue(params[0].get(location));
                    int alpha = Color.alpha(params[0].get(location));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = j;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showPoint((Void) o);
        }

        protected void showPoint(Void aVoid) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - textLeftLegFatLayout.getWidth() / 2, foundY - textLeftLegFatLayout.getHeight() / 2, 0, 0);
                textLeftLegFatLayout.setLayoutParams(params);
            }
            fadeIn(textLeftLegFatLayout);
        }

    }

    /**
     * Same scan and placement as the trunk locator, over the right third of the width between a
     * third and four fifths of the height, moving the right arm label.
     */
    private class RightArmLocator extends AsyncTask {
        private int scanStartY;
        private int scanStartX;

        private int foundX;
        private int foundY;


        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }


        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... params) {
            scanStartY = bitmapHeight / 3;
            // For a 500 x 1000 bitmap the rows are 333–799 and the columns 333–499.
            scanStartX = bitmapWidth * 2 / 3;
            int height = bitmapHeight;
            int width = bitmapWidth;
            for (int i = scanStartY; i < height * 4 / 5; i++) {
                for (int j = scanStartX; j < width; j++) {
                    int location = i * width + j;
                    int red = Color.red(params[0].get(location));
                    int blue = Color.blue(params[0].get(location));
                    int alpha = Color.alpha(params[0].get(location));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = j;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showPoint((Void) o);
        }

        protected void showPoint(Void aVoid) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - textRightArmFatLayout.getWidth() / 2, foundY - textRightArmFatLayout.getHeight() / 2, 0, 0);
                textRightArmFatLayout.setLayoutParams(params);
            }
            fadeIn(textRightArmFatLayout);
        }

    }

    /**
     * Same scan and placement as the trunk locator, over the bottom fifth of the image in the
     * right third of the width, moving the right leg label.
     */
    private class RightLegLocator extends AsyncTask {
        private int scanStartY;
        private int scanStartX;

        private int foundX;
        private int foundY;


        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }


        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... params) {
            scanStartY = bitmapHeight * 4 / 5;
            // For a 500 x 1000 bitmap the rows are 800–999 and the columns 333–499.
            scanStartX = bitmapWidth * 2 / 3;
            int height = bitmapHeight;
            int width = bitmapWidth;
            for (int i = scanStartY; i < height; i++) {
                for (int j = scanStartX; j < width; j++) {
                    int location = i * width + j;
                    int red = Color.red(params[0].get(location));
                    int blue = Color.blue(params[0].get(location));
                    int alpha = Color.alpha(params[0].get(location));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = j;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            showPoint((Void) o);
        }

        protected void showPoint(Void aVoid) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - textRightLegFatLayout.getWidth() / 2, foundY - textRightLegFatLayout.getHeight() / 2, 0, 0);
                textRightLegFatLayout.setLayoutParams(params);
            }
            fadeIn(textRightLegFatLayout);
        }

    }


    /**
     * Used only for the no-segment layout; the layout's own image stays unless gender is exactly
     * "F", and gender must not be null here.
     */
    private void initNoDataImage(View view) {
        noDataImage = (ImageView) view.findViewById(R.id.compositionImageNoData);
        if (gender.equals("F")) {
            noDataImage.setImageResource(R.drawable.composition_no_data_woman);
        }
    }

    /**
     * Needs at least five percentages. The trunk is tinted through its background colour and the
     * four limbs through a colour filter on their drawables, each colour coming from
     * interpolateColor against the same markers.
     */
    private void applyMarkerColors(List<MarkersBean> markers) {
        trunkImage.setBackgroundColor(interpolateColor(percentages.get(0), markers));
        leftArmImage.setColorFilter(interpolateColor(percentages.get(1), markers));
        rightArmImage.setColorFilter(interpolateColor(percentages.get(2), markers));
        leftLegImage.setColorFilter(interpolateColor(percentages.get(3), markers));
        rightLegImage.setColorFilter(interpolateColor(percentages.get(4), markers));
    }

    /**
     * Both colours are parsed with a "#" prefix, so getColor must be a hex colour without the
     * hash, or Color.parseColor throws IllegalArgumentException. The channels go into the shared
     * start and end fields instead of being returned.
     */
    private void setColorRange(MarkersBean first, MarkersBean second) {

        int endColor = Color.parseColor("#" + second.getColor());
        endRed = Color.red(endColor);
        endGreen = Color.green(endColor);
        endBlue = Color.blue(endColor);

        int startColor = Color.parseColor("#" + first.getColor());
        startRed = Color.red(startColor);
        startGreen = Color.green(startColor);
        startBlue = Color.blue(startColor);
    }

    /**
     * Besides finding views, this loads the compositions and gender, reads the unit and posts the
     * body point scan; onCreateView relies on the compositions being loaded here before
     * loadFatSegments.
     */
    private void bindViews(View view) {
        application = (MyApplication) getActivity().getApplication();
        compositions = application.getDatabase().listCompositions();
        gender = application.getUserPreferences().getGender();
        fullBodyImage = (ImageView) view.findViewById(R.id.fullBodyFat);
        trunkImage = (ImageView) view.findViewById(R.id.trunkImageFat);
        leftArmImage = (ImageView) view.findViewById(R.id.leftArmImageFat);
        rightArmImage = (ImageView) view.findViewById(R.id.rightArmImageFat);
        leftLegImage = (ImageView) view.findViewById(R.id.leftLegImageFat);
        rightLegImage = (ImageView) view.findViewById(R.id.rightLegImageFat);
        trunkWeightView = (TextView) view.findViewById(R.id.trunkWeightFat);
        leftArmWeightView = (TextView) view.findViewById(R.id.leftArmWeightFat);
        rightArmWeightView = (TextView) view.findViewById(R.id.rightArmWeightFat);
        leftLegWeightView = (TextView) view.findViewById(R.id.leftLegWeightFat);
        rightLegWeightView = (TextView) view.findViewById(R.id.rightLegWeightFat);
        trunkPercentageView = (TextView) view.findViewById(R.id.trunkPercentageFat);
        leftArmPercentageView = (TextView) view.findViewById(R.id.leftArmPercentageFat);
        rightArmPercentageView = (TextView) view.findViewById(R.id.rightArmPercentageFat);
        leftLegPercentageView = (TextView) view.findViewById(R.id.leftLegPercentageFat);
        rightLegPercentageView = (TextView) view.findViewById(R.id.rightLegPercentageFat);
        fatTitleView = (TextView) view.findViewById(R.id.fatTitle_comp_textView);
        fatMessageView = (TextView) view.findViewById(R.id.fatMessage_comp_textView);
        textTrunkFatLayout = (RelativeLayout) view.findViewById(R.id.textTrunkFatLayout);
        textLeftArmFatLayout = (RelativeLayout) view.findViewById(R.id.textLeftArmFatLayout);
        textRightArmFatLayout = (RelativeLayout) view.findViewById(R.id.textRightArmFatLayout);
        textLeftLegFatLayout = (RelativeLayout) view.findViewById(R.id.textLeftLegFatLayout);
        textRightLegFatLayout = (RelativeLayout) view.findViewById(R.id.textRightLegFatLayout);

        // Labels start hidden, so they appear only through fadeIn after their locator has run;
        // INVISIBLE views still take part in layout, so their sizes are known when showPoint
        // centres them.
        textTrunkFatLayout.setVisibility(View.INVISIBLE);
        textLeftArmFatLayout.setVisibility(View.INVISIBLE);
        textLeftLegFatLayout.setVisibility(View.INVISIBLE);
        textRightArmFatLayout.setVisibility(View.INVISIBLE);
        textRightLegFatLayout.setVisibility(View.INVISIBLE);
        separatorTrunk = (TextView) view.findViewById(R.id.separatorTrunk);
        separatorLArm = (TextView) view.findViewById(R.id.separatorLArm);
        separatorRArm = (TextView) view.findViewById(R.id.separatorRArm);
        separatorRLeg = (TextView) view.findViewById(R.id.separatorRLeg);
        separatorLLeg = (TextView) view.findViewById(R.id.separatorLLeg);
        trunkWeightView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        leftArmWeightView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        rightArmWeightView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        leftLegWeightView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        rightLegWeightView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        trunkPercentageView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        leftArmPercentageView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        rightArmPercentageView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        leftLegPercentageView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        rightLegPercentageView.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        separatorTrunk.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        separatorLArm.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        separatorRArm.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        separatorLLeg.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        separatorRLeg.setTextColor(application.getResources().getColor(R.color.color_dark_grey));
        fatMessageView.setTextColor(application.getResources().getColor(R.color.normal_grey));
        fatTitleView.setTextColor(application.getResources().getColor(R.color.normal_grey));
        trunkWeightView.setTypeface(application.getGillSansLightTypeface());
        leftArmWeightView.setTypeface(application.getGillSansLightTypeface());
        rightArmWeightView.setTypeface(application.getGillSansLightTypeface());
        leftLegWeightView.setTypeface(application.getGillSansLightTypeface());
        rightLegWeightView.setTypeface(application.getGillSansLightTypeface());
        trunkPercentageView.setTypeface(application.getGillSansLightTypeface());
        leftArmPercentageView.setTypeface(application.getGillSansLightTypeface());
        rightArmPercentageView.setTypeface(application.getGillSansLightTypeface());
        leftLegPercentageView.setTypeface(application.getGillSansLightTypeface());
        rightLegPercentageView.setTypeface(application.getGillSansLightTypeface());
        separatorTrunk.setTypeface(application.getGillSansLightTypeface());
        separatorLArm.setTypeface(application.getGillSansLightTypeface());
        separatorRArm.setTypeface(application.getGillSansLightTypeface());
        separatorRLeg.setTypeface(application.getGillSansLightTypeface());
        separatorLLeg.setTypeface(application.getGillSansLightTypeface());
        fatMessageView.setTypeface(application.getGillSansTypeface());
        fatTitleView.setTypeface(application.getGillSansTypeface());
        // The first composition's unit is used for every segment; get(0) throws
        // IndexOutOfBoundsException on an empty list.
        unitSymbols = compositions.get(0).getUnit().getSymbols();
        poundsUnit = unitSymbols.equals("st lb") || unitSymbols.equals("lb");
        // Called last, after fullBodyImage is bound, because the posted scan reads that view.
        detectBodyPoints();
    }

    /**
     * Makes the view visible and animates its alpha from 0 to 1 over 1000 ms; the end listener
     * does nothing.
     */
    private void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        fadeIn.start();
    }


    /**
     * Returns the markers of the first FATMASS composition only, or an empty list when there is
     * none, in which case interpolateColor gives 0 for every part.
     */
    private List<MarkersBean> getFatMarkers() {

        List<MarkersBean> markersBeans = new ArrayList<MarkersBean>();

        for (int i = 0; i < compositions.size(); i++) {
            if (MetricType.FATMASS.equals(MetricType.fromCode(compositions.get(i).getMetric()))) {
                markersBeans.addAll(compositions.get(i).getMarkers());
                break;
            }
        }
        return markersBeans;
    }

    /**
     * HashMap order does not matter because each key sets only its own views, and keys other than
     * t, la, ra, ll and rl are ignored. In the pounds case every value is [stones, pounds]. In the
     * metric case the shared list is read at the segment's index, so segments must arrive as
     * trunk, left arm, right arm, left leg, right leg.
     */
    private void setWeightTexts() {
        for (Map.Entry<String, List> entry : valuesByInitials.entrySet()) {
            if (entry.getKey().equals("t")) {
                if (poundsUnit) {
                    trunkWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    trunkWeightView.setText(entry.getValue().get(0) + " kg");
                }
                // String.format uses the default locale, so 12.34 shows as "12.3 %" or with a
                // comma as the decimal separator.
                trunkPercentageView.setText(String.format("%.1f", percentages.get(0)) + " %");
            }
            if (entry.getKey().equals("la")) {
                if (poundsUnit) {
                    leftArmWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    leftArmWeightView.setText(entry.getValue().get(1) + " kg");
                }
                leftArmPercentageView.setText(String.format("%.1f", percentages.get(1)) + " %");
            }
            if (entry.getKey().equals("ra")) {
                if (poundsUnit) {
                    rightArmWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    rightArmWeightView.setText(entry.getValue().get(2) + " kg");
                }
                rightArmPercentageView.setText(String.format("%.1f", percentages.get(2)) + " %");
            }
            if (entry.getKey().equals("ll")) {
                if (poundsUnit) {
                    leftLegWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    leftLegWeightView.setText(entry.getValue().get(3) + " kg");
                }
                leftLegPercentageView.setText(String.format("%.1f", percentages.get(3)) + " %");
            }
            if (entry.getKey().equals("rl")) {
                if (poundsUnit) {
                    rightLegWeightView.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    rightLegWeightView.setText(entry.getValue().get(4) + " kg");
                }
                rightLegPercentageView.setText(String.format("%.1f", percentages.get(4)) + " %");
            }
        }
    }

    /**
     * Applies only on devices reporting 420 dpi with density 2.625 (420 / 160). The margins are
     * raw pixels, 180 on the outer side of each arm label, and a locator that finds a point later
     * replaces these params.
     */
    private void adjustLayoutMargins() {
        // Extra side margins for the arm labels on 420 dpi screens
        if (application.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_420 && application.getDisplayMetrics().density == 2.625F) {
            RelativeLayout.MarginLayoutParams marginParams = (RelativeLayout.MarginLayoutParams) textLeftArmFatLayout.getLayoutParams();
            marginParams.setMargins(180, 0, 0, 0);
            textLeftArmFatLayout.setLayoutParams(marginParams);

            RelativeLayout.MarginLayoutParams marginRightParams = (RelativeLayout.MarginLayoutParams) textRightArmFatLayout.getLayoutParams();
            marginRightParams.setMargins(0, 0, 180, 0);
            textRightArmFatLayout.setLayoutParams(marginRightParams);
        }
    }

    /**
     * Copies the segments of the first composition whose metric code maps to FATMASS; with none,
     * segments stays null and onCreateView shows the no-data layout.
     */
    private void loadFatSegments() {
        for (Composition composition : compositions) {
            if (MetricType.FATMASS.equals(MetricType.fromCode(composition.getMetric()))) {
                segments = new ArrayList<SegmentsBean>(composition.getSegments());
                break;
            }
        }
    }

    /**
     * Must run after loadFatSegments has found a non-empty list; it rebuilds percentages and
     * valuesByInitials from scratch on each call.
     */
    private void computeSegmentValues() {
        List<Double> weights = new ArrayList<Double>();
        percentages = new ArrayList<Double>();
        valuesByInitials = new HashMap<String, List>();
        for (int i = 0; i < segments.size(); i++) {
            // Same test that sets poundsUnit, so the stored shape matches what setWeightTexts
            // reads.
            if ("st lb".equals(unitSymbols) || "lb".equals(unitSymbols)) {
                // Split the value into whole stones and remaining pounds
                final double stones = segments.get(i).getValue() * 0.07142;
                // The multiplier is close to 1/14, and the fraction of a stone times 14 gives
                // pounds. For a value of 30: 30 * 0.07142 = 2.1426 stones, and 0.1426 * 14 rounds
                // to 2, shown as 2 st 2 lb.
                final int pounds = (int) Math.round((stones - ((int) stones)) * 14);
                double shownStones = stones;
                int shownPounds = pounds;
                // Rounding can reach 14 pounds. A value of 27.9 gives 1.9926 stones, and 13.9
                // rounds to 14, so it is shown as 2 st 0 lb instead.
                if (pounds >= 14) {
                    shownStones = ((int) stones) + 1;
                    shownPounds = 0;
                }
                final double finalStones = shownStones;
                final int finalPounds = shownPounds;
                // Anonymous ArrayList subclass filled by an initialiser block: entry 0 is whole
                // stones, entry 1 pounds. A later segment with the same initials overwrites the
                // earlier entry.
                valuesByInitials.put(segments.get(i).getInitials(), new ArrayList<Integer>() {{
                    add((int) finalStones);
                    add(finalPounds);
                }});
            } else {
                // In the metric branch every key maps to the same growing weights list. Entry
                // i is therefore segment i's value, which is why setWeightTexts reads a different
                // index for each body part.
                weights.add(segments.get(i).getValue());
                valuesByInitials.put(segments.get(i).getInitials(), weights);
            }
            // Added in both branches, so a percentage's index always equals its segment's index.
            percentages.add(segments.get(i).getPercentage());
        }
    }

    /**
     * Only gender "F" swaps the drawables, and the trunk image is left as it is; any other value
     * keeps the layout's defaults.
     */
    private void setBodyImages() {
        if (gender.equals("F")) {
            fullBodyImage.setImageResource(R.drawable.full_body_v2_main_woman);
            leftArmImage.setImageResource(R.drawable.full_body_v2_larm_woman);
            rightArmImage.setImageResource(R.drawable.full_body_v2_rarm_woman);
            leftLegImage.setImageResource(R.drawable.full_body_v2_lfoot_woman);
            rightLegImage.setImageResource(R.drawable.full_body_v2_rfoot_woman);
        }
    }

    private void detectBodyPoints() {
        // post defers the work until after the view's layout pass, so the drawing cache has the
        // image's on-screen size.
        fullBodyImage.post(new Runnable() {
            @Override
            public void run() {
                fullBodyImage.buildDrawingCache();
                Bitmap bitmap = fullBodyImage.getDrawingCache();
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();

                int imageSize = bitmapWidth * bitmapHeight;
                int[] pixels = new int[imageSize];
                // Copies every pixel row by row with stride bitmapWidth, the same indexing the
                // locators use.
                bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
                // Boxed into an ArrayList to pass through AsyncTask's Object parameters; one list
                // is shared by all five locators, which only read it.
                ArrayList<Integer> intArrayList = new ArrayList<Integer>();
                for (int pixel : pixels) {
                    intArrayList.add(pixel);
                }
                ArrayList<Integer>[] args = new ArrayList[1];
                args[0] = intArrayList;
                // THREAD_POOL_EXECUTOR lets the five scans run in parallel rather than one after
                // another on AsyncTask's default serial executor. Each label fades in when its own
                // scan finishes, in whatever order they end.
                new TrunkLocator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                new LeftArmLocator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                new LeftLegLocator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                new RightArmLocator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                new RightLegLocator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                // The pixels were already copied, so the locators never touch the bitmap.
                bitmap.recycle();
            }
        });
    }

    /**
     * Picks the colour for a percentage from markers that must be sorted by ascending value. An
     * exact match returns that marker's colour. Otherwise "first" is the first marker above the
     * percentage and "second" is the last marker at or below it. The result is blended between
     * those two; outside the markers' range it is the nearest end marker's colour, and with no
     * markers it is 0.
     */
    public int interpolateColor(double percentage, List<MarkersBean> markers) {

        MarkersBean first = null;
        MarkersBean second = null;

        for (int i = 0; i < markers.size(); i++) {
            // Exact double equality: a percentage equal to a marker's value gets that colour with
            // no blending.
            if (markers.get(i).getValue() == percentage) {
                return Color.parseColor("#" + markers.get(i).getColor());
            } else if (markers.get(i).getValue() > percentage) {
                first = markers.get(i);
                break;
            }
            second = markers.get(i);
        }
        // A percentage below every marker leaves only first set, and one above every marker leaves
        // only second; either way that marker's colour is returned. An empty list gives 0, a fully
        // transparent colour.
        if (first == null || second == null)
            return markers.isEmpty() ? 0 : Color.parseColor("#" + (first != null ? first : second).getColor());

        double range = 0;
        if (first != null && second != null)
            range = first.getValue() - second.getValue();

        double value = 0;
        if (second != null)
            value = percentage - second.getValue();
        // With markers at 10 and 20 and a percentage of 15: second is the 10 marker, first the 20
        // marker, range 10, value 5, relPercentage 0.5.
        double relPercentage = value / range;

        setColorRange(first, second);
        // Moves from the lower marker's colour at 0 to the upper marker's at 1. With red 0 at 10
        // and 200 at 20, a percentage of 15 gives 0 + (int) (0.5 * 200) = 100; the cast truncates
        // toward zero.
        int newRed = endRed + (int) (relPercentage * (startRed - endRed));
        int newGreen = endGreen + (int) (relPercentage * (startGreen - endGreen));
        int newBlue = endBlue + (int) (relPercentage * (startBlue - endBlue));
        return Color.rgb(newRed, newGreen, newBlue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_composition_fat, container, false);

        title = "Composition";
        setupActionBar();
        // Order matters: bindViews loads the compositions and finds the arm labels that
        // adjustLayoutMargins and loadFatSegments then use.
        bindViews(view);
        adjustLayoutMargins();
        loadFatSegments();
        // With no fat segments, the first inflated view is replaced by the no-data layout, and
        // only that layout's views are set up here.
        if (segments == null || segments.size() == 0) {
            view = inflater.inflate(R.layout.component_no_segment, container, false);
            initNoDataImage(view);
            noDataMessageView = (TextView) view.findViewById(R.id.noDataMessage);
            noDataTitleView = (TextView) view.findViewById(R.id.noDataTitle);
            noDataMessageView.setTypeface(application.getGillSansTypeface());
            noDataMessageView.setTextColor(getResources().getColor(R.color.normal_grey));
            noDataTitleView.setTextColor(getResources().getColor(R.color.normal_grey));
            noDataTitleView.setTypeface(application.getGillSansTypeface());
        } else {
            // computeSegmentValues must come first because setWeightTexts and applyMarkerColors
            // read the percentages and valuesByInitials it builds.
            computeSegmentValues();
            setWeightTexts();
            setBodyImages();
            applyMarkerColors(getFatMarkers());
        }
        return view;
    }

}
