/*
 * Shows the notes stored for one screen as a list, and lets the user add, open, swipe-delete and
 * multi-select-delete them. onCreate reads the screen JSON and id from the intent and styles the
 * toolbar, then loadUi builds the list and its RecyclerTouchListener. onResume reloads the notes
 * from NoteUtil, so changes made in AveAddNoteActivity show up when the user returns. A long press
 * turns on a selection mode, tracked by isActionMode: taps toggle rows, swiping is off and the
 * toolbar shows a delete menu. Each delete asks for confirmation and is written back through
 * NoteUtil under screenId.
 */
package com.miralio.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.MiraLioApplication;
import com.miralio.adapters.NoteAdapter;
import com.miralio.models.NoteModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.NoteUtil;
import com.miralio.views.SimpleDividerItemDecoration;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class aveNoteView extends AveActivity implements ActionMode.Callback {

    RecyclerView noteListView;
    NoteAdapter noteAdapter;
    FloatingActionButton addNoteFAB;
    RelativeLayout emptyView;
    FrameLayout noteFrameView;
    /**
     * Static, so it holds the JSON of the most recently created instance and is shared by all
     * instances of this activity.
     */
    private static JSONObject jObj = null;
    private int screenId = 0;
    ArrayList<NoteModel> noteModelArrayList;
    private Toolbar toolbar;
    /**
     * True while rows are being selected. Row taps and the back key check it to choose between
     * toggling a row and their normal action.
     */
    private boolean isActionMode;
    /**
     * The options menu captured in onCreateOptionsMenu. Selection mode inflates the delete menu
     * into it and clears it again on exit.
     */
    private Menu menu;
    private ActionMode actionMode;
    private RecyclerTouchListener onTouchListener;
    private RelativeLayout note_rel_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_note);
        note_rel_layout = (RelativeLayout) findViewById(R.id.note_layout);
        noteModelArrayList = NoteUtil.getDb(this, screenId);
        noteFrameView = (FrameLayout) findViewById(R.id.note_frame);

        // If the "jObj" extra is not valid JSON, the rest of this block is skipped, including the
        // toolbar setup and the title.
        try {
            jObj = new JSONObject(getIntent().getStringExtra("jObj"));
            screenId = getIntent().getExtras().getInt("screenId");
            toolbar = (Toolbar) findViewById(R.id.toolbar_top);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(MiraLioApplication.getActionBarColor());
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            toolbar.setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            // Status bar colouring needs API 21. The system-bar flag must be set and the
            // fullscreen/translucent flags cleared before setStatusBarColor takes effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(getStatusBarColor());
            }

            getSupportActionBar().setTitle(getLocalizedTitle(this, jObj.getString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadUi();

        // Statistics, the stage refresh button and the banner margin apply only when a network is
        // available. Stage builds get the refresh button instead of tracking.
        if (networkHelper.isConnected()) {
            if (Constants.MiraLio_Stage) {
                setRelativeLayoutRefreshButton(context, note_rel_layout, getIntent(), this);
            } else {
                try {
                    ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), getClass().getSimpleName());
                    if (app.getTracker() != null) {
                        app.getTracker().sendView(getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (MiraLioApplication.getIsBannerAdEnabled()) {
                    // Reserves a bottom margin of getHeightForDevice(50) under the note frame, so
                    // the banner added in onResume does not cover the last rows.
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) noteFrameView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, getHeightForDevice(50));
                    noteFrameView.setLayoutParams(layoutParams);
                }


            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so each resume adds the touch listener exactly once
        // instead of stacking copies.
        noteListView.addOnItemTouchListener(onTouchListener);
        // Reloading on every resume picks up notes that AveAddNoteActivity added or edited,
        // because each result reaches this screen only through storage.
        loadData();
        if (note_rel_layout != null) {
            addBannerAd(context, note_rel_layout);
        }
    }

    /**
     * Builds a new adapter each time, so any earlier row selection is dropped. A null result from
     * storage becomes an empty list, which lets checkIsEmpty call size() without a null check.
     */
    public void loadData() {
        noteModelArrayList = NoteUtil.getDb(this, screenId);
        if (noteModelArrayList == null) {
            noteModelArrayList = new ArrayList<>();
        }
        noteAdapter = new NoteAdapter(aveNoteView.this, noteModelArrayList);
        noteListView.setAdapter(noteAdapter);
        checkIsEmpty();
    }

    /**
     * Shows either the list or the empty placeholder, never both. The placeholder text takes the
     * status bar colour.
     */
    public void checkIsEmpty() {
        if (noteModelArrayList.size() == 0) {
            noteListView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.note_empty_text)).setTextColor(getStatusBarColor());
            emptyView.setVisibility(View.VISIBLE);
        } else {
            noteListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadUi() {

        noteListView = (RecyclerView) findViewById(R.id.note_list_view);
        addNoteFAB = (FloatingActionButton) findViewById(R.id.fab_add);
        addNoteFAB.setBackgroundTintList(ColorStateList.valueOf(MiraLioApplication.getActionBarColor()));
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        addNoteFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNote();
            }
        });

        loadData();

        noteListView.setLayoutManager(new LinearLayoutManager(this));
        noteListView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext(), R.drawable.todo_line));

        // One listener handles taps, long presses and swipes. Its swipe option and its independent
        // view are the same backgroundView, so a tap on the revealed background gets the same
        // handling as a row tap.
        onTouchListener = new RecyclerTouchListener(this, noteListView);
        onTouchListener
                .setIndependentViews(R.id.backgroundView)
                .setSwipeOptionViews(R.id.backgroundView)
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {
                        // In selection mode a tap only toggles the row. Otherwise the note opens
                        // for editing with its position and screenId, so the editor can write it
                        // back to the same slot.
                        if (isActionMode) {
                            myToggleSelection(position);
                        } else {
                            Intent noteIntent = new Intent(aveNoteView.this, AveAddNoteActivity.class)
                                    .putExtra("NoteModel", noteModelArrayList.get(position))
                                    .putExtra("NoteModelPosition", position);
                            // The image list is attached only when the note has images, so the
                            // editor sees no "NoteModelImages" extra for a note without images.
                            if (noteModelArrayList.get(position).getImagePaths().size() != 0) {
                                noteIntent.putStringArrayListExtra("NoteModelImages", noteModelArrayList.get(position).getImagePaths());
                            }
                            noteIntent.putExtra("screenId", screenId);
                            startActivity(noteIntent);
                        }

                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        if (isActionMode) {
                            myToggleSelection(position);
                        } else {
                            Intent noteIntent = new Intent(aveNoteView.this, AveAddNoteActivity.class)
                                    .putExtra("NoteModel", noteModelArrayList.get(position))
                                    .putExtra("NoteModelPosition", position);
                            if (noteModelArrayList.get(position).getImagePaths().size() != 0) {
                                noteIntent.putStringArrayListExtra("NoteModelImages", noteModelArrayList.get(position).getImagePaths());
                            }
                            noteIntent.putExtra("screenId", screenId);
                            startActivity(noteIntent);
                        }
                    }

                })
                .setLongClickable(true, new RecyclerTouchListener.OnRowLongClickListener() {
                    @Override
                    public void onRowLongClicked(int position) {

                        // onCreateActionMode returns false, so startActionMode gives null and
                        // actionMode stays null: every long press, during selection too, sets
                        // selection up again and toggles the pressed row.
                        if (actionMode == null) {
                            actionMode = startActionMode(aveNoteView.this);
                            myToggleSelection(position);
                        }

                    }
                })
                .setSwipeable(R.id.foregroundView, R.id.backgroundView, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, final int position) {
                        switch (viewID) {
                            case R.id.backgroundView:
                                // Asks for confirmation before deleting. position is the row that
                                // was swiped at that moment and is used as-is once the user
                                // confirms.
                                new MaterialDialog.Builder(aveNoteView.this)
                                        .content(R.string.are_you_sure_delete)
                                        .positiveText(R.string.yes)
                                        .negativeText(R.string.cancel)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Removes the row from the adapter first, then saves
                                                // the adapter's whole remaining list as the stored
                                                // notes for this screen.
                                                noteAdapter.removeItem(position);
                                                checkIsEmpty();
                                                NoteUtil.updateDb(noteAdapter.getList(), getApplicationContext(), screenId);
                                                Toast.makeText(context, getResources().getString(R.string.note_removed), Toast.LENGTH_LONG).show();

                                            }
                                        })
                                        .show();


                                break;
                        }
                    }
                });

    }


    /**
     * Opens the editor with only screenId, so it starts a new note rather than editing an existing
     * one.
     */
    public void addNote() {
        startActivity(new Intent(this, AveAddNoteActivity.class).putExtra("screenId", screenId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Always returns true, so whatever is in menu at that moment, either nothing or the delete
        // item, is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The only item handled here is the delete item that onCreateActionMode inflates into
            // the options menu. Every item is reported as consumed.
            case R.id.delete_all_selected:
                new MaterialDialog.Builder(aveNoteView.this)
                        .content(R.string.delete_selected)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                List<Integer> selectedItemPositions = noteAdapter.getSelectedItems();
                                int currPos = 0;
                                int numOfItemsRemoved = 0;
                                // Works backwards through the selected positions. With ascending
                                // positions such as [1, 3], row 3 is removed first, so row 1 keeps
                                // its index. Working forwards would remove row 1 first, and index
                                // 3 would then point at the old row 4.
                                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                    currPos = selectedItemPositions.get(i);

                                    // The note is removed from storage before the adapter removes
                                    // the row, because getList().get(currPos) must still return
                                    // that note at this point.
                                    NoteUtil.removeFromList(aveNoteView.this, noteAdapter.getList().get(currPos), screenId);

                                    noteAdapter.removeItem(currPos);

                                    numOfItemsRemoved++;
                                }

                                Toast.makeText(aveNoteView.this, getString(R.string.selected_notes_deleted), Toast.LENGTH_SHORT).show();
                                // Runs the empty check only when nothing is left. Otherwise the
                                // list stays visible as it is.
                                if (noteAdapter.getItemCount() == 0) {
                                    checkIsEmpty();
                                }
                                // Leaves selection mode: clears the selections, empties the
                                // toolbar menu and makes the back arrow close the activity again.
                                noteAdapter.clearSelections();
                                isActionMode = false;
                                onTouchListener.setSwipeable(true);

                                menu.clear();
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                // Adds a second toast: the plural text for two or more removed
                                // notes, the singular text for exactly one, and nothing for zero.
                                if (numOfItemsRemoved > 0) {
                                    if (numOfItemsRemoved > 1)
                                        Toast.makeText(context, getResources().getString(R.string.notes_removed), Toast.LENGTH_LONG).show();
                                    else
                                        Toast.makeText(context, getResources().getString(R.string.note_removed), Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .show();
                break;


        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Swaps the toolbar's own menu for the delete menu instead of using the action mode's
        // menu. The selection UI lives on the toolbar and in isActionMode.
        this.menu.clear();
        getMenuInflater().inflate(R.menu.notification_delete_menu, this.menu);
        // While selecting, the back arrow cancels the selection instead of closing the screen. Its
        // handler then puts back the arrow's closing behaviour.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTouchListener.setSwipeable(true);
                isActionMode = false;
                aveNoteView.this.menu.clear();
                noteAdapter.clearSelections();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

            }
        });
        // Swiping is turned off during selection so that a swipe-to-delete cannot run on a single
        // row while rows are selected.
        onTouchListener.setSwipeable(false);
        isActionMode = true;
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Returns false because the delete item lives in the options menu and is handled in
        // onOptionsItemSelected.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        onTouchListener.setSwipeable(true);
        // Clearing the stored mode lets the next long press start selection again.
        this.actionMode = null;
        noteAdapter.clearSelections();
    }

    @Override
    public void onPause() {
        super.onPause();
        noteListView.removeOnItemTouchListener(onTouchListener);
    }

    /**
     * Toggles one row. When the last selected row is deselected, selection mode ends: the menu is
     * cleared, swiping comes back and the back arrow closes the activity again.
     */
    private void myToggleSelection(int idx) {
        noteAdapter.toggleSelection(idx);
        if (noteAdapter.getSelectedItemCount() == 0) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            menu.clear();
            isActionMode = false;
            onTouchListener.setSwipeable(true);
        }
    }

    @Override
    public void onBackPressed() {
        // During selection, back only clears the selection and the delete menu and makes the arrow
        // close the activity again. The activity stays open until back is pressed again.
        if (isActionMode) {
            onTouchListener.setSwipeable(true);
            isActionMode = false;
            menu.clear();
            noteAdapter.clearSelections();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
