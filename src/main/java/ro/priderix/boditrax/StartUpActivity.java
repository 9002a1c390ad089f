/*
 * Reads the stored credentials and tokens at start. When online it clears the local database, logs
 * in through LoginTask and, on status 200, fetches the member profile with MemberFetchTask and
 * hands over to MemberDataFetcher. The result then reaches onAllTasksComplete and
 * navigationHandler. loginStatus and memberStatus are written by the status callbacks while the
 * network calls run, and both tasks read them. Offline, or after a failed login or member request,
 * a Timer opens a screen after 3.5 seconds. startHandler must exist before LoginTask posts its
 * result, and navigationHandler must exist before onAllTasksComplete is called.
 */
package ro.priderix.boditrax;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ro.priderix.boditrax.activities.LoginActivity;
import ro.priderix.boditrax.activities.MainActivity;
import ro.priderix.boditrax.callback.FragmentPageListener;
import ro.priderix.boditrax.callback.IndexListener;
import ro.priderix.boditrax.callback.IntListener;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.model.UserProfile;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.priderix.boditrax.utilities.ResponseParser;
import ro.boditrax.fitnessfirst.R;

/**
 * Splash screen that shows a spinning image and then opens the main or login screen. With a saved
 * session it logs in again and loads member data first. Status codes arrive through onTokenStatus
 * and onRequestStatus.
 */
