/*
 * Hosts the main screen: a fragment container, a custom action bar with menu and refresh buttons,
 * and a slide-in menu held by SliderPanel. On creation it builds the panel, adds the menu
 * fragment, fills the action bar and shows BaselineFragment after a short delay. A refresh runs
 * through RefreshManager, which reports back through onRefreshStopped and onRefreshComplete. Both
 * callbacks re-enable home on the current fragment, and a 200 result also reloads the baseline
 * screen. sliderPanel and titleText are static so other classes can reach them through
 * MainActivity.
 */
package ro.priderix.boditrax.activities;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.fragments.BaselineFragment;
import ro.priderix.boditrax.fragments.ResultFragment;
import ro.priderix.boditrax.fragments.ColoredTabFragment;
import ro.priderix.boditrax.fragments.CompositionFragment;
import ro.priderix.boditrax.fragments.GoalFragment;
import ro.priderix.boditrax.fragments.PhysiqueFragment;
import ro.priderix.boditrax.fragments.SnapFragment;
import ro.priderix.boditrax.fragments.TrackFragment;
import ro.priderix.boditrax.utilities.RefreshManager;
import ro.boditrax.fitnessfirst.R;

public class MainActivity extends AppCompatActivity implements FragmentNavigationListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    private ImageView refreshImage;
    /**
     * Static and replaced on each onCreate, so it always refers to the panel of the most recently
     * created MainActivity.
     */
    public static SliderPanel sliderPanel;
    public static TextView titleText;
    private MyApplication app;
    private RefreshManager refreshManager;
    private float screenDensity;

    /**
     * Must run after setContentView, because the SliderPanel constructor looks up the content view
     * and adds its own container beside it.
     */
    private void initApp() {
        app = (MyApplication) getApplication();
        sliderPanel = new SliderPanel(this);
        screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;
        Log.d(TAG, " density is: " + screenDensity);
    }

    /**
     * Replaces whatever is in the container with a new BaselineFragment after 300 ms; used at
     * startup and after a successful refresh.
     */
    private void showInitialFragment() {
        // On the main thread; a screen stopped by then still takes the list, one gone drops it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().replace(R.id.container, new BaselineFragment())
                        .commitAllowingStateLoss();
            }
        }, 300);
    }

    /**
     * Replaces the default title and home icon with the inflated action_bar layout and wires its
     * menu and refresh buttons.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_grey)));
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.action_bar, null);
        refreshImage = (ImageView) v.findViewById(R.id.refresh_image_action_bar);
        titleText = (TextView) v.findViewById(R.id.titleActionBar);
        titleText.setTypeface(app.getGillSansLightTypeface());
        titleText.setTextSize(22);
        titleText.setText("Baseline");
        ImageView menuButton = (ImageView) v.findViewById(R.id.homeButtonActionbar);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the panel; opening it first cancels any running refresh
                // and then slides in a 270 dp wide panel.
                if (sliderPanel.isSliderOpen()) {
                    sliderPanel.closeSlider();
                } else {
                    if (refreshManager == null)
                        refreshManager = RefreshManager.getInstance(app, MainActivity.this);
                    refreshManager.cancel();
                    sliderPanel.openSlider(270);
                }
            }
        });
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is disabled on the current fragment while a refresh runs; onRefreshStopped
                // or onRefreshComplete turns it back on.
                setHomeEnabled(false, getFragmentManager().findFragmentById(R.id.container));
                refreshManager = RefreshManager.getInstance(app, MainActivity.this);
                refreshManager.refreshIcon(refreshImage);
            }
        });
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Each listed fragment type is treated as a ColoredTabFragment; a null fragment or any other
     * type leaves nothing to change.
     */
    public static void setHomeEnabled(boolean enabled, Fragment fragment) {
        ColoredTabFragment colored = null;
        if (fragment != null && (fragment instanceof BaselineFragment)) {
            colored = (BaselineFragment) fragment;
        } else if (fragment != null && (fragment instanceof CompositionFragment)) {
            colored = (CompositionFragment) fragment;
        } else if (fragment != null && (fragment instanceof ResultFragment)) {
            colored = (ResultFragment) fragment;
        } else if (fragment != null && (fragment instanceof PhysiqueFragment)) {
            colored = (PhysiqueFragment) fragment;
        } else if (fragment != null && (fragment instanceof GoalFragment)) {
            colored = (GoalFragment) fragment;
        } else if (fragment != null && (fragment instanceof TrackFragment)) {
            colored = (TrackFragment) fragment;
        } else if (fragment != null && (fragment instanceof SnapFragment)) {
            colored = (SnapFragment) fragment;
        }
        if (colored != null)
            colored.setHomeEnabled(enabled);
    }

    @Override
    public void onRefreshStopped() {
        setHomeEnabled(true, getFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Only a 200 status reloads BaselineFragment, but home is re-enabled whatever the status.
     */
    @Override
    public void onRefreshComplete(int status, Fragment fragment) {
        Log.d(TAG, "STATUS MAIN is: " + status);
        if (status == 200) {
            showInitialFragment();
        }
        setHomeEnabled(true, getFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * setContentView comes before initApp, which needs the content view, and initApp comes before
     * showMenuFragment, which uses the sliderPanel it creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_main);
        initApp();
        sliderPanel.showMenuFragment();
        setupActionBar();
        showInitialFragment();
    }
}
