/*
 * Fetches a member's account data from the body-scan API on background tasks and stores it in user
 * preferences, the application's object holder and its database. A constructor can first request a
 * fresh OAuth token with the saved username and password. Only when that request reports status
 * 200 does it start the nine fetch tasks; otherwise it starts them at once. Every request passes
 * this object as its listener, so the status callbacks write shared fields (requestStatus,
 * responseCode) that the tasks read right after their call returns. The last task queued,
 * TrackFetchTask, is the one that reports back through FragmentPageListener.onAllTasksComplete.
 */
package ro.priderix.boditrax;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.callback.FragmentPageListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.IntListener;
import ro.priderix.boditrax.callback.SimpleCallback;
import ro.priderix.boditrax.callback.ValueListener;
import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.BodyMetrics;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.model.ListOfMetrics;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.model.Physique;
import ro.priderix.boditrax.model.Result;
import ro.priderix.boditrax.model.Snap;
import ro.priderix.boditrax.model.TermsAndConditions;
import ro.priderix.boditrax.model.UserProfile;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.priderix.boditrax.utilities.ResponseLogger;
import ro.priderix.boditrax.utilities.ResponseParser;

/**
 * The four listener interfaces let the API client report back into this object. Each callback only
 * stores its value in a field, and the background tasks read that field after their request
 * returns.
 */
public class MemberDataFetcher implements BooleanListener, IndexListener, ValueListener, IntListener {
    public static final String LOG_TAG = "a";
    /**
     * Connection state read once from the session manager at construction and never updated
     * afterwards.
     */
    private boolean networkConnected;
    /**
     * Set only through onConnectionChanged. Stays false unless the API client calls that listener.
     */
    private boolean hasConnection;
    /**
     * Status of the token request, written by onTokenStatus. Both the refresh task and the profile
     * task require it to be 200.
     */
    private int requestStatus;
    private String accessToken;
    private String username, password;
    private String lastName, gender;
    private String refreshToken, firstName;
    private MyApplication application;
    private Fragment fragment;
    private FragmentPageListener callback;
    private ResponseParser jsonParser;
    private BoditraxApiClient apiClient;
    /**
     * Status of the most recent endpoint request, whichever task made it. Each fetch task reads it
     * right after its own call to decide whether to parse and store the response.
     */
    private int responseCode;
    // Add an AsyncTask for each fragment
    private AsyncTask trackTask, resultTask, physiqueTask, snapTask, goalsTask, termsTask,
                        metricsTask, baselineTask, compositionTask;
    /**
     * Each array holds the last parsed body of one endpoint. It is written only when the status
     * read after that request is 200.
     */
    private Result[] results;
    private Physique[] physiques;
    private Snap[] snaps;
    private Goal[] goals;
    private TermsAndConditions[] termsAndConditions;
    private ListOfMetrics[] listOfMetrics;
    private Baseline[] baselines;
    private Composition[] compositions;

    /**
     * Keeps the fragment so it can be handed back unchanged to onAllTasksComplete. Fetching starts
     * immediately, so the caller must keep a reference if it wants to call cancelTasks later.
     */
    public MemberDataFetcher(Fragment fragment, MyApplication application, FragmentPageListener callback, boolean tokenRefresh) {
        this.application = application;
        this.callback = callback;
        this.fragment = fragment;
        networkConnected = application.getSessionManager().isConnected();
        jsonParser = application.getJsonParser();
        accessToken = application.getUserPreferences().getAccessToken();
        // apiClient and the credentials are assigned only in this branch. The fetch tasks call
        // application.getApiClient() directly, but the token and profile tasks use the field, and
        // those tasks run only on this path.
        if (tokenRefresh) {
            apiClient = application.getApiClient();
            username = application.getUserPreferences().getUsername();
            password = application.getUserPreferences().getPassword();
            // startFetchTasks runs only from onComplete, which TokenRefreshTask calls only on
            // status 200. A failed refresh therefore starts no fetch tasks, and the listener is
            // never notified.
            new TokenRefreshTask(new SimpleCallback() {
                @Override
                public void onComplete() {
                    startFetchTasks();
                }
            }).execute(username, password);
        } else {
            startFetchTasks();
        }
    }

