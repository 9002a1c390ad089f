/*
 * Runs the login screen: the user enters a username and password, and on success the activity
 * signs in, loads the member profile and opens MainActivity. The login button is enabled only when
 * the username is non-empty and the password is longer than four characters. A submit (button tap
 * or the keyboard's done action) clears the local database and runs CredentialsTask; on HTTP 200
 * that task saves the tokens and starts MemberFetchTask, which then starts MemberDataFetcher.
 * Status codes do not come back as return values: the API client reports them through
 * onTokenStatus and onRequestStatus into fields the tasks read. The final outcome arrives in
 * onAllTasksComplete and is handed to resultHandler.
 */
package ro.priderix.boditrax.activities;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ro.priderix.boditrax.MemberDataFetcher;
import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.callback.FragmentPageListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.IntListener;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.model.UserProfile;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.priderix.boditrax.utilities.ResponseParser;
import ro.boditrax.fitnessfirst.R;

public class LoginActivity extends AppCompatActivity implements BooleanListener, FragmentPageListener, IndexListener,
        IntListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    private BoditraxApiClient apiClient;
    private ResponseParser responseParser;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private ImageView loginButton;
    /**
     * Built by createHandlers; message 0 from CredentialsTask switches the button to the spinner
     * and creates resultHandler.
     */
    private Handler credentialsHandler;
    /**
     * Exists only after credentialsHandler has handled message 0; onAllTasksComplete sends it 0
     * for success or 1 otherwise.
     */
    private Handler resultHandler;
    /**
     * Starts as an empty string so the equals("") checks work before anything is typed; password
     * starts null, which is why every check tests it for null first.
     */
    private String username = "";
    private String password;
    private MyApplication app;
    /**
     * Set by onConnectionChanged; networkConnected is only a snapshot taken in bindViews, and
     * either flag being true allows a request.
     */
    private boolean networkReady;
    private boolean networkConnected;
    private String lastName;
    private String refreshToken;
    private String gender;
    private String firstName;
    private TextView forgotPasswordView;
    /**
     * Written by onTokenStatus and onRequestStatus while the API client runs its request on the
     * background thread, so the tasks read them only after their request has returned; both
     * default to 0.
     */
    private int credentialsCode;
    private int memberCode;
    private String authToken;
    /**
     * Static so each new toast cancels the one before it, even across instances of this activity.
     */
    private static Toast lastToast;

    /**
     * Rotates the image one full turn about its own centre every 4000 ms, with linear speed and
     * endless repeats, so it reads as a loading spinner; resetLoginButton stops it with
     * clearAnimation.
     */
    private void startSpinner(ImageView image) {
        RotateAnimation rotate = new RotateAnimation(0, +360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        image.setAnimation(rotate);
    }

    public static void showToast(String textMessage, Context context) {
        if (lastToast != null)
            lastToast.cancel();

        lastToast = Toast.makeText(context, textMessage, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    /**
     * Second step of login, started only after the token request succeeds; it fetches the member
     * profile using the saved access token.
     */
    private class MemberFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String memberJson = null;
            if (networkReady || networkConnected)
                memberJson = apiClient.getWithToken("https://apiasia.scales.example/rest/v2.10/members/me",
                        authToken, LoginActivity.this);
            // memberCode is set by onRequestStatus during getWithToken; with no network the
            // request is skipped, memberJson stays null and the parse is skipped too.
            if (credentialsCode == 200 && memberCode == 200) {
                UserProfile member = responseParser.parseUserProfile(memberJson);
                firstName = member.getFirstName();
                lastName = member.getLastName();
                gender = member.getGender();
            }
            return memberJson;
        }

        @Override
        protected void onPostExecute(String memberJson) {
            super.onPostExecute(memberJson);
            if (credentialsCode == 200 && memberCode == 200) {
                app.getUserPreferences().saveFirstName(firstName);
                app.getUserPreferences().saveLastName(lastName);
                app.getUserPreferences().saveGender(gender);
                // Passes this activity as the listener, so the result comes back through
                // onAllTasksComplete.
                new MemberDataFetcher(app, LoginActivity.this, false);
            } else {
                enableFields();
                resetLoginButton();
                showToast("Check your connection and try again!", getApplicationContext());
            }
        }
    }

    /**
     * Takes params[0] as the username and params[1] as the password; the result string is the raw
     * token response.
     */
    private class CredentialsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String credentialsToken = null;
            String username = params[0];
            String password = params[1];
            if (networkReady || networkConnected)
                credentialsToken = apiClient.requestToken(username, password, false, LoginActivity.this);
            // credentialsCode was set through onTokenStatus during requestToken; the token is
            // parsed only on 200, and the expiry time is stored alongside it.
            if (credentialsCode == 200) {
                OAuthToken oAuthToken = responseParser.parseToken(credentialsToken);
                authToken = oAuthToken.getAccessToken();
                refreshToken = oAuthToken.getRefreshToken();
                saveTimestamp(oAuthToken);
            }
            return credentialsToken;
        }

        @Override
        protected void onPostExecute(String credentials) {
            super.onPostExecute(credentials);
            // The client's error text is checked before the status code, so a connection failure
            // shows the connection toast whatever code was recorded.
            if ("Internet connection Error".equals(credentials)) {
                showToast("Check your connection and try again!", getApplicationContext());
                enableFields();
                resetLoginButton();
                Log.d(TAG, " credent req code: " + credentialsCode);
            } else if (credentialsCode == 200) {
                app.getUserPreferences().saveUsername(username);
                app.getUserPreferences().savePassword(password);
                app.getUserPreferences().saveAccessToken(authToken);
                app.getUserPreferences().saveRefreshToken(refreshToken);
                new MemberFetchTask().execute();
                credentialsHandler.sendEmptyMessage(0);
            } else if (credentialsCode == 500) {
                enableFields();
                resetLoginButton();
                showToast("Server problems, try again later!", getApplicationContext());
            } else if (credentialsCode == 0) {
                enableFields();
                resetLoginButton();
                showToast("Check your connection and try again!", getApplicationContext());
                Log.d(TAG, " credent. req. code 0 : " + credentialsCode);
            } else {
                enableFields();
                resetLoginButton();
                showToast("Username/password invalid!", getApplicationContext());
                Log.d(TAG, " credent. req. code else: " + credentialsCode);
            }
        }
    }

    /**
     * Stores an absolute expiry in epoch seconds; for example, a current time of 1,000,000 s plus
     * an expiresIn of 3600 gives 1,003,600.
     */
    private void saveTimestamp(OAuthToken token) {
        Long timestamp = System.currentTimeMillis() / 1000;
        timestamp += token.getExpiresIn();
        app.getUserPreferences().saveExpireTime(timestamp);
        Log.d(TAG, "timestamp is: " + timestamp.toString());
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, which is the UI thread here.
     * It is called right after CredentialsTask starts, and onPostExecute also runs later on the UI
     * thread, so credentialsHandler is in place before message 0 is sent.
     */
    @SuppressLint("HandlerLeak")
    private void createHandlers() {
        credentialsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    loginButton.setImageResource(R.drawable.screen_bullets);
                    startSpinner(loginButton);
                    Log.d(TAG, "CredentialsResponse Inside is: " + credentialsCode);
                    resultHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                            // Success: open the main screen and finish, so Back does not return to
                            // login.
                            case 0:
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                enableFields();
                                finish();
                                break;
                            // Failure also opens MainActivity after the long toast; the handler
                            // already runs on the UI thread, so runOnUiThread executes the block
                            // immediately.
                            case 1:
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplication(), "Check your connection and try again!",
                                                Toast.LENGTH_LONG).show();
                                        enableFields();
                                        resetLoginButton();
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    };
                }
            }
        };
    }

    /**
     * Must run before setupListeners and the click handler, which use app, apiClient and the views
     * assigned here.
     */
    private void bindViews() {
        app = (MyApplication) getApplication();
        apiClient = app.getApiClient();
        responseParser = app.getJsonParser();
        networkConnected = app.getSessionManager().isConnected();
        userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passEditText);
        forgotPasswordView = (TextView) findViewById(R.id.forgotPassword);
        userNameEditText.setHintTextColor(getResources().getColor(R.color.normal_grey));
        passwordEditText.setHintTextColor(getResources().getColor(R.color.normal_grey));
        userNameEditText.setTypeface(app.getGillSansLightTypeface());
        passwordEditText.setTypeface(app.getGillSansLightTypeface());
        forgotPasswordView.setTypeface(app.getGillSansLightTypeface());
        loginButton = (ImageView) findViewById(R.id.logInButton);
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://identity-asia.scales.example/Reset");
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            }
        });
    }

    /**
     * The button starts disabled and slightly faded; the two watchers below then switch it on and
     * off as the user types.
     */
    private void setupListeners() {
        if (loginButton != null) {
            loginButton.setEnabled(false);
            loginButton.setAlpha(0.85f);
        }
        userNameEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                username = s.toString();
                // Example: username "a" with password "abcde" (five characters) enables the
                // button; password "abcd" keeps it disabled.
                if (password != null && password.length() > 4 && !username.equals("")) {
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                    loginButton.setImageResource(R.drawable.login_button);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setImageResource(R.drawable.login_button_disabled);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                password = s.toString();
                // Uses the fresh text rather than the password field, but applies the same rule as
                // the username watcher.
                if (s.toString().length() > 4 && !username.equals("")) {
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                    loginButton.setImageResource(R.drawable.login_button);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setImageResource(R.drawable.login_button_disabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Mirrors the button's click handler, adds hiding the keyboard, and returns true
                // so the done action is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE && loginButton.isEnabled()) {// only as the button allows
                    showLoading();
                    disableFields();
                    hideKeyboard();
                    if (networkReady || networkConnected) {
                        // Wipes the previous user's stored data before the new sign-in writes its
                        // own.
                        if (app.getDatabase().getWritableDatabase() != null) {
                            app.getDatabase().clearAll();
                        }
                        new CredentialsTask().execute(username, password);
                        Log.d(TAG, "Username is: " + username);
                        createHandlers();
                    } else {
                        enableFields();
                        resetLoginButton();
                        showToast(getString(R.string.check_internet), getApplicationContext());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showLoading() {
        loginButton.setImageResource(R.drawable.screen_bullets);
        startSpinner(loginButton);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Restores the button's enabled state by the same rule the text watchers use, instead of
     * enabling it unconditionally.
     */
    private void enableFields() {
        passwordEditText.setEnabled(true);
        if (password != null && password.length() > 4 && !username.equals("")) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
        userNameEditText.setEnabled(true);
    }

    private void disableFields() {
        loginButton.setEnabled(false);
        passwordEditText.setEnabled(false);
        userNameEditText.setEnabled(false);
    }

    /**
     * Stops the spinner and puts back the active or disabled image, using the same length rule as
     * the watchers.
     */
    private void resetLoginButton() {
        loginButton.clearAnimation();
        if (password != null && password.length() > 4 && !username.equals("")) {
            loginButton.setImageResource(R.drawable.login_button);
        } else {
            loginButton.setImageResource(R.drawable.login_button_disabled);
        }
    }

    /**
     * Screen-space bounds of the field; for example, a field at (40, 300) that is 600 by 100
     * pixels gives the rectangle 40, 300, 640, 400.
     */
    protected Rect getViewBounds(EditText editText) {
        Rect rect = new Rect();
        int[] loc = new int[2];
        (editText).getLocationOnScreen(loc);
        rect.left = loc[0];
        rect.top = loc[1];
        rect.right = rect.left + (editText).getWidth();
        rect.bottom = rect.top + (editText).getHeight();
        return rect;
    }

    /**
     * Callback from MemberDataFetcher; 200 maps to message 0 and any other status to message 1.
     */
    @Override
    public void onAllTasksComplete(int status, Fragment fragment) {
        Log.d(TAG, "all task complete status: " + status);
        if (status == 200)
            resultHandler.sendEmptyMessage(0);

        else {

            resultHandler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onRequestStatus(int status) {
        memberCode = status;
    }
    @Override
    public void onConnectionChanged(boolean connected) {
        networkReady = connected;
    }

    @Override
    public void onTokenStatus(int status) {
        credentialsCode = status;
    }

    /**
     * The event is dispatched to the views first, so the tap still reaches its target; then a
     * finger-up outside the focused text field hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = super.dispatchTouchEvent(event);
        View view = getCurrentFocus();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (view instanceof EditText) {
            View innerView = getCurrentFocus();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Rect rect = getViewBounds((EditText) innerView);
                if (!rect.contains(x, y)) {
                    hideKeyboard();
                }
            }
        }
        return ret;
    }

    /**
     * The order matters: the layout must be set before bindViews looks up views, and
     * setupListeners needs the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        bindViews();
        setupListeners();
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    disableFields();
                    if (networkReady || networkConnected) {
                        if (app.getDatabase().getWritableDatabase() != null) {
                            app.getDatabase().clearAll();
                        }
                        new CredentialsTask().execute(username, password);
                        Log.d(TAG, "Username is: " + username);
                        createHandlers();
                    } else {
                        enableFields();
                        resetLoginButton();
                        showToast(getString(R.string.check_internet), getApplicationContext());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so that onConnectionChanged keeps networkReady current.
        app.setConnectivityListener(this);
    }
}
