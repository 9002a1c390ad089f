package ro.priderix.boditrax.callback;

import android.app.Fragment;

/**
 * Callback told, once all member data tasks have ended, the last HTTP status and the fragment
 * they were started for.
 */
public interface FragmentPageListener {
    void onAllTasksComplete(int status, Fragment fragment);
}
