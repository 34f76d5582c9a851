package com.miralio.activities;

import static com.miralio.activities.MenusTest.assertScreen;
import static com.miralio.activities.MenusTest.click;
import static com.miralio.activities.MenusTest.menu;
import static com.miralio.activities.MenusTest.sampleApp;
import static com.miralio.activities.MenusTest.splash;
import static com.miralio.activities.MenusTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miralio.MiraLioApplication;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final MiraLioApplication app = (MiraLioApplication) RuntimeEnvironment.getApplication();

    /**
     * Starts the login screen with the intent it was given, checks that it loads the sign-in page
     * for the server's login URL, keeps its own links, hands a file input the picked file, answers
     * the page's report of a successful sign-in as a member and returns the intent it starts then.
     */
    private Intent signIn(Intent login) throws Exception {
        assertEquals(aveUserLoginNew.class.getName(), login.getComponent().getClassName());
        aveUserLoginNew activity = Robolectric.buildActivity(aveUserLoginNew.class, login).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/html/login/sign-in.html?"));
        assertTrue(url, url.contains("&loginURL=" + Constants.MiraLio_UserLogin_HybridLoginURL + "&"));
        activity.getAssets().open("html/login/sign-in.html").close();

        // A link to a bundled page stays in the web view; a scheme no app handles leaves the page as it is.
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, "file:///android_asset/html/login/sign-in.html"));
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:+902120000000"));
        shadowOf(app).checkActivities(false);
        // A file input (Android 5.0+) gets the file picked in the chooser. (Targeting 30 spares the camera
        // file's turn into a content URI, for which Robolectric has no media provider.)
        int target = activity.getApplicationInfo().targetSdkVersion;
        activity.getApplicationInfo().targetSdkVersion = 30;
        final Uri[][] picked = new Uri[1][];
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
        activity.getApplicationInfo().targetSdkVersion = target;

        assertFalse(app.getUserLoginStatus());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "miralio://signed-in?role=member");
        assertTrue(app.getUserLoginStatus());
        assertEquals("member", app.getUserRole());
        assertTrue(activity.isFinishing());
        return started(activity);
    }

    @Test
    public void protectedItemOpensAfterSigningIn() throws Exception {
        ListMenu menu = menu(ListMenu.class, sampleApp().getJSONObject("navObj"), false);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.menu_list);
        click(list, 4);
        Intent screen = signIn(started(menu));
        assertEquals(aveCustomScreenView.class.getName(), screen.getComponent().getClassName());
        assertScreen(105, screen.getStringExtra("jObj"), screen.getIntExtra("screenId", -1));

        // signed in, the item opens at once
        click(list, 4);
        assertEquals(aveCustomScreenView.class.getName(), started(menu).getComponent().getClassName());
    }

    @Test
    public void appAskingForLoginAtStartOpensItsMenuAfterSigningIn() throws Exception {
        JSONObject sample = sampleApp();
        sample.getJSONObject("navObj").put("isAppStartLogin", true);
        Intent login = splash(sample);
        Intent menu = signIn(login);
        assertEquals(SlidingMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(login.getStringExtra("localObj"), menu.getStringExtra("localObj"));
    }
}
