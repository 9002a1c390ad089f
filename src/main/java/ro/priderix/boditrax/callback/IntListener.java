package ro.priderix.boditrax.callback;

/**
 * Callback passing an int count; the interface places no bounds on it.
 */
public interface IntListener {
    void onCountChanged(int count);
}
