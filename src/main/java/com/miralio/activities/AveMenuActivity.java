package com.miralio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.miralio.MiraLioApplication;
import com.miralio.adapters.NavDrawerListAdapter;
import com.miralio.fragments.aveFormViewFragment;
import com.miralio.fragments.aveHtmlViewFragment;
import com.miralio.fragments.aveMapViewFragment;
import com.miralio.fragments.aveTVBroadcastViewFragment;
import com.miralio.fragments.aveTweetViewFragment;
import com.miralio.fragments.aveYoutubeViewFragment;
import com.miralio.preview.R;
import com.miralio.util.Constants;
import com.miralio.views.ItemClickSupport;
import com.miralio.views.NavDrawerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the four menus: reads the app's menu items and opens their screens, in a fragment of
 * the menu or in their own activity, through the login screen when they ask for a login.
 */
public class AveMenuActivity extends AveActivity {
    public JSONArray jsonArray;
    public JSONArray validNavItems;
    public int[] screenIdList;
    public String[] screenTypeList;
    public Boolean[] isLoginActiveList;
    public boolean showIntro;
    public boolean pushNotified;
    /** The items' titles in the device language, by position (filled by readMenu). */
    public String[] titles;

    /**
     * Keeps in jsonArray the items the user's role may see: an item with a "roles" list only for
     * a role in it. validNavItems stays null when there is no item at all.
     */
    public void getValidItems() {
        if (jsonArray.length() == 0) {
            return;
        }
        validNavItems = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject row = jsonArray.optJSONObject(i);
            JSONArray roles = row.optJSONArray("roles");
            boolean valid = roles == null;
            for (int r = 0; roles != null && r < roles.length(); r++) {
                valid |= roles.optString(r).equals(app.getUserRole());
            }
            if (valid) {
                validNavItems.put(row);
            }
        }
        jsonArray = validNavItems;
    }

    public void showErrorMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.close, null).show();
    }

    /** Sends the menu's screen view to the tracker (non-stage builds). */
    public void startSession() {
        if (!Constants.MiraLio_Stage && app.getTracker() != null) {
            app.getTracker().sendView(getClass().getSimpleName());
        }
    }

    public void setStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getStatusBarColor());
    }

    /** Shows the intro message the splash flagged as new. */
    public void checkPushAndIntro() {
        if (showIntro) {
            try {
                showErrorMessage(getLocalizedTitle(this, new JSONObject(app.getIntroMessage()).getString("introMessage")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment of the screen at the position, with its "jObj" and "screenId" arguments. A
     * screen with no fragment, or one asking for a login while the user is signed out, is opened
     * by openScreen instead, and null is returned.
     */
    public Fragment getFragment(int position, String[] screenTypes, int[] screenIds, Boolean[] loginActive, Activity activity) {
        Fragment fragment = null;
        if (!loginActive[position] || app.getUserLoginStatus()) {
            switch (screenTypes[position]) {
                case "aveHtmlView":
                case "aveCatalogView":
                case "aveWeatherView":
                case "aveEmergencyCallView":
                    fragment = new aveHtmlViewFragment();
                    break;
                case "aveFormView":
                    fragment = new aveFormViewFragment();
                    break;
                case "aveMapView":
                    fragment = new aveMapViewFragment();
                    break;
                case "aveTvBroadcastView":
                    if (MiraLioApplication.getIsTabMenu()) {
                        fragment = new aveTVBroadcastViewFragment();
                    }
                    break;
                case "aveTweetView":
                    fragment = new aveTweetViewFragment();
                    break;
                case "aveYoutubeView":
                    fragment = new aveYoutubeViewFragment();
                    break;
            }
        }
        if (fragment == null) {
            openScreen(position, screenTypes[position], screenIds[position], loginActive[position], activity);
            return null;
        }
        JSONObject screen = getScreenJSON(screenTypes[position], screenIds[position], activity);
        if (screen == null) {
            return null;
        }
        Bundle arguments = new Bundle();
        arguments.putString("jObj", screen.toString());
        arguments.putInt("screenId", screenIds[position]);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Starts com.miralio.activities.screenType with the screen's "jObj" and "screenId" extras, or
     * the login screen with them (and "screenType") when the screen asks for a login.
     */
    public void openScreen(int position, String screenType, int screenId, boolean loginActive, Activity activity) {
        JSONObject screen = getScreenJSON(screenType, screenId, activity);
        if (screen == null) {
            return;
        }
        Intent intent = new Intent().putExtra("jObj", screen.toString()).putExtra("screenId", screenId);
        try {
            if (loginActive && !app.getUserLoginStatus()) {
                intent.setClass(activity, aveUserLoginNew.class).putExtra("screenType", screenType);
            } else {
                intent.setClass(activity, Class.forName(Constants.Miralio_Preferences_PackageName_Activities + "." + screenType));
            }
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The screen's JSON from the server, or null after showing the connection error. */
    private JSONObject getScreenJSON(String screenType, int screenId, Activity activity) {
        String id = String.valueOf(screenId);
        JSONObject screen;
        if (screenType.equals("aveYoutubeView")) {
            screen = jParser.getJSONFromLight(activity, id, true, networkHelper.isConnected(), false);
        } else if (screenType.equals("aveMP3View")) {
            screen = jParser.getJSONFromLightForMp3(activity, id, true, networkHelper.isConnected(), false);
        } else {
            screen = jParser.getJSONFromLocalByID(activity, id, true, networkHelper.isConnected(), false);
        }
        if (screen == null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.connection_error)
                    .setMessage(R.string.please_try_again_later)
                    .setPositiveButton(R.string.close, null)
                    .show();
        }
        return screen;
    }

    /**
     * Reads the menu of the "localObj" extra as SlidingMenu does (with the action bar in the app's
     * colour): the items the user may see, their titles in the device language and the
     * per-position lists. An empty menu shows the empty-content warning, or the role message when
     * the role hides every item.
     */
    public ArrayList<NavDrawerItem> readMenu() {
        ArrayList<NavDrawerItem> items = new ArrayList<>();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(MiraLioApplication.getActionBarColor()));
        showIntro = getIntent().getBooleanExtra("introMsg", false);
        try {
            jObj = new JSONObject(getIntent().getStringExtra("localObj"));
            jsonArray = jParser.getNavItems(jObj);
            getValidItems();
            int count = jsonArray.length();
            titles = new String[count];
            screenIdList = new int[count];
            screenTypeList = new String[count];
            isLoginActiveList = new Boolean[count];
            for (int i = 0; i < count; i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                titles[i] = getLocalizedTitle(this, row.getString("title"));
                screenIdList[i] = Integer.parseInt(row.getString("accountScreenID"));
                screenTypeList[i] = row.getString("screenType");
                isLoginActiveList[i] = row.has("isLoginActive") && Boolean.parseBoolean(row.getString("isLoginActive"));
                JSONObject icon = row.optJSONObject("iconImage");
                items.add(new NavDrawerItem(titles[i], icon == null ? "null" : icon.getString("imageURL")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (items.isEmpty()) {
            showErrorMessage(getString(validNavItems != null && validNavItems.length() == 0
                    ? R.string.empty_role_message : R.string.empty_content_warning));
        }
        return items;
    }

    /**
     * Shows the menu's items as the list of R.layout.menu_list laid out by the layout manager;
     * a tap opens the item's screen in its own activity.
     */
    public void showMenuList(RecyclerView.LayoutManager layoutManager) {
        setContentView(R.layout.menu_list);
        setStatusBar();
        startSession();
        RecyclerView list = (RecyclerView) findViewById(R.id.menu_list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new NavDrawerListAdapter(this, readMenu()));
        try {
            list.setBackgroundColor(jObj.isNull("menuBackgroundColor") ? app.getActionBarColor()
                    : screenHelper.getColorUnselected(jObj.getJSONObject("menuBackgroundColor")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ItemClickSupport.addTo(list).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                openScreen(position, screenTypeList[position], screenIdList[position], isLoginActiveList[position], AveMenuActivity.this);
            }
        });
        checkPushAndIntro();
    }
}
