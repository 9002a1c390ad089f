package ro.priderix.boditrax.callback;

import android.app.Fragment;

/**
 * Navigation callback; onClear takes no arguments, onFragmentSwapped carries position and
 * Fragment.
 */
public interface FragmentNavigationListener {
    void onClear();
    void onFragmentSwapped(int position, Fragment fragment);
}
