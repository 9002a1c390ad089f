/*
 * Shows the stored terms and conditions as a checkbox list and, once every term is checked and
 * agreed, switches the same fragment to choosing a goal metric and then a goal value. onCreateView
 * reads the terms JSON from user preferences. When that JSON is null, empty or "[]", the terms
 * step is skipped and the goal flow starts at once. The agree handler sends one accept request per
 * term in the background and then clears the stored terms. Before the value screen is built, an
 * access token due to expire within ten seconds is renewed by RefreshTokenTask, whose HTTP status
 * arrives through onTokenStatus into a shared field.
 */
package ro.priderix.boditrax.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.adapter.AppSupport;
import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.SimpleCallback;
import ro.priderix.boditrax.callback.SparseBooleanListener;
import ro.priderix.boditrax.customViews.WheelView;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.model.ListOfMetrics;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.model.TermsAndConditions;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.priderix.boditrax.utilities.GoalValueFragment;
import ro.priderix.boditrax.utilities.ResponseParser;
import ro.boditrax.fitnessfirst.R;

public class TermsFragment extends ComponentNavigationFragment implements SparseBooleanListener, BooleanListener, IndexListener {
    private ListView checkboxList;
    private AppSupport termsAdapter;
    /**
     * Terms parsed from preferences in onCreateView. Its size is the count a checkbox update must
     * report before agreeing can be enabled, and each entry gets its own accept request.
     */
    private List<TermsAndConditions> termsItems;
    private Button agreeButton, nextButton;
    private TermsAndConditions selectedTerm;
    private TermsAndConditions[] terms;
    private MyApplication app;
    private BoditraxApiClient apiClient;
    private View rootView;
    private ImageView rightIcon;
    private ImageView leftIcon;
    /**
     * Metrics parsed in showMetricSelection. The wheel lists them after a leading prompt, so wheel
     * entry n corresponds to metrics[n - 1].
     */
    private ListOfMetrics[] metrics;
    /**
     * Metric id handed to GoalValueFragment, resolved in showGoalValueScreen either from the wheel
     * text or from the existing goal's metric string.
     */
    private int selectedMetricId;
    /**
     * reachable follows onConnectionChanged, while online is captured once in onCreateView;
     * AcceptTermsTask sends its request only when either is true.
     */
    private boolean reachable, online;
    private String accessToken, refreshToken;
    private ResponseParser jsonParser;
    private String username, password;
    /**
     * Last HTTP status reported through onTokenStatus. RefreshTokenTask reads it in both its
     * background and main-thread steps, and it keeps its previous value until a new report
     * arrives.
     */
    private int statusCode;
    /**
     * Goal read from the arguments under "snapObject". A metric of "AddGoal" or a non-null goal
     * value leads to the metric wheel; otherwise the goal's own metric is used.
     */
    private Goal goal;
    private TextView goalTitle;
    private TextView goalMessage;
    private WheelView metricPicker;
    private TextView termsTitle, termsMessage, termsPageTitle;


    //.........................Set Goal Metric and Value inflation.............................................

    private void inflateLayout(int layout) {

        // Inflates without a parent; when the fragment already has a view, its children are
        // replaced by the new layout, so the fragment changes screens in place.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(layout, null);

        ViewGroup parent = (ViewGroup) getView();

        if (parent != null) parent.removeAllViews();
        if (parent != null) parent.addView(rootView);
        // While onCreateView is running, getView() still returns null, so the views are looked up
        // in the detached rootView, which onCreateView later returns as the fragment's view.
        if (parent == null) {

            metricPicker = (WheelView) rootView.findViewById(R.id.newGoalWheelPicker);
            nextButton = (Button) rootView.findViewById(R.id.selectGoal_next_button);
            nextButton.setTypeface(app.getGillSansLightTypeface());
            goalTitle = (TextView) rootView.findViewById(R.id.selectGoal_title);
            goalMessage = (TextView) rootView.findViewById(R.id.selectGoal_message);
        } else {
            metricPicker = (WheelView) parent.findViewById(R.id.newGoalWheelPicker);
            nextButton = (Button) parent.findViewById(R.id.selectGoal_next_button);
            nextButton.setTypeface(app.getGillSansLightTypeface());
            goalTitle = (TextView) parent.findViewById(R.id.selectGoal_title);
            goalMessage = (TextView) parent.findViewById(R.id.selectGoal_message);
        }
        goalMessage.setTypeface(app.getGillSansLightTypeface());
        goalTitle.setTypeface(app.getGillSansLightTypeface());

    }

