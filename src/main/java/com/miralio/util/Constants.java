package com.miralio.util;

// SKELETON: to be implemented (issue 3)
public class Constants {
    public static final boolean MiraLio_Stage = true;
    /** The app's files folder; set by MiraLioApplication when the app starts. */
    public static String Miralio_Preferences_FilePath;
    public static final String Miralio_Preferences_HtmlFilePath = "file:///android_asset/html/index.html";
    public static final String Miralio_Preferences_PackageName_Activities = "com.miralio.activities";
    public static final int MiraLio_Preferences_StandardHeight = 480;
    public static final String SERVER_URL = System.getProperty("miralio.server", "http://localhost:8080");
    public static final String MiraLio_UserLogin_HybridLoginURL = SERVER_URL + "/login";
    public static final String PREVIEW_LOGIN_LOG_URL = SERVER_URL + "/userdata";
    // twitter: the Twitter API (the stand-in under the content server) and the app's consumer key
    public static final String TWITTER_URL = SERVER_URL + "/twitter/";
    public static final String TWITTER_CONSUMER_KEY = "preview-consumer-key";
    public static final String TWITTER_CONSUMER_SECRET = "preview-consumer-secret";
}
