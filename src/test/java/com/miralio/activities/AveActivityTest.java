/*
 * Exercises the title localisation, refresh, colour and size helpers of the activities against a
 * server route registered for screen 199. Before each test, setUp sets EN as the default language,
 * EN,TR as the locale codes, and the device language from a throwaway activity. The route reads
 * the static title field on every request, so a test can change what the server returns between
 * two requests. openScreen fetches the screen's JSON through JSONParser and starts
 * aveCustomScreenView with it.
 */
package com.miralio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.miralio.MiraLioApplication;
import com.miralio.StandIn;
import com.miralio.helpers.JSONParser;
import com.miralio.helpers.ScreenHelper;
import com.miralio.preview.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AveActivityTest {
    /** The title the stand-in server currently gives screen 199. */
    private static volatile String title = "<EN>Our story</EN><TR>Hikayemiz</TR>";
    private MiraLioApplication app;

    @Before
    public void setUp() throws Exception {
        // Registered before each test; the route builds its body from title when it answers, not
        // when it is registered, which is what lets the refresh test see a changed title.
        StandIn.server().on("GET", "/screens/199.json", new StandInServer.Route() {
            @Override
            public String answer(String path, String query, String body) {
                return "{\"title\":\"" + title + "\",\"screenType\":\"aveCustomScreenView\",\"accountScreenID\":\"199\",\"contentHtml\":\"<p>Hi</p>\"}";
            }
        });
        app = (MiraLioApplication) RuntimeEnvironment.getApplication();
        app.setDefaultLang(null, "EN");
        app.setLocaleCodes(null, "EN,TR");
        // The device language is worked out from a plain activity under the test's locale
        // qualifier, after the locale codes are set; under "de" this gives EN, since DE is not yet
        // among the codes.
        app.setDeviceLang(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Opens screen 199 the way a menu does: its JSON fetched from the server, and its id. */
    private aveCustomScreenView openScreen() {
        // Goes through JSONParser, so the JSON comes from the route above and carries the title as
        // it is at this moment.
        JSONObject screen = new JSONParser().getJSONFromLocalByID(app, "199", true, true, false);
        Intent intent = new Intent(app, aveCustomScreenView.class).putExtra("jObj", screen.toString()).putExtra("screenId", 199);
        return Robolectric.buildActivity(aveCustomScreenView.class, intent).setup().get();
    }

    @Test
    @Config(qualifiers = "tr")
    public void screenTitleShowsInTheDeviceLanguage() {
        // The tr qualifier makes TR the device language, so only the TR segment of the tagged
        // title is shown.
        assertEquals("Hikayemiz", openScreen().getSupportActionBar().getTitle());
    }

    @Test
    public void refreshButtonRestartsTheScreenWithItsJsonReloadedFromTheServer() throws Exception {
        aveCustomScreenView screen = openScreen();
        // Changed only after the screen opened, so the new title can appear only if the screen
        // reloads its JSON from the server.
        title = "<EN>Our new story</EN>";
        RelativeLayout layout = (RelativeLayout) screen.findViewById(R.id.custom_screen_layout);
        // The refresh button is taken to be the layout's last child.
        layout.getChildAt(layout.getChildCount() - 1).performClick();

        Intent restarted = shadowOf(screen).getNextStartedActivity();
        // Restored right away, before the asserts, so a failing assert below does not leave later
        // tests with the changed static title.
        title = "<EN>Our story</EN><TR>Hikayemiz</TR>";
        assertEquals(aveCustomScreenView.class.getName(), restarted.getComponent().getClassName());
        assertEquals(199, restarted.getIntExtra("screenId", 0));
        assertEquals("<EN>Our new story</EN>", new JSONObject(restarted.getStringExtra("jObj")).getString("title"));
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "de")
    public void titleFallsBackToTheDefaultLanguageThenThePlainText() throws Exception {
        AveActivity screen = Robolectric.buildActivity(AveActivity.class).setup().get();
        assertEquals("EN", MiraLioApplication.getDeviceLang());
        app.setLocaleCodes(null, "EN,TR,DE");
        app.setDeviceLang(screen);
        // With DE added to the codes, the DE segment wins; the next line has no DE segment and
        // falls back to the default EN; untagged text is returned as it is.
        assertEquals("Über uns", screen.getLocalizedTitle(screen, "<EN>About us</EN><DE>Über uns</DE>"));
        assertEquals("About us", screen.getLocalizedTitle(screen, "<TR>Hakkımızda</TR><EN>About us</EN>"));
        assertEquals("Hakkımızda", screen.getLocalizedTitle(screen, "Hakkımızda"));
    }

    @Test
    public void colourObjectGivesItsUnselectedAndSelectedColour() throws Exception {
        JSONObject colour = new JSONObject("{\"unselected\": \"#1565C0\", \"selected\": \"#0D47A1\"}");
        ScreenHelper helper = new ScreenHelper(app);
        // Each hex string is parsed to a colour with full alpha; #1565C0 gives red 0x15, green
        // 0x65 and blue 0xC0.
        assertEquals(Color.rgb(0x15, 0x65, 0xC0), helper.getColorUnselected(colour));
        assertEquals(Color.rgb(0x0D, 0x47, 0xA1), helper.getColorSelected(colour));
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp-xhdpi")
    public void designSizesScaleWithTheDisplay() {
        AveActivity screen = Robolectric.buildActivity(AveActivity.class).setup().get();
        // Under xhdpi (2 px per dp) and a 320 dp wide screen, both design sizes come out doubled:
        // 50 gives 100 and 160 gives 320.
        assertEquals(100, screen.getHeightForDevice(50));
        assertEquals(320, screen.getWidthForDevice(160));
    }
}
