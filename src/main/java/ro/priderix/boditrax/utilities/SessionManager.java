package ro.priderix.boditrax.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has an active network connection, the gate every request checks
 * first.
 */
public class SessionManager {

    private Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The info is null when there is no default network, which counts as not connected. A
        // network that is present but not yet connected also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
