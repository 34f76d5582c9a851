/*
 * Tests gallery screen 401 on three fronts. Each layout type must arrange the three images into
 * the expected cell rectangles. A tap on a cell must start the image pager at that position. The
 * pager's download action must write the current image to the preferences folder unless the screen
 * forbids downloading. screen fetches the JSON through JSONParser once the server exists, gallery
 * and tap build the activities from the intents the app starts, and loaded and downloads poll with
 * real sleeps and looper idling because the images load on other threads.
 */
package com.miralio.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.miralio.StandIn;
import com.miralio.helpers.JSONParser;
import com.miralio.preview.R;
import com.miralio.util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static JSONObject screen() throws Exception {
        // Creates the server if needed before the JSON is requested from it.
        StandIn.server();
        return new JSONParser().getJSONFromLocalByID(RuntimeEnvironment.getApplication(), "401", true, true, false);
    }

    /** Opens the gallery screen as a menu does. */
    private static avePhotoGalleryView gallery(JSONObject screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), avePhotoGalleryView.class)
                .putExtra("jObj", screen.toString()).putExtra("screenId", 401);
        avePhotoGalleryView gallery = Robolectric.buildActivity(avePhotoGalleryView.class, intent).setup().get();
        // Drains posted work so the grid has laid out its cells before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /** Taps a gallery cell and opens the pager it starts. */
    private static ImagePagerActivity tap(avePhotoGalleryView gallery, int position) {
        ((RecyclerView) gallery.findViewById(R.id.gallery_grid_view)).getChildAt(position).performClick();
        // The started intent is used as it is, so the pager gets the extras the gallery put in it,
        // such as the tapped position.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /** Waits for the images (Picasso loads them from the stand-in server on its own threads). */
    private static boolean loaded(RecyclerView grid) throws InterruptedException {
        // At most 100 rounds, each advancing the clock 100 ms and then sleeping 50 ms in real
        // time.
        for (int tries = 0; tries < 100; tries++) {
            // Picasso hands its results over after a delay: the clock must move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // An empty grid counts as not loaded, so a grid without cells fails rather than
            // passing with nothing checked.
            boolean all = grid.getChildCount() > 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Each cell is itself the ImageView.
                all &= ((ImageView) grid.getChildAt(i)).getDrawable() != null;
            }
            if (all) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void eachLayoutTypeShowsAllImagesInItsArrangement() throws Exception {
        // Each entry gives left,top,right,bottom of the three cells in child order on a 320 dp
        // wide screen; for example, two columns make cells of 160, three padded columns about 106
        // each with a 1 px inset. The h1000dp height lets the one-column layouts, down to 960, lay
        // out all three cells.
        String[] cells = {
                "0,0,160,160 160,0,320,160 0,160,160,320",     // 1: two columns
                "1,1,107,107 107,1,213,107 213,1,319,107",     // 2: three columns, padded
                "0,0,320,320 0,320,320,640 0,640,320,960",     // 3: one column of squares
                "0,0,320,160 0,160,320,320 0,320,320,480",     // 4: one column of wide cells
                "1,1,160,319 160,1,319,160 160,160,319,319"};  // 5: the view's own staggered default
        for (int type = 1; type <= 5; type++) {
            // put returns the same object, so the fetched JSON is used with only its type
            // replaced.
            RecyclerView grid = (RecyclerView) gallery(screen().put("type", type)).findViewById(R.id.gallery_grid_view);
            assertTrue(loaded(grid));
            String shown = "";
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                shown += " " + cell.getLeft() + "," + cell.getTop() + "," + cell.getRight() + "," + cell.getBottom();
            }
            // The message names the type, so a failure shows which layout was wrong.
            assertEquals("type " + type, cells[type - 1], shown.trim());
        }
    }

    @Test
    public void aTapOpensThePagerAtThatImageWhichPagesAndDownloads() throws Exception {
        ImagePagerActivity pager = tap(gallery(screen()), 1);
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.image_pager);
        Toolbar toolbar = (Toolbar) pager.findViewById(R.id.toolbar_top);
        assertEquals("Gallery", toolbar.getTitle());
        assertEquals(3, viewPager.getAdapter().getCount());
        // Tapping position 1 opens the pager at item 1 of 3.
        assertEquals(1, viewPager.getCurrentItem());
        assertTrue(downloads(toolbar, "photo2.png"));
        // After paging to the third image the download saves photo3.png, so the action follows the
        // current page.
        viewPager.setCurrentItem(2);
        assertTrue(downloads(toolbar, "photo3.png"));
    }

    private static boolean downloads(Toolbar toolbar, String name) throws InterruptedException {
        // Triggers the download menu item as if pressed, then polls up to 100 times, 50 ms apart,
        // for the file to appear.
        toolbar.getMenu().performIdentifierAction(R.id.download, 0);
        for (int tries = 0; tries < 100 && !new File(Constants.Miralio_Preferences_FilePath, name).exists(); tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new File(Constants.Miralio_Preferences_FilePath, name).exists();
    }

    @Test
    public void noDownloadIsOfferedWhenTheScreenForbidsIt() throws Exception {
        // The item is left out of the menu, not just hidden: findItem returns null.
        ImagePagerActivity pager = tap(gallery(screen().put("isDownloadable", false)), 0);
        assertNull(((Toolbar) pager.findViewById(R.id.toolbar_top)).getMenu().findItem(R.id.download));
    }
}
