package com.miralio.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a network connection. */
public class NetworkHelper {
    private final Activity activity;

    // Often made in field initializers, before the activity has a context: the service is looked up later.
    public NetworkHelper(Activity activity) { this.activity = activity; }

    public boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
