/*
 * Handles the action bar and back navigation for component screens that are added over a list
 * screen in R.id.container. The three action bar builders each inflate a custom bar. The one for
 * component screens routes its back arrow to navigateBack, showNewGoalFragment or
 * showNewTermsFragment; the other two toggle the slider and start a refresh through
 * RefreshManager. navigateBack pops the component with popFragment, rebuilds the bar, undims the
 * tapped list item and calls resetStaticFlags so list screens accept taps again. The back key
 * hooked in onResume follows the same rules. State is shared through static fields (titleView,
 * backBlocked and the list screens' views and click flags), and onCreate must set app before any
 * builder runs.
 */
package ro.priderix.boditrax.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.fragments.baseline.BaselineComponentFragment;
import ro.priderix.boditrax.composition.CompositionBoneFragment;
import ro.priderix.boditrax.composition.CompositionFatFragment;
import ro.priderix.boditrax.composition.CompositionWaterFragment;
import ro.priderix.boditrax.composition.MuscleCompositionFragment;
import ro.priderix.boditrax.fragments.goal.GoalComponentFragment;
import ro.priderix.boditrax.fragments.result.ResultComponentFragment;
import ro.priderix.boditrax.fragments.snap.SnapComponentFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.utilities.RefreshManager;
import ro.boditrax.fitnessfirst.R;

/**
 * As a FragmentNavigationListener it is handed to RefreshManager.getInstance, and its
 * onRefreshComplete and onRefreshStopped turn the home button back on.
 */
public class ComponentNavigationFragment extends Fragment implements FragmentNavigationListener {


    public static final String TAG = "c";
    /**
     * Static, so the title view of whichever action bar was built last is the one every instance
     * and other class sees.
     */
    public static TextView titleView;
    private MyApplication app;
    /**
     * Read by each action bar builder when it fills the title; navigateBack sets it to "Goal" for
     * terms and goal component screens before rebuilding the bar.
     */
    public String title;
    /**
     * Reassigned by every action bar setup; the refresh click handlers read this field at tap
     * time, so they spin the icon of the most recently built bar.
     */
    private ImageView refreshImage;
    /**
     * Created lazily by the slider arrow or replaced on each refresh tap, always with this
     * fragment as listener.
     */
    private RefreshManager refreshManager;
    /**
     * Holds the GoalFragment that navigateBack last put in the container.
     */
    private GoalFragment homeFragment;
    /**
     * Static, so setBackBlocked on any instance affects every one; it is only checked when the
     * back key finds a goal layout with one child.
     */
    private static boolean backBlocked;

    /**
     * Rebuilds the list screen now in the container as a fresh instance of the same class, so it
     * redraws from current data. If the container holds none of the listed types, nothing is
     * replaced.
     */
    private void replaceForFragment(Fragment fragment) {

        Fragment currentFragment = null;
        FragmentManager fragmentManager = null;
        ColoredTabFragment freshFragment;

        if (fragment != null) {
            currentFragment = fragment.getFragmentManager().findFragmentById(R.id.container);
            fragmentManager = fragment.getFragmentManager();
        } else {
            currentFragment = getFragmentManager().findFragmentById(R.id.container);
            fragmentManager = getFragmentManager();
        }

        // Tests run in order and the first match wins; a container holding any other type,
        // including a component screen, or nothing at all matches none.
        if (currentFragment != null && currentFragment instanceof BaselineFragment) {
            freshFragment = new BaselineFragment();
        } else if (currentFragment != null && currentFragment instanceof CompositionFragment) {
            freshFragment = new CompositionFragment();
        } else if (currentFragment != null && currentFragment instanceof ResultFragment) {
            freshFragment = new ResultFragment();
        } else if (currentFragment != null && currentFragment instanceof PhysiqueFragment) {
            freshFragment = new PhysiqueFragment();
        } else if (currentFragment != null && currentFragment instanceof GoalFragment) {
            freshFragment = new GoalFragment();
        } else if (currentFragment != null && currentFragment instanceof TrackFragment) {
            freshFragment = new TrackFragment();
        } else if (currentFragment != null && currentFragment instanceof SnapFragment) {
            freshFragment = new SnapFragment();
        } else {
            freshFragment = null;
        }
        // replace without addToBackStack: the fresh screen takes the old one's place and no back
        // entry is added, so back behaves as it did before the refresh.
        if (freshFragment != null)
            fragmentManager.beginTransaction().replace(R.id.container, freshFragment).commit();
    }


