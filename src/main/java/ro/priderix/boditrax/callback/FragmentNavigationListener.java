package ro.priderix.boditrax.callback;

import android.app.Fragment;

/**
 * Refresh callback: onRefreshStopped when a refresh is cancelled or finds no connection,
 * onRefreshComplete with the HTTP status and the fragment it was started for.
 */
public interface FragmentNavigationListener {
    void onRefreshStopped();
    void onRefreshComplete(int status, Fragment fragment);
}
