/*
 * Shows the composition list read from the database and opens a detail screen for a tapped row. A
 * tap on rows 0 to 3 dims the row, saves its position in user preferences and adds the matching
 * detail fragment over the list on the back stack. It then clears the static itemsEnabled, so
 * further taps are ignored until ComponentNavigationFragment resets the flag and undims the row
 * through the static list. Menu actions switch to the result or baseline screen or move the
 * slider, touches go to a GestureHandler, and the back key finishes the activity.
 */
package ro.priderix.boditrax.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.adapter.CompositionAdapter;
import ro.priderix.boditrax.composition.CompositionBoneFragment;
import ro.priderix.boditrax.composition.CompositionFatFragment;
import ro.priderix.boditrax.composition.CompositionWaterFragment;
import ro.priderix.boditrax.composition.MuscleCompositionFragment;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.utilities.GestureHandler;
import ro.boditrax.fitnessfirst.R;

public class CompositionFragment extends ColoredTabFragment implements GestureHandler.GestureListener {


    private String TAG = CompositionFragment.class.getSimpleName();
    private View rootView;
    private CompositionAdapter adapter;
    private List<Composition> items;
    /**
     * Static so ComponentNavigationFragment can undim the tapped row; it refers to the list of the
     * most recently created view.
     */
    public static ListView list;
    /**
     * Gates row taps and is set through setHomeEnabled.
     */
    private boolean interactive = true;
    private MyApplication app;
    private TextView info1View;
    private TextView info2View;
    /**
     * Each detail fragment is created once per view in initTabs and reused for later taps; the
     * attached fields hold what findFragmentByTag returned on the latest tap.
     */
    private MuscleCompositionFragment muscleComponent;
    private MuscleCompositionFragment attachedMuscleComponent;
    private CompositionWaterFragment waterComponent;
    private CompositionWaterFragment attachedWaterComponent;
    private CompositionBoneFragment boneComponent;
    private CompositionBoneFragment attachedBoneComponent;
    private CompositionFatFragment fatComponent;
    private CompositionFatFragment attachedFatComponent;
    private GestureHandler gestureHandler;
    /**
     * Static gate on row taps, shared with ComponentNavigationFragment, which sets it back to
     * true.
     */
    public static boolean itemsEnabled = true;


    /**
     * Needs app and list from initTabs, so it runs after initTabs in onCreateView.
     */
    private void setupAdapter() {
        items = app.getDatabase().listCompositions();
        adapter = new CompositionAdapter(items, this);
        list.setAdapter(adapter);
    }

    /**
     * Reads views from rootView, so rootView must be inflated first; it also creates fresh detail
     * fragments, dropping any kept from an earlier view.
     */
    @Override
    public void initTabs() {
        super.initTabs();
        app = (MyApplication) getActivity().getApplication();
        list = (ListView) rootView.findViewById(R.id.listview);
        info2View = (TextView) rootView.findViewById(R.id.c_info2_textView);
        info1View = (TextView) rootView.findViewById(R.id.c_info1_textView);
        info1View.setTypeface(app.getGillSansLightTypeface());
        info2View.setTypeface(app.getGillSansLightTypeface());
        info1View.setTextColor(getResources().getColor(R.color.color_dark_grey));
        info2View.setTextColor(getResources().getColor(R.color.color_dark_grey));
        muscleComponent = new MuscleCompositionFragment();
        waterComponent = new CompositionWaterFragment();
        boneComponent = new CompositionBoneFragment();
        fatComponent = new CompositionFatFragment();
    }


    /**
     * With enabled false, row taps are ignored because onItemClick checks interactive.
     */
    @Override
    public void setHomeEnabled(boolean enabled) {
        // setContentEnabled receives the same value as interactive.
        interactive = enabled;
        setContentEnabled(enabled);
    }

