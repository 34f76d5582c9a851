package com.miralio.activities;

import static com.miralio.activities.MenusTest.assertScreen;
import static com.miralio.activities.MenusTest.click;
import static com.miralio.activities.MenusTest.menu;
import static com.miralio.activities.MenusTest.sampleApp;
import static com.miralio.activities.MenusTest.splash;
import static com.miralio.activities.MenusTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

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
     * for the server's login URL, answers the page's report of a successful sign-in as a member
     * and returns the intent it starts then.
     */
    private Intent signIn(Intent login) throws Exception {
        assertEquals(aveUserLoginNew.class.getName(), login.getComponent().getClassName());
        aveUserLoginNew activity = Robolectric.buildActivity(aveUserLoginNew.class, login).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/html/login/sign-in.html?"));
        assertTrue(url, url.contains("&loginURL=" + Constants.MiraLio_UserLogin_HybridLoginURL + "&"));
        activity.getAssets().open("html/login/sign-in.html").close();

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
