// Stand-in for the analytics library's tracker (not served by any registry): analytics is not
// rebuilt, so a screen view is only written to the log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void sendView(String screenName) { Log.d("Tracker", screenName); }
}