    /**
     * Must run after app is set, because the parser and every typeface come from it.
     */
    private void bindTermsViews(View v) {

        jsonParser = app.getJsonParser();
        checkboxList = (ListView) v.findViewById(R.id.checkbox_list);
        agreeButton = (Button) v.findViewById(R.id.terms_agree_button);
        agreeButton.setTypeface(app.getGillSansLightTypeface());
        termsTitle = (TextView) v.findViewById(R.id.terms_title);
        termsTitle.setTypeface(app.getGillSansLightTypeface());
        termsMessage = (TextView) v.findViewById(R.id.terms_message);
        termsMessage.setTypeface(app.getGillSansLightTypeface());
        termsPageTitle = (TextView) v.findViewById(R.id.terms_page_title);
        termsPageTitle.setTypeface(app.getGillSansLightTypeface());


    }

    private class RefreshTokenTask extends AsyncTask<String, String, String> {

        private SimpleCallback callback;

        public RefreshTokenTask(SimpleCallback callback) {

            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... authParameters) {

            // Arguments are positional, username first and then password, matching the order used
            // in showGoalValueScreen.
            String username = authParameters[0];
            String password = authParameters[1];
            String result = apiClient.requestToken(username, password, true, TermsFragment.this);

            // statusCode is the field written by onTokenStatus, not a value returned by
            // requestToken; this fragment is passed as the listener so the call can report
            // its HTTP status before this check.
            if (statusCode == 200) {


                OAuthToken authToken = jsonParser.parseToken(result);
                accessToken = authToken.getAccessToken();
                refreshToken = authToken.getRefreshToken();

                // Saving both tokens and the new expiry lets later isTokenExpiring checks see the
                // renewed time.
                app.getUserPreferences().saveAccessToken(accessToken);
                app.getUserPreferences().saveRefreshToken(refreshToken);
                storeTimestamp(authToken);


            }


            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On any status other than 200 the callback is skipped, so the goal value screen is
            // not built and only the status is logged.
            if (statusCode == 200) {
                Log.d(TAG, "request id onPostExecute");
                callback.onComplete();

            }
            Log.d(TAG, "Refresh token request status is: " + statusCode);
        }
    }

