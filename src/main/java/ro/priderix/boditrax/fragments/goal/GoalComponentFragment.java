/*
 * Shows one body-metric goal as an arc progress bar with start, current and target readings, and
 * lets the user edit or delete it. onCreateView reads the Goal from the arguments, binds the
 * views, then fills the bar and readings from the goal's start, current and target values. The
 * edit and delete buttons first check the connection and the stored token expiry. When the token
 * is close to expiring, RefreshTokenTask gets a new one and runs the follow-up step only on HTTP
 * 200. The fragment is also the api client's listener, so request statuses arrive through
 * onTokenStatus and onRequestStatus and the background tasks read them back from fields.
 */
package ro.priderix.boditrax.fragments.goal;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.IntListener;
import ro.priderix.boditrax.callback.SimpleCallback;
import ro.priderix.boditrax.callback.ToggleListener;
import ro.priderix.boditrax.customViews.ColorArcProgressBar;
import ro.priderix.boditrax.fragments.ComponentNavigationFragment;
import ro.priderix.boditrax.metric.MetricFormatter;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.model.GoalRecord;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.priderix.boditrax.utilities.GoalValueFragment;
import ro.priderix.boditrax.utilities.RefreshManager;
import ro.priderix.boditrax.utilities.ResponseParser;
import ro.boditrax.fitnessfirst.R;

/**
 * Implements several callback interfaces so one instance can be handed to the api client,
 * RefreshManager and GoalValueFragment, and their results land in this object's fields.
 */
