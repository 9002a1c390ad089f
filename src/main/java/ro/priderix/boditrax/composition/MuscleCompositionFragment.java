/*
 * Shows a muscle-mass breakdown for five body segments on a body image, with each segment's
 * weight, percentage and tint taken from the stored compositions. onCreateView sets the order of
 * work. bindViews loads the compositions, styles the views, picks the unit and schedules pixel
 * scanning. loadSegments takes the segments of the first muscle-mass composition, and
 * buildSegmentData turns them into the display values and percentages that setSegmentTexts and
 * applyMuscleColors read. Once the image has a size, five AsyncTasks scan one shared copy of its
 * pixels, each in its own region, then move their label block onto the point found and fade it in.
 * With no segments, a no-data layout is returned instead.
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

/**
 * Most fields are assigned during onCreateView by bindViews and buildSegmentData. The point tasks
 * read imageWidth and imageHeight on worker threads and the label layouts on the main thread.
 */
public class MuscleCompositionFragment extends ComponentNavigationFragment {

    public static final String TAG = "c";
    /**
     * Colour channels written by cacheRangeColors and read straight after in colorForValue. The
     * end channels hold the lower marker's colour and the start channels hold the upper marker's
     * colour.
     */
    private int endRed;
    private int endGreen;
    private int endBlue;
    private int startRed;
    private int startGreen;
    private int startBlue;
    /**
     * Label blocks for the five segments. bindViews hides them, and each point task moves one
     * block and fades it in.
     */
    private RelativeLayout leftArmLayout;
    private RelativeLayout rightArmLayout;
    private RelativeLayout trunkLayout;
    private RelativeLayout leftLegLayout;
    private RelativeLayout rightLegLayout;
    /**
     * Pixel size of the body image's drawing cache. It is set on the main thread before the point
     * tasks start and is read by their findPoint loops.
     */
    private int imageHeight;
    private int imageWidth;
    private ImageView fullBodyImage;
    private ImageView trunkImage;
    private ImageView leftArmImage;
    private ImageView rightArmImage;
    private ImageView leftLegImage;
    private ImageView rightLegImage;
    private TextView trunkWeight;
    private TextView leftArmWeight;
    private TextView rightArmWeight;
    private TextView leftLegWeight;
    private TextView rightLegWeight;
    private TextView trunkPercentage;
    private TextView leftArmPercentage;
    private TextView rightArmPercentage;
    private TextView leftLegPercentage;
    private TextView rightLegPercentage;
    private TextView trunkSeparator;
    private TextView leftArmSeparator;
    private TextView rightArmSeparator;
    private TextView rightLegSeparator;
    private TextView leftLegSeparator;
    private TextView muscleMessage;
    private TextView noDataTitle;
    private TextView noDataMessage;
    private TextView muscleTitle;

    private String unitSymbols;
    private MyApplication app;
    /**
     * Replaced in bindViews by the database list. bindViews reads its first entry for the unit, so
     * the list must not be empty at that point.
     */
    private List<Composition> compositions = new ArrayList<>();
    /**
     * True when the first composition's unit symbols are "st lb" or "lb"; it selects the
     * stone-and-pound text in setSegmentTexts.
     */
    private boolean usesPounds;
    /**
     * Copy of the segments of the first muscle-mass composition. It stays null when there is none,
     * which sends onCreateView to the no-data layout.
     */
    private List<SegmentsBean> segments;
    private String gender;
    private ImageView noDataImage;
    /**
     * Maps segment initials to display numbers. In stone mode each key gets its own two-item list:
     * stones, then pounds. Otherwise every key maps to one list that holds all segment weights in
     * segment order, which is why the kilogram text reads it by position.
     */
    private HashMap<String, List> segmentValues;
    /**
     * One percentage per segment, in the order the segments arrive. applyMuscleColors and
     * setSegmentTexts read positions 0 to 4 as trunk, left arm, right arm, left leg and right leg.
     */
    private List<Double> percentages;

