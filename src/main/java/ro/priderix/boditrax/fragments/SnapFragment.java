/*
 * Shows the stored snaps in a grid and, on a tap, adds a SnapComponentFragment carrying the chosen
 * snap on top of the section container. loadSnaps reads the list from the application database
 * into a SnapAdapter. The item listener then checks three gates in turn: the interactive flag, a
 * closed slider panel, and the static itemClickEnabled. onMenuAction maps direction codes 2, 3 and
 * 4 to a switch to TrackFragment, closing the panel and opening it. Back while this view has focus
 * finishes the activity.
 */
package ro.priderix.boditrax.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.adapter.SnapAdapter;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.fragments.snap.SnapComponentFragment;
import ro.priderix.boditrax.model.Snap;
import ro.priderix.boditrax.utilities.GestureHandler;
import ro.priderix.boditrax.utilities.GestureHandler.GestureListener;
import ro.boditrax.fitnessfirst.R;

public class SnapFragment extends ColoredTabFragment implements GestureListener {

    public static final String TAG = "i";
    /**
     * Static, so other code can reach the grid; each bindViews call rebinds it to the newest view.
     */
    public static GridView snapGrid;
    private TextView tapText;
    private MyApplication app;
    private List<Snap> snaps;
    private SnapAdapter snapAdapter;
    private Snap selectedSnap;
    private SnapComponentFragment existingComponentFragment, componentFragment;
    private Bundle arguments;
    private GestureHandler gestureHandler;
    private boolean interactive = true;
    /**
     * Shared by every instance. A tap that adds the component fragment sets it to false, and
     * nothing in this class sets it true again, so further taps do nothing until code elsewhere
     * resets it.
     */
    public static boolean itemClickEnabled = true;

    private void bindViews(View view) {
        app = (MyApplication) getActivity().getApplication();
        snapGrid = (GridView) view.findViewById(R.id.snapGridView);

        tapText = (TextView) view.findViewById(R.id.tapText);
        tapText.setTypeface(app.getGillSansLightTypeface());
        // A single component fragment and a single argument bundle are made per view, and every
        // tap reuses them.
        componentFragment = new SnapComponentFragment();
        arguments = new Bundle();
    }

    private void loadSnaps() {
        // The list is read once per view creation; newer database rows appear only after the view
        // is rebuilt, as SliderFragment.showCurrentSection does with a new instance.
        snaps = app.getDatabase().listSnaps();
        snapAdapter = new SnapAdapter(snaps, this);
        snapGrid.setAdapter(snapAdapter);
    }

    /**
     * Turning the home state off blocks tile taps through interactive, and the same flag is passed
     * on to setContentEnabled.
     */
    @Override
    public void setHomeEnabled(boolean enabled) {
        interactive = enabled;
        setContentEnabled(enabled);
    }

    //   Touch control
    @Override
    public void onGestureBegin() {

    }

    @Override
    public void onGestureView(View v) {

    }

    @Override
    public void onMenuAction(int direction) {
        switch (direction) {
            // Code 2 replaces the container with a new TrackFragment using slide-down animations,
            // then calls selectTab with the static trackLayout, the title Track and false.
            case 2:
                getActivity().getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in_down, R.animator.fragment_slide_out_down_total)
                        .replace(R.id.container, new TrackFragment())
                        .commit();
                selectTab(SliderFragment.trackLayout, "Track", false);
                break;
            case 3:
                MainActivity.sliderPanel.closeSlider();
                break;

            case 4:
                MainActivity.sliderPanel.openSlider(270);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_snap, container, false);
        bindViews(view);
        loadSnaps();
        snapGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (interactive) {
                    if (!MainActivity.sliderPanel.isSliderOpen()) {
                        if (itemClickEnabled) {
                            // The position is saved before the checks below, so it is stored even
                            // when the tapped snap opens nothing.
                            app.getUserPreferences().savePosition(position);
                            selectedSnap = (Snap) parent.getAdapter().getItem(position);
                            // A snap opens only if it has unit symbols, a nonzero change or a
                            // nonzero end value. A snap with none of these ignores the tap and
                            // leaves itemClickEnabled unchanged.
                            if (selectedSnap.getUnit().getSymbols() != null || selectedSnap.getChange() != 0.0 || selectedSnap.getEnd() != 0.0) {
                                arguments.putSerializable("snapObject", selectedSnap);
                                // Dims the tapped tile to 0.3 opacity; nothing in this class
                                // restores it.
                                v.setAlpha(0.3f);
                                // A single SnapComponentFragment instance is reused. If it is
                                // still attached, the tap is dropped so the same fragment is not
                                // added twice.
                                existingComponentFragment = (SnapComponentFragment) getFragmentManager().findFragmentByTag("newComponent");
                                if (existingComponentFragment != null) {
                                    if (componentFragment.isAdded()) {
                                        itemClickEnabled = false;
                                        return;
                                    }
                                    // When the reused fragment already has arguments, the new snap
                                    // is merged into them with putAll instead of replacing them.
                                    if (componentFragment.getArguments() != null) {
                                        componentFragment.getArguments().putAll(arguments);
                                    } else {
                                        componentFragment.setArguments(arguments);
                                    }
                                } else {
                                    componentFragment.setArguments(arguments);
                                }

                                // The component fragment is added on top of the grid, not in place
                                // of it, and goes on the back stack so that popping removes it. It
                                // slides in from the left and, on pop, slides out to the right.
                                getActivity().getFragmentManager().beginTransaction()
                                        .setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right)
                                        .add(R.id.container, componentFragment, "newComponent")
                                        .addToBackStack(null)
                                        .commit();
                                itemClickEnabled = false;
                            }
                        }
                    }
                }
            }
        });
        //////////////Gesture listener////////////////////////////////

        gestureHandler = new GestureHandler(getActivity(), this);
        // Every touch on the root view goes to GestureHandler; returning true consumes it, so it
        // does not reach views beneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureHandler.handleTouch(v, event);
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to get key events, and it is set up again on
        // each resume. Back acts only on key release, so one press finishes the activity once
        // instead of popping fragments.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().finish();
                        Log.d(TAG, "Back Pressed");
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