    private class AcceptTermsTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... termIds) {
            // The accept call is made only if the server last answered or the device was online
            // when the view was created.
            if (reachable || online)
                app.getApiClient().acceptTerms(app.getUserPreferences().getAccessToken(), termIds[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String submitResult) {
        }
    }

    private void storeTimestamp(OAuthToken token) {

        // Expiry is kept in seconds: with the clock at 1000000 s and expiresIn 3600, the saved
        // value is 1003600.
        Long expireTime = System.currentTimeMillis() / 1000l + token.getExpiresIn();
        app.getUserPreferences().saveExpireTime(expireTime);
        Log.d(TAG, "timestamp is: " + expireTime.toString());
    }

    public static boolean allChecked(final SparseBooleanArray checkedItems) {

        // An empty array has no false entry, so it counts as all checked.
        for (int i = 0; i < checkedItems.size(); i++) {

            if (!checkedItems.valueAt(i))
                return false;
        }
        return true;
    }

    private void setupAdapter() {

        // The adapter gets this fragment as its listener, which is how checkbox changes reach
        // onCheckedItemsChanged.
        termsAdapter = new AppSupport(termsItems, this);
        checkboxList.setAdapter(termsAdapter);
    }

    @Override
    public void onCheckedItemsChanged(SparseBooleanArray checkedItems) {

        // The button changes state only when the update reports as many entries as there are
        // terms; with fewer entries it keeps its previous state.
        if (checkedItems.size() == termsItems.size())
            if (TermsFragment.allChecked(checkedItems)) {

                agreeButton.setEnabled(true);
                agreeButton.setBackground(getResources().getDrawable(R.drawable.rounded_agree_button_enable));
            } else {
                agreeButton.setEnabled(false);
                agreeButton.setBackground(getResources().getDrawable(R.drawable.rounded_agree_button_disable));
            }


        if (agreeButton.isEnabled()) {

            // A new click listener is attached on every update that leaves the button enabled,
            // replacing the earlier one.
            agreeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Same branch rule as onCreateView: a new goal, or one that already has a
                    // value, goes to the metric wheel. Otherwise the goal is saved as partial and
                    // goes straight to the value screen with its own metric.
                    if ("AddGoal".equals(goal.getMetric()) || goal.getGoal() != null) {

                        showMetricSelection();
                        // One AcceptTermsTask per term, each sending a single term id; the tasks
                        // run independently and their results are not checked.
                        for (int i = 0; i < termsItems.size(); i++) {

                            AcceptTermsTask task = new AcceptTermsTask();
                            task.execute(termsItems.get(i).getId());
                        }
                    } else {

                        app.getUserPreferences().savePartialGoal(true);
                        showGoalValueScreen();
                        for (int i = 0; i < termsItems.size(); i++) {

                            AcceptTermsTask task = new AcceptTermsTask();
                            task.execute(termsItems.get(i).getId());
                        }
                    }
                    // Clearing the stored terms makes the terms check in onCreateView and
                    // onActivityCreated fail next time, so the goal flow then starts directly.
                    app.getUserPreferences().clearTermsCond();

                }
            });
        }
    }

    // ...................................Set New GOAL METRIC...................................

    public void showMetricSelection() {

        // Swaps the current layout for the metric wheel. Next stays disabled until the wheel
        // reports a selection.
        inflateLayout(R.layout.fragment_set_new_goal_metric);
        nextButton.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
        nextButton.setEnabled(false);

        metrics = jsonParser.parseMetricLists(app.getUserPreferences().getListMetrics());

        // The array is one longer than metrics to hold the leading prompt. For metrics with ids 4
        // and 7, it holds the prompt, the display name for "b4" and the display name for "b7".
        String[] metricNames = new String[metrics.length + 1];
        metricNames[0] = "Please select a metric...";

        for (int i = 1; i < metrics.length + 1; i++) {

            String metricFull = MetricFormatter.getDisplayName("b" + metrics[i - 1].getId());
            metricNames[i] = metricFull;
        }

        title = "Goal";
        ArrayList<String> mainList = new ArrayList<String>(Arrays.asList(metricNames));

        metricPicker.setItems(mainList);
        metricPicker.setSeletion(0);
        setupActionBar();
        // Child 0 and child 2 of the action bar's custom view are taken as the left and right
        // icons, which are later handed to GoalValueFragment.
        ViewGroup actionView = (ViewGroup) ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
        rightIcon = (ImageView) actionView.getChildAt(2);
        leftIcon = (ImageView) actionView.getChildAt(0);
        metricPicker.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int seletedIndex, String seletedItem) {

                // Each wheel change first resets Next to disabled; the index then decides whether
                // it is enabled again.
                nextButton.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
                nextButton.setEnabled(false);

                if (seletedIndex == 1) {
                    nextButton.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_disable));
                    nextButton.setEnabled(false);

                } else {
                    nextButton.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_agree_button_enable));
                    nextButton.setEnabled(true);
                }
                Log.d(TAG, "SELECTED index is: " + seletedIndex);
            }

        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "wheelView metric selected: " + metricPicker.getSeletedItem());
                // The value screen may start a token refresh, so it opens only while the session
                // manager reports a connection.
                if (app.getSessionManager().isConnected())
                    showGoalValueScreen();
                else
                    Toast.makeText(app.getApplicationContext(), "Please check your internet conection first.", Toast.LENGTH_SHORT).show();

            }
        });
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.container);

        Log.d(TAG, "FFF Fragment is: : " + currentFragment);

    }


    private boolean isTokenExpiring() {

        Long timestamp = System.currentTimeMillis() / 1000l;
        Long tokenExpTime = app.getUserPreferences().getExpireTime();

        // True when the token ends within the next ten seconds: with an expiry of 1000 and a
        // current time of 995, 1005 > 1000 gives true.
        boolean expired = timestamp + 10l > tokenExpTime;

        Log.d(TAG, "token expiration time: " + tokenExpTime + " current time: " + timestamp + "10");

        return expired;
    }