    /**
     * Must run after bindViews has set gender. Any value other than "F" keeps the image that the
     * no-data layout already declares.
     */
    private void setupNoDataImage(View view) {
        noDataImage = (ImageView) view.findViewById(R.id.compositionImageNoData);
        if (gender.equals("F")) {
            noDataImage.setImageResource(R.drawable.composition_no_data_woman);
        }
    }

    /**
     * Needs buildSegmentData to have filled percentages with at least five entries. The trunk gets
     * its colour as a background, while the limbs get theirs as a colour filter on their drawable.
     * With an empty marker list every colour is 0.
     */
    private void applyMuscleColors(List<MarkersBean> markers) {

        trunkImage.setBackgroundColor(colorForValue(percentages.get(0), markers));
        leftArmImage.setColorFilter(colorForValue(percentages.get(1), markers));
        rightArmImage.setColorFilter(colorForValue(percentages.get(2), markers));
        leftLegImage.setColorFilter(colorForValue(percentages.get(3), markers));
        rightLegImage.setColorFilter(colorForValue(percentages.get(4), markers));
    }

    /**
     * Parses each marker's colour as hex digits after an added "#" and splits it into red, green
     * and blue. colorForValue calls this only once both neighbouring markers exist.
     */
    private void cacheRangeColors(MarkersBean beanBelow, MarkersBean beanAbove) {

        int bottomColor = Color.parseColor("#" + beanBelow.getColor());
        endRed = Color.red(bottomColor);
        endGreen = Color.green(bottomColor);
        endBlue = Color.blue(bottomColor);

        int topColor = Color.parseColor("#" + beanAbove.getColor());
        startRed = Color.red(topColor);
        startGreen = Color.green(topColor);
        startBlue = Color.blue(topColor);

    }