    /**
     * Puts the tapped item of the list screen back to full opacity, undoing the 0.3 dim set on
     * tap. It reads static views and the stored selected index, so the matching list screen must
     * have built its view and the index must name a child that is still laid out; the index is
     * counted from the first visible child.
     */
    private void highlightFor(Fragment fragment, MyApplication myApp) {

        // Composition detail screens map back to the composition list. The saved position is
        // absolute while getChildAt counts from the first visible row: position 5 with row 3 first
        // visible gives child 2.
        if (fragment != null && fragment instanceof MuscleCompositionFragment || fragment != null && fragment instanceof CompositionWaterFragment
                || fragment != null && fragment instanceof CompositionFatFragment || fragment != null && fragment instanceof CompositionBoneFragment) {
            CompositionFragment.list.getChildAt(myApp.getUserPreferences().getPosition() - CompositionFragment.list.getFirstVisiblePosition()).setAlpha(1.0f);
        }
        if (fragment != null && fragment instanceof SnapComponentFragment) {
            SnapFragment.snapGrid.getChildAt(myApp.getUserPreferences().getPosition() - SnapFragment.snapGrid.getFirstVisiblePosition()).setAlpha(1.0f);
        }
        if (fragment != null && fragment instanceof GoalComponentFragment) {
            GoalFragment.goalGrid.getChildAt(myApp.getUserPreferences().getPosition() - GoalFragment.goalGrid.getFirstVisiblePosition()).setAlpha(1.0f);
        }
        if (fragment != null && fragment instanceof BaselineComponentFragment) {
            // Baseline and result screens take the raw saved position; their own static methods
            // map it to a slice or circle.
            BaselineFragment.fadeSlice(myApp.getUserPreferences().getPosition(), 1.0f);
        }
        if (fragment != null && fragment instanceof ResultComponentFragment) {
            ResultFragment.setCircleAlpha(myApp.getUserPreferences().getPosition(), 1.0f);
        }
        // fragment must be non-null here, since getClass is called whichever type matched.
        Log.d(TAG, "Current fragment from Components: " + fragment.getClass().getSimpleName());
    }

    /**
     * Builds the bar for a component screen. Its back arrow chooses between closing the screen and
     * reopening a goal or terms screen by counting the children of this fragment's root view.
     */
    public void setupActionBar() {
        final AppCompatActivity mActivity = (AppCompatActivity) getActivity();

        final ActionBar actionBar = mActivity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);


