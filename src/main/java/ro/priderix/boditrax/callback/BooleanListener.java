package ro.priderix.boditrax.callback;

/**
 * Single-method callback notified when an enabled state switches on or off.
 */
public interface BooleanListener {
    void onEnabledChanged(boolean enabled);
}
