/*
 * Robolectric tests of JSONParser and FileDownloader against a bare activity and the server from
 * StandIn.server(). The test stores screens as <id>.json in
 * Constants.Miralio_Preferences_FilePath, the folder the parser reads and the downloader writes
 * to. Served copies are read straight from the server's files to compare with what the parser
 * returns.
 */
package com.miralio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.miralio.StandIn;
import com.miralio.util.Constants;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The parser's and downloader's rules: when the server is asked, the local copy, the variants, images, menu items. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {
    private StandInServer server;
    private Activity activity;
    private final JSONParser parser = new JSONParser();

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JSONObject served(String path) throws Exception {
        return new JSONObject(new String(server.file(path), "UTF-8"));
    }

    private void store(String screenId, String text) throws Exception {
        // FileWriter uses the platform's default charset; close flushes the text before the parser
        // reads it.
        FileWriter out = new FileWriter(new File(Constants.Miralio_Preferences_FilePath, screenId + ".json"));
        out.write(text);
        out.close();
    }

    @Test
    public void readsTheLocalCopyUnlessConnectedAndAskedToFetch() throws Exception {
        store("101", "{\"title\":\"old\"}");
        // With only one of the first two flags true, the stored copy is returned even though the
        // server has screen 101.
        assertEquals("old", parser.getJSONFromLocalByID(activity, "101", true, false, false).getString("title"));
        assertEquals("old", parser.getJSONFromLocalByID(activity, "101", false, true, false).getString("title"));
        // An id the server doesn't know leaves the copy as it was.
        store("999", "{\"title\":\"kept\"}");
        assertEquals("kept", parser.getJSONFromLocalByID(activity, "999", true, true, false).getString("title"));
        // With both flags true for a known id, the result matches the server's screen, compared as
        // JSON text.
        assertEquals(served("/screens/101.json").toString(), parser.getJSONFromLocalByID(activity, "101", true, true, false).toString());
    }

    @Test
    public void nullWithoutAStoredCopyOrForBadJson() throws Exception {
        assertNull(parser.getJSONFromLocalByID(activity, "101", true, false, false));
        // Truncated JSON must give null too, not an exception.
        store("101", "{\"title\": ");
        assertNull(parser.getJSONFromLocalByID(activity, "101", true, false, false));
    }

    @Test
    public void lightAndMp3VariantsAreFetchedFromTheirRoutes() throws Exception {
        String screen = served("/screens/101.json").toString();
        assertEquals(screen, parser.getJSONFromLight(activity, "101", true, true, false).toString());
        // Removing any copy the first call left makes the second result depend on the mp3 route
        // alone.
        new File(Constants.Miralio_Preferences_FilePath, "101.json").delete();
        assertEquals(screen, parser.getJSONFromLightForMp3(activity, "101", true, true, false).toString());
    }

    @Test
    public void downloadsTheImagesNamedAtAnyDepth() throws Exception {
        new FileDownloader().getJSONImages(served("/app.json"), activity);
        // liveObj.splashImage, and navObj.navItems[0].iconImage inside an array
        assertEquals(160, BitmapFactory.decodeFile(Constants.Miralio_Preferences_FilePath + "/splash.png").getHeight());
        assertEquals(32, BitmapFactory.decodeFile(Constants.Miralio_Preferences_FilePath + "/icon.png").getHeight());
    }

    @Test
    public void checkedNavItemsKeepOnlyScreensTheAppCanOpen() throws Exception {
        JSONObject navObj = new JSONObject().put("type", "2").put("navItems", new JSONArray()
                .put(new JSONObject().put("screenType", "aveHtmlView")).put(new JSONObject().put("screenType", "aveNoSuchView")));
        // The result keeps the type of navObj and only the aveHtmlView item; the item naming
        // aveNoSuchView is dropped.
        JSONObject checked = parser.checkNavItems(navObj, activity);
        JSONArray items = parser.getNavItems(checked);
        assertEquals(1, items.length());
        assertEquals("aveHtmlView", items.getJSONObject(0).getString("screenType"));
        assertEquals(navObj.getString("type"), checked.getString("type"));
    }
}
