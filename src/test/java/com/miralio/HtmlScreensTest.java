/*
 * Robolectric tests for the screens that show their content in a WebView: the HTML, catalog,
 * weather, emergency-call, custom and map screens. Most tests run each screen twice, once with no
 * fragment and once with a fragment instance passed to FormTest.open. Results are read from the
 * WebView's shadow: the last URL loaded, or the HTML last given through loadDataWithBaseURL. User
 * actions are played by calling the screen's WebViewClient and WebChromeClient directly, and a
 * JavaScript alert stands for a tap inside the page. Started intents and dialogs are then read
 * from Robolectric's records.
 */
package com.miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miralio.activities.aveCustomScreenView;
import com.miralio.activities.aveHtmlView;
import com.miralio.activities.aveMapView;
import com.miralio.fragments.aveHtmlViewFragment;
import com.miralio.fragments.aveMapViewFragment;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HtmlScreensTest {
    /**
     * Returns the HTML the screen last built in code. Comparing it before and after an action
     * shows whether the screen rendered a new page.
     */
    private static String page(WebView web) {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String query(int id) {
        // Builds the query the screens add to their page URL. For id 101 it yields
        // "?filePath=../.." plus the preferences file path, then "/&jsonData=101&lang=EN".
        return "?filePath=../.." + Constants.Miralio_Preferences_FilePath + "/&jsonData=" + id + "&lang=EN";
    }

    private static JsResult result() {
        // A JsResult whose receiver does nothing, so onJsAlert can be called outside a real page.
        return new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
    }

    /** Builds the fragment's view again, as when it comes back from the back stack. */
    private static WebView again(Activity host, Fragment fragment, int webViewId) {
        // Detaching and then attaching with commitNow destroys the fragment's view and builds it
        // again, while the fragment instance and its fields survive.
        host.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        // Runs work posted during the re-creation, so the new WebView has loaded its page before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The view is looked up again because any earlier WebView reference belongs to the
        // discarded view.
        return (WebView) host.findViewById(webViewId);
    }

    private static Intent started() {
        // Idles first so that an activity start posted to the main looper is recorded.
        // getNextStartedActivity consumes the intent it returns, so each call sees the next start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void htmlScreenLoadsItsPageAndOpensNonWebLinksOutside() throws Exception {
        for (Fragment fragment : new Fragment[]{null, new aveHtmlViewFragment()}) {
            WebView web = (WebView) FormTest.open(aveHtmlView.class, fragment, 101).findViewById(R.id.web_view);
            assertEquals(Constants.Miralio_Preferences_HtmlFilePath + query(101), shadowOf(web).getLastLoadedUrl());
            // The page reads the screen from <filePath><jsonData>.json.
            String saved = new String(Files.readAllBytes(Paths.get(Constants.Miralio_Preferences_FilePath, "101.json")), StandardCharsets.UTF_8);
            assertEquals(new JSONObject(FormTest.screen(101)).getString("contentHtml"), new JSONObject(saved).getString("contentHtml"));
            WebViewClient client = shadowOf(web).getWebViewClient();
            // false leaves http(s) links inside the WebView; true means the client handled the
            // link itself and started an outside activity.
            assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/"));
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:+902120000000"));
            Intent outside = started();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals("tel:+902120000000", outside.getDataString());
            // A tablet without a phone app: the link is dropped, the screen stays.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:+902120000000"));
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    @Test
    public void catalogStepsThroughCategoriesAndProductsAndBack() throws Exception {
        for (Fragment fragment : new Fragment[]{null, new aveHtmlViewFragment()}) {
            // The edits add "&" and markup to a description and a query with "?" and "&" to a shop
            // link, so the product page's escaping can be checked further down.
            Activity screen = FormTest.open(aveHtmlView.class, fragment, 102, FormTest.screen(102).replace("From Rize.", "From Rize & <i>Trabzon</i>.").replace("black-tea", "tea?id=7&size=200"));
            WebView web = (WebView) screen.findViewById(R.id.web_view);
            String catalog = page(web);
            assertTrue(catalog.contains("var titles = [\"Coffee\",\"Tea\"];"));
            WebChromeClient chrome = shadowOf(web).getWebChromeClient();
            // The alert "category=1" opens category index 1 of the titles above, which is "Tea". A
            // true return means the alert was consumed and no dialog is shown.
            assertTrue(chrome.onJsAlert(web, "", "category=1", result()));
            String category = page(web);
            assertTrue(category.contains("var titles = [\"Black tea\",\"Linden tea\"];"));
            // A product with no price appears as an empty string at its index.
            assertTrue(category.contains("var prices = [\"6.00 EUR\",\"\"];"));
            assertTrue(chrome.onJsAlert(web, "", "product=0", result()));
            String product = page(web);
            assertTrue(product.contains("src=\"" + StandIn.server().address() + "/images/photo1.png\""));
            assertTrue(product.contains("6.00<span style=\"font-size: 15px;\">EUR</span>"));
            assertTrue(product.contains("<a href=\"https://example.com/shop/tea?id=7&amp;size=200\""));
            assertTrue(product.contains("<p>From Rize &amp; &lt;i&gt;Trabzon&lt;/i&gt;.</p>"));
            // Two back steps: from product to category, then from category to catalog. Each step
            // must restore exactly the HTML shown before.
            for (String previous : new String[]{category, catalog}) {
                if (fragment == null) {
                    screen.onBackPressed();
                } else {
                    // The back key as the focused web view hands it to its key listener.
                    View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
                    keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                assertEquals(previous, page(web));
            }
            if (fragment != null) {
                // The rebuilt view must show the catalog again. A back key at the top level then
                // finishes the host activity.
                web = again(screen, fragment, R.id.web_view);
                assertEquals(catalog, page(web));
                View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
                keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                assertTrue(screen.isFinishing());
            }
        }
    }

    @Test
    public void weatherAndEmergencyCallsLoadTheirPagesWithCityAndNumbers() throws Exception {
        for (boolean inFragment : new boolean[]{false, true}) {
            WebView web = (WebView) FormTest.open(aveHtmlView.class, inFragment ? new aveHtmlViewFragment() : null, 103).findViewById(R.id.web_view);
            assertEquals("file:///android_asset/html/weather/weather.html" + query(103) + "&city=Istanbul", shadowOf(web).getLastLoadedUrl());
            web = (WebView) FormTest.open(aveHtmlView.class, inFragment ? new aveHtmlViewFragment() : null, 104).findViewById(R.id.web_view);
            assertEquals("file:///android_asset/html/EmergencyCalls.html" + query(104), shadowOf(web).getLastLoadedUrl());
            String saved = new String(Files.readAllBytes(Paths.get(Constants.Miralio_Preferences_FilePath, "104.json")), StandardCharsets.UTF_8);
            assertEquals(3, new JSONObject(saved).getJSONArray("numbers").length());
            // A title with no text in the device language: the page's texts too are in the default language.
            MiraLioApplication app = (MiraLioApplication) RuntimeEnvironment.getApplication();
            String lang = app.getDefaultLang();
            // With the English title removed and the default language set to TR, the expected URL
            // carries lang=TR. The finally block restores the language for the next pass.
            app.setDefaultLang(null, "TR");
            try {
                web = (WebView) FormTest.open(aveHtmlView.class, inFragment ? new aveHtmlViewFragment() : null, 103, FormTest.screen(103).replace("<EN>Weather</EN>", "")).findViewById(R.id.web_view);
                assertEquals("file:///android_asset/html/weather/weather.html" + query(103).replace("=EN", "=TR") + "&city=Istanbul", shadowOf(web).getLastLoadedUrl());
            } finally {
                app.setDefaultLang(null, lang);
            }
        }
    }

    @Test
    public void customScreenShowsItsContentHtml() throws Exception {
        WebView web = (WebView) FormTest.open(aveCustomScreenView.class, null, 105).findViewById(R.id.custom_screen_view);
        // The custom screen loads its contentHtml string unchanged.
        assertEquals(new JSONObject(FormTest.screen(105)).getString("contentHtml"), page(web));
    }

    @Test
    public void mapHoldsCentreTitleAndFlagsAndNavigatesToAReportedFlag() throws Exception {
        for (Fragment fragment : new Fragment[]{null, new aveMapViewFragment()}) {
            Activity screen = FormTest.open(aveMapView.class, fragment, 106);
            WebView web = (WebView) screen.findViewById(R.id.map_webview);
            String page = page(web);
            if (fragment != null) {
                // The map rebuilt from the back stack must produce the same page as its first
                // load.
                web = again(screen, fragment, R.id.map_webview);
                assertEquals(page, page(web));
            }
            assertTrue(page.contains("var centre = [41.0082, 28.9784];"));
            assertTrue(page.contains("<h1>Find us</h1>"));
            for (String flag : new String[]{"Roastery</h1>", "getCoords(41.0256,28.9744);", "getCoords(41.037,28.985);", "getCoords(40.99,29.025);"}) {
                assertTrue(flag, page.contains(flag));
            }
            // The page reports a tapped flag by raising an alert with "lat,lng". The next line
            // raises that alert by hand.
            assertTrue(page.contains("function getCoords(lat, lng) {    alert(lat + \",\" + lng);}"));
            shadowOf(web).getWebChromeClient().onJsAlert(web, "", "41.0256,28.9744", result());
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Navigate to this location?", shadowOf(ask).getMessage().toString());
            // Confirming the dialog starts an intent whose data is a google.navigation URI for the
            // reported coordinates.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("google.navigation:q=41.0256,28.9744", started().getDataString());
        }
    }
}
