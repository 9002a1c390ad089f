/*
 * Shows the user's stored goals in a grid and, on a tap, slides a detail fragment into the
 * activity's container. setupViews must run before loadGoals, because loadGoals reads the
 * application object and the grid that setupViews assigns; onCreateView calls them in that order
 * and then sets the click listener. A tap on a goal whose metric has a display name, is not
 * "AddGoal" and has a goal value opens the goal component; any other tap opens the terms
 * component. Both paths put the goal under the "snapObject" key of one shared Bundle and also hand
 * it to the application's object holder.
 */
package ro.priderix.boditrax.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.adapter.GoalAdapter;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Goal;
import ro.boditrax.fitnessfirst.R;

public class GoalFragment extends ColoredTabFragment {

    public static final String LOG_TAG = "e";
    /**
     * Static, so every instance shares it and other classes can read it; it is set false once the
     * goal component is added, and nothing in this class sets it back to true.
     */
    public static boolean clickEnabled = true;
    /**
     * Static so other classes can reach the grid; it holds the grid from the most recently created
     * view.
     */
    public static GridView goalGrid;
    private MyApplication app;
    private List<Goal> goals;    // list of goals;
    private GoalAdapter adapter; // custom adapter for displaying each goal in the grid;
    private Bundle arguments;    // arguments passed to the opened component, holding the selected Goal
    private TextView pastTextView, presentTextView, futureTextView, info1TextView, info2TextView;
    private ro.priderix.boditrax.fragments.goal.GoalComponentFragment goalComponent;       // component opened for a goal with a known metric;
    private ro.priderix.boditrax.fragments.goal.GoalComponentFragment taggedGoalComponent; // goal component found by its tag;
    private TermsFragment termsFragment;                                           // component opened for any other goal;
    private TermsFragment taggedTermsComponent;                                    // terms component found by its tag;
    private Goal selectedGoal;

    /**
     * Gates taps in the click listener; it starts true and changes only through setHomeEnabled.
     */
    private boolean active = true;

    private void setupViews(View view) {
        // One Bundle is made per view and reused for every tap, so each tap overwrites the earlier
        // "snapObject" entry instead of making a new bundle.
        arguments=new Bundle();
        app = (MyApplication) getActivity().getApplication();

        goalGrid = (GridView) view.findViewById(R.id.goalGridView);

        pastTextView = (TextView) view.findViewById(R.id.pastRTextView);
        presentTextView = (TextView) view.findViewById(R.id.presentRTextView);
        futureTextView = (TextView) view.findViewById(R.id.futureRTextView);

        pastTextView.setTypeface(app.getGillSansLightTypeface());
        presentTextView.setTypeface(app.getGillSansLightTypeface());
        futureTextView.setTypeface(app.getGillSansLightTypeface());

        info2TextView = (TextView) view.findViewById(R.id.g_info2_textView);
        info1TextView = (TextView) view.findViewById(R.id.g_info1_textView);

        info1TextView.setTypeface(app.getGillSansLightTypeface());
        info2TextView.setTypeface(app.getGillSansLightTypeface());

        // Both components are made once per view and reused, so the isAdded checks in the listener
        // refer to the same instances across taps.
        goalComponent = new ro.priderix.boditrax.fragments.goal.GoalComponentFragment();
        termsFragment = new TermsFragment();
    }

    private void loadGoals(){

        goals = app.getDatabase().listGoals();
        adapter = new GoalAdapter(goals,this);
        goalGrid.setAdapter(adapter);
    }

    @Override
    public void setHomeEnabled(boolean enabled) {
        // Stored so the click listener also ignores taps while disabled, in addition to the
        // content being disabled.
        this.active = enabled;
        setContentEnabled(enabled);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content is enabled whenever the activity is created; active is left as it is here.
        setContentEnabled(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_goal, container, false);
        setupViews(view);
        loadGoals();

        // Clicks are handled only while the fragment is active, the sliding panel is not expanded
        // and clicks are enabled; the selected goal then opens either the goal component or the terms component
        goalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (active && !MainActivity.sliderPanel.isSliderOpen() && clickEnabled) {

                    // Remember the selected position and goal
                    app.getUserPreferences().savePosition(position);
                    selectedGoal = (Goal) parent.getAdapter().getItem(position);

                    Log.d(LOG_TAG,"goal object's GOAL is: "+selectedGoal.getGoal());

                    app.getObjectHolder().setPrimaryObject(selectedGoal);
                    // Example: a goal with metric "AddGoal" or a null goal value falls to the else
                    // branch and opens the terms component, as does any metric that
                    // MetricFormatter gives no display name for.
                    if (MetricFormatter.getDisplayName(selectedGoal.getMetric()) != null && !"AddGoal".equals(selectedGoal.getMetric()) && selectedGoal.getGoal()!=null) {
                        arguments.putSerializable("snapObject",selectedGoal);
                        // Child views exist only for visible rows, so the adapter position is
                        // shifted by the first visible position; for example, position 7 with
                        // first visible position 4 dims child 3.
                        goalGrid.getChildAt(position - goalGrid.getFirstVisiblePosition()).setAlpha(0.3f);

                        taggedGoalComponent=(ro.priderix.boditrax.fragments.goal.GoalComponentFragment) getFragmentManager().findFragmentByTag("newGoalComponent");
                        // If a fragment with this tag exists but this instance is not added, the
                        // goal is merged into any existing arguments instead of replacing the
                        // bundle; if no tagged fragment exists, the arguments are set directly.
                        if(taggedGoalComponent!=null){
                            if(!goalComponent.isAdded()) {
                                if(goalComponent.getArguments()!=null){
                                    goalComponent.getArguments().putAll(arguments);
                                }
                                else{
                                    goalComponent.setArguments(arguments);
                                }
                            }
                        }
                        else{
                            goalComponent.setArguments(arguments);
                        }

                        // The component is added only if no tagged fragment exists or this
                        // instance is not added, so a second tap while it is shown does not add it
                        // twice.
                        if(taggedGoalComponent==null || !goalComponent.isAdded()) {
                            getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right).add(R.id.container, goalComponent,"newGoalComponent").addToBackStack(null).commit();
                        }
                        // Later taps are ignored from here on, because clickEnabled is static and
                        // this class does not reset it.
                        clickEnabled=false;
                    }
                    else{
                        arguments.putSerializable("snapObject",selectedGoal);
                        // An add from a quick earlier tap may still be pending; it is run first so
                        // that the tag lookup finds it.
                        getFragmentManager().executePendingTransactions();
                        taggedTermsComponent=(TermsFragment) getFragmentManager().findFragmentByTag("newTermsComponent");
                        if(taggedTermsComponent!=null){
                            if(!termsFragment.isAdded()) {
                                if(termsFragment.getArguments()!=null){
                                    termsFragment.getArguments().putAll(arguments);
                                }
                                else{
                                    termsFragment.setArguments(arguments);
                                }
                            }
                            else{
                                // The terms component is already showing, so the tap ends without
                                // a new transaction.
                                return;
                            }
                        }
                        else{
                            termsFragment.setArguments(arguments);
                        }
                        // The back stack entry is named "frag_terms", unlike the unnamed goal
                        // entry, so it can be popped by that name.
                        getActivity().getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_in_left, 0, 0, R.animator.fragment_slide_out_right).add(R.id.container, termsFragment,"newTermsComponent").addToBackStack("frag_terms").commit();
                    }
                }
            }
        });
        return view;
    }

}
