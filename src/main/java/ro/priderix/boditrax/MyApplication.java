/*
 * Builds the app's shared helpers lazily and runs start-up work once per process. Each getter
 * creates its helper (preferences, API client, parser, session, object holder, database) on the
 * first call and returns that same instance afterwards. onCreate clears the stored username and
 * password on the first launch after install, registers the connectivity receiver, starts logcat
 * capture when the flag is set, and sets up Stetho on debuggable builds. The static dpToPx
 * converts sizes using the screen density.
 */
package ro.priderix.boditrax;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.facebook.stetho.Stetho;

import java.io.File;
import java.io.IOException;

import ro.priderix.boditrax.callback.BooleanListener;
import ro.priderix.boditrax.dao.DatabaseHelper;
import ro.priderix.boditrax.network.BoditraxApiClient;
import ro.priderix.boditrax.utilities.ConnectivityReceiver;
import ro.priderix.boditrax.utilities.ObjectHolder;
import ro.priderix.boditrax.utilities.PreferencesStore;
import ro.priderix.boditrax.utilities.ResponseParser;
import ro.priderix.boditrax.utilities.SessionManager;

public class MyApplication extends Application {

	private PreferencesStore userPreferences;
	private BoditraxApiClient apiClient;
	private ResponseParser jsonParser;
	private SessionManager sessionManager;
	private ObjectHolder objectHolder;
	private DatabaseHelper database;
	// when set, logcat output is written to a file on external storage
	private boolean logcatEnabled = false;

	/**
	 * Falls back to 1.0 when the context, resources or metrics are null, so dpToPx then returns dp
	 * unchanged.
	 */
	private static float getDensity(Context context) {
		if (context != null) {
			Resources resources = context.getResources();
			if (resources != null) {
				DisplayMetrics metrics = resources.getDisplayMetrics();
				if (metrics != null) {
					return metrics.density;
				}
			}
		}
		return 1.0f;
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the truncating cast rounds non-negative results to the nearest pixel:
		// 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 rather than 4.
		return (int) ((dp * getDensity(context)) + 0.5f);
	}

	/**
	 * Starts logcat writing to a file with timestamped lines (-v time). The file rotates at 1024
	 * KB (-r) and five rotated files are kept (-n). The process is not waited on, and an
	 * IOException is only printed.
	 */
	private void writeLogcatToFile() {
		try {
			File logFile = new File(Environment.getExternalStorageDirectory()
					+ "/clubLogs.txt");
			logFile.createNewFile();
			String cmd = "logcat -f " + logFile.getAbsolutePath()
					+ " -v time -r 1024 -n 5";
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PreferencesStore getUserPreferences() {
		if (userPreferences == null) {
			userPreferences = new PreferencesStore(this);
		}
		return userPreferences;
	}

	/**
	 * The listener sits in a static field of ConnectivityReceiver, so it is shared by every
	 * receiver instance and each call replaces the previous one.
	 */
	public void setConnectivityListener(BooleanListener listener) {
		ConnectivityReceiver.listener = listener;
	}

	/**
	 * A new Typeface is loaded from assets on every call; the result is not cached.
	 */
	public Typeface getGillSansTypeface() {
		return Typeface.createFromAsset(getAssets(), "fonts/ufonts.com_gillsans.ttf");
	}

	public Typeface getGillSansLightTypeface() {

		return Typeface.createFromAsset(getAssets(), "fonts/ufonts.com_gillsans_light.ttf");
	}
	
	public String getTokenUrl() {
		return "https://service.bodyscan.example/oauth/token";
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public BoditraxApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new BoditraxApiClient(this);
		}
		return apiClient;
	}

	public ObjectHolder getObjectHolder() {
		if (objectHolder == null) {
			objectHolder = new ObjectHolder();
		}
		return objectHolder;
	}

	public ResponseParser getJsonParser() {
		if (jsonParser == null) {
			jsonParser = new ResponseParser();
		}
		return jsonParser;
	}

	public SessionManager getSessionManager() {
		if (sessionManager == null) {
			sessionManager = new SessionManager(this);
		}
		return sessionManager;
	}

	/**
	 * The helper is built with the application context.
	 */
	public DatabaseHelper getDatabase() {
		if (database == null) {
			database = new DatabaseHelper(getApplicationContext());
		}
		return database;
	}

	/**
	 * Blocks the calling thread until ping exits. Exit code 0 means a reply came back. A failed
	 * start or an interrupt returns false. The ping.command system property, when set, replaces
	 * the whole command line.
	 */
	public boolean isInternetReachable() {
		Runtime runtime = Runtime.getRuntime();
		String command = System.getProperty("ping.command");
		if (command == null || command.isEmpty()) {
			// The default sends a single echo request (-c 1); Runtime.exec splits the command
			// string on whitespace.
			command = "/system/bin/ping -c 1 8.8.8.8";
		}
		try {
			Process mIpAddrProcess = runtime.exec(command);
			int mExitValue = mIpAddrProcess.waitFor();
			return mExitValue == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Check if app is first installed
		SharedPreferences prefs = getSharedPreferences("firstInstall", MODE_PRIVATE);
		// A missing key reads as true, so only a launch that has never stored false counts as the
		// first run.
		boolean first = prefs.getBoolean("alreadyExecuted", true);
		if (first) {
			// if first run clear up user stored credentials
			getUserPreferences().saveUsername("");
			getUserPreferences().savePassword("");
			// Indicate the first run finished
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("alreadyExecuted", false);
			// apply() writes to disk asynchronously; the in-memory value changes at once.
			editor.apply();
		}
		// The connectivity broadcast is sticky, so the receiver reports the current state at once.
		registerReceiver(new ConnectivityReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (logcatEnabled) {
			writeLogcatToFile();
		}
		// The debuggable bit comes from the manifest, so Stetho is set up only in debuggable
		// builds.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// Create an InitializerBuilder
			Stetho.InitializerBuilder initializerBuilder = Stetho.newInitializerBuilder(this);
			// Enable dumpapp
			initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this));
			// Enable Chrome DevTools
			initializerBuilder.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this));
			// Use the InitializerBuilder to generate an Initializer
			Stetho.Initializer initializer = initializerBuilder.build();
			Stetho.initialize(initializer);
		}
	}
}
