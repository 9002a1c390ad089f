/*
 * Receives connectivity broadcasts, asks the system for the active network and passes one
 * connected-or-not flag to whatever listener is held in the static field.
 */
package ro.priderix.boditrax.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ro.priderix.boditrax.callback.BooleanListener;

/**
 * Tells the listener set through MyApplication.setConnectivityListener whether the device is
 * connected, each time the connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance the system creates shares it; while it is null each
     * broadcast is dropped.
     */
    public static BooleanListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as disconnected, as does one that is present but not yet
        // connected.
        boolean connected = info != null && info.isConnected();
        if (listener != null) {
            listener.onConnectionChanged(connected);
        }
    }
}