    /**
     * Same as the other constructor, but without a fragment, so fragment stays null and is passed
     * as null to onAllTasksComplete.
     */
    public MemberDataFetcher(MyApplication application, FragmentPageListener callback, boolean tokenRefresh) {
        this.application = application;
        this.callback = callback;
        networkConnected = application.getSessionManager().isConnected();
        jsonParser = application.getJsonParser();
        accessToken = application.getUserPreferences().getAccessToken();
        if (tokenRefresh) {
            apiClient = application.getApiClient();
            username = application.getUserPreferences().getUsername();
            password = application.getUserPreferences().getPassword();
            new TokenRefreshTask(new SimpleCallback() {
                @Override
                public void onComplete() {
                    startFetchTasks();
                }
            }).execute(username, password);
        } else {
            startFetchTasks();
        }
    }

    private void saveTokenExpiry(OAuthToken token) {
        // Stores an absolute expiry in epoch seconds. For example, a current time of 1,000,000 s
        // and an expiresIn of 3600 save 1,003,600.
        Long timeStamp = System.currentTimeMillis()/1000 + token.getExpiresIn();
        application.getUserPreferences().saveExpireTime(timeStamp);
        Log.d(LOG_TAG, "timestamp is: " + timeStamp.toString());
    }

    //Initiate the fetch tasks of each fragment
    private void startFetchTasks() {
        // execute queues each task on AsyncTask's default serial executor, so their doInBackground
        // bodies run one after another in this order. TrackFetchTask is queued last, so its
        // completion callback comes after the others have finished.
        termsTask = new TermsFetchTask().execute();
        metricsTask = new MetricsFetchTask().execute();
        baselineTask = new BaselineFetchTask().execute();
        compositionTask = new CompositionFetchTask().execute();
        resultTask = new ResultFetchTask().execute();
        physiqueTask = new PhysiqueFetchTask().execute();
        goalsTask = new GoalFetchTask().execute();
        snapTask = new SnapFetchTask().execute();
        trackTask = new TrackFetchTask().execute();
    }

    //Cancel all fetch tasks once they have been started
    public void cancelTasks() {
        // All nine fields are assigned together in startFetchTasks, so checking termsTask covers
        // them all. If this is called while the token refresh is still running, nothing is
        // cancelled, and the tasks still start when the refresh succeeds.
        if (termsTask != null) {
            // The true argument interrupts a running doInBackground. onPostExecute does not run
            // for a cancelled task, so onAllTasksComplete is then never called.
            termsTask.cancel(true);
            metricsTask.cancel(true);
            baselineTask.cancel(true);
            compositionTask.cancel(true);
            resultTask.cancel(true);
            physiqueTask.cancel(true);
            goalsTask.cancel(true);
            snapTask.cancel(true);
            trackTask.cancel(true);
        }
    }

    @Override
    public void onConnectionChanged(boolean hasConnection) {
        // Together with networkConnected, this decides whether the fetch tasks send a request at
        // all.
        this.hasConnection = hasConnection;
    }

    @Override
    public void onTokenStatus(int status) {
        this.requestStatus = status;
    }

    @Override
    public void onEndpointStatus(int status) {
        // Both the endpoint listener and the request listener write the same responseCode field.
        this.responseCode = status;
    }

    @Override
    public void onRequestStatus(int status) {
        this.responseCode = status;
    }

    /**
     * Requests a new token on a worker thread and saves it. It runs the supplied callback on the
     * main thread only after a 200 response.
     */
    private class TokenRefreshTask extends AsyncTask<String, Void, String> {

        private SimpleCallback callback;

        public TokenRefreshTask(SimpleCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... credentials) {
            // Credentials are expected in the order username, password.
            String username = credentials[0];
            String password = credentials[1];
            return requestToken(username,password);
        }