    /**
     * Order inside matters. compositions and gender are loaded before the unit check and before
     * the images are touched, and startPointDetection comes last so that every view its tasks use
     * is already bound.
     */
    private void bindViews(final View view) {

        app = (MyApplication) getActivity().getApplication();
        compositions = app.getDatabase().listCompositions();
        gender = app.getUserPreferences().getGender();
        fullBodyImage = (ImageView) view.findViewById(R.id.fullBodyMuscle);
        trunkImage = (ImageView) view.findViewById(R.id.trunkImageMuscle);
        leftArmImage = (ImageView) view.findViewById(R.id.leftArmImageMuscle);
        rightArmImage = (ImageView) view.findViewById(R.id.rightArmImageMuscle);
        leftLegImage = (ImageView) view.findViewById(R.id.leftLegImageMuscle);
        rightLegImage = (ImageView) view.findViewById(R.id.rightLegImageMuscle);
        trunkWeight = (TextView) view.findViewById(R.id.trunkWeightMuscle);
        leftArmWeight = (TextView) view.findViewById(R.id.leftArmWeightMuscle);
        rightArmWeight = (TextView) view.findViewById(R.id.rightArmWeightMuscle);
        leftLegWeight = (TextView) view.findViewById(R.id.leftLegWeightMuscle);
        rightLegWeight = (TextView) view.findViewById(R.id.rightLegWeightMuscle);
        trunkPercentage = (TextView) view.findViewById(R.id.trunkPercentageMuscle);
        leftArmPercentage = (TextView) view.findViewById(R.id.leftArmPercentageMuscle);
        rightArmPercentage = (TextView) view.findViewById(R.id.rightArmPercentageMuscle);
        leftLegPercentage = (TextView) view.findViewById(R.id.leftLegPercentageMuscle);
        rightLegPercentage = (TextView) view.findViewById(R.id.rightLegPercentageMuscle);
        muscleTitle = (TextView) view.findViewById(R.id.muscleTitle_comp_textView);
        muscleMessage = (TextView) view.findViewById(R.id.muscleMessage_comp_textView);
        trunkSeparator = (TextView) view.findViewById(R.id.separatorTrunk);
        leftArmSeparator = (TextView) view.findViewById(R.id.separatorLArm);
        rightArmSeparator = (TextView) view.findViewById(R.id.separatorRArm);
        rightLegSeparator = (TextView) view.findViewById(R.id.separatorRLeg);
        leftLegSeparator = (TextView) view.findViewById(R.id.separatorLLeg);

        leftArmLayout = (RelativeLayout) view.findViewById(R.id.textLeftArmLayout);
        rightArmLayout = (RelativeLayout) view.findViewById(R.id.textRightArmLayout);
        trunkLayout = (RelativeLayout) view.findViewById(R.id.textTrunkLayout);
        leftLegLayout = (RelativeLayout) view.findViewById(R.id.textLeftLegLayout);
        rightLegLayout = (RelativeLayout) view.findViewById(R.id.textRightLegLayout);

        // Labels start hidden. Each becomes visible only when its point task finishes and fades it
        // in.
        leftArmLayout.setVisibility(View.INVISIBLE);
        rightArmLayout.setVisibility(View.INVISIBLE);
        trunkLayout.setVisibility(View.INVISIBLE);
        leftLegLayout.setVisibility(View.INVISIBLE);
        rightLegLayout.setVisibility(View.INVISIBLE);

        trunkWeight.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        leftArmWeight.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        rightArmWeight.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        leftLegWeight.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        rightLegWeight.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        trunkPercentage.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        leftArmPercentage.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        rightArmPercentage.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        leftLegPercentage.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        rightLegPercentage.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        trunkSeparator.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        leftArmSeparator.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        rightArmSeparator.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        leftLegSeparator.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        rightLegSeparator.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        muscleMessage.setTextColor(app.getResources().getColor(R.color.normal_grey));
        muscleTitle.setTextColor(app.getResources().getColor(R.color.normal_grey));

        trunkWeight.setTypeface(app.getGillSansLightTypeface());
        leftArmWeight.setTypeface(app.getGillSansLightTypeface());
        rightArmWeight.setTypeface(app.getGillSansLightTypeface());
        leftLegWeight.setTypeface(app.getGillSansLightTypeface());
        rightLegWeight.setTypeface(app.getGillSansLightTypeface());
        trunkPercentage.setTypeface(app.getGillSansLightTypeface());
        leftArmPercentage.setTypeface(app.getGillSansLightTypeface());
        rightArmPercentage.setTypeface(app.getGillSansLightTypeface());
        leftLegPercentage.setTypeface(app.getGillSansLightTypeface());
        rightLegPercentage.setTypeface(app.getGillSansLightTypeface());
        trunkSeparator.setTypeface(app.getGillSansLightTypeface());
        leftArmSeparator.setTypeface(app.getGillSansLightTypeface());
        rightArmSeparator.setTypeface(app.getGillSansLightTypeface());
        rightLegSeparator.setTypeface(app.getGillSansLightTypeface());
        leftLegSeparator.setTypeface(app.getGillSansLightTypeface());
        muscleMessage.setTypeface(app.getGillSansTypeface());
        muscleTitle.setTypeface(app.getGillSansTypeface());

        // The unit comes from the first composition only; get(0) throws on an empty list.
        unitSymbols = compositions.get(0).getUnit().getSymbols();
        if (unitSymbols.equals("st lb") || unitSymbols.equals("lb")) {
            usesPounds = true;
        } else {
            usesPounds = false;
        }

        startPointDetection();
    }

    /**
     * Makes the view visible and animates alpha from 0 to 1 over 1000 ms. The view is shown
     * whether or not its point task found a match.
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
     * For gender "F", swaps the full-body and four limb drawables. Every other value keeps the
     * layout's drawables.
     */
    private void setFemaleImages() {
        if (gender.equals("F")) {
            fullBodyImage.setImageResource(R.drawable.full_body_v2_main_woman);
            leftArmImage.setImageResource(R.drawable.full_body_v2_larm_woman);
            rightArmImage.setImageResource(R.drawable.full_body_v2_rarm_woman);
            leftLegImage.setImageResource(R.drawable.full_body_v2_lfoot_woman);
            rightLegImage.setImageResource(R.drawable.full_body_v2_rfoot_woman);
        }
    }

