package ro.priderix.boditrax.utilities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the raw touches of a screen into menu actions. The owner feeds it every touch from
 * ACTION_DOWN to ACTION_UP. A touch that travels at least SWIPE_DISTANCE dp is a swipe, read by its
 * main direction: up gives action 1 (next section), down 2 (previous section), left 3 (close the
 * slider) and right 4 (open it). A touch that ends without a swipe is a tap on the touched view.
 */
public class GestureHandler {

	public interface GestureListener {
		void onMenuAction(int action);

		void onGestureBegin();

		void onGestureView(View view);
	}

	private static final int SWIPE_DISTANCE = 50;

	private final GestureListener listener;
	private final float swipeDistance;
	private float downX, downY;

	public GestureHandler(Context context, GestureListener listener) {
		this.listener = listener;
		// The distance is converted to pixels once. On a screen of density 2.0, 50 dp is 100 px.
		swipeDistance = SWIPE_DISTANCE * context.getResources().getDisplayMetrics().density;
	}

	public void handleTouch(View v, MotionEvent e) {
		// Other actions, ACTION_CANCEL included, report nothing, so a cancelled touch ends without
		// an action after onGestureBegin.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates, because a moving view would shift its own local ones.
			downX = e.getRawX();
			downY = e.getRawY();
			listener.onGestureBegin();
			break;
		case MotionEvent.ACTION_UP:
			float dx = e.getRawX() - downX;
			float dy = e.getRawY() - downY;
			// A move exactly swipeDistance long counts as a swipe. A touch shorter than that on
			// both axes is a tap.
			if (Math.max(Math.abs(dx), Math.abs(dy)) < swipeDistance) {
				listener.onGestureView(v);
			} else if (Math.abs(dy) > Math.abs(dx)) {
				listener.onMenuAction(dy < 0 ? 1 : 2);
			} else {
				listener.onMenuAction(dx < 0 ? 3 : 4);
			}
			break;
		}
	}
}
