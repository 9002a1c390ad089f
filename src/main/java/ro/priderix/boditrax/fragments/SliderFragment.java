/*
 * Builds the side panel of seven section entries, keeps one entry highlighted to match the
 * fragment in the container view, and swaps that container when an entry is tapped. onCreateView
 * calls bindViews, which fills the static layout and circle fields and four arrays that share one
 * section order. selectSection walks those arrays to mark the chosen entry, then rebuilds the
 * custom action bar with the section title. The action bar's home button opens or closes the
 * slider panel held by MainActivity, and its refresh icon starts a RefreshManager run whose
 * outcome comes back through onRefreshComplete or onRefreshStopped. The context, layout and circle
 * fields are static, so the last bound view wins and other fragments such as SnapFragment can
 * reach them.
 */
package ro.priderix.boditrax.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.StartUpActivity;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.utilities.RefreshManager;
import ro.boditrax.fitnessfirst.R;

/**
 * Acts as the click listener for the seven section entries and as the FragmentNavigationListener
 * that the refresh flow reports back to.
 */
public class SliderFragment extends Fragment implements View.OnClickListener, FragmentNavigationListener {

    private static final String TAG = "h";
    /**
     * Set from the hosting activity in bindViews; the static createSelectorDrawable reads it, so
     * that method only works once a view has been bound.
     */
    private static Context appContext;
    private MyApplication app;
    /**
     * Static so other section fragments can pass an entry to their own selection calls, as
     * SnapFragment does with trackLayout; every bindViews call overwrites them with the newest
     * view's entries.
     */
    public static LinearLayout baselineLayout, compositionLayout, resultLayout, physiqueLayout, goalLayout, trackLayout, snapLayout;
    public static ImageView redCircleBaseline, purpleCircleComposition, darkBlueCircleResult, lightBlueCirclePhysique, darkGreenCircleGoal, lightGreenCircleTrack, yellowCircleSnap;
    private TextView titleText;
    private ImageView refreshImage;
    /**
     * Holds the fragment made by the latest section tap; onClick commits it into the container,
     * and a tap on an unknown view reuses the previous value.
     */
    private Fragment currentFragment = null;
    private LinearLayout logoutLayout;
    private TextView baselineText, compositionText, resultText, physiqueText, goalText, trackText, snapText, logInText;
    /**
     * These four arrays are filled at the end of bindViews and are empty references until then, so
     * selectSection must not run earlier.
     */
    private LinearLayout[] sectionLayouts;
    private ImageView[] sectionCircles;
    private int[] circleDrawables;
    private int[] circleColors;
    private ActionBar actionBar;
    /**
     * Created lazily by either the home button or the refresh icon; keeping it in a field lets the
     * home button cancel a refresh that the icon started.
     */
    private RefreshManager refreshManager;

    /**
     * The color argument is a color resource id turned into a drawable for the selected state
     * only; no other state is added, so an entry that is not selected shows no background from
     * this drawable.
     */
    public static StateListDrawable createSelectorDrawable(int color) {
        StateListDrawable states = new StateListDrawable();
        states.addState(
                new int[]{android.R.attr.state_selected},
                appContext.getResources().getDrawable(color)
        );
        return states;
    }

