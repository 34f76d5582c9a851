/*
 * Robolectric tests that follow a screen id from a notification tap to the opened screen, using
 * the server from StandIn.server() and a bare host activity. One test opens screen 101 online
 * through NotificationUtil.onClickReview. It then opens the screen again offline through
 * aveHtmlViewFragment, whose result is kept in a static field. Another test starts the splash with
 * parts of the served app.json and waits for its background post. The last checks that an unknown
 * id opens nothing and shows the connection error dialog.
 */
package com.miralio.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.miralio.StandIn;
import com.miralio.activities.AveActivity;
import com.miralio.activities.StageSplashActivity;
import com.miralio.activities.aveHtmlView;
import com.miralio.fragments.aveHtmlViewFragment;
import com.miralio.models.NotificationModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.NotificationUtil;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Screens by id from the stand-in server, offline copies, images, unknown ids. */
@RunWith(RobolectricTestRunner.class)
public class ScreenDataTest {
    private StandInServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private JSONObject served(String path) throws Exception {
        return new JSONObject(new String(server.file(path), "UTF-8"));
    }

    @Test
    public void screenLoadsByIdFromServerAndOfflineFromItsLocalCopy() throws Exception {
        String screen = served("/screens/101.json").toString();
        // The tap on a notification for screen 101 must start aveHtmlView from the host, with the
        // served JSON as its jObj extra.
        NotificationUtil.onClickReview(new NotificationModel("New", "101", "aveHtmlView"), host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(aveHtmlView.class.getName(), opened.getComponent().getClassName());
        assertEquals(screen, new JSONObject(opened.getStringExtra("jObj")).toString());
        aveHtmlView html = Robolectric.buildActivity(aveHtmlView.class, opened).setup().get();
        // The html screen's web view loads a URL that carries the screen id as jsonData=101.
        assertTrue(shadowOf((WebView) html.findViewById(R.id.web_view)).getLastLoadedUrl().contains("jsonData=101"));

        // Again with no connection: the html screen's fragment reads the copy kept in the files folder.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // jObj is static and shared by every instance, so it is cleared first; only screenId is
        // given, so the value must be loaded by the fragment itself.
        aveHtmlViewFragment.jObj = null;
        aveHtmlViewFragment fragment = new aveHtmlViewFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("screenId", 101);
        fragment.setArguments(arguments);
        AveActivity menu = Robolectric.buildActivity(AveActivity.class).setup().get();
        menu.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(screen, aveHtmlViewFragment.jObj.toString());
    }

    @Test
    public void splashShowsItsImageAfterDownloadingIt() throws Exception {
        JSONObject app = served("/app.json");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageSplashActivity.class)
                .putExtra("liveObj", app.getJSONObject("liveObj").toString())
                .putExtra("introObj", app.getJSONObject("introObj").toString())
                .putExtra("navObj", app.getJSONObject("navObj").toString());
        StageSplashActivity splash = Robolectric.buildActivity(StageSplashActivity.class, intent).setup().get();
        assertTrue(new File(Constants.Miralio_Preferences_FilePath, "splash.png").isFile());
        // Both checks run straight after setup, so the image is downloaded and shown during setup.
        assertEquals(160, ((BitmapDrawable) splash.dynamicSplash.getDrawable()).getBitmap().getHeight());
        // The splash also sends its login record, from its thread; it runs out before the next test.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
        }
        // The loop ends early once the splash finishes; the server's list of posts must then hold
        // one to /userdata.
        assertTrue(server.posts.toString().contains("/userdata "));
    }

    @Test
    public void unknownScreenEndsInTheConnectionErrorDialog() throws Exception {
        NotificationUtil.onClickReview(new NotificationModel("New", "999", "aveHtmlView"), host);
        // No started activity and a dialog titled with the connection_error string show that the
        // unknown id ended in the error path.
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.connection_error), shadowOf(dialog).getTitle());
    }
}
