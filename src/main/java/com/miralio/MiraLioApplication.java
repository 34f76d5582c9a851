package com.miralio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.Tracker;
import com.miralio.util.Constants;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

// SKELETON: to be implemented (issue 3)
public class MiraLioApplication extends Application {
    private static boolean isBannerAdEnabled, isTabMenu, tabActive;
    private static int actionBarColor, tabHeight, innerStep;
    private static String deviceLang = "EN";

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.Miralio_Preferences_FilePath = getFilesDir().getAbsolutePath();
    }

    public Tracker getTracker() { return null; }
    public static boolean getIsBannerAdEnabled() { return isBannerAdEnabled; }
    public void setIsBannerAdEnabled(boolean enabled) { isBannerAdEnabled = enabled; }
    public boolean getIsAdEnabled() { return false; }
    public void setIsAdEnabled(boolean enabled) { }
    public View getBannerAd() { return null; }
    public void setBannerAd(Context context) { }
    public String getBannerAdUnitID() { return ""; }
    public static int getActionBarColor() { return actionBarColor; }
    public void setActionBarColor(Activity activity, int color) { actionBarColor = color; }
    public static String getDeviceLang() { return deviceLang; }
    public void setDeviceLang(Activity activity) { }
    public String getDefaultLang() { return "EN"; }
    public void setDefaultLang(Activity activity, String lang) { }
    public void setLocaleCodes(Activity activity, String codes) { }
    public static boolean getIsTabMenu() { return isTabMenu; }
    public void setIsTabMenu(Activity activity, boolean tabMenu) { isTabMenu = tabMenu; }
    public static boolean getTabActive() { return tabActive; }
    public void setTabActive(Activity activity, boolean active) { tabActive = active; }
    public static int getTabHeight() { return tabHeight; }
    public static void setInnerStep(int step) { innerStep = step; }
    public void setInnerDefault() { innerStep = 0; }
    public String getIntroMessage() { return null; }
    public void setIntroMessage(String message) { }
    public void setLogoURL(String url) { }
    public void setProgressAnimationType(int type) { }
    public void setProgressAnimationColor(int color) { }
    public void setTitleColor(int color) { }
    public void setTitleSelectedColor(int color) { }
    public void setUserLoginStatus(Activity activity, boolean loggedIn) { }
    public void setUserLoginRegistrationActive(Context context, boolean active) { }
    public String getDeviceModel() { return ""; }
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