    /**
     * Collects the markers of the first composition whose metric code maps to MUSCLEMASS, the same
     * one that loadSegments picks. Returns an empty list when none matches.
     */
    private List<MarkersBean> getMuscleMassMarkers() {
        List<MarkersBean> markers = new ArrayList<>();
        for (int i = 0; i < compositions.size(); i++) {
            if (MetricType.MUSCLEMASS.equals(MetricType.fromCode(compositions.get(i).getMetric()))) {
                markers.addAll(compositions.get(i).getMarkers());
                break;
            }
        }
        return markers;
    }

    /**
     * The keys "t", "la", "ra", "ll" and "rl" pick the label; other keys are ignored. In stone
     * mode each label shows its own list, so 10 and 10 give "10 st 10 lb". Otherwise the kg text
     * reads the shared weight list at the label's position, 0 for the trunk up to 4 for the right
     * leg. Percentages use one decimal, so 23.46 shows as "23.5 %".
     */
    private void setSegmentTexts() {

        for (Map.Entry<String, List> entry : segmentValues.entrySet()) {
            if (entry.getKey().equals("t")) {
                if (usesPounds) {
                    trunkWeight.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    trunkWeight.setText(entry.getValue().get(0) + " kg");
                }
                trunkPercentage.setText(String.format("%.1f", percentages.get(0)) + " %");
            }
            if (entry.getKey().equals("la")) {
                if (usesPounds) {
                    leftArmWeight.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    leftArmWeight.setText(entry.getValue().get(1) + " kg");
                }
                leftArmPercentage.setText(String.format("%.1f", percentages.get(1)) + " %");

            }
            if (entry.getKey().equals("ra")) {
                if (usesPounds) {
                    rightArmWeight.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    rightArmWeight.setText(entry.getValue().get(2) + " kg");
                }
                rightArmPercentage.setText(String.format("%.1f", percentages.get(2)) + " %");
            }
            if (entry.getKey().equals("ll")) {
                if (usesPounds) {
                    leftLegWeight.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    leftLegWeight.setText(entry.getValue().get(3) + " kg");
                }
                leftLegPercentage.setText(String.format("%.1f", percentages.get(3)) + " %");
            }
            if (entry.getKey().equals("rl")) {
                if (usesPounds) {
                    rightLegWeight.setText(entry.getValue().get(0) + " st " + entry.getValue().get(1) + " lb");
                } else {
                    rightLegWeight.setText(entry.getValue().get(4) + " kg");
                }
                rightLegPercentage.setText(String.format("%.1f", percentages.get(4)) + " %");
            }
        }
    }