    /**
     * Replaces the title and home icon of the support action bar with a freshly inflated
     * action_bar layout on a dark grey background. It runs on every section change, so the custom
     * view and both of its listeners are rebuilt each time. It also repoints titleText from the
     * name view bound in bindViews to the action bar title.
     */
    private void setupActionBar(String title) {
        android.support.v7.app.ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_grey)));
        final View actionBarLayout = LayoutInflater.from(getActivity()).inflate(
                R.layout.action_bar, null);
        titleText = (TextView) actionBarLayout.findViewById(R.id.titleActionBar);
        titleText.setTypeface(app.getGillSansLightTypeface());
        titleText.setTextSize(22);
        titleText.setText(title);
        refreshImage = (ImageView) actionBarLayout.findViewById(R.id.refresh_image_action_bar);
        ImageView homeBtn = (ImageView) actionBarLayout.findViewById(R.id.homeButtonActionbar);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open panel is only closed. Otherwise any running refresh is cancelled before
                // the panel opens, and the entry that matches the container is highlighted.
                if (MainActivity.sliderPanel.isSliderOpen()) {
                    MainActivity.sliderPanel.closeSlider();
                } else {
                    if (refreshManager == null) {
                        refreshManager = RefreshManager.getInstance(app, SliderFragment.this);
                    }
                    refreshManager.cancel();
                    MainActivity.sliderPanel.openSlider(270);

                    // The highlight comes from the class of the fragment in the container, not
                    // from currentFragment, so it also matches fragments placed there by other
                    // code, such as SnapFragment's switch to TrackFragment. If no class matches,
                    // the entries keep their previous state. The argument false keeps the panel
                    // that was just opened from closing again.
                    Fragment componentsFragmentTemp = getFragmentManager().findFragmentById(R.id.container);
                    if (componentsFragmentTemp != null && componentsFragmentTemp instanceof BaselineFragment) {
                        selectSection(baselineLayout, "Baseline", false);
                    } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof CompositionFragment) {
                        selectSection(compositionLayout, "Composition", false);
                    } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof ResultFragment) {
                        selectSection(resultLayout, "Result", false);
                    } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof PhysiqueFragment) {
                        selectSection(physiqueLayout, "Physique", false);
                    } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof GoalFragment) {
                        selectSection(goalLayout, "Goal", false);
                    } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof TrackFragment) {
                        selectSection(trackLayout, "Track", false);
                    } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof SnapFragment) {
                        selectSection(snapLayout, "Snap", false);
                    }
                }
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider is hidden before the refresh starts; onRefreshComplete and onRefreshStopped
                // show it again.
                MainActivity.setHomeEnabled(false, getFragmentManager().findFragmentById(R.id.container));
                // The manager is fetched again on each tap and kept in the field, so the home
                // button's cancel acts on this run.
                refreshManager = RefreshManager.getInstance(app, SliderFragment.this);
                refreshManager.refreshIcon(refreshImage);
            }
        });
        // Title and home display were turned off above, so only this custom layout shows in the
        // bar once custom display is enabled.
        supportActionBar.setCustomView(actionBarLayout);
        supportActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Recreates the container fragment as a fresh instance of the same class so its data reloads.
     * If the container holds none of the seven section types, freshFragment stays null and replace
     * receives null.
     */
    private void showCurrentSection() {
        Fragment componentsFragmentTemp = getFragmentManager().findFragmentById(R.id.container);
        FragmentManager fm = getFragmentManager();
        ColoredTabFragment freshFragment = null;
        if (componentsFragmentTemp != null && componentsFragmentTemp instanceof BaselineFragment) {
            freshFragment = new BaselineFragment();
        } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof CompositionFragment) {
            freshFragment = new CompositionFragment();
        } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof ResultFragment) {
            freshFragment = new ResultFragment();
        } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof PhysiqueFragment) {
            freshFragment = new PhysiqueFragment();
        } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof GoalFragment) {
            freshFragment = new GoalFragment();
        } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof TrackFragment) {
            freshFragment = new TrackFragment();
        } else if (componentsFragmentTemp != null && componentsFragmentTemp instanceof SnapFragment) {
            freshFragment = new SnapFragment();
        }
        fm.beginTransaction()
                .replace(R.id.container, freshFragment)
                .commit();
    }

    /**
     * Marks only the Baseline entry, with its red selector background and a white circle. Unlike
     * selectSection, it neither clears other entries nor touches the action bar. onCreateView uses
     * it so a newly built panel starts with Baseline active.
     */
    public void highlightBaseline() {
        baselineLayout.setSelected(true);
        baselineLayout.setBackgroundDrawable(
                createSelectorDrawable(R.color.color_red_image));
        redCircleBaseline.setImageResource(R.drawable.white_image);
    }

    /**
     * Callback from the refresh flow. Only code 200 reloads the shown section; every code makes
     * the slider visible again, while the panel is still on a screen.
     */
    @Override
    public void onRefreshComplete(int status, Fragment currentFragment) {
        Log.d(TAG, "STATUS MAIN is: " + status);
        // Once the screen is gone, as after a turn of the device, there is nothing left to reload.
        if (getFragmentManager() == null)
            return;
        // status 200: reload the section currently shown
        if (status == 200) {
            showCurrentSection();
        }
        MainActivity.setHomeEnabled(true, getFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Must run before any other method that uses views or app: it sets appContext and app, finds
     * every view of fragment_slider, applies typefaces and registers this fragment as the click
     * listener of the seven entries.
     */
    public void bindViews(View view) {
        appContext = getActivity();
        app = (MyApplication) getActivity().getApplication();
        titleText = (TextView) view.findViewById(R.id.firstLastName);
        titleText.setTypeface(app.getGillSansLightTypeface());
        logoutLayout = (LinearLayout) view.findViewById(R.id.logoutLinearLayout);
        logInText = (TextView) view.findViewById(R.id.logInTextView);
        logInText.setTypeface(app.getGillSansLightTypeface());

        redCircleBaseline = (ImageView) view.findViewById(R.id.redCircleBaseline);
        purpleCircleComposition = (ImageView) view.findViewById(R.id.purpleCircleComposition);
        darkBlueCircleResult = (ImageView) view.findViewById(R.id.darkBlueCircleResult);
        lightBlueCirclePhysique = (ImageView) view.findViewById(R.id.lightBlueCirclePhysique);
        darkGreenCircleGoal = (ImageView) view.findViewById(R.id.darkGreenCircleGoal);
        lightGreenCircleTrack = (ImageView) view.findViewById(R.id.lightGreenCircleTrack);
        yellowCircleSnap = (ImageView) view.findViewById(R.id.yellowCircleSnap);


        baselineLayout = (LinearLayout) view.findViewById(R.id.baselineLayout);
        compositionLayout = (LinearLayout) view.findViewById(R.id.compositionLayout);
        resultLayout = (LinearLayout) view.findViewById(R.id.resultLayout);
        physiqueLayout = (LinearLayout) view.findViewById(R.id.physiqueLayout);
        goalLayout = (LinearLayout) view.findViewById(R.id.goalLayout);
        trackLayout = (LinearLayout) view.findViewById(R.id.trackLayout);
        snapLayout = (LinearLayout) view.findViewById(R.id.snapLayout);

        baselineText = (TextView) view.findViewById(R.id.baseline);
        baselineText.setTypeface(app.getGillSansTypeface());
        compositionText = (TextView) view.findViewById(R.id.composition);
        compositionText.setTypeface(app.getGillSansTypeface());
        resultText = (TextView) view.findViewById(R.id.result);
        resultText.setTypeface(app.getGillSansTypeface());
        physiqueText = (TextView) view.findViewById(R.id.physique);
        physiqueText.setTypeface(app.getGillSansTypeface());
        goalText = (TextView) view.findViewById(R.id.goal);
        goalText.setTypeface(app.getGillSansTypeface());
        trackText = (TextView) view.findViewById(R.id.track);
        trackText.setTypeface(app.getGillSansTypeface());
        snapText = (TextView) view.findViewById(R.id.snap);
        snapText.setTypeface(app.getGillSansTypeface());

        baselineLayout.setOnClickListener(this);
        compositionLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        physiqueLayout.setOnClickListener(this);
        goalLayout.setOnClickListener(this);
        trackLayout.setOnClickListener(this);
        snapLayout.setOnClickListener(this);

        actionBar = getActivity().getActionBar();

        // All four arrays must list sections in the same order (Baseline, Composition, Result,
        // Physique, Goal, Track, Snap), because selectSection uses a single index i across them. A
        // new section needs an entry at the same position in each array.
        sectionLayouts = new LinearLayout[]{
                baselineLayout, compositionLayout, resultLayout, physiqueLayout, goalLayout, trackLayout,
                snapLayout
        };

        sectionCircles = new ImageView[]{
                redCircleBaseline, purpleCircleComposition, darkBlueCircleResult, lightBlueCirclePhysique,
                darkGreenCircleGoal, lightGreenCircleTrack, yellowCircleSnap
        };

        circleDrawables = new int[]{
                R.drawable.red_image, R.drawable.purple_image, R.drawable.dark_blue_image, R.drawable.light_blue_image,
                R.drawable.dark_green_image, R.drawable.light_green_image, R.drawable.yellow_image
        };
        circleColors = new int[]{
                R.color.color_red_image, R.color.color_purple_image, R.color.color_dark_blue_image, R.color.color_light_blue_image,
                R.color.color_dark_green_image, R.color.color_light_green_image, R.color.color_yellow_image
        };

    }

    /**
     * Entries are matched by view id, so any view with an entry's id selects that entry. The match
     * gets its section color as a selected background and a white circle. Every other entry gets
     * its own colored circle back and loses the selected state, which hides its selector
     * background. For example, resultLayout matches at index 2, taking color_dark_blue_image and
     * white_image, while index 0 goes back to red_image. hideSlider is true for taps inside the
     * panel and false when the home button has just opened it.
     */
    public void selectSection(LinearLayout layout, String title, boolean hideSlider) {
        for (int i = 0; i < sectionLayouts.length; i++) {
            if (sectionLayouts[i].getId() == layout.getId()) {
                sectionLayouts[i].setSelected(true);
                sectionLayouts[i].setBackgroundDrawable(
                        createSelectorDrawable(circleColors[i]));
                sectionCircles[i].setImageResource(R.drawable.white_image);
            } else {
                sectionCircles[i].setImageResource(circleDrawables[i]);
                sectionLayouts[i].setSelected(false);
            }
        }
        if (hideSlider) {
            MainActivity.sliderPanel.closeSlider();
        }
        setupActionBar(title);
    }

    @Override
    public void onRefreshStopped() {
        MainActivity.setHomeEnabled(true, getFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Each entry tap highlights that entry, closes the panel and builds a new fragment for the
     * section. The shared transaction below swaps it into the container without adding a back
     * stack entry.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getActivity().getFragmentManager();
        switch (v.getId()) {
            case R.id.baselineLayout:
                selectSection(baselineLayout, "Baseline", true);
                currentFragment = new BaselineFragment();
                // Only logs whether a token is stored, never the token value.
                String accessToken = app.getUserPreferences().getAccessToken();

                Log.d(TAG, "Slider access token present: " + (accessToken != null));

                break;
            case R.id.compositionLayout:
                selectSection(compositionLayout, "Composition", true);
                currentFragment = new CompositionFragment();
                break;
            case R.id.resultLayout:
                selectSection(resultLayout, "Result", true);
                currentFragment = new ResultFragment();
                break;
            case R.id.physiqueLayout:
                selectSection(physiqueLayout, "Physique", true);
                currentFragment = new PhysiqueFragment();
                break;
            case R.id.goalLayout:
                selectSection(goalLayout, "Goal", true);
                currentFragment = new GoalFragment();
                break;
            case R.id.trackLayout:
                selectSection(trackLayout, "Track", true);
                currentFragment = new TrackFragment();
                break;
            case R.id.snapLayout:
                selectSection(snapLayout, "Snap", true);
                currentFragment = new SnapFragment();
                break;
        }
        // A view id outside the seven cases leaves currentFragment as it was: the fragment from an
        // earlier tap, or null if none has happened yet.
        fm.beginTransaction()
                .replace(R.id.container, currentFragment)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // bindViews must come first, since highlightBaseline and the preference reads below depend
        // on the static views and on app, which it sets.
        View view = inflater.inflate(R.layout.fragment_slider, container, false);
        bindViews(view);
        highlightBaseline();

        // Read once when the view is built; string concatenation turns a missing name into the
        // text "null", so the title then reads, for example, "null Smith".
        final String firstName = app.getUserPreferences().getFirstName();
        final String lastName = app.getUserPreferences().getLastName();

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username and password are cleared before StartUpActivity starts, so it finds no
                // saved user and shows the login screen. Finishing this activity drops it from the
                // back stack.
                app.getUserPreferences().clearUsername();
                app.getUserPreferences().clearPassword();

                Intent intent = new Intent(getActivity(), StartUpActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        // At this point titleText is still the name view from bindViews, because setupActionBar,
        // which repoints it, has not run on this path.
        if (titleText != null) {
            titleText.setText(firstName + " " + lastName);
        }
        // Only logs which fragment the container already holds, if any.
        Fragment current = getFragmentManager().findFragmentById(R.id.container);
        if (current != null) {
            Log.d(TAG, "Current fragment from Components: " + current.getClass().getSimpleName());
        }
        return view;
    }
}
