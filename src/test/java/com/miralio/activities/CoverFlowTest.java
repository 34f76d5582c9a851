package com.miralio.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miralio.StandIn;
import com.miralio.layouts.CoverFlow;
import com.miralio.preview.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {

    private static String screen(String id) throws Exception {
        return new String(StandIn.server().file("/screens/" + id + ".json"), "UTF-8");
    }

    /** The cover drawn full size in the middle of the flow; asserts the others are smaller. */
    private static int centred(CoverFlow flow) {
        int centred = -1;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View cover = flow.getChildAt(i);
            if (cover.getScaleX() == 1f) {
                assertEquals(flow.getWidth() / 2, (cover.getLeft() + cover.getRight()) / 2);
                centred = i;
            } else {
                assertEquals(0.5f, cover.getScaleX(), 0.3f);
            }
        }
        return centred;
    }

    private static void touch(CoverFlow flow, long downTime, int action, float x) {
        flow.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + (action == MotionEvent.ACTION_DOWN ? 0 : 30),
                action, x, flow.getHeight() / 2, 0));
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
        touch(flow, down, MotionEvent.ACTION_DOWN, 60);
        touch(flow, down, MotionEvent.ACTION_MOVE, 160);
        touch(flow, down, MotionEvent.ACTION_UP, 260);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, centred(flow));

        // A tap on it opens its screen (the gallery, 401) with that screen's JSON.
        down = SystemClock.uptimeMillis();
        touch(flow, down, MotionEvent.ACTION_DOWN, flow.getWidth() / 2);
        flow.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, flow.getWidth() / 2, flow.getHeight() / 2, 0));
        Intent next = null;
        for (int tries = 0; tries < 100 && next == null; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(avePhotoGalleryView.class.getName(), next.getComponent().getClassName());
        assertEquals(new JSONObject(screen("401")).toString(), next.getStringExtra("jObj"));
        assertEquals(401, next.getIntExtra("screenId", 0));
    }
}
