package ro.priderix.boditrax.callback;

import android.app.Fragment;

/**
 * Callback told which container id now holds the given platform Fragment.
 */
public interface FragmentPageListener {
    void onFragmentReplaced(int contentId, Fragment fragment);
}
