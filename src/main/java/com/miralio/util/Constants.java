package com.miralio.util;

/** Build settings, paths and server addresses of the app. */
public class Constants {
    /** The preview (stage) build: screens show the refresh button instead of sending statistics. */
    public static final boolean MiraLio_Stage = true;
    /** The app's files folder; set by MiraLioApplication when the app starts. */
    public static String Miralio_Preferences_FilePath;
    public static final String Miralio_Preferences_HtmlFilePath = "file:///android_asset/html/index.html";
    public static final String Miralio_Preferences_PackageName_Activities = "com.miralio.activities";
    /** Design size in units that screen sizes are scaled against. */
    public static final int MiraLio_Preferences_StandardHeight = 480;
    public static final int MiraLio_Preferences_StandardWidth = 320;
    /** The content server, from the miralio.server system property. */
    public static final String SERVER_URL = System.getProperty("miralio.server", "http://localhost:8080");
    public static final String MiraLio_UserLogin_HybridLoginURL = SERVER_URL + "/login";
    public static final String PREVIEW_LOGIN_LOG_URL = SERVER_URL + "/userdata";
    /** Where a form screen posts what the user entered. */
    public static final String FORM_URL = SERVER_URL + "/form";
    // The Twitter API (under the content server) and the app's consumer key
    public static final String TWITTER_URL = SERVER_URL + "/twitter/";
    public static final String TWITTER_CONSUMER_KEY = "preview-consumer-key";
    public static final String TWITTER_CONSUMER_SECRET = "preview-consumer-secret";
}
