package com.miralio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdView;
import com.miralio.util.Constants;

import java.util.Arrays;
import java.util.Locale;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * App-wide settings: the splash stores them, the menus and screens read them. The values live in
 * static fields, so the static getters and the instance calls reach the same value.
 */
public class MiraLioApplication extends Application {
    private static final String PREFERENCES = "miralio";
    private static boolean isBannerAdEnabled, isAdEnabled, isTabMenu, tabActive, userLoginRegistrationActive;
    private static int actionBarColor, tabHeight, innerStep, titleColor, titleSelectedColor, progressAnimationType;
    private static int progressAnimationColor = Color.GRAY;
    private static String deviceLang = "EN", defaultLang = "TR", localeCodes = "", logoURL = "";
    private View bannerAd;
    private final Tracker tracker = new Tracker();

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.Miralio_Preferences_FilePath = getFilesDir().getAbsolutePath();
    }

    public Tracker getTracker() { return tracker; }
    public static boolean getIsBannerAdEnabled() { return isBannerAdEnabled; }
    public void setIsBannerAdEnabled(boolean enabled) { isBannerAdEnabled = enabled; }
    public boolean getIsAdEnabled() { return isAdEnabled; }
    public void setIsAdEnabled(boolean enabled) { isAdEnabled = enabled; }
    public View getBannerAd() { return bannerAd; }
    /** Creates the app's one banner view. */
    public void setBannerAd(Context context) { bannerAd = new AdView(context); }
    /** No ad unit is configured in the preview app. */
    public String getBannerAdUnitID() { return ""; }
    public static int getActionBarColor() { return actionBarColor; }
    public void setActionBarColor(Activity activity, int color) { actionBarColor = color; }
    public static String getDeviceLang() { return deviceLang; }

    /** The device's language (e.g. "EN") when the app has that locale, else the default language. */
    public void setDeviceLang(Activity activity) {
        String lang = activity.getResources().getConfiguration().locale.getLanguage().toUpperCase(Locale.ENGLISH);
        deviceLang = Arrays.asList(localeCodes.toUpperCase(Locale.ENGLISH).split("[^A-Z]+")).contains(lang) ? lang : defaultLang;
    }

    public String getDefaultLang() { return defaultLang; }
    public void setDefaultLang(Activity activity, String lang) { defaultLang = lang.toUpperCase(Locale.ENGLISH); }
    /** The app's language codes, e.g. "EN,TR". */
    public void setLocaleCodes(Activity activity, String codes) { localeCodes = codes; }
    public static boolean getIsTabMenu() { return isTabMenu; }
    public void setIsTabMenu(Activity activity, boolean tabMenu) { isTabMenu = tabMenu; }
    public static boolean getTabActive() { return tabActive; }
    public void setTabActive(Activity activity, boolean active) { tabActive = active; }
    public static int getTabHeight() { return tabHeight; }
    /** The tab menu's bar height in px, set by the tab menu once laid out. */
    public static void setTabHeight(int height) { tabHeight = height; }
    public static void setInnerStep(int step) { innerStep = step; }
    public void setInnerDefault() { innerStep = 0; }

    /** The last intro JSON text, kept across starts so an unchanged intro is shown once. */
    public String getIntroMessage() { return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString("introMessage", null); }
    public void setIntroMessage(String message) { getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString("introMessage", message).apply(); }
    public void setLogoURL(String url) { logoURL = url; }
    public void setProgressAnimationType(int type) { progressAnimationType = type; }
    public static int getProgressAnimationType() { return progressAnimationType; }
    public void setProgressAnimationColor(int color) { progressAnimationColor = color; }
    public static int getProgressAnimationColor() { return progressAnimationColor; }
    public void setTitleColor(int color) { titleColor = color; }
    public void setTitleSelectedColor(int color) { titleSelectedColor = color; }
    // The signed-in state and the role the login answer gave (null when signed out)
    private boolean userLoginStatus;
    private String userRole;
    public void setUserLoginStatus(Activity activity, boolean loggedIn) { userLoginStatus = loggedIn; userRole = null; }
    public boolean getUserLoginStatus() { return userLoginStatus; }
    public String getUserRole() { return userRole; }
    public void setUserRole(String role) { userRole = role; }
    public void setUserLoginRegistrationActive(Context context, boolean active) { userLoginRegistrationActive = active; }
    public String getDeviceModel() { return Build.MODEL; }
    public String getUsername() { return ""; }
    /** The user's Twitter access token: null until the user has authorized the app. */
    private AccessToken userToken;

    public Object getUserToken() { return userToken; }

    public void setUserToken(AccessToken userToken) { this.userToken = userToken; }

    /** A Twitter client with the app's consumer key, acting as the user once the user has authorized. */
    public Twitter getTwitter() {
        TwitterFactory factory = new TwitterFactory(new ConfigurationBuilder()
                .setOAuthConsumerKey(Constants.TWITTER_CONSUMER_KEY)
                .setOAuthConsumerSecret(Constants.TWITTER_CONSUMER_SECRET)
                .setRestBaseURL(Constants.TWITTER_URL + "1.1/")
                .setOAuthRequestTokenURL(Constants.TWITTER_URL + "oauth/request_token")
                .setOAuthAccessTokenURL(Constants.TWITTER_URL + "oauth/access_token").build());
        return userToken == null ? factory.getInstance() : factory.getInstance(userToken);
    }
}
