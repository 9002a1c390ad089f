/*
 * Single-method callback handed a SparseBooleanArray of item positions through
 * onCheckedItemsChanged.
 */
package ro.priderix.boditrax.callback;

import android.util.SparseBooleanArray;

public interface SparseBooleanListener {
    void onCheckedItemsChanged(SparseBooleanArray lastCheckedItemsPosition);
}
