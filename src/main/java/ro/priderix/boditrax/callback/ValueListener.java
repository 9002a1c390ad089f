package ro.priderix.boditrax.callback;

/**
 * Callback passing a changed int value; its meaning is caller-defined.
 */
public interface ValueListener {
    void onValueChanged(int value);
}