    /**
     * Only on screens reporting 420 dpi with density 2.625 are the arm labels inset 180 pixels
     * from their outer sides. A point task that later finds its point replaces these params with
     * new ones.
     */
    private void adjustLayoutMargins() {

        if (app.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_420 && app.getDisplayMetrics().density == 2.625f) {

            ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) leftArmLayout.getLayoutParams();
            laParams.setMargins(180, 0, 0, 0);
            leftArmLayout.setLayoutParams(laParams);

            ViewGroup.MarginLayoutParams raParams = (ViewGroup.MarginLayoutParams) rightArmLayout.getLayoutParams();
            raParams.setMargins(0, 0, 180, 0);
            rightArmLayout.setLayoutParams(raParams);
        }
    }

    /**
     * Must run before setSegmentTexts and applyMuscleColors, which read segmentValues and
     * percentages. The unit test here repeats the usesPounds check on unitSymbols directly.
     */
    private void buildSegmentData() {

        final List<Double> segmentWeights = new ArrayList<>();
        percentages = new ArrayList<>();
        segmentValues = new HashMap<>();

        for (int i = 0; i < segments.size(); i++) {
            if (!"st lb".equals(unitSymbols) && !"lb".equals(unitSymbols)) {
                segmentWeights.add(segments.get(i).getValue());
                segmentValues.put(segments.get(i).getInitials(), segmentWeights);
            } else {
                // split into whole stones and the remaining pounds
                double weightInStones = segments.get(i).getValue() * 0.07142;
                // The 0.07142 factor above is close to 1/14, the same 14 pounds per stone that the
                // remainder uses. Example: 150 gives 10.713 stones, so 10 stones and round(14 ×
                // 0.713) = 10 pounds.
                int stones;
                int poundsRemainder;
                stones = (int) weightInStones;
                poundsRemainder = (int) Math.round(14 * (weightInStones - stones));
                // Rounding can reach 14 pounds, which then carries into one more stone. Example:
                // 27.99 gives 1.999 stones, the remainder rounds to 14, and the result becomes 2
                // stones 0 pounds.
                if (!(poundsRemainder < 14)) {
                    stones += 1;
                    poundsRemainder = 0;
                }

                final double finalStones = stones;
                final int finalPoundsRemainder = poundsRemainder;
                // Each stone-mode key gets a fresh list, so later segments leave earlier entries
                // alone. A repeated initials value overwrites the earlier entry.
                segmentValues.put(segments.get(i).getInitials(), new ArrayList<Integer>() {{
                    add((int) finalStones);
                    add(finalPoundsRemainder);
                }});
            }
            // Percentages are appended in segment order for either unit, so their positions follow
            // the segment list, not the map.
            percentages.add(segments.get(i).getPercentage());
        }
    }

    /**
     * Takes the first muscle-mass composition and copies its segments. Any later matching
     * composition is ignored.
     */
    private void loadSegments() {
        for (Composition composition : compositions) {
            if (MetricType.MUSCLEMASS.equals(MetricType.fromCode(composition.getMetric()))) {
                segments = new ArrayList<>(composition.getSegments());
                break;
            }
        }
    }

    // Reads the body image pixels and positions each segment label in the background
    private void startPointDetection() {
        // post queues the block on the main thread instead of running it during onCreateView, when
        // the image has no size yet. The pixels come out row-major, so column x of row y sits at y
        // * width + x.
        fullBodyImage.post(new Runnable() {
            @Override
            public void run() {
                fullBodyImage.buildDrawingCache();
                Bitmap image = fullBodyImage.getDrawingCache();
                imageHeight = image.getHeight();
                imageWidth = image.getWidth();
                int[] pixels = new int[imageWidth * imageHeight];

                image.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

                // Boxes the pixels into one list that all five tasks only read, so a single copy
                // serves every task.
                ArrayList<Integer> colorList = new ArrayList<>();
                for (int color : pixels) {
                    colorList.add(color);
                }

                // THREAD_POOL_EXECUTOR lets the five scans run in parallel rather than one after
                // another on AsyncTask's default serial executor.
                new TrunkPointTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{colorList});
                new LeftArmPointTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{colorList});
                new LeftLegPointTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{colorList});
                new RightArmPointTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{colorList});
                new RightLegPointTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ArrayList[]{colorList});

                image.recycle();
            }
        });
    }

    /**
     * Maps a value to a colour from the markers, which are read as sorted by ascending value. An
     * exact match returns that marker's colour. Otherwise the colour is interpolated between the
     * last marker below and the first marker above. For example, markers at 30 and 50 with value
     * 40 give a multiplier of 0.5, so each channel lands halfway between the two marker colours.
     * Outside the markers' range the nearest end marker's colour is used; with no markers, 0.
     */
    public int colorForValue(double value, List<MarkersBean> segmentMarkers) {
        // The loop stops at the first marker above the value. Every marker passed before that
        // becomes beanBelow, so beanBelow ends as the last marker under the value. Example:
        // markers 10, 30 and 50 with value 35 leave beanBelow at 30 and beanAbove at 50.
        MarkersBean beanBelow = null;
        MarkersBean beanAbove = null;

        for (int i = 0; i < segmentMarkers.size(); i++) {
            // This is exact double equality; with duplicate marker values the first one wins.
            if (segmentMarkers.get(i).getValue() == value) {
                return Color.parseColor("#" + segmentMarkers.get(i).getColor());
            } else if (segmentMarkers.get(i).getValue() > value) {
                beanAbove = segmentMarkers.get(i);
                break;
            }

            beanBelow = segmentMarkers.get(i);
        }
        // Example of the edge cases: with markers 30 and 50, value 60 leaves beanAbove null and
        // returns the colour of 50, and value 20 leaves beanBelow null and returns the colour of
        // 30.
        if (beanBelow == null || beanAbove == null)
            return segmentMarkers.isEmpty() ? 0 : Color.parseColor("#" + (beanBelow != null ? beanBelow : beanAbove).getColor());

        double multiplier = 0;
        double range = 0;

        // Both neighbours exist here, so the range is the span between them.
        if (beanAbove != null && beanBelow != null) {
            range = beanAbove.getValue() - beanBelow.getValue();
        }
        if (beanBelow != null) {
            multiplier = (value - beanBelow.getValue()) / range;
        }
        // Channels move from the lower colour toward the upper one and are truncated toward zero,
        // so multiplier 0 gives the lower colour exactly. Example: lower red 200, upper red 100
        // and multiplier 0.25 give 200 + (int)(0.25 × -100) = 175.
        cacheRangeColors(beanBelow, beanAbove);
        int red = endRed + (int) (multiplier * (startRed - endRed));
        int green = endGreen + (int) (multiplier * (startGreen - endGreen));
        int blue = endBlue + (int) (multiplier * (startBlue - endBlue));

        return Color.rgb(red, green, blue);
    }

    /**
     * bindViews must run before adjustLayoutMargins and loadSegments, which read app, compositions
     * and the label layouts it sets. The no-data branch inflates a second layout and returns it in
     * place of the muscle view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View muscle = inflater.inflate(R.layout.component_composition_muscle, container, false);
        title = "Composition";
        setupActionBar();
        bindViews(muscle);
        adjustLayoutMargins();
        loadSegments();

        if (segments == null || segments.size() == 0) {
            muscle = inflater.inflate(R.layout.component_no_segment, container, false);
            setupNoDataImage(muscle);
            noDataMessage = (TextView) muscle.findViewById(R.id.noDataMessage);
            noDataTitle = (TextView) muscle.findViewById(R.id.noDataTitle);
            noDataMessage.setTypeface(app.getGillSansTypeface());
            noDataMessage.setTextColor(getResources().getColor(R.color.normal_grey));
            noDataTitle.setTextColor(getResources().getColor(R.color.normal_grey));
            noDataTitle.setTypeface(app.getGillSansTypeface());
        } else {
            // These four steps rely on buildSegmentData running first, and applyMuscleColors also
            // needs the markers from the same composition that supplied the segments.
            buildSegmentData();
            setSegmentTexts();
            setFemaleImages();
            applyMuscleColors(getMuscleMassMarkers());
        }
        return muscle;
    }

    /**
     * Searches rows 0 up to one quarter of the image height, in columns from two fifths to three
     * fifths of the width, for the trunk label's anchor. Example: a 500 × 1000 image searches rows
     * 0–249 and columns 200–299.
     */
    private class TrunkPointTask extends AsyncTask {

        /**
         * Search start and hit. findPoint writes them on a worker thread and onPointFound reads
         * them on the main thread; foundX and foundY stay 0 when nothing matches.
         */
        private int startX;
        private int startY;
        private int foundX;
        private int foundY;


        // Finds the first opaque pixel with low red and blue inside the search region
        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... colorList) {
            // Rows are scanned top to bottom and each row left to right, so the hit is the topmost
            // match, leftmost within its row. The test is red and blue under 20 with alpha above
            // 200. The method returns null in every case; the result travels through the fields.
            startY = imageHeight * 0 / 4;
            startX = imageWidth * 2 / 5;
            int endY = imageHeight;
            int endX = imageWidth;

            for (int i = startY; i < endY / 4; i++) {
                for (int k = startX; k < endX * 3 / 5; k++) {
                    int position = i * imageWidth + k;
                    int red = Color.red(colorList[0].get(position));
                    int blue = Color.blue(colorList[0].get(position));
                    int alpha = Color.alpha(colorList[0].get(position));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = k;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Centres the block on the hit by subtracting half its current width and height, using
         * fresh params. Example: hit (250, 120) and a 100 × 40 block give margins of 200 left and
         * 100 top. A hit in row 0 or column 0 counts as no hit, and this search starts at row 0.
         * The block fades in either way.
         */
        protected void onPointFound(Void result) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY +
                        "\n " + startX + " " + startY);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - trunkLayout.getWidth() / 2, foundY - trunkLayout.getHeight() / 2, 0, 0);
                trunkLayout.setLayoutParams(params);
            }
            fadeIn(trunkLayout);
        }

        /**
         * doInBackground runs findPoint on a pool thread with the single pixel list. onPostExecute
         * then runs onPointFound on the main thread after it returns.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPointFound((Void) result);
        }
    }

    /**
     * Searches rows from one third to four fifths of the height, in columns from the left edge to
     * one third of the width. Example: a 500 × 1000 image searches rows 333–799 and columns 0–165.
     */
    private class LeftArmPointTask extends AsyncTask {


        private int startX;
        private int startY;
        private int foundX;
        private int foundY;

        /**
         * Uses the same pixel test and row-first order as the trunk task, so the first match in
         * the region wins.
         */
        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... colorList) {
            int endY = imageHeight;
            int endX = imageWidth;
            startY = imageHeight * 1 / 3;
            startX = imageWidth * 0 / 3;

            for (int i = startY; i < endY * 4 / 5; i++) {
                for (int k = startX; k < endX / 3; k++) {
                    int position = i * imageWidth + k;
                    int red = Color.red(colorList[0].get(position));
                    int blue = Color.blue(colorList[0].get(position));
                    int alpha = Color.alpha(colorList[0].get(position));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = k;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Centres the left arm block as the trunk task does. A hit in column 0, where this search
         * starts, counts as no hit. The new params replace the margins set by adjustLayoutMargins.
         */
        protected void onPointFound(Void result) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point left arm: " + foundX + " " + foundY +
                        "\n " + startX + " " + startY);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - leftArmLayout.getWidth() / 2, foundY - leftArmLayout.getHeight() / 2, 0, 0);
                leftArmLayout.setLayoutParams(params);
            }
            fadeIn(leftArmLayout);
        }

        /**
         * A pool thread runs findPoint, then the main thread places the block and fades it in.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPointFound((Void) result);
        }
    }

    /**
     * Searches rows from one third to four fifths of the height, in columns from two thirds of the
     * width to the right edge. Example: a 500 × 1000 image searches rows 333–799 and columns
     * 333–499.
     */
    private class RightArmPointTask extends AsyncTask {


        private int startX;
        private int startY;
        private int foundX;
        private int foundY;

        /**
         * Columns run to the right edge, so the hit is the leftmost match in the first row of this
         * region that has one.
         */
        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... colorList) {
            startY = imageHeight * 1 / 3;
            startX = imageWidth * 2 / 3;
            int endY = imageHeight;
            int endX = imageWidth;

            for (int i = startY; i < endY * 4 / 5; i++) {
                for (int k = startX; k < endX; k++) {
                    int position = i * imageWidth + k;
                    int red = Color.red(colorList[0].get(position));
                    int blue = Color.blue(colorList[0].get(position));
                    int alpha = Color.alpha(colorList[0].get(position));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = k;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Centres the right arm block on the hit with fresh params, which replace any right margin
         * set by adjustLayoutMargins. The block fades in even without a hit.
         */
        protected void onPointFound(Void result) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(foundX - rightArmLayout.getWidth() / 2, foundY - rightArmLayout.getHeight() / 2, 0, 0);
                rightArmLayout.setLayoutParams(params);
            }
            fadeIn(rightArmLayout);
        }

        /**
         * Runs the scan off the main thread; placement waits for onPostExecute.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPointFound((Void) result);
        }
    }

    /**
     * Searches the bottom fifth of the rows, in columns from the left edge to one third of the
     * width. Example: a 500 × 1000 image searches rows 800–999 and columns 0–165.
     */
    private class LeftLegPointTask extends AsyncTask {

        private int startY;
        private int startX;
        private int foundY;
        private int foundX;

        /**
         * The first pixel in row order with red and blue under 20 and alpha above 200 is the hit.
         */
        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... colorList) {
            startY = imageHeight * 4 / 5;
            startX = imageWidth * 0 / 3;
            int endY = imageHeight;
            int endX = imageWidth;

            for (int i = startY; i < endY; i++) {
                for (int k = startX; k < endX / 3; k++) {
                    int position = i * imageWidth + k;
                    int red = Color.red(colorList[0].get(position));
                    int blue = Color.blue(colorList[0].get(position));
                    int alpha = Color.alpha(colorList[0].get(position));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = k;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Centres the left leg block on the hit. A hit in column 0, where this search starts,
         * counts as no hit and leaves the layout as it was.
         */
        protected void onPointFound(Void result) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);

                RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsLL.setMargins(foundX - leftLegLayout.getWidth() / 2, foundY - leftLegLayout.getHeight() / 2, 0, 0);
                leftLegLayout.setLayoutParams(paramsLL);
            }
            fadeIn(leftLegLayout);
        }

        /**
         * Passes the shared pixel list to findPoint on a pool thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPointFound((Void) result);
        }
    }

    /**
     * Searches the bottom fifth of the rows, in columns from two thirds of the width to the right
     * edge. Example: a 500 × 1000 image searches rows 800–999 and columns 333–499.
     */
    private class RightLegPointTask extends AsyncTask {

        private int startX;
        private int startY;
        private int foundY;
        private int foundX;

        /**
         * Same test and order as the other tasks; the scan stops at the first match.
         */
        @SafeVarargs
        protected final Void findPoint(ArrayList<Integer>... colorList) {
            startY = imageHeight * 4 / 5;
            startX = imageWidth * 2 / 3;
            int endY = imageHeight;
            int endX = imageWidth;

            for (int i = startY; i < endY; i++) {
                for (int k = startX; k < endX; k++) {
                    int position = i * imageWidth + k;
                    int red = Color.red(colorList[0].get(position));
                    int blue = Color.blue(colorList[0].get(position));
                    int alpha = Color.alpha(colorList[0].get(position));
                    if (red < 20 && blue < 20 && alpha > 200) {
                        foundX = k;
                        foundY = i;
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Centres the right leg block on the hit with fresh params and then fades it in, whether
         * or not a hit was found.
         */
        protected void onPointFound(Void result) {
            if (foundX != 0 && foundY != 0) {
                Log.v(TAG, "Found point head: " + foundX + " " + foundY);

                RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsRL.setMargins(foundX - rightLegLayout.getWidth() / 2, foundY - rightLegLayout.getHeight() / 2, 0, 0);
                rightLegLayout.setLayoutParams(paramsRL);
            }
            fadeIn(rightLegLayout);
        }

        /**
         * A pool thread runs findPoint, then onPostExecute places the block on the main thread.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return findPoint((ArrayList<Integer>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPointFound((Void) result);
        }
    }
}
