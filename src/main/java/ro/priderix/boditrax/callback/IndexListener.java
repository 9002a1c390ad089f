package ro.priderix.boditrax.callback;

/**
 * Callback carrying an int index; its range is set by the caller.
 */
public interface IndexListener {
    void onIndexChanged(int index);
}