// .............................................Set new Goal Value & Unit................................................................


    public void showGoalValueScreen() {


        if ("AddGoal".equals(goal.getMetric()) || goal.getGoal() != null) {

            // Picks the first metric whose display name matches the wheel text, ignoring case. If
            // none matches, selectedMetricId keeps its earlier value.
            for (ListOfMetrics metric : metrics) {

                if (metricPicker.getSeletedItem().toLowerCase().equals(MetricFormatter.getDisplayName("b" + metric.getId()).toLowerCase())) {
                    selectedMetricId = metric.getId();
                    break;
                }
            }
        } else {

            // Drops the first character of the goal's metric string and parses the rest, so "b12"
            // gives 12.
            StringBuilder sb = new StringBuilder(goal.getMetric());
            sb.deleteCharAt(0);

            selectedMetricId = Integer.parseInt(sb.toString());

            title = "Goal";
            setupActionBar();
            ViewGroup actionView = (ViewGroup) ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
            rightIcon = (ImageView) actionView.getChildAt(2);
            leftIcon = (ImageView) actionView.getChildAt(0);

        }


        // An expiring token is renewed first, and the value screen is then built in the task's
        // callback, which runs only after a 200 response.
        if (isTokenExpiring()) {

            apiClient = app.getApiClient();
            username = app.getUserPreferences().getUsername();
            password = app.getUserPreferences().getPassword();

            RefreshTokenTask refreshTokenTask = new RefreshTokenTask(new SimpleCallback() {


                @Override
                public void onComplete() {

                    // getActiveGoal supplies null for an "AddGoal" metric. The value layout is
                    // inflated into rootView.
                    GoalValueFragment goalValueFragment = new GoalValueFragment(getActiveGoal(), selectedMetricId, app, TermsFragment.this, leftIcon, rightIcon);
                    goalValueFragment.inflateLayout(R.layout.fragment_set_new_goal_value, rootView);
                }
            });

            refreshTokenTask.execute(username, password);

        } else {

            GoalValueFragment goalValueFragment = new GoalValueFragment(getActiveGoal(), selectedMetricId, app, TermsFragment.this, leftIcon, rightIcon);
            goalValueFragment.inflateLayout(R.layout.fragment_set_new_goal_value, rootView);
        }

    }

    private Goal getActiveGoal() {


        return !"AddGoal".equals(goal.getMetric()) ? goal : null;
    }

    @Override
    public void onConnectionChanged(boolean connected) {

        reachable = connected;
    }

    @Override
    public void onTokenStatus(int statusCode) {

        this.statusCode = statusCode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When terms exist nothing is done here, since onCreateView already set up the list.
        // Otherwise the goal flow runs again now that getView() is attached, so inflateLayout
        // replaces the view's children instead of building a detached layout.
        if (app.getUserPreferences().getTermsCond() != null && !app.getUserPreferences().getTermsCond().equals("") && !app.getUserPreferences().getTermsCond().equals("[]")) {
        } else {

            if ("AddGoal".equals(goal.getMetric()) || goal.getGoal() != null) {
                // This inflation is replaced at once, because showMetricSelection reassigns
                // rootView through inflateLayout.
                rootView = inflater.inflate(R.layout.fragment_set_new_goal_metric, (ViewGroup) getView().getParent(), false);
                showMetricSelection();

            } else {
                app.getUserPreferences().savePartialGoal(true);
                showGoalValueScreen();
            }
            Log.d(TAG, "Terms and cond==NULL");

            title = "Goal";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        app = (MyApplication) getActivity().getApplication();
        online = app.getSessionManager().isConnected();

        // app must be set before this, since bindTermsViews and the later setup read fonts,
        // preferences and the parser from it.
        rootView = inflater.inflate(R.layout.terms_and_conditions, container, false);

        // Binding resources to views
        bindTermsViews(rootView);

        title = "Terms and Conditions";

        // Both branches below and the agree handler read goal, so it is loaded before the terms
        // check.
        goal = (Goal) this.getArguments().getSerializable("snapObject");

        Log.d(TAG, " goal object's Goal in Terms and Cond. is: " + goal.getGoal());

        // Terms count as present unless the stored string is null, empty or "[]".
        if (app.getUserPreferences().getTermsCond() != null && !app.getUserPreferences().getTermsCond().equals("") && !app.getUserPreferences().getTermsCond().equals("[]")) {

            terms = jsonParser.parseItems(app.getUserPreferences().getTermsCond());

            termsItems = new ArrayList<TermsAndConditions>(Arrays.asList(terms));
            setupAdapter();

            checkboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {

                    selectedTerm = (TermsAndConditions) parent.getAdapter().getItem(position);

                    // Tapping an item opens its link in a viewer activity only when URLUtil
                    // accepts the URL; other items do nothing on tap.
                    if (URLUtil.isValidUrl(selectedTerm.getUrl())) {

                        Uri link = Uri.parse(selectedTerm.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, link);
                        getActivity().startActivity(intent);

                    }
                }
            });

        } else {

            if ("AddGoal".equals(goal.getMetric()) || goal.getGoal() != null) {
                // getView() is still null here, so inflateLayout inside showMetricSelection builds
                // a new detached layout, and that becomes the rootView returned below.
                rootView = inflater.inflate(R.layout.fragment_set_new_goal_metric, container, false);
                showMetricSelection();

            } else {
                app.getUserPreferences().savePartialGoal(true);
                showGoalValueScreen();
            }
            Log.d(TAG, "Terms and cond==NULL");

            title = "Goal";
        }

        // Runs after either branch has set title, then reads the two icons again for the view
        // being returned.
        setupActionBar();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ViewGroup actionView = (ViewGroup) actionBar.getCustomView();
        rightIcon = (ImageView) actionView.getChildAt(2);
        leftIcon = (ImageView) actionView.getChildAt(0);

        return rootView;
    }
}
