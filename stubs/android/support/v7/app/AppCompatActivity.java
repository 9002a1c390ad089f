// Stand-in for the Android support library's android.support.v7.app.AppCompatActivity:
// the support action bar wraps the platform action bar of the activity's theme.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		android.app.ActionBar actionBar = getActionBar();
		// A new wrapper each call, while AppCompat returns one kept instance.
		return actionBar == null ? null : new ActionBar(actionBar);
	}
}
