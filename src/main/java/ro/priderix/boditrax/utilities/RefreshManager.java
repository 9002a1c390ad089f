/*
 * Drives a member-data refresh and animates the refresh icon while it runs. A caller gets the
 * shared instance and calls one of the three refresh methods; each checks connectivity on a new
 * thread and, when online, builds a MemberDataFetcher that is told whether the stored token is
 * near expiry. The fetcher reports back through onAllTasksComplete, which flashes the icon green;
 * going offline in the icon methods, or calling cancel, flashes it red instead.
 */
package ro.priderix.boditrax.utilities;

import android.app.Fragment;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import ro.priderix.boditrax.MemberDataFetcher;
import ro.priderix.boditrax.MyApplication;
import ro.priderix.boditrax.callback.FragmentNavigationListener;
import ro.priderix.boditrax.callback.FragmentPageListener;
import ro.priderix.boditrax.callback.ToggleListener;
import ro.boditrax.fitnessfirst.R;

public class RefreshManager implements FragmentPageListener {
    public static final String TAG = "g";
    private static RefreshManager instance;
    private MyApplication app;
    private Handler handler;
    private ImageView imageView;
    /**
     * Fetcher for the refresh in progress; null when none is running, which cancel checks first.
     */
    private MemberDataFetcher task;
    private int[] redFrames;
    private int[] greenFrames;
    /**
     * Position in the frame array being played; animateFrames advances it and resets it to 0 after
     * the fourth frame.
     */
    private int frameIndex;
    private FragmentNavigationListener listener;

    private RefreshManager() {
        // Bound to the looper of the thread that first creates the instance, so finishAfterDelay
        // posts there even when called from a worker thread.
        handler = new Handler();
        redFrames = new int[4];
        greenFrames = new int[4];
    }

    /**
     * Each call replaces app and listener on the shared instance, so callbacks go to the most
     * recent caller's listener; the frame arrays are refilled every time.
     */
    public static RefreshManager getInstance(MyApplication app,
                                             FragmentNavigationListener listener) {
        if (instance == null) {
            instance = new RefreshManager();
        }
        instance.listener = listener;
        instance.app = app;
        instance.initFrames();
        return instance;
    }

    private void startRefresh(boolean isTokenExpired) {
        if (isTokenExpired) {
            task = new MemberDataFetcher(app, this, true);
            Log.d(TAG, "token is expired, making refresh call and all metric calls.");
        } else {
            task = new MemberDataFetcher(app, this, false);
            Log.d(TAG, "token is not expired, making only metric calls");
        }
    }

    private void startRefreshWithFragment(boolean isTokenExpired, Fragment fragment) {
        if (isTokenExpired) {
            task = new MemberDataFetcher(fragment, app, this, true);
            Log.d(TAG, "token is expired, making refresh call and all metric calls.");
        } else {
            task = new MemberDataFetcher(fragment, app, this, false);
            Log.d(TAG, "token is not expired, making only metric calls");
        }
    }

