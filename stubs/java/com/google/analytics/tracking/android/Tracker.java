package com.google.analytics.tracking.android;

// SKELETON stand-in: to be implemented (issue 3)
public class Tracker {
    public void sendView(String screenName) { }
}
