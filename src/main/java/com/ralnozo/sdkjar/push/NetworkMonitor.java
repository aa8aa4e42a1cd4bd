/*
 * Registers a receiver for the platform's connectivity broadcast in the constructor and turns each
 * broadcast into one call on a single replaceable callback.
 */
package com.ralnozo.sdkjar.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a push service when the network comes and goes, so that it can connect again. It
 * listens from construction until unregister.
 */
public class NetworkMonitor {

    public interface Callback {
        void onAvailable();

        void onLost();
    }

    private final Context context;
    private Callback callback;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // A broadcast that arrives before setCallback, or after the callback is set to null,
            // is dropped, not queued.
            if (callback == null) {
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service, no active network and a network that exists but is
            // not connected all count as lost. Each broadcast gives exactly one of the two calls,
            // so repeated broadcasts can repeat onAvailable.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                callback.onAvailable();
            } else {
                callback.onLost();
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void unregister() {
        try {
            // Unregistering a receiver that is no longer registered throws
            // IllegalArgumentException. Catching it here lets unregister be called more than once.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