public class StartUpActivity extends AppCompatActivity
		implements FragmentPageListener, IndexListener, IntListener {

	public static final String TAG = "StartUpActivity";
	private Handler startHandler;
	private Handler navigationHandler;
	private BoditraxApiClient apiClient;
	private MyApplication application;
	private ResponseParser jsonParser;
	private boolean networkConnected;
	private String username;
	private String password;
	private String storedRefreshToken;
	private String storedAccessToken;
	private ImageView rotatingImage;
	private Timer timer;
	private String firstName;
	private String lastName;
	private String gender;
	private String refreshToken;
	private String accessToken;
	int loginStatus;
	int memberStatus;

	private void saveTokenExpiry(OAuthToken token) {
		// Expiry is absolute, in seconds: with a current time of 1,000,000 s and expiresIn 3600,
		// 1,003,600 is saved.
		Long timestamp = System.currentTimeMillis() / 1000;
		Long expireTime = timestamp + token.getExpiresIn();
		application.getUserPreferences().saveExpireTime(expireTime);
		Log.d(TAG, "timestamp is: " + expireTime.toString());
	}

	/**
	 * This class take care of making member info fetch task after successful
	 * login
	 */
	private class MemberFetchTask extends AsyncTask<Void, Object, String> {

		protected String fetchMember(Void... voids) {
			String result = null;
			// Offline, result stays null and no request is made.
			if (networkConnected) {
				result = apiClient.getWithToken("https://service.bodyscan.example/rest/v2.10/members/me",
						accessToken, StartUpActivity.this);
			}
			// The profile is parsed only when both the login and the member request reported 200,
			// with memberStatus set through onRequestStatus during getWithToken.
			if (loginStatus == 200 && memberStatus == 200) {
				UserProfile profile = jsonParser.parseUserProfile(result);
				firstName = profile.getFirstName();
				lastName = profile.getLastName();
				gender = profile.getGender();
			}
			return result;
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchMember(params);
		}

		protected void onMemberFetched(String result) {
			super.onPostExecute(result);
			if (loginStatus == 200 && memberStatus == 200) {
				application.getUserPreferences().saveFirstName(firstName);
				application.getUserPreferences().saveLastName(lastName);
				application.getUserPreferences().saveGender(gender);
				// The instance is not kept; its constructor receives the application and this
				// activity.
				new MemberDataFetcher(application, StartUpActivity.this, false);
			} else {
				// A failed member request opens login, as a failed sign-in does.
				startHandler.sendEmptyMessage(1);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			onMemberFetched(result);
		}
	}

	private class LoginTask extends AsyncTask<String, String, String> {

		protected String login(String... strings) {
			String result = null;
			// These locals shadow the fields; the values come from execute(username, password) in
			// onCreate.
			String username = strings[0];
			String password = strings[1];
			if (networkConnected) {
				result = apiClient.requestToken(username, password, false,
						StartUpActivity.this);
			}
			// The client returns this exact string on a connection failure. The toast is posted to
			// the UI thread because this code runs on the background thread.
			if ("Internet connection Error".equals(result)) {
				StartUpActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication(),
								"Check your connection and try again!",
								Toast.LENGTH_LONG).show();
					}
				});
			} else {
				// If no callback set loginStatus, it keeps its default 0, nothing is saved, and
				// onLoginFinished opens login.
				if (loginStatus == 200) {
					OAuthToken token = jsonParser.parseToken(result);
					accessToken = token.getAccessToken();
					refreshToken = token.getRefreshToken();
					saveTokenExpiry(token);
					application.getUserPreferences().saveAccessToken(accessToken);
					application.getUserPreferences().saveRefreshToken(refreshToken);
				}
			}
			return result;
		}

		protected void onLoginFinished(String result) {
			super.onPostExecute(result);
			// Message 0 only creates navigationHandler. Navigation then waits for
			// onAllTasksComplete. Message 1 opens login after a delay.
			if (loginStatus == 200) {
				MemberFetchTask fetchTask = new MemberFetchTask();
				fetchTask.execute();
				// Message 0 is queued on the main looper before the fetch task can post its
				// result, so navigationHandler exists by the time the member data work starts.
				startHandler.sendEmptyMessage(0);
			} else {
				startHandler.sendEmptyMessage(1);
			}
		}

		@Override
		protected String doInBackground(String[] params) {
			return login(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onLoginFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the calling thread, which is the main thread
	 * here, since it is called from onCreate.
	 */
	@SuppressLint("HandlerLeak")
	private void createStartHandler() {
		startHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						Log.d(TAG, "CredentialsResponse Inside is: " + loginStatus);
						navigationHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
									// Both outcomes open the main screen; status 1 only adds a
									// toast about the connection first.
									case 0:
										Intent myIntent = new Intent(StartUpActivity.this,
												MainActivity.class);
										StartUpActivity.this.startActivity(myIntent);
										StartUpActivity.this.finish();
										break;
									case 1:
										// Handler messages already run on the main thread, so
										// runOnUiThread runs the toast at once.
										StartUpActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(getApplication(),
														"Check your connection and try again!",
														Toast.LENGTH_LONG).show();
											}
										});
										Intent in = new Intent(StartUpActivity.this,
												MainActivity.class);
										StartUpActivity.this.startActivity(in);
										StartUpActivity.this.finish();
										break;
								}
							}
						};
						break;
					case 1:
						Log.d(TAG, "CredentialsResponse Inside is: " + loginStatus);
						// The TimerTask runs on the Timer's own thread after 3500 ms; onDestroy
						// cancels it if the activity is gone first.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Intent myIntent = new Intent(StartUpActivity.this,
										LoginActivity.class);
								StartUpActivity.this.startActivity(myIntent);
								StartUpActivity.this.finish();
							}
						}, 3500);
						break;

				}
			}
		};
	}

	/**
	 * Must run after setContentView, because findViewById needs the inflated layout.
	 */
	private void initFields() {
		application = (MyApplication) getApplication();
		apiClient = application.getApiClient();
		jsonParser = application.getJsonParser();
		storedAccessToken = application.getUserPreferences().getAccessToken();
		storedRefreshToken = application.getUserPreferences().getRefreshToken();
		username = application.getUserPreferences().getUsername();
		password = application.getUserPreferences().getPassword();
		// Both network tasks send no request unless isConnected is true.
		networkConnected = application.getSessionManager().isConnected();
		rotatingImage = (ImageView) findViewById(R.id.startUpRotatingImage);
		Log.d(TAG, "STARTUP usr is: " + username);
	}

	private void startRotation() {
		// Turns a full 360 degrees around the image's centre every 4 seconds at constant speed,
		// repeating without end.
		RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation
				.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(4000);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotatingImage.setAnimation(rotate);
	}

	@Override
	public void onAllTasksComplete(int status, Fragment fragment) {
		Log.d(TAG, "all task complete status: " + status);
		// Any status other than 200 still opens the main screen, through message 1 with its toast.
		if (status == 200) {
			navigationHandler.sendEmptyMessage(0);
		} else {
			navigationHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onRequestStatus(int status) {
		// Written during the member request and read by MemberFetchTask in its background and
		// post-execute steps.
		memberStatus = status;
	}

	@Override
	public void onTokenStatus(int status) {
		// Written during the token request. LoginTask reads it to decide whether to parse and save
		// the token and whether to go on.
		loginStatus = status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		initFields();
		startRotation();
		if (networkConnected) {
			// Clear local database
			if (application.getDatabase().getWritableDatabase() != null) {
				application.getDatabase().clearAll();
			}
			// login user upon app starting
			LoginTask task = new LoginTask();
			task.execute(username, password);
			// Creating the handler after execute() is still in time: onPostExecute runs on the
			// main thread, which is busy in onCreate until this method returns.
			createStartHandler();
		} else {
			TimerTask timerTask;
			// Check if user registered in mobile app before
			if (application.getUserPreferences().getUsername().equals("")) {
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Intent myIntent = new Intent(StartUpActivity.this,
								LoginActivity.class);
						StartUpActivity.this.startActivity(myIntent);
						StartUpActivity.this.finish();
					}
				};
			} else {
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Intent myIntent = new Intent(StartUpActivity.this,
								MainActivity.class);
						StartUpActivity.this.startActivity(myIntent);
						StartUpActivity.this.finish();
					}
				};
			}
			// Uses the same 3.5 second delay as the failed-login path.
			timer.schedule(timerTask, 3500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before its timer fires opens no screen afterwards.
		if (timer != null)
			timer.cancel();
	}
}
