/*
 * Base class for screens that highlight one of seven section tabs and build their own action bar.
 * The tab views are static fields of SliderFragment. selectTab first calls initTabs to reload the
 * tab views and resources. It then marks the matching tab with a coloured background and a white
 * icon, restores the other icons, optionally closes the slider panel, and rebuilds the action bar.
 * The bar's home button toggles the slider panel, and its refresh icon starts a refresh through
 * RefreshManager. The static activity field, shared by all instances, is set by initTabs and read
 * by the static drawable helper.
 */
package ro.priderix.boditrax.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.utilities.RefreshManager;
import ro.boditrax.fitnessfirst.R;

public abstract class ColoredTabFragment extends Fragment {

    private LinearLayout[] tabLayouts;
    private ImageView[] tabImages;
    private TextView titleView;
    /**
     * Set only in initTabs, so the static helper below works only after some instance has called
     * initTabs.
     */
    private static Activity activity;

    private int[] tabImageIds;
    private int[] tabColorIds;

    private MyApplication app;

    /**
     * The drawable has just one state, so the colour shows only while the view is selected and
     * unselected views draw no background from it.
     */
    public static StateListDrawable createSelectedDrawable(int colorResource) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected},
                activity.getResources().getDrawable(colorResource));
        return states;
    }

    public void initTabs() {
        activity = getActivity();
        app = (MyApplication) getActivity().getApplication();

        // The four arrays below are index-aligned: one entry per tab.
        tabLayouts = new LinearLayout[]{SliderFragment.baselineLayout, SliderFragment.compositionLayout,
                SliderFragment.resultLayout, SliderFragment.physiqueLayout, SliderFragment.goalLayout, SliderFragment.trackLayout,
                SliderFragment.snapLayout};

        tabImages = new ImageView[]{SliderFragment.redCircleBaseline, SliderFragment.purpleCircleComposition,
                SliderFragment.darkBlueCircleResult, SliderFragment.lightBlueCirclePhysique,
                SliderFragment.darkGreenCircleGoal, SliderFragment.lightGreenCircleTrack,
                SliderFragment.yellowCircleSnap};

        tabImageIds = new int[]{R.drawable.red_image, R.drawable.purple_image,
                R.drawable.dark_blue_image, R.drawable.light_blue_image,
                R.drawable.dark_green_image, R.drawable.light_green_image,
                R.drawable.yellow_image};

        // Colour resources for a selected tab's background, in the same order as the image
        // resources above.
        tabColorIds = new int[]{R.color.color_red_image,
                R.color.color_purple_image,
                R.color.color_dark_blue_image,
                R.color.color_light_blue_image,
                R.color.color_dark_green_image,
                R.color.color_light_green_image,
                R.color.color_yellow_image};
    }

    public void selectTab(LinearLayout tab, String title, boolean isSlideMenu) {
        // Reloaded on every call, so the arrays hold whatever views SliderFragment's static fields
        // point to at that moment.
        initTabs();
        for (int i = 0; i < tabLayouts.length; i++) {
            // Tabs are matched by view id, not by reference. For example, passing the composition
            // layout gives index 1 the purple background and the white icon. The other tabs get
            // their own coloured icons back and lose their selected state, so any earlier
            // state-list background on them goes blank.
            if (tabLayouts[i].getId() == tab.getId()) {
                tabLayouts[i].setSelected(true);
                tabLayouts[i].setBackgroundDrawable(createSelectedDrawable(tabColorIds[i]));
                tabImages[i].setImageResource(R.drawable.white_image);
            } else {
                tabImages[i].setImageResource(tabImageIds[i]);
                tabLayouts[i].setSelected(false);
            }
        }
        if (isSlideMenu) {
            MainActivity.sliderPanel.closeSlider();
        }
        setupActionBar(title);
    }

    public abstract void setHomeEnabled(boolean enabled);

    public void setupActionBar(String title) {
        // Casts the host to AppCompatActivity and expects a support action bar to be present.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Home and title are hidden so that only the custom view below shows in the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dark_grey)));
        // Inflated without a parent; it is attached by setCustomView further down.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar, null);
        titleView = (TextView) v.findViewById(R.id.titleActionBar);
        titleView.setTypeface(app.getGillSansLightTypeface());
        titleView.setTextSize(22);
        titleView.setText(title);

        // The callers swap the list screen before this bar is built, so the handlers go through
        // the activity rather than this fragment, which is being removed. The panel's
        // SliderFragment reloads the section shown once a refresh ends.
        final FragmentNavigationListener sectionReloader =
                (FragmentNavigationListener) activity.getFragmentManager().findFragmentById(R.id.sliderContainer);
        ImageView homeActionBarButton = (ImageView) v.findViewById(R.id.homeButtonActionbar);
        homeActionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.sliderPanel.isSliderOpen()) {
                    MainActivity.sliderPanel.closeSlider();
                } else {
                    // Any running refresh stops before the panel opens, as on the other bars.
                    RefreshManager.getInstance(app, sectionReloader).cancel();
                    MainActivity.sliderPanel.openSlider(270);
                }
            }
        });

        final ImageView refreshImage = (ImageView) v.findViewById(R.id.refresh_image_action_bar);
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables home on the fragment now in the container before the refresh icon
                // starts its refresh.
                MainActivity.setHomeEnabled(false, activity.getFragmentManager().findFragmentById(R.id.container));
                RefreshManager.getInstance(app, sectionReloader).refreshIcon(refreshImage);
            }
        });

        actionBar.setCustomView(v);
        // The custom view set just above appears only once custom display is turned on.
        actionBar.setDisplayShowCustomEnabled(true);
    }

    // Full opacity when enabled, faded otherwise.
    public void setContentEnabled(boolean enabled) {
        ((ViewGroup) getView().getParent()).setAlpha(enabled ? 1f : .4f);
    }
}