        protected String requestToken(String username,String password) {
            // The fetcher is passed as the listener, so the request status read below is the one
            // this call reported through onTokenStatus.
            String result = apiClient.requestToken(username, password, true, MemberDataFetcher.this);
            // The API client signals a network failure with this exact string instead of a status
            // code.
            if ("Internet connection Error".equals(result)) { //Handling of a connection error
                // doInBackground runs on a worker thread, so the Toast is posted to the main
                // looper, where UI calls are allowed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(application, "Check your connection and try again!", Toast.LENGTH_LONG).show();
                    }
                });
            } else if (requestStatus == 200) { //Save data if the response code is 200
                // Both tokens and the computed expiry are persisted, and the new access token also
                // replaces the field that the fetch tasks send.
                OAuthToken token = jsonParser.parseToken(result);
                accessToken = token.getAccessToken();
                refreshToken = token.getRefreshToken();
                application.getUserPreferences().saveAccessToken(accessToken);
                application.getUserPreferences().saveRefreshToken(refreshToken);
                saveTokenExpiry(token);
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
            // onPostExecute runs on the main thread after doInBackground, so requestStatus here is
            // the value set during requestToken.
            if (requestStatus == 200) { //Get first and last name after token refresh
                // This runs alongside the fetch tasks that onComplete starts, so the saved first
                // and last name may not be stored yet when those tasks read the application
                // state.
                new ProfileFetchTask().execute();
                Log.d(LOG_TAG, "request id onPostExecute");
                callback.onComplete();
            }
            Log.d(LOG_TAG, "Refresh token request status is: " + requestStatus);
        }
    }

    /**
     * Loads the member profile and saves the first name, last name and gender. It parses on the
     * worker thread and writes preferences in onPostExecute.
     */
    private class ProfileFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            // Unlike the fetch tasks, this checks only hasConnection, not networkConnected.
            // Without a connection callback the response stays null.
            if (hasConnection) {
                response = apiClient.getWithToken("https://api.bodyscan.example/rest/v2.10/members/me", accessToken, MemberDataFetcher.this);
            }
            // Parsing needs both the token status and this request's status to be 200.
            if (requestStatus == 200 && responseCode == 200) {
                UserProfile jsonResponse = jsonParser.parseUserProfile(response);
                firstName = jsonResponse.getFirstName();
                lastName = jsonResponse.getLastName();
                gender = jsonResponse.getGender();
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (requestStatus == 200 && responseCode == 200) {
                application.getUserPreferences().saveFirstName(firstName);//Saves first name from response
                application.getUserPreferences().saveLastName(lastName);//Saves last name from response
                application.getUserPreferences().saveGender(gender);//Save gender from response
                Log.d(LOG_TAG, "request id onPostExecute");
            }
        }
    }

    /**
     * Loads the terms and conditions. It saves the raw response string in preferences and hands
     * the parsed array to the object holder.
     */
    private class TermsFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            // With neither flag set, no request is made and response stays null. Parsing then
            // depends only on whatever responseCode an earlier request left.
            if (hasConnection || networkConnected) {
                // Uses the API client's named request rather than a URL. The list-of-metrics task
                // calls it the same way.
                response = application.getApiClient().sendRequest(accessToken,"terms and conditions",MemberDataFetcher.this);
            }
            Log.d(LOG_TAG, "terms back");
            Log.d(LOG_TAG, "TERMS AND COND: " + "response: " + response);
            if (responseCode == 200) {
                termsAndConditions = jsonParser.parseItems(response);
                application.getUserPreferences().saveTermsCond(response);
                application.getObjectHolder().setSecondaryObject(termsAndConditions);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(LOG_TAG, "terms post");
        }
    }

    /**
     * Loads the list of metrics. Only the raw response is persisted; the parsed array stays in the
     * listOfMetrics field.
     */
    private class MetricsFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().sendRequest(accessToken,"list of metrics",MemberDataFetcher.this);
            }
            Log.d(LOG_TAG, "List of metrics is: " + "response: " + response);
            if (responseCode == 200) {
                listOfMetrics = jsonParser.parseMetricLists(response);
                application.getUserPreferences().saveListMetrics(response);
            }
            return response;
        }
    }

    /**
     * Loads the baselines and replaces the stored baselines with them.
     */
    private class BaselineFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/baseline",accessToken,MemberDataFetcher.this);
            }
            Log.d(LOG_TAG, "base back");

            if (responseCode == 200) {
                baselines = jsonParser.parseBaselines(response);
                // Arrays.asList gives a fixed-size view of the array, and wrapping it in ArrayList
                // makes a growable list for the database call. Composition, result, physique, goal
                // and snap use the same pattern.
                application.getDatabase().replaceBaselines(new ArrayList<>(Arrays.asList(baselines)));
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(LOG_TAG, "base post");
        }
    }

    /**
     * Loads the body composition entries and replaces the stored compositions.
     */
    private class CompositionFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/composition",accessToken,MemberDataFetcher.this);
            }
            Log.d(LOG_TAG, "comp back");
            if (responseCode == 200) {
                compositions = jsonParser.parseCompositions(response);
                application.getDatabase().replaceCompositions(new ArrayList<>(Arrays.asList(compositions)));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d(LOG_TAG, "comp post");
        }
    }

    /**
     * Loads the scan results and replaces the stored results when the request reports 200.
     */
    private class ResultFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/result",accessToken,MemberDataFetcher.this);
            }
            if (responseCode == 200) { //If no error
                results = jsonParser.parseResults(response);
                application.getDatabase().replaceResults(new ArrayList<>(Arrays.asList(results)));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the physique entries and replaces the stored physiques when the request reports 200.
     */
    private class PhysiqueFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/physique",accessToken,MemberDataFetcher.this);
            }
            if (responseCode == 200) {
                physiques = jsonParser.parsePhysiques(response);
                application.getDatabase().replacePhysiques(new ArrayList<>(Arrays.asList(physiques)));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the member's goals and replaces the stored goals when the request reports 200.
     */
    private class GoalFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/goals",accessToken,MemberDataFetcher.this);
            }
            if (responseCode == 200) {
                goals = jsonParser.parseGoals(response);
                application.getDatabase().replaceGoals(new ArrayList<>(Arrays.asList(goals)));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the snap entries and replaces the stored snaps when the request reports 200.
     */
    private class SnapFetchTask extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... urls) {
            String response = null;
            if (hasConnection || networkConnected) {
                response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/snap",accessToken,MemberDataFetcher.this);
            }
            if (responseCode == 200) {
                snaps = jsonParser.parseSnaps(response);
                application.getDatabase().replaceSnaps(new ArrayList<>(Arrays.asList(snaps)));
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the tracking data. It is the only task that reports completion, and it returns the
     * parsed BodyMetrics instead of the raw response.
     */
    private class TrackFetchTask extends AsyncTask<Void,Void,BodyMetrics> {
        @Override
        protected BodyMetrics doInBackground(Void... urls) {
            BodyMetrics bodyMetrics = null;
            if (hasConnection || networkConnected) {
                String response = application.getApiClient().getWithToken("https://api.bodyscan.example/rest/v2.10/members/me/track",accessToken,MemberDataFetcher.this);
                // Unlike the other tasks, this parses without checking responseCode, and it logs
                // the raw response through ResponseLogger.
                bodyMetrics = jsonParser.parseBodyMetrics(response);
                ResponseLogger.log(application,response);
            }
            return bodyMetrics;
        }
        @Override
        protected void onPostExecute(BodyMetrics bodyMetrics) {
            // Passes the responseCode current at this moment, which follows this task's own
            // request, together with the fragment, which is null when the fragment-less
            // constructor was used. A cancelled task skips onPostExecute, so this call does not
            // happen after cancelTasks.
            callback.onAllTasksComplete(responseCode,fragment);
        }
    }
}