        // Read once here: the click handler tests this captured fragment, not whatever the
        // container holds when the arrow is tapped.
        final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_grey)));
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.action_bar, null);
        refreshImage = (ImageView) view.findViewById(R.id.refresh_image_action_bar);
        titleView = (TextView) view.findViewById(R.id.titleActionBar);
        titleView.setTypeface(app.getGillSansLightTypeface());
        titleView.setTextSize(22.0f);
        titleView.setText(title);
        ImageView imageView = (ImageView) view.findViewById(R.id.homeButtonActionbar);
        refreshImage.setImageResource(R.drawable.right_logo);
        imageView.setImageResource(R.drawable.fragment_back_button);
        imageView.setOnClickListener(new View.OnClickListener() {

            int childCount;

            @Override
            public void onClick(View v) {
                if (currentFragment instanceof GoalComponentFragment) {
                    // Focus goes back to the root so that the key listener set in onResume keeps
                    // receiving the back key.
                    getView().setFocusableInTouchMode(true);
                    getView().requestFocus();
                    childCount = ((RelativeLayout) getView()).getChildCount();

                    // Exactly 6 root children means navigateBack; any other count, such as 7,
                    // reopens a goal component through showNewGoalFragment.
                    if (childCount == 6) {
                        navigateBack(currentFragment, app);
                    } else {
                        showNewGoalFragment();
                    }
                } else if (currentFragment instanceof TermsFragment) {
                    getView().setFocusableInTouchMode(true);
                    getView().requestFocus();

                    RelativeLayout relativeLayout = (RelativeLayout) getView();
                    childCount = relativeLayout.getChildCount();

                    // More than 7 children: with no partial goal stored, terms reopen; with one
                    // stored, the screen closes and the flag is cleared, so the next time 8
                    // children are seen terms reopen instead.
                    if (childCount > 7) {
                        if (!app.getUserPreferences().isPartialGoal()) {
                            showNewTermsFragment();
                        } else {
                            navigateBack(currentFragment, app);
                            app.getUserPreferences().savePartialGoal(false);
                        }
                    } else if (childCount == 5 || childCount == 6) {
                        navigateBack(currentFragment, app);
                    } else if (childCount == 1) {
                        RelativeLayout childLayout = (RelativeLayout) relativeLayout.getChildAt(0);
                        int childrenCount = childLayout.getChildCount();
                        if (childrenCount > 7) {
                            if (!app.getUserPreferences().isPartialGoal()) {
                                showNewTermsFragment();
                            } else {
                                navigateBack(currentFragment, app);
                                app.getUserPreferences().savePartialGoal(false);
                            }
                        } else {
                            navigateBack(currentFragment, app);
                        }
                    } else {
                        // Remaining counts, 0, 2, 3, 4 and 7, go to showNewTermsFragment.
                        showNewTermsFragment();
                    }
                } else {
                    // Every other container type just closes through navigateBack.
                    navigateBack(currentFragment, app);
                }
            }
        });
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);
    }


    @Override
    public void onRefreshComplete(int status, Fragment fragment) {
        Log.d(TAG, "STATUS MAIN is: " + status);
        // As in replaceForFragment, a given fragment supplies the manager. There is none once the
        // screen is gone, as after a turn of the device, and then nothing is left to rebuild.
        FragmentManager fragmentManager = (fragment != null ? fragment : this).getFragmentManager();
        if (fragmentManager == null)
            return;
        // Only status 200 rebuilds the list screen from current data; any other status leaves it
        // as it is.
        if (status == 200) {
            replaceForFragment(fragment);
        }
        // Home is enabled again whatever the status, undoing the disable done when the refresh
        // icon was tapped.
        MainActivity.setHomeEnabled(true, fragmentManager.findFragmentById(R.id.container));

    }

    /**
     * Pops every entry up to and including "frag_set_goal",
     * then removes the fragment itself, because component screens are added on top of the list
     * rather than replacing it.
     */
    public void popFragment(Fragment fragment) {

        // Uses the passed fragment's activity rather than this one's, so it also works for a
        // fragment other than this instance.
        FragmentManager fragmentManager = fragment.getActivity().getFragmentManager();
        fragmentManager.popBackStack("frag_set_goal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        // Both popBackStack and commit are queued by the FragmentManager, so the count logged here
        // may still include entries that are about to be popped.
        Log.d(TAG, "back POP Fragment is: : " + fragment + "backstack " + fragmentManager.getBackStackEntryCount());
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            Log.d(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(i).getName());
        }

    }


    /**
     * Closes a component screen and returns to its list: the screen is popped, the bar is rebuilt
     * for the list, the tapped item is undimmed and list taps are enabled again. fragment must
     * still be attached, because its activity and manager are read after the pop is queued.
     */
    public void navigateBack(Fragment fragment, MyApplication myApp) {

        if (fragment instanceof TermsFragment || fragment instanceof GoalComponentFragment) {
            // Set before setupBackActionBar, which copies title into the new bar.
            title = "Goal";
            popFragment(fragment);
            setupBackActionBar(fragment, myApp);
            highlightFor(fragment, myApp);

            // Goal and terms screens always end on a fresh GoalFragment so the goal list redraws;
            // the instance is kept in homeFragment.
            homeFragment = new GoalFragment();

            // fragment still has its manager here because the removal made in popFragment is only
            // queued.
            FragmentTransaction trasaction = fragment.getFragmentManager().beginTransaction();
            trasaction.replace(R.id.container, homeFragment).commit();
        } else {


            popFragment(fragment);
            setupBackActionBar(fragment, myApp);
            highlightFor(fragment, myApp);

            // Only a GoalFragment passed in is replaced by a fresh copy; other list screens stay
            // in the container as they were.
            if (fragment instanceof GoalFragment) {
                FragmentTransaction trasaction = fragment.getFragmentManager().beginTransaction();
                GoalFragment goalFragment = new GoalFragment();
                trasaction.replace(R.id.container, goalFragment).commit();
            }
        }
        // Runs last in both branches, so all five list screens accept taps again.
        resetStaticFlags();
    }


    /**
     * Reopens terms only when the stored goal's metric is exactly "AddGoal" and
     * MetricFormatter.getDisplayName gives a result for it; otherwise the call does nothing.
     */
    public void showNewTermsFragment() {

        // The primary object must be a Goal, or the cast throws.
        Goal goalObject = (Goal) app.getObjectHolder().getPrimaryObject();

        if (MetricFormatter.getDisplayName(goalObject.getMetric()) != null && "AddGoal".equals(goalObject.getMetric())) {
            TermsFragment termsFragment = new TermsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("snapObject", goalObject);
            termsFragment.setArguments(bundle);

            // Added over the container rather than replacing it, on an unnamed back stack entry,
            // and tagged "newTermsComponent".
            getActivity().getFragmentManager().beginTransaction().add(R.id.container, termsFragment, "newTermsComponent").addToBackStack(null).commit();

        }
    }

    /**
     * Builds the list screen's bar after navigateBack, taking the activity from fragment so it
     * works even when fragment is not this instance; its arrow toggles the slider and its refresh
     * icon refreshes for fragment.
     */
    public void setupBackActionBar(final Fragment fragment, final MyApplication myApp) {
        final AppCompatActivity mActivity = (AppCompatActivity) fragment.getActivity();

        final ActionBar actionBar = mActivity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.action_bar, null);
        refreshImage = (ImageView) view.findViewById(R.id.refresh_image_action_bar);
        titleView = (TextView) view.findViewById(R.id.titleActionBar);
        titleView.setTypeface(myApp.getGillSansLightTypeface());
        titleView.setTextSize(22.0f);
        titleView.setText(title);

        ImageView imageView = (ImageView) view.findViewById(R.id.homeButtonActionbar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the slider is open, the arrow only closes it.
                if (MainActivity.sliderPanel.isSliderOpen()) {
                    MainActivity.sliderPanel.closeSlider();
                } else {

                    // The manager is created on first need so that cancel has a target; the slider
                    // opens only after the cancel.
                    if (refreshManager == null) {
                        refreshManager = RefreshManager.getInstance(myApp, ComponentNavigationFragment.this);
                    }
                    refreshManager.cancel();
                    MainActivity.sliderPanel.openSlider(270);
                }

            }
        });


        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager newFragmentManager = getFragmentManager();

                // Fall back to the activity's manager once this fragment is detached
                newFragmentManager = newFragmentManager == null ? mActivity.getFragmentManager() : newFragmentManager;

                // Home is turned off before the refresh starts; onRefreshComplete or
                // onRefreshStopped turn it back on.
                MainActivity.setHomeEnabled(false, newFragmentManager.findFragmentById(R.id.container));


                // A manager is fetched on every tap with this fragment as listener, replacing any
                // kept one; refreshImage is read from the field, so the icon of the latest bar is
                // used.
                refreshManager = RefreshManager.getInstance(myApp, ComponentNavigationFragment.this);
                refreshManager.refreshIconWithFragment(refreshImage, fragment);
            }
        });
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);


    }

    /**
     * Same sequence as popFragment, but acting on the fragment the container holds, found through
     * this fragment's manager and popped through the activity's.
     */
    public void popCurrentFragment() {
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);

        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.popBackStack("frag_set_goal", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(currentFragment);
        transaction.commit();
        Log.d(TAG, "back POP Fragment is: : " + currentFragment + "backstack " + fragmentManager.getBackStackEntryCount());
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            Log.d(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(i).getName());
        }
    }

    /**
     * backBlocked is static, so writing it through this sets it for every instance.
     */
    public void setBackBlocked(boolean val) {
        this.backBlocked = val;
    }

    /**
     * Works like setupBackActionBar but is built from this fragment's activity and app with a dark
     * grey background; its refresh icon calls refreshIcon with no fragment.
     */
    public void setupRefreshActionBar() {
        final AppCompatActivity mActivity = (AppCompatActivity) getActivity();

        final ActionBar actionBar = mActivity.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_grey)));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar, null);
        refreshImage = (ImageView) view.findViewById(R.id.refresh_image_action_bar);
        titleView = (TextView) view.findViewById(R.id.titleActionBar);
        titleView.setTypeface(app.getGillSansLightTypeface());
        titleView.setTextSize(22.0f);
        titleView.setText(title);

        ImageView imageView = (ImageView) view.findViewById(R.id.homeButtonActionbar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.sliderPanel.isSliderOpen()) {
                    MainActivity.sliderPanel.closeSlider();
                } else {

                    if (refreshManager == null) {
                        refreshManager = RefreshManager.getInstance(app, ComponentNavigationFragment.this);
                    }
                    refreshManager.cancel();
                    MainActivity.sliderPanel.openSlider(270);
                }

            }
        });


        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looked up through the captured activity's manager, not this fragment's own.
                MainActivity.setHomeEnabled(false, mActivity.getFragmentManager().findFragmentById(R.id.container));


                // As in setupBackActionBar, a new manager is fetched per tap with this fragment as
                // listener.
                refreshManager = RefreshManager.getInstance(app, ComponentNavigationFragment.this);
                refreshManager.refreshIcon(refreshImage);
            }
        });
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);


    }


    /**
     * Adds a GoalComponentFragment for the stored goal over the container, tagged
     * "newGoalComponent", on an unnamed back stack entry.
     */
    public void showNewGoalFragment() {

        Goal goalObject = (Goal) app.getObjectHolder().getPrimaryObject();
        // The log line reads the goal's unit, so the Goal must have a unit set.
        Log.d(TAG, " back from set metric value AND goal metic is: " + goalObject.getUnit().getSymbols());
        GoalComponentFragment goalFragment = new GoalComponentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("snapObject", goalObject);
        goalFragment.setArguments(bundle);

        getActivity().getFragmentManager().beginTransaction().add(R.id.container, goalFragment, "newGoalComponent").addToBackStack(null).commit();


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar builders, showNewGoalFragment and showNewTermsFragment all read app and
        // rely on this having run.
        app = (MyApplication) getActivity().getApplication();
    }


    /**
     * Same undimming as highlightFor, but for the fragment now in the container and using app; the
     * container must hold a fragment, since its class name is logged.
     */
    public void highlightCurrentItem() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container);

        if (fragment != null && fragment instanceof MuscleCompositionFragment || fragment != null && fragment instanceof CompositionWaterFragment
                || fragment != null && fragment instanceof CompositionFatFragment || fragment != null && fragment instanceof CompositionBoneFragment) {
            CompositionFragment.list.getChildAt(app.getUserPreferences().getPosition() - CompositionFragment.list.getFirstVisiblePosition()).setAlpha(1.0f);
        }
        if (fragment != null && fragment instanceof SnapComponentFragment) {
            SnapFragment.snapGrid.getChildAt(app.getUserPreferences().getPosition() - SnapFragment.snapGrid.getFirstVisiblePosition()).setAlpha(1.0f);
        }
        if (fragment != null && fragment instanceof GoalComponentFragment) {
            GoalFragment.goalGrid.getChildAt(app.getUserPreferences().getPosition() - GoalFragment.goalGrid.getFirstVisiblePosition()).setAlpha(1.0f);
        }
        if (fragment != null && fragment instanceof BaselineComponentFragment) {
            BaselineFragment.fadeSlice(app.getUserPreferences().getPosition(), 1.0f);
        }
        if (fragment != null && fragment instanceof ResultComponentFragment) {
            ResultFragment.setCircleAlpha(app.getUserPreferences().getPosition(), 1.0f);
        }
        Log.d(TAG, "Current fragment from Components: " + fragment.getClass().getSimpleName());
    }

    /**
     * Reopens taps on every list screen; list screens clear these flags when they open a
     * component, as CompositionFragment does with itemsEnabled.
     */
    public void resetStaticFlags() {
        CompositionFragment.itemsEnabled = true;
        BaselineFragment.clicksEnabled = true;
        ResultFragment.clickEnabled = true;
        SnapFragment.itemClickEnabled = true;
        GoalFragment.clickEnabled = true;

    }


    @Override
    public void onRefreshStopped() {
        // getFragmentManager is null once this fragment is detached, and then there is nothing to
        // enable home for.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            MainActivity.setHomeEnabled(true, fragmentManager.findFragmentById(R.id.container));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Captured at resume; the key listener tests this value for as long as the screen stays
        // resumed.
        final Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);

        // Only the baseline and result flags are reset here; the other three wait for
        // resetStaticFlags.
        BaselineFragment.clicksEnabled = true;
        ResultFragment.clickEnabled = true;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            // These fields live as long as the listener; goalChildCount stays 0 unless the
            // captured fragment is a GoalComponentFragment.
            int termsChildCount, goalChildCount;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                ViewGroup view;
                // The root must be a LinearLayout or a RelativeLayout for the cast to succeed.
                if (v instanceof LinearLayout) {
                    view = (LinearLayout) v;
                } else {
                    view = (RelativeLayout) v;
                }

                // Counts are taken on every key event, press or release, so they reflect the
                // layout at the moment of the key.
                if (currentFragment instanceof GoalComponentFragment) {
                    goalChildCount = view.getChildCount();
                }

                if (currentFragment instanceof TermsFragment) {
                    termsChildCount = view.getChildCount();
                }
                // Only the release of the back key acts; any other event returns false below.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    if (currentFragment instanceof TermsFragment) {
                        title = "Goal";
                    }

                    // Terms screens follow the same child-count rules as the action bar arrow.
                    if (currentFragment instanceof TermsFragment) {
                        if (termsChildCount > 7) {
                            if (!app.getUserPreferences().isPartialGoal()) {
                                showNewTermsFragment();
                            } else {
                                navigateBack(currentFragment, app);
                                app.getUserPreferences().savePartialGoal(false);
                            }
                        } else if (termsChildCount == 5 || termsChildCount == 6) {
                            navigateBack(currentFragment, app);
                        } else if (termsChildCount == 1) {
                            RelativeLayout childLayout = (RelativeLayout) view.getChildAt(0);
                            int childrenCount = childLayout.getChildCount();
                            if (childrenCount > 7) {
                                if (!app.getUserPreferences().isPartialGoal()) {
                                    showNewTermsFragment();
                                } else {
                                    navigateBack(currentFragment, app);
                                    app.getUserPreferences().savePartialGoal(false);
                                }
                            } else {
                                navigateBack(currentFragment, app);
                            }
                        } else {
                            showNewTermsFragment();
                        }
                    } else {

                        // A non-terms screen with goalChildCount 1 opens a new goal component
                        // unless back is blocked, in which case the key is swallowed. Every other
                        // count, including the 0 left for non-goal screens, closes the screen.
                        if (goalChildCount == 1) {

                            if (ComponentNavigationFragment.backBlocked) {
                                return true;
                            }
                            showNewGoalFragment();
                        } else {

                            // Order matters: highlightCurrentItem runs before popCurrentFragment,
                            // while the container still holds the component whose type picks the
                            // list to undim.
                            setupRefreshActionBar();
                            highlightCurrentItem();
                            resetStaticFlags();
                            popCurrentFragment();

                            // With exactly 6 children the goal list is rebuilt afresh, as
                            // navigateBack does for goal screens.
                            if (goalChildCount == 6) {
                                getActivity().getFragmentManager().beginTransaction().replace(R.id.container, new GoalFragment()).commit();
                            }

                        }

                    }

                    Log.d(TAG, "Back Pressed " + String.valueOf(currentFragment));
                    // The back release is always consumed here, so nothing else handles it.
                    return true;
                }
                return false;
            }
        });
    }

}
