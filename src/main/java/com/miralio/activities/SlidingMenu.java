/*
 * Builds a drawer-navigation screen from the JSON passed in the intent's "localObj" extra. Each
 * nav row is copied into four parallel arrays (titles, screen ids, screen types, login flags) and
 * shown as a RecyclerView item. Tapping an item swaps the matching fragment into the content
 * frame. On a fresh start, row 0 is shown automatically. Back presses go first to the fragment
 * registered through setSelectedFragment. The drawer toggle is kept in step with the action bar
 * through onPostCreate and onConfigurationChanged.
 */
package com.miralio.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miralio.MiraLioApplication;
import com.miralio.adapters.NavDrawerListAdapter;
import com.miralio.preview.R;
import com.miralio.util.BackHandledFragment;
import com.miralio.util.ProgressView;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.NavDrawerItem;
import com.miralio.views.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidingMenu extends AveMenuActivity implements BackHandledFragment.BackHandlerInterface {
    /**
     * Alias for the activity itself, passed to getLocalizedTitle when row titles are translated.
     */
    public Context context = this;
    /**
     * Title kept for the action bar. setTitle writes it, and both drawer callbacks restore it, so
     * opening or closing the drawer never loses the current screen's title.
     */
    private CharSequence mTitle;
    private String[] navMenuTitles;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Stays null until a fragment registers through setSelectedFragment; while null, back presses
     * get the default activity behaviour.
     */
    private BackHandledFragment selectedFragment;
    private ProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = new ProgressView(this);

        progressView.show();
        // The loading dialog shown during setup can be dismissed by touching outside it.
        progressView.getProgressDialog().setCanceledOnTouchOutside(true);

        setContentView(R.layout.menu_slider);
        setStatusBar();

        mTitle = getTitle();

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RecyclerView) findViewById(R.id.list_slidermenu);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mDrawerList.setLayoutManager(linearLayoutManager);

        // A banner ad is created only once: when ads are enabled, none exists yet, and the unit id
        // is non-empty.
        if (app.getIsBannerAdEnabled() && app.getBannerAd() == null && !app.getBannerAdUnitID().isEmpty()) {
            app.setBannerAd(getApplicationContext());
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        int actionBarColor = app.getActionBarColor();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(actionBarColor));

        // Both description strings are app_name, so the open and close announcements are the same.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.app_name,
                R.string.app_name) {
            // Both callbacks reapply mTitle and rebuild the options menu, so the bar looks the
            // same whether the drawer is open or closed.
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            // Only delegates to the toggle, which keeps the home icon animating with the drawer.
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        startSession();
        try {
            // If the extra is malformed, jObj keeps its prior value; a missing one throws.
            jObj = new JSONObject(getIntent().getStringExtra("localObj"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both flags default to false when the extra is absent; checkPushAndIntro reads them at
        // the end of onCreate.
        showIntro = getIntent().getBooleanExtra("introMsg", false);
        pushNotified = getIntent().getBooleanExtra("pushNotified", false);

        try {
            // The drawer defaults to the action bar colour and is replaced only when
            // menuBackgroundColor is not JSON null.
            int drawerColor = app.getActionBarColor();
            if (!jObj.isNull("menuBackgroundColor")) {
                drawerColor = screenHelper.getColorUnselected(jObj.getJSONObject("menuBackgroundColor"));
            }
            mDrawerList.setBackgroundColor(drawerColor);
            // The divider is added inside the same try, so a failed colour parse skips the divider
            // as well.
            mDrawerList.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext(),R.drawable.line_drawer));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jObj != null) {
            jsonArray = jParser.getNavItems(jObj);
        }
        getValidItems();
        // An empty menu shows one of two messages. If validNavItems exists and is empty, the role
        // message is shown. If it is null or non-empty, the empty-content warning is shown.
        if (jsonArray.length() == 0) {
            if (validNavItems != null && validNavItems.length() == 0) {
                showErrorMessage(getString(R.string.empty_role_message));
            } else {
                showErrorMessage(getString(R.string.empty_content_warning));
            }
        } else {
            // The arrays are sized to the full row count. If rows are skipped, the trailing slots
            // stay null or 0 and no list item points at them.
            navMenuTitles = new String[jsonArray.length()];
            screenIdList = new int[jsonArray.length()];
            screenTypeList = new String[jsonArray.length()];
            isLoginActiveList = new Boolean[jsonArray.length()];

            // adding nav drawer items to array
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject row = jsonArray.getJSONObject(i);
                    // Each row fills the slots of the list position it gets next.
                    int n = navDrawerItems.size();
                    navMenuTitles[n] = getLocalizedTitle(context, row.getString("title"));
                    // The screen id is stored as a string in the JSON and parsed to int here.
                    screenIdList[n] = Integer.parseInt(row.getString("accountScreenID"));
                    screenTypeList[n] = row.getString("screenType");
                    // False when the key is missing. Otherwise true only for the text "true" in
                    // any letter case, so "TRUE" gives true and "yes" gives false.
                    isLoginActiveList[n] = row.has("isLoginActive") && Boolean.parseBoolean(row.getString("isLoginActive"));
                    String iconURL;

                    // getString turns a JSON null into the text "null". In that case the literal
                    // "null" is handed to the item as its icon URL.
                    if (!row.getString("iconImage").equals("null")) {
                        iconURL = row.getJSONObject("iconImage").getString("imageURL");
                    } else {
                        iconURL = "null";
                    }

                    navDrawerItems.add(new NavDrawerItem(navMenuTitles[n], iconURL));

                } catch (JSONException e) {
                    // A malformed row is skipped; the next row fills the slots it left partly
                    // filled, so list positions stay in step with the arrays.
                    e.printStackTrace();
                }


            }

            // A tap first shows the progress dialog and closes the drawer. After 500 ms on the
            // view's thread it shows the tapped position's fragment and cancels the dialog. The
            // background step only schedules that work; position doubles as the array index.
            ItemClickSupport.addTo(mDrawerList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, final int position, final View v) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            progressView.show();
                            mDrawerLayout.closeDrawer(Gravity.LEFT);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            v.postDelayed(new Runnable() {
                                public void run() {
                                    displayView(position);
                                    progressView.cancel();
                                }
                            }, 500);

                            return null;
                        }
                    }.execute();

                }
            });

            NavDrawerListAdapter adapter = new NavDrawerListAdapter(this, navDrawerItems);
            mDrawerList.setAdapter(adapter);

            // Only on a fresh start; on recreation the fragment manager restores the fragment that
            // was showing.
            if (savedInstanceState == null) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        progressView.show();
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        progressView.dismiss();
                    }

                    @Override
                    protected Void doInBackground(Void... params) {

                        // The fragment transaction has to run on the main thread, so the
                        // background step only posts it there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayView(0);
                            }
                        });
                        return null;
                    }
                }.execute();
            }
        }


        // Runs even when the menu was empty and an error message was shown.
        checkPushAndIntro();

    }


    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance to handle back; the activity handles it
        // only if none is registered or the fragment returns false.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still lets the bar show an empty menu.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes the home button to open or close the drawer.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /* *
     * Called when invalidateOptionsMenu() is triggered
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Displaying fragment view for selected nav drawer list item
     */
    private void displayView(int position) {
        // Picks the fragment for this position from the parallel arrays built in onCreate.
        Fragment fragment = getFragment(position, screenTypeList, screenIdList, isLoginActiveList, this);

        // With a fragment and a layout, the content is replaced and the title set. With a fragment
        // but no layout, a connection-error dialog is shown instead. A null fragment changes
        // nothing.
        if (fragment != null && jObj != null) {

            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
                    .commit();


            // The title comes from the same index as the tapped row, matching the parallel arrays.
            setTitle(navMenuTitles[position]);
            mDrawerLayout.closeDrawer(mDrawerList);
        } else if (fragment != null && jObj == null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.dismiss();
                    // The progress dialog is closed before the error shows. The dialog can't be
                    // cancelled, and its Close button only dismisses it.
                    new AlertDialog.Builder(SlidingMenu.this)
                            .setTitle(getResources().getString(R.string.connection_error))
                            .setCancelable(false)
                            .setMessage(getResources().getString(R.string.please_try_again_later))
                            .setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }
    }


    @Override
    public void setTitle(CharSequence title) {
        // Stored as well as shown, so the drawer callbacks keep showing this title.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle redraw its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        // Called by the fragment that wants back presses; the latest caller replaces the previous
        // one.
        selectedFragment = backHandledFragment;
    }
}
