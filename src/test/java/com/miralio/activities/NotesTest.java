/*
 * Drives the note list screen (id 501) and its editor under Robolectric, and holds the touch,
 * toolbar and dialog helpers that the notification box tests also import. open() builds a screen
 * from its JSON and intent extras. Every gesture helper sends MotionEvents straight to the
 * RecyclerView and runs the main looper after each one, so work the screen posted has already
 * happened when the caller asserts. Each test checks both the rows on screen and what NoteUtil
 * keeps for that screen id.
 */
package com.miralio.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.miralio.StandIn;
import com.miralio.helpers.JSONParser;
import com.miralio.models.NoteModel;
import com.miralio.preview.R;
import com.miralio.util.NoteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** Opens a screen of the sample app as a menu does: its JSON from the server in "jObj", its id in "screenId". */
    static <T extends AveActivity> ActivityController<T> open(Class<T> screen, int screenId) throws Exception {
        // Called for its effect before the screen JSON is read; its return value is not used here.
        StandIn.server();
        // The empty-string concatenation turns the int id into the string id the parser takes, so
        // 501 becomes "501".
        String json = new JSONParser().getJSONFromLocalByID(RuntimeEnvironment.getApplication(), "" + screenId, true, true, false).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("jObj", json).putExtra("screenId", screenId);
        // setup() takes the activity through create, start and resume with its view made visible,
        // so the list exists before idle() runs what it posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs the tasks already due on the main looper, such as list updates and click handlers,
        // before control returns to the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(RecyclerView list, int action, float x, float y) {
        // Down time 0 and event time now, with meta state 0; the event is recycled once dispatched
        // because obtain() takes it from a pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // The x is the row's horizontal middle and the y is 10 px below its top, in the list's own
        // coordinates; a 400-wide row at y 120 gets down and up at (200, 130).
        touch(list, MotionEvent.ACTION_DOWN, child.getWidth() / 2f, child.getY() + 10);
        touch(list, MotionEvent.ACTION_UP, child.getWidth() / 2f, child.getY() + 10);
    }

    static void longPress(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        touch(list, MotionEvent.ACTION_DOWN, child.getWidth() / 2f, child.getY() + 10);
        // Moves the looper clock 50 ms past the long-press timeout while the finger is still down,
        // so the pending long-press callback fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(list, MotionEvent.ACTION_UP, child.getWidth() / 2f, child.getY() + 10);
    }

    /** Swipes the row's foreground to the left, taps the revealed delete view and confirms the dialog. */
    static void swipeAndDelete(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float y = child.getY() + 10, width = child.getWidth();
        // The drag starts 5 px inside the right edge, passes the middle and ends 5 px from the
        // left, with the looper run after each step, so the row sees a leftward drag of width
        // minus 10 px.
        touch(list, MotionEvent.ACTION_DOWN, width - 5, y);
        touch(list, MotionEvent.ACTION_MOVE, width / 2, y);
        touch(list, MotionEvent.ACTION_MOVE, 5, y);
        touch(list, MotionEvent.ACTION_UP, 5, y);
        // The foreground must end a full row width to the left, for example -400 for a 400-wide
        // row, within 0.1 px.
        assertEquals(-width, child.findViewById(R.id.foregroundView).getTranslationX(), 0.1);
        // The tap lands on the row's middle, which is now the uncovered delete view, and that view
        // brings up the confirmation dialog.
        tap(list, row);
        confirm();
    }

    /** Picks the delete item that selection mode put into the toolbar's menu, and confirms. */
    static void deleteSelected(AveActivity screen) {
        // performIdentifierAction returns false when the menu has no item with this id, so the
        // assertion fails unless selection mode added the delete item.
        assertTrue(((Toolbar) screen.findViewById(R.id.toolbar_top)).getMenu().performIdentifierAction(R.id.delete_all_selected, 0));
        confirm();
    }

    /** Taps the toolbar's back arrow. */
    static void tapArrow(AveActivity screen) {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar_top);
        // Clicks every ImageButton child of the toolbar; the navigation arrow is one of these.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    static void confirm() {
        // Clicks the positive button of the most recently shown AlertDialog, then runs what the
        // click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The titles the list shows, checked against the adapter and the store of screen 501. */
    private static List<String> shownAndStored(aveNoteView screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.note_list_view);
        List<String> shown = new ArrayList<>(), stored = new ArrayList<>();
        // Reads only attached child views, so the titles are those of the rows laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.note_row_title)).getText().toString());
        }
        // The store is keyed by screen id; for an id that has nothing stored getDb returns null
        // (see the last test), which this loop would dereference.
        for (NoteModel note : NoteUtil.getDb(screen, 501)) {
            stored.add(note.getTitle());
        }
        assertEquals(stored, shown);
        // The empty view must be visible exactly when no row is shown.
        assertEquals(shown.isEmpty(), screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        return shown;
    }

    /** Runs the editor the list screen started, typing a title and saving, then returns to the list. */
    private static void edit(ActivityController<aveNoteView> list, String title, String oldTitle) {
        // The intent the list started from the add button or a row tap is reused to build the
        // editor, so the editor gets the same extras the list put in.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Pausing the list before the editor runs and resuming it after the save makes the list's
        // resume handling run after the note was stored.
        list.pause();
        AveAddNoteActivity editor = Robolectric.buildActivity(AveAddNoteActivity.class, intent).setup().get();
        EditText titleText = (EditText) editor.findViewById(R.id.note_title);
        // The title field starts as "" for a new note and as the stored title when a row is
        // edited.
        assertEquals(oldTitle, titleText.getText().toString());
        titleText.setText(title);
        editor.findViewById(R.id.note_save).performClick();
        // Saving must finish the editor.
        assertTrue(editor.isFinishing());
        list.resume();
        idle();
    }

    @Test
    public void addTwoNotesThenEditOne() throws Exception {
        ActivityController<aveNoteView> controller = open(aveNoteView.class, 501);
        aveNoteView screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());

        screen.findViewById(R.id.fab_add).performClick();
        edit(controller, "Milk", "");
        // New notes are appended, so "Bread" follows "Milk" both on screen and in the store.
        assertEquals(Arrays.asList("Milk"), shownAndStored(screen));
        screen.findViewById(R.id.fab_add).performClick();
        edit(controller, "Bread", "");
        assertEquals(Arrays.asList("Milk", "Bread"), shownAndStored(screen));

        // Tapping row 1 opens the editor on "Bread", which the edit call checks before renaming
        // it.
        tap((RecyclerView) screen.findViewById(R.id.note_list_view), 1);
        edit(controller, "Rye bread", "Bread");
        assertEquals(Arrays.asList("Milk", "Rye bread"), shownAndStored(screen));

        // back leaves selection, and then the arrow closes the screen on its first tap
        longPress((RecyclerView) screen.findViewById(R.id.note_list_view), 0);
        // In selection mode, back only leaves the mode and does not finish the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tapArrow(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteBySelectionThenBySwipe() throws Exception {
        ArrayList<NoteModel> notes = new ArrayList<>();
        for (String title : new String[]{"A", "B", "C", "D"}) {
            NoteModel note = new NoteModel();
            note.setTitle(title);
            notes.add(note);
        }
        // Seeding the store before the screen opens makes it load four rows, A to D.
        NoteUtil.updateDb(notes, RuntimeEnvironment.getApplication(), 501);
        aveNoteView screen = open(aveNoteView.class, 501).get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.note_list_view);

        // A long press starts selection and back leaves it, so the swipe that follows deletes D
        // instead of acting on a selection.
        longPress(list, 3);
        screen.onBackPressed();
        swipeAndDelete(list, 3);
        assertEquals(Arrays.asList("A", "B", "C"), shownAndStored(screen));

        // The long press selects A and the tap adds C; the activated foreground shows C as
        // selected, and deleting both leaves only B.
        longPress(list, 0);
        tap(list, 2);
        assertTrue(list.getChildAt(2).findViewById(R.id.foregroundView).isActivated());
        deleteSelected(screen);
        assertEquals(Arrays.asList("B"), shownAndStored(screen));

        // Deleting the last row by swipe empties the store and shows the empty view.
        swipeAndDelete(list, 0);
        assertTrue(NoteUtil.getDb(screen, 501).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void notesAreKeptPerScreenAndRemovedByIdentity() throws Exception {
        aveNoteView screen = open(aveNoteView.class, 501).get();
        // Two notes with the same title: removal must go by the note itself, not by equal content.
        NoteModel first = new NoteModel(), twin = new NoteModel();
        first.setTitle("Same");
        twin.setTitle("Same");
        NoteUtil.updateDb(new ArrayList<>(Arrays.asList(first, twin)), screen, 501);
        // A screen id that has nothing stored gives null, not an empty list.
        assertNull(NoteUtil.getDb(screen, 502));

        // Removing twin leaves first, checked by id; removing twin a second time changes nothing.
        NoteUtil.removeFromList(screen, twin, 501);
        ArrayList<NoteModel> left = NoteUtil.getDb(screen, 501);
        assertEquals(1, left.size());
        assertEquals(first.getId(), left.get(0).getId());
        NoteUtil.removeFromList(screen, twin, 501);
        assertEquals(1, NoteUtil.getDb(screen, 501).size());
    }
}
