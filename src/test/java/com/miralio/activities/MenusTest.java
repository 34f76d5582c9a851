/*
 * Tests the four menu activities and the splash against the sample app's settings from the server,
 * and holds the static helpers that LoginTest imports. menu starts a menu with the extras the
 * splash puts, and waitFor polls a condition with real sleeps and 600 ms looper steps. started,
 * shown and assertStarted build on waitFor to catch the activity or fragment a menu opens and to
 * check that it got the right screen JSON and id. Each test starts from a fresh copy of navObj
 * with the tab-menu flag off, and a test that needs other settings changes its copy before
 * starting the menu.
 */
package com.miralio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.miralio.MediaTest;
import com.miralio.MiraLioApplication;
import com.miralio.StandIn;
import com.miralio.fragments.aveFormViewFragment;
import com.miralio.fragments.aveHtmlViewFragment;
import com.miralio.fragments.aveMapViewFragment;
import com.miralio.fragments.aveTVBroadcastViewFragment;
import com.miralio.fragments.aveTweetViewFragment;
import com.miralio.fragments.aveYoutubeViewFragment;
import com.miralio.preview.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /** The sample app's settings as the server serves them. */
    static JSONObject sampleApp() throws Exception {
        // Parsed again from the server's raw file on every call, so each caller gets its own
        // object to change.
        return new JSONObject(new String(StandIn.server().file("/app.json"), "UTF-8"));
    }

    /** Starts a menu with the extras the splash puts. */
    static <T extends Activity> T menu(Class<T> type, JSONObject navObj, boolean introMsg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("localObj", navObj.toString()).putExtra("introMsg", introMsg);
        // setup() runs through resume; the idle that follows lets work posted during creation run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the main looper's clock by 600 ms and runs every task due in that time, so
        // delayed posts up to 600 ms out also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Runs the main looper until the condition holds (the menus and the splash use threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 25 ms real sleep and a 600 ms clock step, about 5 s of real time and
        // 120 s of looper time; the assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.call());
    }

    /** Waits for the activity to start another one and returns that one's intent. */
    static Intent started(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the getNext below still returns it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the menu to show the screen's fragment. */
    static Fragment shown(final Activity menu, final int screenId) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment fragment = menu.getFragmentManager().findFragmentById(R.id.frame_container);
                // Matching on screenId keeps waiting while the previous screen's fragment is still
                // in the frame.
                return fragment != null && fragment.getArguments().getInt("screenId") == screenId;
            }
        });
        Fragment fragment = menu.getFragmentManager().findFragmentById(R.id.frame_container);
        // Each shown fragment must carry its screen JSON and id in its arguments.
        assertScreen(screenId, fragment.getArguments().getString("jObj"), fragment.getArguments().getInt("screenId"));
        return fragment;
    }

    /** Runs the splash with the app's settings and returns the intent it starts after its 3 s. */
    static Intent splash(JSONObject app) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageSplashActivity.class)
                .putExtra("liveObj", app.getJSONObject("liveObj").toString())
                .putExtra("introObj", app.getJSONObject("introObj").toString())
                .putExtra("navObj", app.getJSONObject("navObj").toString());
        // Waiting on the splash itself means the looper steps in waitFor carry it through its 3 s
        // delay.
        return started(Robolectric.buildActivity(StageSplashActivity.class, intent).setup().get());
    }

    static View row(RecyclerView list, int position) {
        // Scrolls first because only laid-out rows have holders; a position still not laid out
        // would give a null holder and a NullPointerException.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    static String title(RecyclerView list, int position) {
        // Reads the row's nav_title label.
        return ((TextView) row(list, position).findViewById(R.id.nav_title)).getText().toString();
    }

    /** Checks that an activity or fragment got the screen's JSON as "jObj" and its id as "screenId". */
    static void assertScreen(int screenId, String jObj, int screenIdExtra) throws Exception {
        assertEquals(screenId, screenIdExtra);
        // accountScreenID in the JSON is a string, so the id is compared as text: 101 against
        // "101".
        assertEquals(String.valueOf(screenId), new JSONObject(jObj).getString("accountScreenID"));
    }

    static Intent assertStarted(Activity from, String screenType, int screenId) throws Exception {
        Intent started = started(from);
        // Activity classes carry the name of their screen type and live in com.miralio.activities.
        assertEquals("com.miralio.activities." + screenType, started.getComponent().getClassName());
        assertScreen(screenId, started.getStringExtra("jObj"), started.getIntExtra("screenId", -1));
        return started;
    }

    private JSONObject navObj;

    @Before
    public void setUp() throws Exception {
        // Fetched again before each test, so changes one test makes to navObj do not reach the
        // next.
        navObj = sampleApp().getJSONObject("navObj");
        ((MiraLioApplication) RuntimeEnvironment.getApplication()).setIsTabMenu(null, false);
    }

    @Test
    public void slidingMenuShowsTheChosenScreenAndItsTitle() throws Exception {
        SlidingMenu menu = menu(SlidingMenu.class, navObj, false);
        RecyclerView drawer = (RecyclerView) menu.findViewById(R.id.list_slidermenu);
        DrawerLayout layout = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
        // The sample app has 17 nav items; the first, About us, is screen 101 and is shown at
        // start.
        assertEquals(17, drawer.getAdapter().getItemCount());
        assertEquals("About us", title(drawer, 0));
        shown(menu, 101);

        // false opens the drawer without animation, so it counts as open at once.
        layout.openDrawer(Gravity.LEFT, false);
        idle();
        assertTrue(layout.isDrawerOpen(drawer));
        click(drawer, 1);
        assertTrue(shown(menu, 102) instanceof aveHtmlViewFragment);
        assertEquals("Catalog", menu.getSupportActionBar().getTitle());
        // the drawer slides closed as it is drawn
        View window = menu.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Five rounds of drawing the window, each followed by a 600 ms idle.
        for (int i = 0; i < 5; i++) {
            window.draw(canvas);
            idle();
        }
        assertFalse(layout.isDrawerOpen(drawer));

        // the TV item opens the TV screen, whose video plays on a tap
        click(drawer, 9);
        Intent tv = assertStarted(menu, "aveTvBroadcastView", 203);
        VideoView video = Robolectric.buildActivity(aveTvBroadcastView.class, tv).setup().get().findViewById(R.id.video_broadcast_view);
        MediaTest.tap(video);
        assertTrue(video.isPlaying());
        // The video's URI must be exactly the screen's tvBroadcastLink.
        assertEquals(new JSONObject(tv.getStringExtra("jObj")).getString("tvBroadcastLink"), shadowOf(video).getVideoURIString());

        // Row 16, the last one, is call-now screen 601.
        click(drawer, 16);
        assertStarted(menu, "aveCallNowView", 601);

        // a row without its icon field is left out, and the rows after it open their own screens
        navObj.getJSONArray("navItems").getJSONObject(0).remove("iconImage");
        menu = menu(SlidingMenu.class, navObj, false);
        // One row fewer, 17 down to 16, and screen 102 is then the first one shown.
        assertEquals(16, ((RecyclerView) menu.findViewById(R.id.list_slidermenu)).getAdapter().getItemCount());
        shown(menu, 102);
        assertEquals("Catalog", menu.getSupportActionBar().getTitle());
    }

    @Test
    public void tabMenuSwitchesTheScreenInItsWindow() throws Exception {
        ((MiraLioApplication) RuntimeEnvironment.getApplication()).setIsTabMenu(null, true); // as the splash sets it
        MainActivity menu = menu(MainActivity.class, navObj, false);
        TabLayout tabs = (TabLayout) menu.findViewById(R.id.menu_tabs);
        assertEquals(17, tabs.getTabCount());
        assertEquals("About us", tabs.getTabAt(0).getText().toString());
        shown(menu, 101);
        // The tab strip must be laid out and as tall as the height the application keeps.
        assertTrue(tabs.getHeight() > 0 && tabs.getHeight() == MiraLioApplication.getTabHeight());

        tabs.getTabAt(5).select();
        // Tab 5 is screen 106, shown as the map fragment.
        assertTrue(shown(menu, 106) instanceof aveMapViewFragment);
        assertEquals("Find us", menu.getSupportActionBar().getTitle());

        tabs.getTabAt(9).select();
        assertTrue(shown(menu, 203) instanceof aveTVBroadcastViewFragment);
        // The TV fragment shows its play button inside the tab menu.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.play_tv).getVisibility());

        tabs.getTabAt(16).select();
        // Even in a tab menu, call-now starts its own activity instead of showing a fragment.
        assertStarted(menu, "aveCallNowView", 601);
    }

    @Test
    public void gridMenuOpensTheScreenOfACell() throws Exception {
        aveNavigationActivity menu = menu(aveNavigationActivity.class, navObj, false);
        RecyclerView grid = (RecyclerView) menu.findViewById(R.id.menu_list);
        assertEquals(17, grid.getAdapter().getItemCount());
        assertEquals("Weather", title(grid, 2));
        click(grid, 0);
        // Unlike the sliding and tab menus, the grid starts screen 101 as an activity.
        assertStarted(menu, "aveHtmlView", 101);
    }

    @Test
    public void listMenuOpensTheScreenOfARow() throws Exception {
        ListMenu menu = menu(ListMenu.class, navObj, false);
        RecyclerView list = (RecyclerView) menu.findViewById(R.id.menu_list);
        assertEquals(17, list.getAdapter().getItemCount());
        assertEquals("Music", title(list, 7));
        click(list, 1);
        // the catalog type has no class of its own: it is the html screen, which draws it
        assertStarted(menu, "aveCatalogView", 102);
        assertTrue(aveHtmlView.class.isAssignableFrom(aveCatalogView.class));
    }

    @Test
    public void callNowDialsItsNumberAndClosesWithoutOneForNull() throws Exception {
        ListMenu menu = menu(ListMenu.class, navObj, false);
        click((RecyclerView) menu.findViewById(R.id.menu_list), 16);
        Intent callNow = assertStarted(menu, "aveCallNowView", 601);
        JSONObject screen = new JSONObject(callNow.getStringExtra("jObj"));
        // Only create is run: the dial intent is started and the activity finishes during
        // onCreate.
        aveCallNowView call = Robolectric.buildActivity(aveCallNowView.class, callNow).create().get();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + screen.getString("phoneNumber"), dial.getDataString());
        assertTrue(call.isFinishing());

        // The string "null" counts as no number: nothing is started, and the activity still
        // finishes.
        callNow.putExtra("jObj", screen.put("phoneNumber", "null").toString());
        call = Robolectric.buildActivity(aveCallNowView.class, callNow).create().get();
        assertNull(shadowOf(call).getNextStartedActivity());
        assertTrue(call.isFinishing());
    }

    @Test
    public void formFromTheListShowsItsImageAndHidesTheBlockForNull() throws Exception {
        ListMenu menu = menu(ListMenu.class, navObj, false);
        click((RecyclerView) menu.findViewById(R.id.menu_list), 6);
        Intent form = assertStarted(menu, "aveFormView", 107);
        assertEquals(View.VISIBLE, Robolectric.buildActivity(aveFormView.class, form).setup().get().findViewById(R.id.form_img).getVisibility());
        // Setting mainImageName to the string "null" hides the image block.
        form.putExtra("jObj", new JSONObject(form.getStringExtra("jObj")).put("mainImageName", "null").toString());
        assertEquals(View.GONE, Robolectric.buildActivity(aveFormView.class, form).setup().get().findViewById(R.id.form_img).getVisibility());
    }

    @Test
    public void eachScreenTypeOpensItsFragmentOrItsActivity() throws Exception {
        // Screen types shown inside the menu's frame, each mapped to its fragment class; every
        // other type in the lists must start its own activity instead.
        Map<String, Class<?>> fragments = new HashMap<>();
        fragments.put("aveHtmlView", aveHtmlViewFragment.class);
        fragments.put("aveCatalogView", aveHtmlViewFragment.class);
        fragments.put("aveWeatherView", aveHtmlViewFragment.class);
        fragments.put("aveEmergencyCallView", aveHtmlViewFragment.class);
        fragments.put("aveFormView", aveFormViewFragment.class);
        fragments.put("aveMapView", aveMapViewFragment.class);
        fragments.put("aveTweetView", aveTweetViewFragment.class);
        fragments.put("aveYoutubeView", aveYoutubeViewFragment.class);
        ListMenu menu = menu(ListMenu.class, navObj, false);
        ((MiraLioApplication) menu.getApplication()).setUserLoginStatus(menu, true);
        // The user is signed in before this loop, so login-protected items open their screens
        // instead of the login screen.
        for (int i = 0; i < menu.screenTypeList.length; i++) {
            String type = menu.screenTypeList[i];
            int id = menu.screenIdList[i];
            // For a type that is not a fragment, getFragment returns null, and the started
            // activity is checked below.
            Fragment fragment = menu.getFragment(i, menu.screenTypeList, menu.screenIdList, menu.isLoginActiveList, menu);
            if (fragments.containsKey(type)) {
                assertEquals(type, fragments.get(type), fragment.getClass());
                assertScreen(id, fragment.getArguments().getString("jObj"), fragment.getArguments().getInt("screenId"));
                // A fragment type must not also start an activity.
                assertNull(type, shadowOf(menu).getNextStartedActivity());
            } else {
                assertNull(type, fragment);
                assertStarted(menu, type, id);
            }
        }
    }

    @Test
    public void emptyMenuShowsTheWarningOrTheRoleMessage() throws Exception {
        // An empty navItems array gives the empty-content warning.
        navObj.put("navItems", new JSONArray());
        menu(ListMenu.class, navObj, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_content_warning), message());

        navObj = sampleApp().getJSONObject("navObj");
        JSONArray items = navObj.getJSONArray("navItems");
        for (int i = 0; i < items.length(); i++) {
            // With every item limited to admin and no user signed in, all items are hidden, and
            // the role message appears instead of the empty-content warning.
            items.getJSONObject(i).put("roles", new JSONArray().put("admin"));
        }
        menu(SlidingMenu.class, navObj, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_role_message), message());
    }

    @Test
    public void itemsWithRolesShowOnlyForThoseRoles() throws Exception {
        JSONArray items = navObj.getJSONArray("navItems");
        // Item 0 allows member and admin, item 1 only admin; signed out, both are hidden, so 17
        // becomes 15.
        items.getJSONObject(0).put("roles", new JSONArray().put("member").put("admin"));
        items.getJSONObject(1).put("roles", new JSONArray().put("admin"));
        ListMenu menu = menu(ListMenu.class, navObj, false);
        assertEquals(15, menu.jsonArray.length());

        MiraLioApplication app = (MiraLioApplication) menu.getApplication();
        app.setUserLoginStatus(menu, true);
        app.setUserRole("member");
        // Rebuilt after the status and role change, because items are filtered when the menu
        // starts; as member only item 1 stays hidden, 16 in all, and Weather moves to second
        // place.
        menu = menu(ListMenu.class, navObj, false);
        assertEquals(16, menu.jsonArray.length());
        assertEquals("About us", menu.titles[0]);
        assertEquals("Weather", menu.titles[1]);
    }

    @Test
    public void introMessageShowsOnceForANewIntroText() throws Exception {
        JSONObject app = sampleApp();
        Intent menuIntent = splash(app);
        // The first splash run sees an intro text that is new and asks the menu to show it.
        assertTrue(menuIntent.getBooleanExtra("introMsg", false));
        menu(SlidingMenu.class, new JSONObject(menuIntent.getStringExtra("localObj")), true);
        assertEquals("Welcome to the sample app", message());

        // A second run with the same settings no longer asks for the intro message.
        assertFalse(splash(app).getBooleanExtra("introMsg", true));
    }

    /** The message of the latest dialog the app showed (its progress dialogs aside). */
    static String message() {
        // Searches newest first and skips progress dialogs, which are AlertDialog subclasses;
        // returns null if no other alert was shown.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) dialogs.get(i)).getMessage().toString();
            }
        }
        return null;
    }
}
