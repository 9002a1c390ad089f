package ro.priderix.boditrax.callback;

/**
 * Callback told the HTTP status of a GET made with the access token, 0 when the server cannot
 * be reached.
 */
public interface IntListener {
    void onRequestStatus(int status);
}
