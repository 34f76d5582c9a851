/*
 * Splash screen that, when online, reads three JSON extras: live settings, the intro message and
 * navigation. It copies logo, colours, progress animation, splash music and language settings into
 * the application object, then shows the splash image. A background thread sends a login log and
 * waits three seconds. It then picks the next menu activity from the navigation "type", passes the
 * navigation items to it, and finishes this screen. When offline, only a toast is shown and no
 * menu is opened. The splash image fades in on start and resume and fades out on pause.
 */
package com.miralio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.miralio.MiraLioApplication;
import com.miralio.helpers.FileDownloader;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.NetworkHelper;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.ProgressView;
import com.miralio.util.ServerUtilities;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StageSplashActivity extends AveActivity {

    /**
     * Static, so the player started here stays referenced after this activity finishes.
     */
    public static MediaPlayer mPlayer = null;
    public ImageView dynamicSplash; // dynamic splash layer
    private MiraLioApplication app;
    private int mProgressStatus = 0;
    private Handler mHandler = new Handler();
    private SpinKitView mProgress;
    // Empty until the extras parse, so settings that fail to parse read as missing fields.
    private JSONObject liveObj = new JSONObject(), logoObj, introObj, navObj = new JSONObject();
    public JSONParser jParser = new JSONParser();
    public FileDownloader fileDownloader = new FileDownloader();
    public NetworkHelper networkHelper = new NetworkHelper(this);
    /**
     * Set only when the intro message is new or changed. It is passed on as the "introMsg" extra.
     */
    private boolean showIntroMsg = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Permits network and disk work on the main thread; the splash image below is downloaded
        // here synchronously.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);

        // Hides the status bar for the splash.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        // Runs before dynamicSplash is assigned below, so startAnimating looks the view up itself.
        startAnimating();

        dynamicSplash = (ImageView) findViewById(R.id.dynamic_splash);
        app = (MiraLioApplication) getApplication();
        // Each launch starts logged out.
        app.setUserLoginStatus(StageSplashActivity.this, false);

        mProgress = (SpinKitView) findViewById(R.id.progress_bar);
        Drawable splashDrawable = null;

        // Both stay 0 if parsing stops before they are read near the end of the try.
        int titleColor = 0, titleSelectedColor = 0;

        if (networkHelper.isConnected()) {
            try {

                // A missing extra reads as "null", which fails to parse like a malformed one.
                liveObj = new JSONObject(String.valueOf(getIntent().getStringExtra("liveObj")));
                introObj = new JSONObject(String.valueOf(getIntent().getStringExtra("introObj")));
                navObj = new JSONObject(String.valueOf(getIntent().getStringExtra("navObj")));

                if (liveObj != null && liveObj.has("logoImage")) {
                    if (liveObj.getString("logoImage") == null || liveObj.getString("logoImage").equals("null") || liveObj.getString("logoImage").isEmpty()) {
                        app.setLogoURL("");
                    } else {
                        logoObj = liveObj.getJSONObject("logoImage");
                        app.setLogoURL(logoObj.get("imageURL").toString().replace("http://", "").replace("https://", ""));
                    }
                } else {
                    app.setLogoURL("");

                }

                splashDrawable = jParser.getImg(liveObj, "splashImage");

                // getString throws when introMessage is missing. That jumps to the catch and skips
                // every setting below it. The whole intro object is stored as text, so the message
                // counts as new on first launch or when any field of it changes.
                if (introObj != null && introObj.getString("introMessage") != null && !introObj.getString("introMessage").equals("null")) {
                    String intro = introObj.toString();

                    if (app.getIntroMessage() != null) {
                        if (!app.getIntroMessage().equals(intro)) {
                            app.setIntroMessage(intro);
                            showIntroMsg = true;
                        }
                    } else {
                        app.setIntroMessage(intro);
                        showIntroMsg = true;
                    }
                }

                if (!liveObj.getString("navBarTintColor").equals(null) && !(liveObj.getString("navBarTintColor").equals("null"))) {
                    // The action bar colour is set unless navBarTintColor is JSON null; a missing
                    // key throws and skips the rest.
                    app.setActionBarColor(StageSplashActivity.this, screenHelper.getColorUnselected(liveObj.getJSONObject("navBarTintColor")));
                }

                // Only a value stored as a JSON integer is used, and 0 is ignored. For example, 3
                // is applied, while the string "3" or 0 leaves the previous type.
                if (liveObj.has("progressAnimationType") && liveObj.get("progressAnimationType") instanceof Integer) {
                    if (liveObj.getInt("progressAnimationType") != 0) {
                        app.setProgressAnimationType(liveObj.getInt("progressAnimationType"));
                    }

                }

                if (liveObj.has("progressAnimationColor") && liveObj.get("progressAnimationColor") != null) {
                    // A bad colour is caught here, so it doesn't stop the remaining settings.
                    try {
                        int progressAnimationColor = screenHelper.getColorUnselected(liveObj.getJSONObject("progressAnimationColor"));
                        app.setProgressAnimationColor(progressAnimationColor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mProgress.setIndeterminateDrawable(ProgressView.getProgressDrawable());

                // With music configured, a cached splash.mp3 plays once if present; nothing is
                // fetched here. Without music, any cached file is deleted.
                if (!liveObj.getString("splashMusic").equals(null) && !liveObj.getString("splashMusic").equals("null") && !liveObj.getString("splashMusic").isEmpty()) {

                    String fileName = Constants.Miralio_Preferences_FilePath + "/" + "splash.mp3";
                    File fileSplash = new File(fileName);
                    if (fileSplash.exists()) {
                        try {
                            mPlayer = new MediaPlayer();
                            ParcelFileDescriptor afd = ParcelFileDescriptor.open(fileSplash, ParcelFileDescriptor.MODE_READ_WRITE);
                            mPlayer.setDataSource(afd.getFileDescriptor());
                            // The descriptor can be closed once setDataSource returns, because the
                            // player keeps its own reference.
                            afd.close();
                            mPlayer.setLooping(false);
                            mPlayer.prepare();
                            mPlayer.start();

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                } else {

                    String fileName = Constants.Miralio_Preferences_FilePath + "/" + "splash.mp3";
                    File splashMusic = new File(fileName);
                    if (splashMusic.exists()) {
                        splashMusic.delete();
                    }
                }
                // Both title colours come from navBarTintColor, one in its unselected form and one
                // in its selected form.
                titleColor = screenHelper.getColorUnselected(liveObj.getJSONObject("navBarTintColor"));
                titleSelectedColor = screenHelper.getColorSelected(liveObj.getJSONObject("navBarTintColor"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Applied even after a parse failure, in which case both are 0.
            app.setTitleColor(titleColor);
            app.setTitleSelectedColor(titleSelectedColor);
            dynamicSplash.setImageDrawable(splashDrawable);
            mProgress = (SpinKitView) findViewById(R.id.progress_bar);
            app.setInnerDefault();
            // adding some delay to splash screen
            Thread myThread = new Thread() {

                @Override
                public void run() {
                    try {
                        // The log call runs off the main thread. A JSONException here skips the
                        // three-second wait and goes straight to the finally block.
                        ServerUtilities.sendUserData(context, jParser.getIPAddress(context), null, app.getDeviceModel(), null, app.getUsername(), Constants.PREVIEW_LOGIN_LOG_URL);
                        sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Ads are turned off for every launch from this screen.
                            app.setIsBannerAdEnabled(false);
                            app.setIsAdEnabled(false);
                            // If the default language is missing, "TR" is used as the default
                            // language.
                            app.setDefaultLang(StageSplashActivity.this, liveObj.getString("defaultLanguage"));
                            // If defaultLanguage throws, localeCodes is not stored either; only
                            // the fallback language is set.
                            app.setLocaleCodes(StageSplashActivity.this, liveObj.getString("localeCodes"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            app.setDefaultLang(StageSplashActivity.this, liveObj.optString("defaultLanguage", "TR"));
                        }
                        app.setDeviceLang(StageSplashActivity.this);
                        Intent menuIntent = null;
                        try {
                            // The registration flag is changed only when the key is present.
                            if (navObj.has("isRegistrationActive")) {
                                app.setUserLoginRegistrationActive(context,navObj.getBoolean("isRegistrationActive"));
                            }
                            // Type 0 opens the tab menu, 1 the navigation activity, 2 SlidingMenu,
                            // anything else ListMenu; when app-start login is set, aveUserLoginNew opens
                            // first in every case.
                            if (Integer.parseInt(navObj.getString("type")) == 0) {
                                app.setIsTabMenu(StageSplashActivity.this,true);
                                app.setTabActive(StageSplashActivity.this, true);
                                if (navObj.has("isAppStartLogin") && navObj.getBoolean("isAppStartLogin")) {
                                    menuIntent = new Intent(StageSplashActivity.this, aveUserLoginNew.class);
                                } else {
                                    menuIntent = new Intent(StageSplashActivity.this, MainActivity.class);
                                }
                                // The checked nav items travel as a string; the menu screen parses
                                // them back with new JSONObject.
                                menuIntent.putExtra("localObj", jParser.checkNavItems(navObj, StageSplashActivity.this).toString());
                                menuIntent.putExtra("introMsg", showIntroMsg);
                            } else {
                                app.setIsTabMenu(StageSplashActivity.this,false);
                                app.setTabActive(StageSplashActivity.this, false);
                                if (navObj.has("isAppStartLogin") && navObj.getBoolean("isAppStartLogin")) {
                                    menuIntent = new Intent(StageSplashActivity.this, aveUserLoginNew.class);
                                } else {
                                    // type is parsed again for each comparison. For example, "2"
                                    // opens SlidingMenu and "5" opens ListMenu.
                                    if (Integer.parseInt(navObj.getString("type")) == 1) {
                                        menuIntent = new Intent(StageSplashActivity.this, aveNavigationActivity.class);
                                    } else if (Integer.parseInt(navObj.getString("type")) == 2) {
                                        menuIntent = new Intent(StageSplashActivity.this, SlidingMenu.class);
                                    } else {
                                        menuIntent = new Intent(StageSplashActivity.this, ListMenu.class);
                                    }

                                }
                                menuIntent.putExtra("localObj", jParser.checkNavItems(navObj, StageSplashActivity.this).toString());
                                menuIntent.putExtra("introMsg", showIntroMsg);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // menuIntent stays null if "type" is missing or not a number; then no menu opens.
                        if (menuIntent != null) {
                            startActivity(menuIntent);
                        }
                        // The splash closes in every case, including when no menu was opened.
                        finish();
                    }
                }
            };

            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // The fade-out starts at once while the thread sleeps through the three seconds.
            dynamicSplash.startAnimation(fadeOut);
            myThread.start();
        } else {
            // Offline, no thread starts and the splash stays open showing only this message.
            Toast.makeText(context, context.getResources().getString(R.string.please_check_your_internet_connection), Toast.LENGTH_LONG).show();
        }


    }

    private void startAnimating() {
        // Looks the view up again, because onCreate calls this before assigning the field.
        dynamicSplash = (ImageView) findViewById(R.id.dynamic_splash);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        dynamicSplash.startAnimation(fadeIn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fades out when the screen leaves the foreground; onResume fades it back in.
        dynamicSplash = (ImageView) findViewById(R.id.dynamic_splash);
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        dynamicSplash.startAnimation(fadeOut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAnimating();
    }
}
