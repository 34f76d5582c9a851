/*
 * Exercises the notification box screen (id 502), reusing the NotesTest helpers to open it and to
 * tap, long-press, swipe and delete rows. receive() puts notifications into NotificationUtil's
 * store, and each open() builds the list from that store, so tests reopen the screen after
 * receiving. Each row is a TextView whose text is the message and whose color shows whether it was
 * read. A tap opens a MaterialDialog with the message and a review button that opens the screen
 * the notification names.
 */
package com.miralio.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.models.NotificationModel;
import com.miralio.preview.R;
import com.miralio.util.NotificationUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.miralio.activities.NotesTest.deleteSelected;
import static com.miralio.activities.NotesTest.longPress;
import static com.miralio.activities.NotesTest.open;
import static com.miralio.activities.NotesTest.swipeAndDelete;
import static com.miralio.activities.NotesTest.tap;
import static com.miralio.activities.NotesTest.tapArrow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationBoxTest {

    private static void receive(String... messages) {
        for (String message : messages) {
            // Each message becomes a notification for screen "501"; a message starting with "?"
            // names "aveUnknownView" and any other names "aveNoteView", so "?unknown" gives a
            // notification with no known screen to open.
            NotificationUtil.addNotification(new NotificationModel(message, "501", message.startsWith("?") ? "aveUnknownView" : "aveNoteView"),
                    RuntimeEnvironment.getApplication());
        }
    }

    private static RecyclerView list(aveNotificationBoxView screen) {
        return (RecyclerView) screen.findViewById(R.id.notification_list);
    }

    private static TextView row(aveNotificationBoxView screen, int row) {
        // The row's foreground view is cast to TextView: its text is read as the message and its
        // color as the read state.
        return (TextView) list(screen).getChildAt(row).findViewById(R.id.foregroundView);
    }

    private static boolean isRead(TextView row) {
        return row.getCurrentTextColor() == 0xFF9E9E9E; // the grey of read rows
    }

    /** The messages the list shows, checked against the store. */
    private static List<String> shownAndStored(aveNotificationBoxView screen) {
        List<String> shown = new ArrayList<>(), stored = new ArrayList<>();
        for (int i = 0; i < list(screen).getChildCount(); i++) {
            shown.add(row(screen, i).getText().toString());
        }
        // Unlike notes, this store is read without a screen id.
        for (NotificationModel model : NotificationUtil.getDb(screen)) {
            stored.add(model.getMessage());
        }
        // The store's order must equal the screen order, so newest first in the test below means
        // newest first in the store too.
        assertEquals(stored, shown);
        return shown;
    }

    @Test
    public void listsNewestFirstOrTheEmptyView() throws Exception {
        aveNotificationBoxView screen = open(aveNotificationBoxView.class, 502).get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
        // With nothing received, the list is hidden and the empty view shown.
        assertEquals(View.GONE, list(screen).getVisibility());

        receive("first", "second", "third");
        // A new screen is opened so its list is built after the three notifications arrive.
        screen = open(aveNotificationBoxView.class, 502).get();
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
        // Received as first, second, third and shown newest first: third, second, first.
        assertEquals(Arrays.asList("third", "second", "first"), shownAndStored(screen));
    }

    @Test
    public void tapShowsTheMessageAndTheRowStaysRead() throws Exception {
        receive("old", "new");
        aveNotificationBoxView screen = open(aveNotificationBoxView.class, 502).get();
        // Rows are newest first, so row 1 is "old", still unread.
        assertFalse(isRead(row(screen, 1)));

        tap(list(screen), 1);
        MaterialDialog popup = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("old", ((TextView) popup.getCustomView().findViewById(R.id.notification_message)).getText().toString());
        // The row turns read as soon as the dialog opens.
        assertTrue(isRead(row(screen, 1)));

        screen = open(aveNotificationBoxView.class, 502).get();
        // A new screen still shows "old" as read and "new" as unread, so the read state is kept in
        // the store and not only in the view.
        assertTrue(isRead(row(screen, 1)));
        assertFalse(isRead(row(screen, 0)));
    }

    @Test
    public void reviewOpensTheNamedScreenOrIsHidden() throws Exception {
        receive("?unknown", "notes");
        // Newest first, so row 0 is "notes" and row 1 is "?unknown".
        aveNotificationBoxView screen = open(aveNotificationBoxView.class, 502).get();

        tap(list(screen), 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        // A notification naming an unknown screen type gets no review button, and the close button
        // dismisses the dialog.
        assertEquals(View.GONE, popup.findViewById(R.id.layout_custom_review_button).getVisibility());
        popup.findViewById(R.id.layout_custom_close_button).performClick();
        assertFalse(popup.isShowing());

        tap(list(screen), 0);
        popup = ShadowDialog.getLatestDialog();
        View review = popup.findViewById(R.id.layout_custom_review_button);
        assertEquals(View.VISIBLE, review.getVisibility());
        review.performClick();
        // The review button starts aveNoteView with the same extras open() passes: screen id 501
        // and a "jObj" whose screenType is aveNoteView.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(aveNoteView.class.getName(), next.getComponent().getClassName());
        assertEquals(501, next.getIntExtra("screenId", 0));
        assertEquals("aveNoteView", new JSONObject(next.getStringExtra("jObj")).getString("screenType"));
    }

    @Test
    public void deleteBySelectionThenBySwipe() throws Exception {
        receive("A", "B", "C", "D");
        aveNotificationBoxView screen = open(aveNotificationBoxView.class, 502).get();

        // Rows are D, C, B, A; the long press selects D and the tap adds B, so deleting leaves C,
        // A.
        longPress(list(screen), 0);
        tap(list(screen), 2);
        deleteSelected(screen);
        assertEquals(Arrays.asList("C", "A"), shownAndStored(screen));

        // Swiping row 1 deletes A.
        swipeAndDelete(list(screen), 1);
        assertEquals(Arrays.asList("C"), shownAndStored(screen));

        // back leaves selection: a swipe deletes again and the arrow closes the screen on its first tap
        longPress(list(screen), 0);
        screen.onBackPressed();
        // After back leaves selection the swipe deletes C again, and the screen stays open until
        // the arrow is tapped.
        swipeAndDelete(list(screen), 0);
        assertFalse(screen.isFinishing());
        tapArrow(screen);
        assertTrue(screen.isFinishing());
    }
}
