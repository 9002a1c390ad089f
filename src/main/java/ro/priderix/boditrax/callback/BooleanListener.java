package ro.priderix.boditrax.callback;

/**
 * Single-method callback told whether the network or the server can be reached.
 */
public interface BooleanListener {
    void onConnectionChanged(boolean connected);
}