    @Override
    public void onMenuAction(int index) {
        // Indexes 1 and 2 replace this screen with Result or Baseline, sliding up or down, with no
        // back stack entry, and mark the matching slider tab; 3 closes and 4 opens the slider; any
        // other index does nothing.
        switch (index) {
            case 1: {
                getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_up, R.animator.fragment_slide_out_up_total).replace(R.id.container, new ResultFragment()).commit();
                selectTab(SliderFragment.resultLayout, "Result", false);
                break;
            }
            case 2: {
                getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_down,
                        R.animator.fragment_slide_out_down_total).replace(R.id.container, new BaselineFragment()).commit();
                selectTab(SliderFragment.baselineLayout, "Baseline", false);
                break;
            }
            case 3: {
                MainActivity.sliderPanel.closeSlider();
                break;
            }
            case 4: {
                MainActivity.sliderPanel.openSlider(270);
                break;
            }
        }
    }

    @Override
    public void onGestureBegin() {

    }

    @Override
    public void onGestureView(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_composition, container, false);
        // The view is inflated before initTabs reads from it, and the adapter is set only after
        // list has been found.
        initTabs();
        setupAdapter();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap counts only when the screen is interactive, the slider is closed and no
                // detail screen has been opened since the last reset.
                if (interactive && !MainActivity.sliderPanel.isSliderOpen() && itemsEnabled) {

                    FragmentTransaction transaction;
                    // The dim stays until highlightFor or highlightCurrentItem set alpha back to 1
                    // for the saved position.
                    view.setAlpha((float) 0.3);
                    app.getUserPreferences().savePosition(position);
                    switch (position) {
                        case 0: {
                            attachedMuscleComponent = (MuscleCompositionFragment) getFragmentManager().findFragmentByTag("muscleComponent");
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            // On the first tap of row 0 the tag lookup is null and the muscle
                            // screen is added. If one is already tagged and the kept instance is
                            // added, nothing is added, yet the row stays dimmed and itemsEnabled
                            // is still cleared below.
                            if (attachedMuscleComponent == null || !muscleComponent.isAdded()) {
                                transaction = fragmentManager.beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right);
                                // Added over the list rather than replacing it, so the list and
                                // its dimmed row stay underneath, and the tag lets the next tap
                                // find it; only entry and pop exit are animated.
                                transaction.add(R.id.container, muscleComponent, "muscleComponent").addToBackStack(null).commit();
                            }
                            break;
                        }
                        case 1: {
                            attachedWaterComponent = (CompositionWaterFragment) getFragmentManager().findFragmentByTag("waterComponent");
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            if (attachedWaterComponent == null || !waterComponent.isAdded()) {
                                transaction = fragmentManager.beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right);
                                transaction.add(R.id.container, waterComponent, "waterComponent").addToBackStack(null).commit();
                            }
                            break;
                        }
                        case 2: {
                            attachedFatComponent = (CompositionFatFragment) getFragmentManager().findFragmentByTag("fatComponent");
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            if (attachedFatComponent == null || !fatComponent.isAdded()) {
                                transaction = fragmentManager.beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right);
                                transaction.add(R.id.container, fatComponent, "fatComponent").addToBackStack(null).commit();
                            }
                            break;
                        }
                        case 3: {
                            attachedBoneComponent = (CompositionBoneFragment) getFragmentManager().findFragmentByTag("boneComponent");
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            if (attachedBoneComponent == null || !boneComponent.isAdded()) {
                                transaction = fragmentManager.beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right);
                                transaction.add(R.id.container, boneComponent, "boneComponent").addToBackStack(null).commit();
                            }
                            break;
                        }
                        // Positions past 3 open nothing: the row is undimmed, and itemsEnabled
                        // stays true.
                        default:
                            view.setAlpha(1f);
                            return;
                    }
                    // Reached after rows 0 to 3 only, whether or not a screen was added.
                    itemsEnabled = false;
                }
            }
        });


        gestureHandler = new GestureHandler(getActivity(), this);

        // Returning true consumes every touch on the root after handing it to the GestureHandler.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureHandler.handleTouch(v, event);
                return true;
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The back key closes the whole activity instead of popping the fragment stack.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    Log.d(TAG, "Back Pressed");
                    return true;
                }
                return false;
            }

        });
    }

}
