/*
 * Starts the splash screen with the liveObj, introObj and navObj extras taken from the served
 * /app.json, then checks what it stores in MiraLioApplication and which screen it opens after its
 * delay. start() builds one splash per call, and started() waits once and then drains every
 * activity start the application recorded, keyed by class name. Tests therefore start several
 * splashes first and collect their starts together at the end. Navigation type, login flag, intro
 * text and connectivity each choose a different outcome.
 */
package com.miralio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.miralio.MiraLioApplication;
import com.miralio.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** The sample app's settings as the builder hands them over. */
    private static JSONObject sampleApp() throws Exception {
        // The file's bytes are decoded as UTF-8 and parsed into a new object on every call.
        return new JSONObject(new String(StandIn.server().file("/app.json"), StandardCharsets.UTF_8));
    }

    private static StageSplashActivity start(JSONObject app) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageSplashActivity.class)
                .putExtra("liveObj", app.getJSONObject("liveObj").toString())
                .putExtra("introObj", app.getJSONObject("introObj").toString())
                .putExtra("navObj", app.get("navObj").toString());
        return Robolectric.buildActivity(StageSplashActivity.class, intent).setup().get();
    }

    /** Waits out the splash delay (3 s), then returns the started screens by class name. */
    private static Map<String, Intent> started() throws Exception {
        // A real 3.5 s sleep, half a second beyond the splash delay.
        Thread.sleep(3500);
        Map<String, Intent> started = new HashMap<>();
        // Drains the recorded starts until none is left; keyed by class name, a later start of the
        // same class replaces an earlier one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.put(i.getComponent().getClassName(), i);
        }
        return started;
    }

    @Test
    public void splashStoresSettingsAndOpensTheMenuOrStaysOffline() throws Exception {
        MiraLioApplication app = (MiraLioApplication) RuntimeEnvironment.getApplication();
        // The splash posts the user data from its thread: a slow answer does not hold up its screen.
        final CountDownLatch answer = new CountDownLatch(1);
        // A one-element array, so the lambda can set the flag.
        final boolean[] answered = {false};
        // The handler blocks the POST to /userdata until the latch is released, or for at most 5
        // s.
        StandIn.server().on("POST", "/userdata", (path, query, body) -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            answered[0] = true;
            return null;
        });
        StageSplashActivity online = start(sampleApp());
        // setup() has returned while the handler still waits, so the post has not finished yet.
        assertFalse(answered[0]);
        // Releasing the latch lets the waiting handler return.
        answer.countDown();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next splash sees itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StageSplashActivity offline = start(sampleApp());
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());

        Map<String, Intent> started = started();
        // Only the online splash opened a screen, the SlidingMenu, and its extras carry the
        // navigation items and the intro flag.
        assertEquals(1, started.size());
        Intent menu = started.get(SlidingMenu.class.getName());
        assertTrue(new JSONObject(menu.getStringExtra("localObj")).has("navItems"));
        assertTrue(menu.getBooleanExtra("introMsg", false));
        assertEquals(Color.parseColor("#1565C0"), MiraLioApplication.getActionBarColor());
        assertEquals(Color.parseColor("#FFC107"), MiraLioApplication.getProgressAnimationColor());
        assertEquals("EN", app.getDefaultLang());
        assertEquals("EN", MiraLioApplication.getDeviceLang());
        assertFalse(MiraLioApplication.getIsTabMenu());
    }

    @Test
    public void navigationTypeChoosesTheMenuAndAnUnchangedIntroIsShownOnce() throws Exception {
        JSONObject app = sampleApp();
        // Types "0", "1" and "3" and then the login flag give MainActivity, aveNavigationActivity,
        // ListMenu and aveUserLoginNew, as the asserts below check.
        app.getJSONObject("navObj").put("type", "0");
        start(app);
        app.getJSONObject("navObj").put("type", "1");
        start(app);
        app.getJSONObject("navObj").put("type", "3");
        // The intro text changes before the third start, so the third start flags the intro and
        // the fourth, with the same text, does not.
        app.getJSONObject("introObj").put("introMessage", "<EN>New offers</EN>");
        start(app);
        app.getJSONObject("navObj").put("isAppStartLogin", true);
        start(app);
        // Without a navigation type, with a malformed extra or with no extras the splash opens no menu.
        app.getJSONObject("navObj").remove("type");
        StageSplashActivity noType = start(app);
        // put returns the same object, so navObj becomes the string "{", which cannot be parsed as
        // an object.
        StageSplashActivity malformed = start(app.put("navObj", "{"));
        StageSplashActivity noExtras = Robolectric.buildActivity(StageSplashActivity.class).setup().get();

        // Each splash opens its menu after the delay; the intro is flagged only when its text changed.
        Map<String, Intent> started = started();
        assertTrue(started.get(MainActivity.class.getName()).getBooleanExtra("introMsg", false));
        assertFalse(started.get(aveNavigationActivity.class.getName()).getBooleanExtra("introMsg", true));
        assertTrue(started.get(ListMenu.class.getName()).getBooleanExtra("introMsg", false));
        assertFalse(started.get(aveUserLoginNew.class.getName()).getBooleanExtra("introMsg", true));
        // The splash without a type, the one with the malformed navObj and the one with no extras
        // each finish and open no menu.
        assertTrue(noType.isFinishing() && malformed.isFinishing() && noExtras.isFinishing());
    }
}