public class GoalComponentFragment extends ComponentNavigationFragment implements BooleanListener, ToggleListener,
        IndexListener, IntListener, FragmentNavigationListener {

    private Context context;
    private View rootView;

    /**
     * Set from the Goal in onCreateView; the value "AddGoal" selects the add-goal layout instead
     * of the goal view.
     */
    private String metric;
    /**
     * Compared with "st lb", "' \"" and "m cm" to choose whether readings are split into two
     * parts.
     */
    private String unitSymbols;
    private double goalValue;
    private double startValue;
    private double currentValue;
    /**
     * Stays 0 unless updateProgress computes a value; see there for how it is derived.
     */
    private int progressPercent; // percentage progress value
    /**
     * Status of the last token request, written by onTokenStatus while RefreshTokenTask runs and
     * read by that task afterwards.
     */
    private int httpStatus;
    /**
     * Status of the last goal request, written by onRequestStatus while GoalFetchTask runs
     * getGoal.
     */
    private int statusCode;
    /**
     * Read from preferences in bindViews and replaced after a successful refresh, so later fetch
     * and delete tasks send the new token.
     */
    private String accessToken; //current token
    private String refreshToken; //from refresh token request
    private String username;
    private String password;

    /**
     * Updated by onConnectionChanged and by the edit button; the tasks send requests when either
     * this or hasConnection is true.
     */
    private boolean isOnline;
    /**
     * Snapshot of the connection state, taken once in bindViews.
     */
    private boolean hasConnection;
    /*  API   */
    private BoditraxApiClient apiClient;
    private ResponseParser responseParser;

    /*  APPLICATION   */
    private MyApplication app; // application logic objects here

    private Goal goal;
    /*  UI    */

    private LinearLayout coverLayout; // transparent layout used to simulate blocking behaviour until loading
    private ImageView toolbarLeftIcon;        // this icon is deactivated
    private ImageView rotatingIcon;

    private TextView futureReadingView;
    private TextView presentReadingView;
    private TextView pastReadingView;

    private TextView futureUnitView;
    private TextView presentUnitView;
    private TextView pastUnitView;

    private Button editButton;
    private Button deleteButton;
    private ColorArcProgressBar progressBar;

    /**
     * Must run after goal is set, since it reads unit, start, current and target from it. A null
     * target becomes goalValue 0, which updateProgress treats as no progress, and a target string
     * that is not a number makes Double.parseDouble throw.
     */
    private void bindViews(View view) {
        // get APP instance
        app = (MyApplication) getActivity().getApplication();
        responseParser = app.getJsonParser();
        hasConnection = app.getSessionManager().isConnected();
        accessToken = app.getUserPreferences().getAccessToken();

        progressBar = (ColorArcProgressBar) view.findViewById(R.id.arcProgressBarComponent);

        pastReadingView = (TextView) view.findViewById(R.id.pastReadingTextView);
        presentReadingView = (TextView) view.findViewById(R.id.presentReadingTextView);
        futureReadingView = (TextView) view.findViewById(R.id.futureReadingTextView);

        pastUnitView = (TextView) view.findViewById(R.id.pastRTextView);
        presentUnitView = (TextView) view.findViewById(R.id.presentRTextView);
        futureUnitView = (TextView) view.findViewById(R.id.futureRTextView);

        pastReadingView.setTypeface(app.getGillSansLightTypeface());
        presentReadingView.setTypeface(app.getGillSansLightTypeface());
        futureReadingView.setTypeface(app.getGillSansLightTypeface());
        pastUnitView.setTypeface(app.getGillSansLightTypeface());
        presentUnitView.setTypeface(app.getGillSansLightTypeface());
        futureUnitView.setTypeface(app.getGillSansLightTypeface());

        unitSymbols = goal.getUnit().getSymbols();
        startValue = goal.getStart();
        currentValue = goal.getCurrent();
        goalValue = (goal.getGoal() != null) ? Double.parseDouble(goal.getGoal()) : 0;

        editButton = (Button) view.findViewById(R.id.goalComponent_edit_button);
        editButton.setTypeface(app.getGillSansTypeface());

        deleteButton = (Button) view.findViewById(R.id.setValueGoal_delete_button);
        deleteButton.setTypeface(app.getGillSansTypeface());

        coverLayout = (LinearLayout) view.findViewById(R.id.animation_cover_grey_layout);
    }

    /**
     * Turns the image once around its centre every four seconds and repeats without end, at
     * constant speed because of the linear interpolator.
     */
    private void startSpinAnimation(ImageView image) {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);

        image.setAnimation(rotate);
    }

    /* ***************************************************************** */
    private int getWholePart(double snapValue, String unit) {
        if (unit.equals("' \"")) {
            snapValue *= 0.083333f; // convert to feet
            return (int) snapValue;
        } else {
            snapValue /= 100;
            return (int) (snapValue % 10);
        }
    }

    /**
     * Returns the leftover inches, rounded, or for other units the last two digits. For 70, 5.8333
     * feet leaves 0.8333 of a foot, and times 12 that rounds to 10 inches; for 175 it returns 75.
     * The rounding can reach 12, which splitValue carries over.
     */
    private int getFractionalPart(double snapValue, String unit) {
        if (unit.equals("' \"")) {
            snapValue *= 0.083333f;
            int feet = (int) snapValue;
            double decimalsOnly = snapValue - feet;
            return (int) Math.round(decimalsOnly * 12); // display inches for decimals
        } else
            return (int) (snapValue % 100);
    }

    /**
     * A null symbol string gives an empty label rather than a label showing "(null)".
     */
    private void setUnitLabel(ColorArcProgressBar bar) {
        String unitSuffix = (goal.getUnit().getSymbols() != null) ? "(" + goal.getUnit().getSymbols() + ")" : "";
        bar.setUnit(unitSuffix);
    }

    /**
     * The title is the MetricFormatter display name of the goal's metric in upper case.
     */
    private void setTitleLabel(ColorArcProgressBar bar) {
        String label = goal.getMetric();
        String formatedTitle = MetricFormatter.getDisplayName(label).toUpperCase();
        bar.setTitle(formatedTitle);
    }

    /**
     * Progress is the share of the distance from start to goal already covered, in whichever
     * direction the goal lies. Example: start 90, goal 80 and current 85 give 100*5/10 = 50.
     * Moving away from the goal, an equal start and goal, or a goal of 0 all give 0. Going past
     * the goal keeps counting, so current 70 with the same start and goal gives 200.
     */
    private void updateProgress(ColorArcProgressBar bar) {
        if (goalValue != 0) {
            if (startValue > goalValue) { // target reading is lower than current start
                if (currentValue > startValue) {
                    progressPercent = 0; //wrong direction
                } else {
                    progressPercent = (int) Math.round((100 * (startValue - currentValue)) / (startValue - goalValue));
                }
            } else if (startValue < goalValue) { // target reading is higher than start
                if (currentValue < startValue) {
                    progressPercent = 0; //wrong direction
                } else {
                    progressPercent = (int) Math.round((100 * (currentValue - startValue)) / (goalValue - startValue));
                }
            } else {
                progressPercent = 0;
            }
        } else {
            progressPercent = 0;
        }
        // When progress is 0 the bar is set a second time to 0.1, which draws a small visible mark
        // instead of an empty arc.
        bar.setCurrentValues(progressPercent);

        if (progressPercent == 0) // set the progress to 0.1 to get that nice mark
            bar.setCurrentValues(0.1f);
    }

    /**
     * Returns both parts for the two-part units; for every other unit it puts the raw value in
     * slot 0 and leaves slot 1 at 0.
     */
    private double[] splitValue(double val) {
        double[] result = new double[2]; // [0] - integer part / [1] - decimal part
                                         //when there is no decimal part = 0

        if ("st lb".equals(unitSymbols)) { // for stones and pounds split in st/lb
            // 0.071428 is about 1/14, turning pounds into stones. Example: 154 gives 10.99991
            // stones, so 10 whole stones and round(0.99991*14) = 14 pounds, which the check below
            // carries over to 11 st 0 lb.
            double stones = 0.071428 * val; // convert to stones
            int wholeStones = (int) stones;

            int pounds = (int) Math.round((stones - (double) wholeStones) * 14); // see how many lb in the rest
            if (pounds >= 14) {
                wholeStones += 1;
                pounds = 0;
            }

            result[0] = wholeStones;
            result[1] = pounds;
        } else if ("' \"".equals(unitSymbols) || "m cm".equals(unitSymbols)) { // sau splitam si pe distanta
            // The value is rounded to a whole number first, so both helpers work on whole inches
            // or centimetres.
            result[0] = getWholePart(Math.round(val), unitSymbols);
            result[1] = getFractionalPart(Math.round(val), unitSymbols);
            // Rounding can give 12 inches, so that case carries over to the next whole foot.
            if ("' \"".equals(unitSymbols) && result[1] >= 12) {
                result[1] = 0;
                result[0] = result[0] + 1;
            }
        } else // but for every other unit return the original value
            result[0] = val;

        return result;
    }

    /**
     * Fills the three reading views, and the target view shows "N/A" when the goal has no target.
     * That is also why decimalGoal can stay an empty array: it is indexed only when a target
     * exists.
     */
    private void updateReadings() {
        double[] decimalStart = splitValue(goal.getStart());
        double[] decimalCurrent = splitValue(goal.getCurrent());
        double[] decimalGoal = new double[0];
        if (goal.getGoal() != null)
            decimalGoal = splitValue(Double.parseDouble(goal.getGoal()));

        // The unit's decimals choose between no decimal places and one; any nonzero value gives
        // one.
        int precision = goal.getUnit().getDecimals();

        if (("st lb".equals(unitSymbols) || "m cm".equals(unitSymbols)) || "' \"".equals(unitSymbols)) {

            // Two-part units show both parts as whole numbers separated by a space, so 154 lb
            // appears as "11 0".
            pastReadingView.setText(String.format("%.0f", decimalStart[0]) + " " + String.format("%.0f", decimalStart[1]));
            presentReadingView.setText(String.format("%.0f", decimalCurrent[0]) + " " + String.format("%.0f", decimalCurrent[1]));
            futureReadingView.setText((goal.getGoal() == null) ? "N/A" : String.format("%.0f", decimalGoal[0]) + " " + String.format("%.0f", decimalGoal[1]));
        } else {
            if (precision == 0) {

                pastReadingView.setText(String.format("%.0f", decimalStart[0]));
                presentReadingView.setText(String.format("%.0f", decimalCurrent[0]));
                futureReadingView.setText((goal.getGoal() == null) ? "N/A" : String.format("%.0f", decimalGoal[0]));

            } else {

                pastReadingView.setText(String.format("%.1f", decimalStart[0]));
                presentReadingView.setText(String.format("%.1f", decimalCurrent[0]));
                futureReadingView.setText((goal.getGoal() == null) ? "N/A" : String.format("%.1f", decimalGoal[0]));
            }
        }
    }

    /**
     * Stores the absolute expiry in epoch seconds, computed as now plus the token's expires-in
     * value; a token issued at 1000 with 3600 gives 4600.
     */
    private void saveTokenTimestamp(OAuthToken authToken) {
        Long currentSeconds = System.currentTimeMillis() / 1000; // get current time in miliseconds and transform it in seconds
        Long expireTime = currentSeconds + authToken.getExpiresIn(); // get token expiration value
        app.getUserPreferences().saveExpireTime(expireTime); // set the expiration time on LoginSession
        Log.d(TAG, "timestamp is: " + expireTime.toString());
    }

    /**
     * Counts the token as expiring within a 10-second margin: with expiry 1000, a current time of
     * 995 gives 1005 > 1000, so it counts as expiring.
     */
    private boolean isTokenExpiring() {
        Long currentSeconds = System.currentTimeMillis() / 1000;
        Long tokenExpirationTime = app.getUserPreferences().getExpireTime();
        boolean isExpiring = currentSeconds + 10 > tokenExpirationTime;
        Log.d(TAG, "token expiration time: " + tokenExpirationTime + " current time: " + currentSeconds + "10");
        return isExpiring;
    }

    /* ***************************************************************** */

    private void confirmDeleteGoal() {

        // NO only closes the dialog. YES refreshes the token first if needed, then shows the
        // loading cover, deletes the goal in the background and asks RefreshManager to reload, and
        // onRefreshComplete then navigates back.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        // set title
        alertDialogBuilder.setTitle("Really delete this goal?");

        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to delete your goal? You cannot undo this action.")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // apiClient is set here because RefreshTokenTask reads it from the field,
                        // while the credentials are passed to it as parameters.
                        if (isTokenExpiring()) { //if the token is expired, refresh it first
                            apiClient = app.getApiClient(); // this is used to make requests to the server
                            username = app.getUserPreferences().getUsername();
                            password = app.getUserPreferences().getPassword();
                            new RefreshTokenTask(new SimpleCallback() {
                                @Override
                                public void onComplete() {
                                    // Runs only after a refresh that ends with status 200; with
                                    // any other status the dialog closes and nothing is deleted.
                                    showLoading();
                                    new GoalDeleteTask().execute(new Integer[]{getGoalId()});
                                    RefreshManager.getInstance(app, GoalComponentFragment.this).refreshFromFragment(GoalComponentFragment.this, GoalComponentFragment.this);
                                }
                            }).execute(new String[]{username, password});

                        } else {
                            showLoading();
                            new GoalDeleteTask().execute(new Integer[]{getGoalId()});
                            // The reload is requested right after the delete task is queued,
                            // without waiting for the delete to finish.
                            RefreshManager.getInstance(app, GoalComponentFragment.this).refreshFromFragment(GoalComponentFragment.this, GoalComponentFragment.this);
                        }
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // show alert dialog
        alertDialogBuilder.show();

    }

    /**
     * Asks for a new token with the username and password passed as params[0] and params[1]. It
     * relies on apiClient being set before execute is called.
     */
    private class RefreshTokenTask extends AsyncTask {

        /**
         * Called only when the refresh ends with status 200.
         */
        private SimpleCallback onRefreshed;

        public RefreshTokenTask(SimpleCallback onRefreshed) {
            this.onRefreshed = onRefreshed;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Object array from execute is cast to String[]; each call site here passes a
            // String array.
            return requestTokenRefresh((String[]) params);
        }

        protected String requestTokenRefresh(String... params) {
            String username = params[0];
            String password = params[1];
            String response = apiClient.requestToken(username, password, true, GoalComponentFragment.this);
            // httpStatus is not returned by the request. It is set through onTokenStatus, which
            // the api client calls because this fragment is passed to it as the listener.
            if (httpStatus == 200) {
                // The tokens and their expiry are saved on the background thread, before
                // onPostExecute runs, so later isTokenExpiring checks see the new expiry.
                OAuthToken tokenResponse = responseParser.parseToken(response);
                accessToken = tokenResponse.getAccessToken();
                refreshToken = tokenResponse.getRefreshToken();

                // save the access and refresh token in app Session
                app.getUserPreferences().saveAccessToken(accessToken);
                app.getUserPreferences().saveRefreshToken(refreshToken);
                saveTokenTimestamp(tokenResponse);
            }
            // The raw response is returned whatever the status, and handleRefreshResult decides by
            // httpStatus alone.
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleRefreshResult((String) result);
        }

        protected void handleRefreshResult(String result) {
            super.onPostExecute(result);
            // Runs as part of onPostExecute on the UI thread, so the callback can touch views
            // directly.
            if (httpStatus == 200) {
                Log.d(TAG, "request id onPostExecute");
                onRefreshed.onComplete();
            }
            // the response body holds the tokens, so only the status is logged
            Log.d(TAG, "Refresh token request finished and request starus is: " + httpStatus);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. It undoes showLoading by hiding
     * and unblocking the cover and re-enabling the toolbar icon.
     */
    private void hideCover() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverLayout.setVisibility(View.INVISIBLE); // hide transparent grey overlay layer
                coverLayout.setClickable(false);

                toolbarLeftIcon.setEnabled(true);
                toolbarLeftIcon.setAlpha(1f);
            }
        });
    }


    /**
     * Fetches the goal series for an id and saves the id of the last record in preferences, or 0
     * when the series is empty.
     */
    private class GoalFetchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchGoal((Integer[]) params);
        }

        protected String fetchGoal(Integer... params) {
            String goalResult = null;

            // With both connection flags false no request is made, so the result stays null and
            // the task returns null without touching preferences.
            if (isOnline || hasConnection) {

                goalResult = app.getApiClient().getGoal(params[0], accessToken, GoalComponentFragment.this);
            }
            if (goalResult == null) // if result is null, get out
                return null;

            // statusCode is set through onRequestStatus, called by the api client during getGoal.
            if (statusCode < 400) { // if the request was successful
                // Only a status below 400 reaches here; a failed request leaves the stored goal id
                // unchanged.
                GoalRecord[] goalArray = app.getJsonParser().parseSeries(goalResult);
                if (goalArray.length != 0) {
                    app.getUserPreferences().saveGoalId(goalArray[goalArray.length - 1].getId());
                    Log.d(TAG, "goal id is: " + goalArray[goalArray.length - 1].getId());
                } else {
                    app.getUserPreferences().saveGoalId(0);
                }
            }
            return goalResult;

        }
    }

    /**
     * Sends the delete request and returns null; the reply from deleteGoal is discarded.
     */
    private class GoalDeleteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteGoal((Integer[]) params);
        }

        protected String deleteGoal(Integer... params) {
            if (isOnline || hasConnection) {
                app.getApiClient().deleteGoal((params[0]), accessToken);
            }
            return null;
        }
    }

    /**
     * Called by RefreshManager after the reload that follows a delete, and it navigates back
     * whatever the status is.
     */
    @Override
    public void onRefreshComplete(int status, Fragment fragment) {
        navigateBack(this, app);
    }

    /* ***************************************************************** */

    @Override
    public void onTokenStatus(int status) {
        // RefreshTokenTask reads this value right after requestToken returns.
        httpStatus = status;
    }

    @Override
    public void onRequestStatus(int status) {
        // GoalFetchTask reads this value right after getGoal returns.
        statusCode = status;
    }

    @Override
    public void onConnectionChanged(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * Strips the first character of the metric name and parses the rest, so a metric that is not a
     * letter followed by digits makes parseInt throw NumberFormatException.
     */
    public int getGoalId() {
        StringBuilder str = new StringBuilder(goal.getMetric()); // get '4976' from 's4976'
        str.deleteCharAt(0);
        return Integer.parseInt(str.toString()); // goal id will be 4976
    }

    @Override
    public void onFlagChanged(boolean newFlag) { // hide the UI overlay when the flag is false
        if (!newFlag)
            hideCover();
    }

    /**
     * Shows the grey cover and makes it clickable so touches on it go no further, and dims and
     * disables the toolbar's left icon until hideCover runs.
     */
    public void showLoading() {
        coverLayout.setVisibility(View.VISIBLE);
        coverLayout.setClickable(true); // block clicking

        toolbarLeftIcon.setEnabled(false);
        toolbarLeftIcon.setAlpha(0.6f);

        rotatingIcon.setVisibility(View.INVISIBLE);
        startSpinAnimation(rotatingIcon);
    }

    /* ***************************************************************** */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        title = "Goal";
        Bundle goalBundle = getArguments();
        setupActionBar();

        android.support.v7.app.ActionBar actionBar = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
        // The custom action bar view is expected to hold the left icon at child 0 and the rotating
        // icon at child 2, and both are cast to ImageView.
        rotatingIcon = (ImageView) ((ViewGroup) actionBar.getCustomView()).getChildAt(2); // image view
        toolbarLeftIcon = (ImageView) ((ViewGroup) actionBar.getCustomView()).getChildAt(0);

        // The goal comes from the "snapObject" argument, so getArguments must not return null
        // here.
        goal = (Goal) goalBundle.getSerializable("snapObject"); // get the Goal object passed here


        context = this.getActivity();

        // the Goal may be missing, in which case no metric is read
        if (goal != null) { metric = goal.getMetric(); }

        // A missing goal leaves metric null, and a null metric takes the goal-view branch below.
        if ("AddGoal".equals(metric)) {
            rootView = inflater.inflate(R.layout.add_new_goal, container, false);
        } else {

            rootView = inflater.inflate(R.layout.goal_click_component, container, false);

            // Binding has to come before the label, progress and reading calls, which use
            // progressBar and the values read from goal.
            bindViews(rootView);

            setTitleLabel(progressBar);
            setUnitLabel(progressBar);
            updateProgress(progressBar);
            updateReadings();

            //go to Set Value Fragment while this is clicked
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The connection state is read again on each click rather than taken from the
                    // snapshot made in bindViews.
                    isOnline = app.getSessionManager().isConnected();
                    if (!isOnline) { // avoid mix-ups by letting the user know he is offline
                        Toast.makeText(context, getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                    } else {
                        if (isTokenExpiring()) { //if the token is expired, refresh it first
                            apiClient = app.getApiClient(); // this is used to make requests to the server
                            username = app.getUserPreferences().getUsername();
                            password = app.getUserPreferences().getPassword();
                            new RefreshTokenTask(new SimpleCallback() {
                                @Override
                                public void onComplete() {
                                    // The fetch runs in the background while GoalValueFragment
                                    // inflates its layout into rootView at once, so the saved goal
                                    // id may not be updated before the new layout appears.
                                    new GoalFetchTask().execute(new Integer[]{getGoalId()});
                                    // Replacing the parent fragment with a nested Fragment
                                    new GoalValueFragment(goal, getGoalId(), app, GoalComponentFragment.this, toolbarLeftIcon, rotatingIcon)
                                            .inflateLayout(R.layout.fragment_set_new_goal_value, rootView);
                                }
                            }).execute(new String[]{username, password});

                        } else {
                            new GoalFetchTask().execute(new Integer[]{getGoalId()});

                            // Replacing the parent fragment with a nested Fragment
                            new GoalValueFragment(goal, getGoalId(), app, GoalComponentFragment.this, toolbarLeftIcon, rotatingIcon)
                                    .inflateLayout(R.layout.fragment_set_new_goal_value, rootView); // inflate its own layout
                        }
                    }
                }
            });


            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the connection is checked here; token expiry is handled after the user
                    // confirms in the dialog.
                    if (app.getSessionManager().isConnected()) {
                        confirmDeleteGoal();
                    } else {
                        Toast.makeText(app.getApplicationContext(), "Please check your internet connection first.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // For "AddGoal" the returned view has no bound fields or click listeners.
        return rootView;
    }
}
