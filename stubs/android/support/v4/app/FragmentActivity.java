// Stand-in for the Android support library's android.support.v4.app.FragmentActivity:
// the app only uses the platform Activity's members through it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
