package ro.priderix.boditrax.callback;

/**
 * Callback told the HTTP status of a token request, 0 when the server cannot be reached.
 */
public interface IndexListener {
    void onTokenStatus(int status);
}
