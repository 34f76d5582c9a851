/*
 * Lists locally stored notifications and lets the user open one, delete one by swiping, or select
 * several and delete them together. onCreate parses the screen's "jObj" intent extra to style the
 * toolbar, then either reports the screen view or shows a refresh button, loads the records with
 * NotificationUtil.getDb, and hands them to loadUi, which builds the adapter and the
 * RecyclerTouchListener. The isActionMode flag, the saved options menu and the toolbar navigation
 * listener change together: a long click starts selection mode, where taps toggle rows and swiping
 * is off, and every way out restores the back arrow that calls finish(). The touch listener is
 * attached in onResume and detached in onPause.
 */
package com.miralio.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.MiraLioApplication;
import com.miralio.adapters.NotificationAdapter;
import com.miralio.models.NotificationModel;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.util.NotificationUtil;
import com.miralio.views.SimpleDividerItemDecoration;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class aveNotificationBoxView extends AveActivity implements ActionMode.Callback {
    RecyclerView notificationList;
    /**
     * Passed to the adapter in loadUi; the swipe delete removes rows from this list by position
     * and then notifies the adapter.
     */
    ArrayList<NotificationModel> notificationModels;
    NotificationAdapter adapter;
    /**
     * True while multi-select delete mode is active; row taps then toggle selection instead of
     * opening the popup, and back leaves the mode instead of closing the screen.
     */
    private boolean isActionMode;
    private Toolbar toolbar;
    /**
     * Captured in onCreateOptionsMenu; selection mode inflates the delete menu into it and each
     * exit path clears it, so those paths need it to be set first.
     */
    private Menu menu;
    /** Stays null: onCreateActionMode returns false, so startActionMode gives no mode. */
    ActionMode actionMode;
    RelativeLayout emptyView;
    /**
     * Created only when at least one notification is stored, so it stays null when the list starts
     * empty.
     */
    private RecyclerTouchListener onTouchListener;
    private RelativeLayout notification_box_layout, notification_rel_layout;
    /**
     * Read from the "screenId" intent extra in onCreate.
     */
    private int screenId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_layout);

        notification_box_layout = (RelativeLayout) findViewById(R.id.notification_box_layout);
        notification_rel_layout = (RelativeLayout) findViewById(R.id.notification_rel_layout);
        try {
            // A JSONException anywhere in this block skips the rest of the toolbar setup,
            // including the final title.
            this.screenId = getIntent().getExtras().getInt("screenId");
            jObj = new JSONObject(getIntent().getStringExtra("jObj"));
            toolbar = (Toolbar) findViewById(R.id.toolbar_top);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(MiraLioApplication.getActionBarColor());
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            // The title stays blank on the toolbar and the action bar until the end of the block
            // sets the localized "title" value.
            toolbar.setTitle("");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The back icon closes the screen; selection mode swaps this listener out and
                    // every exit path puts a finishing one back.
                    finish();
                }
            });
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            // setStatusBarColor exists only from API 21, and it takes effect only with system bar
            // backgrounds drawn and the fullscreen and translucent status flags cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // finally change the color
                window.setStatusBarColor(getStatusBarColor());
            }
            getSupportActionBar().setTitle(getLocalizedTitle(this, jObj.getString("title")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only stats, the refresh button and the banner margin depend on the network; the list
        // itself always loads from local storage below.
        if (networkHelper.isConnected()) {

            // Stage builds show a refresh button instead of sending screen statistics and the
            // tracker view.
            if (Constants.MiraLio_Stage) {
                setRelativeLayoutRefreshButton(context, notification_box_layout, getIntent(), this);
            } else {

                try {
                    ScreenDisplayStats(this, getLocalizedTitle(this, jObj.getString("title")), this.getClass().getSimpleName());
                    if (app.getTracker() != null) {
                        app.getTracker().sendView(this.getClass().getSimpleName() + " - " + getLocalizedTitle(this, jObj.getString("title")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reserves getHeightForDevice(50) at the bottom of the list container for the banner
            // that onResume adds to notification_box_layout.
            if (MiraLioApplication.getIsBannerAdEnabled()) {
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) notification_rel_layout.getLayoutParams();
                relativeParams.setMargins(0, 0, 0, getHeightForDevice(50));  // left, top, right, bottom
                notification_rel_layout.setLayoutParams(relativeParams);
            }
        }

        // getting database records.
        this.notificationModels = NotificationUtil.getDb(this);
        // With no records, an empty list lets loadUi call size() and show the empty view.
        if (this.notificationModels == null)
            this.notificationModels = new ArrayList<>();
        loadUi();
    }

    /**
     * Must run after notificationModels is set; it chooses between the empty view and the
     * interactive list and creates the adapter and touch listener that the other methods use.
     */
    public void loadUi() {

        notificationList = (RecyclerView) findViewById(R.id.notification_list);



        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        // Setting any listener, even an empty one, makes the view clickable, so taps on it are
        // consumed rather than passed to views beneath.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        notificationList.setLayoutManager(new LinearLayoutManager(this));
        notificationList.addItemDecoration(new SimpleDividerItemDecoration(
                this, R.drawable.notification_divider));

        // if there are no stored notifications show the empty view.
        if (this.notificationModels.size() == 0) {
            setEmptyView();
        } else {
            adapter = new NotificationAdapter(this.notificationModels, this);
            notificationList.setAdapter(adapter);

            // Only built here; onResume, which runs after onCreate, attaches it to the list.
            onTouchListener =
                    new RecyclerTouchListener(this, notificationList);
            // Clicks on backgroundView arrive through onIndependentViewClicked, which does exactly
            // what a row click does.
            onTouchListener
                    .setIndependentViews(R.id.backgroundView)
                    .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                        @Override
                        public void onRowClicked(int position) {
                            // In selection mode a tap only toggles the row; otherwise it opens the
                            // popup and marks the item read both in the adapter, for display, and
                            // through NotificationUtil, in storage.
                            if (isActionMode) {
                                myToggleSelection(position);
                            } else {
                                NotificationModel notificationModel = adapter
                                        .getItem(position);
                                NotificationUtil.showPopup(
                                        aveNotificationBoxView.this,
                                        notificationModel);
                                adapter.setRead(position);
                                NotificationUtil.setRead(notificationModel, aveNotificationBoxView.this);
                            }
                        }

                        @Override
                        public void onIndependentViewClicked(
                                int independentViewID, int position) {
                            if (isActionMode) {
                                myToggleSelection(position);
                            } else {
                                NotificationModel notificationModel = adapter
                                        .getItem(position);
                                NotificationUtil.showPopup(
                                        aveNotificationBoxView.this,
                                        notificationModel);
                                adapter.setRead(position);
                                NotificationUtil.setRead(notificationModel, aveNotificationBoxView.this);
                            }
                        }
                    })
                    .setLongClickable(true,
                            new RecyclerTouchListener.OnRowLongClickListener() {
                                @Override
                                public void onRowLongClicked(int position) {
                                    // onCreateActionMode returns false, so startActionMode gives
                                    // null and actionMode stays null: every long click, during
                                    // selection too, sets selection up again and toggles the row.
                                    if (aveNotificationBoxView.this.actionMode == null) {
                                        // Start the action mode with this activity as its callback
                                        aveNotificationBoxView.this.actionMode = aveNotificationBoxView.this.startActionMode(aveNotificationBoxView.this);
                                        myToggleSelection(position);
                                    }
                                }
                            })
                    .setSwipeOptionViews(R.id.backgroundView)
                    .setSwipeable(R.id.foregroundView, R.id.backgroundView,
                            new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                                @Override
                                public void onSwipeOptionClicked(int viewID, final int position) {
                                    // backgroundView is the option revealed by a swipe; deletion
                                    // happens only after the user confirms the dialog.
                                    if (viewID == R.id.backgroundView) {
                                        new MaterialDialog.Builder(aveNotificationBoxView.this).content(R.string.are_you_sure_delete)
                                                .positiveText(R.string.yes).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // The row is removed from storage, from the backing
                                                        // list and from the adapter's view, in that order,
                                                        // using the position captured when the option was
                                                        // tapped.
                                                        NotificationModel notificationModel = adapter.getAllData().get(position);
                                                        NotificationUtil.removeFromList(notificationModel, context);
                                                        Toast.makeText(aveNotificationBoxView.this, getString(R.string.notification_deleted), Toast.LENGTH_SHORT).show();
                                                        aveNotificationBoxView.this.notificationModels.remove(position);
                                                        adapter.notifyItemRemoved(position);
                                                        // Rebinds the rows from the removed position onward
                                                        // so they match their new positions.
                                                        adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                                                        // Removing the last row switches the screen to the
                                                        // empty view.
                                                        if (adapter.getItemCount() == 0)
                                                            setEmptyView();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            });


        }

    }

    /**
     * Called from loadUi and after deletions; the list is hidden rather than emptied, and the
     * message takes the status bar color.
     */
    public void setEmptyView() {
        TextView EmptyText = (TextView) findViewById(R.id.notification_empty_text);
        EmptyText.setTextColor(getStatusBarColor());
        notificationList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that selection mode can put the delete menu into this same menu and clear it
        // later.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // This item comes from notification_delete_menu, which is inflated only in
            // onCreateActionMode, so it appears only in selection mode.
            case R.id.delete_all_selected:
                new MaterialDialog.Builder(this)
                        .content(R.string.delete_selected)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                List<Integer> selectedItemPositions = adapter.getSelectedItems();
                                // Removing from the end keeps the earlier positions valid when
                                // they are ascending: with selected rows [1, 3], removing row 3
                                // first leaves row 1 in place, while removing row 1 first would
                                // move the old row 3 to 2.
                                for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                                    int currPos = selectedItemPositions.get(i);
                                    // Each selected row is removed from storage and from the
                                    // adapter.
                                    NotificationModel notificationModel = adapter.getAllData().get(currPos);
                                    NotificationUtil.removeFromList(notificationModel, aveNotificationBoxView.this);
                                    adapter.removeData(currPos);
                                }

                                Toast.makeText(aveNotificationBoxView.this, getString(R.string.selected_deleted), Toast.LENGTH_SHORT).show();

                                if (adapter.getItemCount() == 0) {
                                    setEmptyView();
                                }

                                // After deleting, selection mode is left: selections are cleared,
                                // the finishing back listener returns, the flag is reset and the
                                // delete menu is removed.
                                adapter.clearSelections();
                                toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });

                                isActionMode = false;
                                onTouchListener.setSwipeable(true);
                                menu.clear();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }

        // Every item is reported as handled.
        return true;
    }

    /**
     * When the last selected row is toggled off, selection mode ends the same way as the toolbar
     * cancel: menu cleared, finishing back listener restored, flag reset and swiping re-enabled.
     */
    private void myToggleSelection(int idx) {
        adapter.toggleSelection(idx);
        if (adapter.getSelectedItemCount() == 0) {
            menu.clear();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            isActionMode = false;
            onTouchListener.setSwipeable(true);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The delete menu goes into the activity's saved menu, not the action mode's menu
        // parameter.
        this.menu.clear();
        getMenuInflater().inflate(R.menu.notification_delete_menu, this.menu);
        // While rows are selected, the back icon cancels the selection instead of closing the
        // screen, then reinstalls the listener that finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onTouchListener.setSwipeable(true);
                isActionMode = false;
                aveNotificationBoxView.this.menu.clear();
                adapter.clearSelections();
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        });

        // Swiping stays off while rows are selected and is turned back on by the exit paths.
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
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

        // Clearing actionMode lets the next long click start a new selection mode.
        onTouchListener.setSwipeable(true);
        this.actionMode = null;
        adapter.clearSelections();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached on every resume and removed in onPause, so rows react to touches only while the
        // screen is in the foreground.
        notificationList.addOnItemTouchListener(onTouchListener);

        if (notification_box_layout != null) {
            // The banner is added on every resume.
            addBannerAd(context, notification_box_layout);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        notificationList.removeOnItemTouchListener(onTouchListener);
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back drops the selection and menu, restores the finishing back arrow
        // and keeps the screen open.
        if (this.isActionMode) {
            onTouchListener.setSwipeable(true);
            isActionMode = false;
            menu.clear();
            adapter.clearSelections();
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else
            super.onBackPressed();
    }

}
