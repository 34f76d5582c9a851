/*
 * Robolectric tests of the Twitter timeline screen, run both as the aveTweetView activity and as
 * aveTweetViewFragment added to an AveActivity, each fed the JSON of screen 301 read from
 * StandIn.server(). They check the listed tweets and the avatar, the toast for an unknown account,
 * and the follow and retweet flow. Following or retweeting first starts AuthorizationActivity.
 * Once the link on its page has been followed, each of those actions asks for confirmation and
 * posts to the server. The helpers drive the options menu, list rows and dialogs and pump the main
 * looper. Because results arrive from other threads, the avatar check and confirm also sleep in
 * real time between pumps.
 */
package com.miralio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miralio.MiraLioApplication;
import com.miralio.StandIn;
import com.miralio.fragments.aveTweetViewFragment;
import com.miralio.preview.R;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    private String screen;

    @Before
    public void setUp() throws Exception {
        screen = new String(StandIn.server().file("/screens/301.json"), "UTF-8");
    }

    @Test
    public void timelineListsLatestTweetsWithAvatars_inActivityAndFragment() throws Exception {
        for (AveActivity screenActivity : new AveActivity[] {openActivity(screen), openFragment()}) {
            RecyclerView list = (RecyclerView) screenActivity.findViewById(R.id.twitter_list);
            // Runs what the screen posted to the main thread, so the list has its rows before they
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            // tweetCount 3 of the account's 4 tweets, newest first
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("Thanks to all our visitors, see you next year!",
                    ((TextView) list.getChildAt(0).findViewById(R.id.tweet)).getText().toString());
            ImageView avatar = (ImageView) list.getChildAt(0).findViewById(R.id.avatar_image);
            // Polls at most 100 times with 50 ms of real sleep each, about five seconds, until the
            // avatar's bitmap is 32 pixels wide; if it never is, the assertion after the loop
            // fails.
            for (int i = 0; i < 100 && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() != 32; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso batches its results
            }
            assertEquals(32, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth()); // avatar.png, not no_image
        }
    }

    @Test
    public void unknownAccount_showsInvalidAccountMessage() {
        // The controller of a first screen for the known account is kept so its lifecycle can be
        // driven later; openActivity is called here only to get a complete intent.
        ActivityController<aveTweetView> first = Robolectric.buildActivity(aveTweetView.class, openActivity(screen).getIntent()).setup();
        aveTweetView activity = openActivity(screen.replace("sampleapp", "nobody"));
        assertEquals(activity.getString(R.string.invalid_or_secret_twitter_account), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.twitter_list)).getAdapter().getItemCount());
        // the first screen, back in front, still lists its own account's tweets
        first.pause().resume();
        // Three rows again means the second screen's failed load did not empty or replace the
        // first screen's list.
        assertEquals(3, ((RecyclerView) first.get().findViewById(R.id.twitter_list)).getAdapter().getItemCount());
    }

    @Test
    public void followAndRetweet_openAuthorizationFirst_thenConfirmAndReachServer() throws Exception {
        // Both screens exist before any authorization. So the first follow from the fragment's
        // host and the first row tap in the activity must each start AuthorizationActivity instead
        // of showing a dialog.
        AveActivity host = openFragment();
        aveTweetView activity = openActivity(screen);
        follow(host);
        assertStartedAuthorization();
        tapRow(activity, 0);
        assertStartedAuthorization();

        AuthorizationActivity authorization = openAuthorization();
        WebView web = (WebView) authorization.findViewById(R.id.authorization_web_view);
        // Handing the page's link to the web view's client acts as the user's tap on it; the
        // authorization screen must then finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorizationLink(web));
        assertTrue(authorization.isFinishing());

        for (AveActivity screenActivity : new AveActivity[] {activity, host}) {
            follow(screenActivity);
            confirm();
            assertPosted("/twitter/1.1/friendships/create.json", "screen_name=sampleapp");
            assertEquals(activity.getString(R.string.follow_success), ShadowToast.getTextOfLatestToast());
            tapRow(screenActivity, 1);
            confirm();
            assertPosted("/twitter/1.1/statuses/retweet/1234567890123456003.json", "");
            assertEquals(activity.getString(R.string.retweet_success), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void deniedAuthorization_closesWithoutToken() throws Exception {
        AuthorizationActivity authorization = openAuthorization();
        WebView web = (WebView) authorization.findViewById(R.id.authorization_web_view);
        String link = authorizationLink(web);
        // Keeps the link up to its query and replaces the query with denied=1, so the page answers
        // with a refusal; the screen must still finish, and no user token may be kept.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.substring(0, link.indexOf('?')) + "?denied=1");
        assertTrue(authorization.isFinishing());
        assertNull(((MiraLioApplication) authorization.getApplication()).getUserToken());
    }

    private aveTweetView openActivity(String jObj) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), aveTweetView.class)
                .putExtra("jObj", jObj).putExtra("screenId", 301);
        return Robolectric.buildActivity(aveTweetView.class, intent).setup().get();
    }

    private AveActivity openFragment() {
        AveActivity host = Robolectric.buildActivity(AveActivity.class).setup().get();
        aveTweetViewFragment fragment = new aveTweetViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("jObj", screen);
        arguments.putInt("screenId", 301);
        fragment.setArguments(arguments);
        // commitNow adds the fragment at once, so its views are in the host when it is returned;
        // the arguments carry the same jObj and screenId as openActivity's extras.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private AuthorizationActivity openAuthorization() {
        return Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
    }

    /** Loads the authorization page the web view shows and returns its link back to the app. */
    private String authorizationLink(WebView web) throws Exception {
        String page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        // Only the first href is taken; the page writes & as &amp; inside the attribute, so it is
        // turned back before the link is used.
        return link.group(1).replace("&amp;", "&");
    }

    private void follow(AveActivity activity) {
        // The menu is filled through onCreatePanelMenu, the way the framework fills the options
        // panel, so items added by a hosted fragment are in it as well as the activity's own.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((RoboMenuItem) menu.findItem(R.id.twitter_follow_action)).click();
    }

    private void tapRow(AveActivity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) activity.findViewById(R.id.twitter_list)).getChildAt(position);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStartedAuthorization() {
        // getNextStartedActivity takes the oldest intent not yet taken off the application's list,
        // so each call checks one start, in order; if none was started it returns null and the
        // next line throws.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Confirms the dialog: the call runs off the main thread, which shows its result when it is back. */
    private void confirm() throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only single tasks run, at most 10, until the dialog is gone, so a result that came back
        // quickly is not run along with them.
        for (int i = 0; i < 10 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the button's tap, then the dialog's dismissal
        }
        // No new toast yet shows the result did not arrive on the main thread together with the
        // tap.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Then waits up to 250 times 20 ms, about five seconds of sleep, pumping the looper until
        // one new toast appears; if none does, this returns and the caller's toast check fails.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void assertPosted(String path, String body) throws Exception {
        boolean posted = false;
        for (String post : StandIn.server().posts) {
            posted |= post.startsWith(path) && post.contains(body);
        }
        assertTrue(path, posted);
    }
}
