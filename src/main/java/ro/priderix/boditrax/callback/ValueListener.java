package ro.priderix.boditrax.callback;

/**
 * Callback told the HTTP status of a GET of a named endpoint, 0 when the server cannot be reached.
 */
public interface ValueListener {
    void onEndpointStatus(int status);
}
