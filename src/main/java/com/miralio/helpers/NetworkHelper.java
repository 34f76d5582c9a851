package com.miralio.helpers;

import android.app.Activity;

// SKELETON: to be implemented (issue 3)
public class NetworkHelper {
    public NetworkHelper(Activity activity) { }
    public boolean isConnected() { return true; }
}
