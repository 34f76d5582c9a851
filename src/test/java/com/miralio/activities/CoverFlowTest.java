/*
 * Drives cover screen 402 from start to finish. The screen is built with the JSON a menu would
 * fetch, then checked to show three covers with the middle one at full scale. A fast swipe right
 * made of synthetic touch events must centre the first cover, and a tap on it must start gallery
 * screen 401 with the server's JSON for that screen. Finally the screen is rebuilt from two
 * altered copies of its JSON, and a tap must start nothing and let no thread die with an uncaught
 * exception.
 */
package com.miralio.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miralio.StandIn;
import com.miralio.helpers.JSONParser;
import com.miralio.layouts.CoverFlow;
import com.miralio.preview.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {

    /** A screen's JSON as a menu gets it. */
    private static String screen(String id) throws Exception {
        // Makes sure the server exists before JSONParser requests the screen from it.
        StandIn.server();
        return new JSONParser().getJSONFromLocalByID(RuntimeEnvironment.getApplication(), id, true, true, false).toString();
    }

    /** A screen's JSON as the server has it. */
    private static String served(String id) throws Exception {
        // Read straight from the server's file and re-serialised by JSONObject, so the file's own
        // formatting does not matter when it is compared with the intent's extra.
        return new JSONObject(new String(StandIn.server().file("/screens/" + id + ".json"), "UTF-8")).toString();
    }

    /** The cover drawn full size in the middle of the flow; asserts each shows its image and the others are smaller. */
    private static int centred(CoverFlow flow) {
        // Stays -1 if no cover is at full scale.
        int centred = -1;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View cover = flow.getChildAt(i);
            assertNotNull(((ImageView) cover).getDrawable());
            if (cover.getScaleX() == 1f) {
                // A full-size cover must have its centre at the flow's centre in integer pixels;
                // in a flow 320 wide, left plus right must come to 320 or 321.
                assertEquals(flow.getWidth() / 2, (cover.getLeft() + cover.getRight()) / 2);
                centred = i;
            } else {
                // Every cover that is not at scale 1 must be scaled down, never up.
                assertTrue(cover.getScaleX() < 1f);
            }
        }
        return centred;
    }

    private static void touch(CoverFlow flow, long down, long after, int action, float x) {
        // Every event is at the flow's vertical middle with no meta state; the event time is down
        // plus after, so after sets the spacing between the steps of a gesture.
        flow.dispatchTouchEvent(MotionEvent.obtain(down, down + after, action, x, flow.getHeight() / 2, 0));
    }

    @Test
    public void showsAllCoversAFlingMovesTheCentreAndATapOpensThatCoversScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), aveCoverView.class)
                .putExtra("jObj", screen("402")).putExtra("screenId", 402);
        aveCoverView activity = Robolectric.buildActivity(aveCoverView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CoverFlow flow = (CoverFlow) activity.findViewById(R.id.coverflow);
        assertEquals(3, flow.getChildCount());
        assertEquals(1, centred(flow));

        // A fast swipe to the right brings the first cover to the centre.
        long down = SystemClock.uptimeMillis();
        // 200 px to the right in 30 ms, fast enough to count as a fling.
        touch(flow, down, 0, MotionEvent.ACTION_DOWN, 60);
        touch(flow, down, 15, MotionEvent.ACTION_MOVE, 160);
        touch(flow, down, 30, MotionEvent.ACTION_UP, 260);
        // Moves the looper clock on by a second so the fling's movement can run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, centred(flow));

        // A tap on it opens its screen (the gallery, 401) with that screen's JSON.
        down = SystemClock.uptimeMillis();
        // A tap at the horizontal centre lands on the centred cover.
        touch(flow, down, 0, MotionEvent.ACTION_DOWN, flow.getWidth() / 2);
        touch(flow, down, 10, MotionEvent.ACTION_UP, flow.getWidth() / 2);
        Intent next = null;
        // Up to 100 rounds of 50 ms real sleep plus a looper drain, about 5 s, because the tap's
        // work may not be posted at once.
        for (int tries = 0; tries < 100 && next == null; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(avePhotoGalleryView.class.getName(), next.getComponent().getClassName());
        assertEquals(served("401"), next.getStringExtra("jObj"));
        assertEquals(401, next.getIntExtra("screenId", 0));

        // A cover of a screen type the app lacks, or without its image, opens nothing and stops no thread.
        final List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run; the handler
        // is cleared again before the final assert.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        JSONObject unknownType = new JSONObject(screen("402")), noImage = new JSONObject(screen("402"));
        // Cover 1 is the one centred when the screen opens, so the tap below hits the altered
        // cover.
        unknownType.getJSONArray("coverItems").getJSONObject(1).put("screenType", "aveUnknownView");
        noImage.getJSONArray("coverItems").getJSONObject(1).remove("imageName");
        for (JSONObject odd : new JSONObject[]{unknownType, noImage}) {
            // The same intent is reused with only its jObj extra replaced.
            activity = Robolectric.buildActivity(aveCoverView.class, intent.putExtra("jObj", odd.toString())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            flow = (CoverFlow) activity.findViewById(R.id.coverflow);
            down = SystemClock.uptimeMillis();
            touch(flow, down, 0, MotionEvent.ACTION_DOWN, flow.getWidth() / 2);
            touch(flow, down, 10, MotionEvent.ACTION_UP, flow.getWidth() / 2);
            // A fixed half-second wait followed by idling gives a start or a crash time to happen
            // before the assert that nothing was started.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        // An empty list means neither altered cover made any thread throw.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }
}