    /**
     * Shows frames[frameIndex], then shows the next frame every 500 ms until four have played
     * (about two seconds), and finally re-enables the icon that showCheckmark disabled. The frame
     * count of 4 is fixed here. A new Handler is made on the calling thread, so that thread needs
     * a looper.
     */
    private void animateFrames(final int[] frames) {
        imageView.setImageResource(frames[frameIndex]);
        frameIndex = frameIndex + 1;
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (frameIndex < 4) {
                    animateFrames(frames);
                } else {
                    frameIndex = 0;
                    imageView.setEnabled(true);
                }
            }
        }, 500);
    }

    private void startSpinning(ImageView image) {
        RotateAnimation anim = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(3000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        image.setAnimation(anim);
    }

    /**
     * Counts as expired within 10 seconds of expiry: with a saved time of 1000 and a clock at 991
     * seconds, 1001 > 1000 gives true. With nothing saved, the default of 0 always gives true.
     */
    private boolean isTokenExpired() {
        Long nowUnixTime = System.currentTimeMillis() / 1000;
        Long expireTime = app.getUserPreferences().getExpireTime();
        boolean isExpired = (nowUnixTime + 10) > expireTime ? true : false;
        Log.d(TAG, "token expiration time: " + expireTime
                + " current time: " + nowUnixTime + "10");

        return isExpired;
    }

    private void finishAfterDelay() {
        // Keeps the spinner up for two seconds before flashing red, running on the handler's
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.clearAnimation();
                animateFrames(redFrames);
                listener.onRefreshStopped();
            }
        }, 2000);
    }

    private void finishAnimation() {
        // Runs only when an icon is attached and frameIndex still falls within the array.
        if (imageView != null && redFrames != null && frameIndex < redFrames.length) {
            imageView.clearAnimation();
            animateFrames(redFrames);
            listener.onRefreshStopped();
        }
    }

    private void showCheckmark() {
        imageView.setImageResource(R.drawable.right_logo);
        startSpinning(imageView);
        // Disabled so the icon can't be tapped again until animateFrames finishes a flash
        // sequence.
        imageView.setEnabled(false);
    }

    private void initFrames() {
        greenFrames[0] = R.drawable.refresh_arrow_green_button;
        greenFrames[1] = R.drawable.refresh_arrow_button;
        greenFrames[2] = R.drawable.refresh_arrow_green_button;
        greenFrames[3] = R.drawable.refresh_arrow_button;

        redFrames[0] = R.drawable.refresh_arrow_red_button;
        redFrames[1] = R.drawable.refresh_arrow_button;
        redFrames[2] = R.drawable.refresh_arrow_red_button;
        redFrames[3] = R.drawable.refresh_arrow_button;
    }

    /**
     * Does nothing unless a fetch is running and an icon is attached; otherwise it flashes red,
     * notifies the listener, stops the fetcher's tasks and clears task.
     */
    public void cancel() {
        if (task != null && imageView != null) {
            finishAnimation();
            task.cancelTasks();
            task = null;
        }
    }

    /**
     * The status and fragment are passed unchanged to the navigation listener.
     */
    @Override
    public void onAllTasksComplete(int status, Fragment fragment) {
        Log.d(TAG, "Refresh onAllTaskComplete status: " + status);
        task = null;
        if (imageView != null) {
            imageView.clearAnimation();
            animateFrames(greenFrames);
        }
        listener.onRefreshComplete(status, fragment);
    }


    /**
     * Unlike the icon methods, this shows no animation. The fragment is used only to post the
     * offline toast, and the online path calls startRefresh without it. The ToggleListener
     * parameter shadows the listener field and receives false when offline.
     */
    public void refreshFromFragment(final Fragment fragment, final ToggleListener listener) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isOnline = app.isInternetReachable();
                        Log.d(TAG, "is GOOgle ping: " + isOnline + " isTokenExpired " + isTokenExpired());
                        if (isOnline) {
                            startRefresh(isTokenExpired());
                        } else {
                            listener.onFlagChanged(isOnline);
                            // Toasts must be shown on the UI thread, so the toast is posted there
                            // from the worker.
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(app.getApplicationContext(),
                                            "Refresh failed. Please check your internet connection.",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
        ).start();
    }


    /**
     * Sets the spinning checkmark at once on the caller's thread, then checks connectivity in the
     * background; when offline, the icon spins for two seconds and then flashes red.
     */
    public void refreshIcon(ImageView image) {
        this.imageView = image;
        showCheckmark();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isOnline = app.isInternetReachable();
                        Log.d(TAG, "is GOOgle ping: " + isOnline + " isTokenExpired " + isTokenExpired());
                        if (isOnline) {
                            startRefresh(isTokenExpired());
                        } else {
                            finishAfterDelay();

                        }
                    }
                }
        ).start();
    }

    /**
     * Same as refreshIcon, but passes the fragment to the MemberDataFetcher.
     */
    public void refreshIconWithFragment(ImageView image, final Fragment fragment) {
        this.imageView = image;
        showCheckmark();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isOnline = app.isInternetReachable();
                        Log.d(TAG, "is GOOgle ping: " + isOnline + " isTokenExpired " + isTokenExpired());
                        if (isOnline) {
                            startRefreshWithFragment(isTokenExpired(), fragment);
                        } else {
                            finishAfterDelay();
                        }
                    }
                }
        ).start();
    }


}
