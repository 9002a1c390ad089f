/*
 * Shows the bone-mass reading of the stored body composition: the weight of the first bone
 * segment, its percentage, and a skeleton picture that depends on gender. onCreateView inflates
 * the layout, then calls bindViews to load compositions, gender and the unit, then
 * findBoneSegments, and then either the value display or a no-data layout. The display methods
 * share the fields that bindViews and findBoneSegments fill, so they must run after those two
 * calls. Pounds are shown as whole stones plus leftover pounds.
 */
package ro.priderix.boditrax.composition;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.priderix.boditrax.metric.MetricType;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.SegmentsBean;
import ro.boditrax.fitnessfirst.R;

public class CompositionBoneFragment extends ComponentNavigationFragment {

    private TextView weightBoneView, bonePercentageView;
    private TextView noDataTitleView;
    private TextView noDataMessageView;
    private TextView boneTitleView;
    private TextView boneMessageView;
    private TextView separatorBoneView;
    private ImageView noDataImage;
    private ImageView greenBoneImage, yellowBoneImage;
    /**
     * Replaced by the database list in bindViews. The first entry's unit decides the units for
     * every value this screen shows.
     */
    private List<Composition> compositions = new ArrayList<>();
    public static final String TAG = "a";
    /**
     * A copy of the segments of the first bone-mass composition. It is null when no such
     * composition exists, and only index 0 is read.
     */
    private List<SegmentsBean> segments;
    /**
     * True when the unit symbol is "st lb" or "lb". It switches the weight label to stones and
     * pounds.
     */
    private boolean poundsStones;
    private String gender, unitSymbols;
    private MyApplication app;

    private void showNoDataImage(View component) {
        noDataImage = (ImageView) component.findViewById(R.id.compositionImageNoData);
        if (gender.equals("F")) {
            noDataImage.setImageResource(R.drawable.composition_no_data_woman);
        }
    }

    /**
     * Loads the data and styles the bone-layout views. It must run before findBoneSegments and
     * every display method, because they read gender, compositions and unitSymbols. It needs at
     * least one stored composition, since get(0) on an empty list throws before the no-data branch
     * is reached.
     */
    private void bindViews(View component) {
        app = (MyApplication) getActivity().getApplication();
        gender = app.getUserPreferences().getGender();
        compositions = app.getDatabase().listCompositions();
        greenBoneImage = (ImageView) component.findViewById(R.id.greenBoneImage);
        yellowBoneImage = (ImageView) component.findViewById(R.id.yellowBoneImage);
        weightBoneView = (TextView) component.findViewById(R.id.weightBone);
        bonePercentageView = (TextView) component.findViewById(R.id.bonePercentage);
        boneTitleView = (TextView) component.findViewById(R.id.boneTitle_comp_textView);
        boneMessageView = (TextView) component.findViewById(R.id.boneMessage_comp_textView);
        separatorBoneView = (TextView) component.findViewById(R.id.separatorBone);
        weightBoneView.setTypeface(app.getGillSansLightTypeface());
        weightBoneView.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        bonePercentageView.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        separatorBoneView.setTextColor(app.getResources().getColor(R.color.color_dark_grey));
        boneMessageView.setTextColor(app.getResources().getColor(R.color.normal_grey));
        boneTitleView.setTextColor(app.getResources().getColor(R.color.normal_grey));
        bonePercentageView.setTypeface(app.getGillSansLightTypeface());
        boneMessageView.setTypeface(app.getGillSansTypeface());
        boneTitleView.setTypeface(app.getGillSansTypeface());
        separatorBoneView.setTypeface(app.getGillSansLightTypeface());
        unitSymbols = compositions.get(0).getUnit().getSymbols();
        poundsStones = unitSymbols.equals("st lb") || unitSymbols.equals("lb");
    }

    private void setSkeletonImages() {
        if (gender.equals("F")) {
            greenBoneImage.setImageResource(R.drawable.skeleton_green_woman);
            yellowBoneImage.setImageResource(R.drawable.skeleton_yellow_woman);
        }
    }

    /**
     * Only a percentage above 5 swaps the green skeleton for the yellow one. At 5 or below, the
     * visibility set by the layout is left as it is.
     */
    private void updateBoneVisibility() {
        if (segments.get(0).getPercentage() > 05.00) {
            greenBoneImage.setVisibility(View.INVISIBLE);
            yellowBoneImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Weight in pounds shows as "10 st 10 lb". Weight in kilograms shows the raw double through
     * string concatenation, e.g. "3.2 kg". The percentage is rounded to one decimal, e.g. 4.56
     * gives "4.6 %".
     */
    private void showBoneValues() {
        double[] weights = toStonesAndPounds();

        if (poundsStones) {
            weightBoneView.setText(String.format("%.0f", weights[0]) + " st " + String.format("%.0f", weights[1]) + " lb");
        } else {
            weightBoneView.setText(weights[0] + " kg");
        }

        bonePercentageView.setText(String.format("%.1f", segments.get(0).getPercentage()) + " %");
    }

    /**
     * Returns {stones, pounds} for pound units or {kilograms, 0} otherwise. Trace for 150 lb: 150
     * × 0.07142 = 10.713, whole stones 10, fraction 0.713 × 14 = 9.98, rounded to 10 pounds,
     * result {10, 10}.
     */
    private double[] toStonesAndPounds() {
        double weight;
        double weights[] = new double[2];
        double intPart;

        if ("st lb".equals(unitSymbols) || "lb".equals(unitSymbols)) {
            // split the pound value into whole stones and remaining pounds
            weight = segments.get(0).getValue();
            weight *= 0.07142;
            intPart = (int) weight;
            double decimal_part = (weight - intPart) * 14;
            int pounds = (int) Math.round(decimal_part);
            // Rounding can reach a full stone. For 154 lb: 10.9987 gives 10 stones and 13.98
            // pounds, which rounds to 14, so this carries to {11, 0} instead of showing "10 st 14
            // lb".
            if (pounds >= 14) {
                weight = (int) (weight + 1d);
                pounds = 0;
            }
            weights[0] = (int) weight;
            weights[1] = pounds;
        } else {
            weights[0] = segments.get(0).getValue();
        }
        return weights;
    }

    /**
     * Resets segments to null first, so a missing bone-mass composition reliably leads to the
     * no-data branch. Only the first matching composition is used.
     */
    private void findBoneSegments() {
        segments = null;
        for (Composition composition : compositions) {
            if (MetricType.BONEMASS.equals(MetricType.fromCode(composition.getMetric()))) {
                segments = new ArrayList<>(composition.getSegments());
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View component = inflater.inflate(R.layout.component_composition_bone, container, false);

        title = "Composition";

        setupActionBar();

        bindViews(component);

        findBoneSegments();

        // An empty segment list counts as no data. The bone layout inflated above is discarded and
        // the no-segment layout is returned in its place.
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

            showBoneValues();
            setSkeletonImages();
            updateBoneVisibility();
        }

        return component;
    }
}
