/*
 * Builds the splash activity from three parts of an app's JSON settings and waits in real time for
 * it to start its next activity. It then builds that activity from the class named in the started
 * intent and idles the main looper so its content can settle. print walks the opened window's view
 * tree, binding every adapter position of each list into a fresh holder and reading tab texts, and
 * texts flattens a holder's TextViews into one string. Finally the decor view is drawn onto an
 * ARGB bitmap and written out as a PNG.
 */
package com.miralio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miralio.activities.StageSplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start, not a test: hands a built app's settings (the file of -Dapp, the
 * sample app by default) to the splash as its host does, with the stand-in server running, lets
 * the splash run out, prints the menu that opened and its items, and saves target/preview.png.
 * Run: mvn -o -q test -Dtest=PreviewStart [-Dapp=path/to/app.json]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewStart {
    @Test
    public void start() throws Exception {
        // A relative path, so the default and any -Dapp value are both resolved against the
        // working directory of the Maven run.
        String file = System.getProperty("app", "stubs/server/data/app.json");
        // The server is created here, before the splash exists. The file is read as UTF-8, handed
        // whole to the server's text method, and the returned string is what gets parsed, so the
        // getJSONObject calls below throw if any of the three keys is missing.
        JSONObject app = new JSONObject(StandIn.server().text(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StageSplashActivity.class)
                .putExtra("liveObj", app.getJSONObject("liveObj").toString())
                .putExtra("introObj", app.getJSONObject("introObj").toString())
                .putExtra("navObj", app.getJSONObject("navObj").toString());
        // setup() runs create, start and resume in order, so the splash is already counting down
        // when this returns.
        Robolectric.buildActivity(StageSplashActivity.class, intent).setup();
        // Real sleep, not looper time: 3.5 s is just over the 3 s the splash waits before starting
        // the menu.
        Thread.sleep(3500);
        // getNextStartedActivity removes the intent from the shadow's queue; null means nothing
        // was started during the wait.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            System.out.println("The splash opened nothing (no connection or bad settings).");
            return;
        }
        // The intent only names a class, so it is loaded by name; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity menu = Robolectric.buildActivity(type, next).setup().get();
        // Twenty rounds of 100 ms real sleep, each followed by draining the main looper, give
        // about 2 s for background work to post its results.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Opened: " + type.getSimpleName());
        print(menu.getWindow().getDecorView());
        View screen = menu.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws if either dimension is
        // 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/preview.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/preview.png");
    }

    /** Prints the items of the menu's lists and tabs, all of them, also those out of sight. */
    private static void print(View view) {
        // Lists and tabs are printed but not descended into; any other ViewGroup is searched
        // recursively, and a plain view prints nothing.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                // A new holder is created and bound for each position instead of reading the
                // list's children, so rows scrolled out of sight are printed too; these holders
                // are never attached to the list.
                RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(holder, i);
                System.out.println("  item " + (i + 1) + ": " + texts(holder.itemView));
            }
        } else if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("  tab " + (i + 1) + ": " + tabs.getTabAt(i).getText());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Depth-first in child order and joined without separators, so labels "A" then "B" give "AB";
     * a view that is neither a TextView nor a ViewGroup gives "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
