// Stand-in for the Android support library's android.support.v4.view.animation.FastOutSlowInInterpolator:
// the platform's path interpolator with the same ease-in-out curve.
package android.support.v4.view.animation;

import android.view.animation.PathInterpolator;

public class FastOutSlowInInterpolator extends PathInterpolator {

	public FastOutSlowInInterpolator() {
		super(0.4f, 0f, 0.2f, 1f);
	}
}
