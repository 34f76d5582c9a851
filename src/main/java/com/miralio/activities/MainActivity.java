/*
 * Builds the tab menu with one tab per item from readMenu. Each tab position is mapped through
 * getFragment to a fragment placed in frame_container, and to a title from titles. Once layout has
 * run, the tab bar's measured height is stored in the application. Tabs are added before the
 * selection listener, so the first screen is shown explicitly.
 */
package com.miralio.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.miralio.MiraLioApplication;
import com.miralio.preview.R;
import com.miralio.views.NavDrawerItem;

/** Tab menu (navigation type 0): a tab per item switches the screen shown below the tabs. */
public class MainActivity extends AveMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_tabs);
        setStatusBar();
        startSession();
        final TabLayout tabs = (TabLayout) findViewById(R.id.menu_tabs);
        // Posted so it runs after layout; read directly here, the height would still be 0.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                MiraLioApplication.setTabHeight(tabs.getHeight());
            }
        });
        for (NavDrawerItem item : readMenu()) {
            tabs.addTab(tabs.newTab().setText(item.getTitle()));
        }
        // Added after the tabs: addTab selects the first tab automatically, and with no listener
        // attached yet that selection shows nothing.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showScreen(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting builds and shows the same screen again.
                showScreen(tab.getPosition());
            }
        });
        // On recreation the fragment manager restores the fragment already in frame_container, so
        // the first screen is placed only on a fresh start.
        if (savedInstanceState == null && tabs.getTabCount() > 0) {
            showScreen(0);
        }
        checkPushAndIntro();
    }

    private void showScreen(int position) {
        // The tab position indexes screenTypeList, screenIdList, isLoginActiveList and titles, so
        // these must follow the order readMenu returned.
        Fragment fragment = getFragment(position, screenTypeList, screenIdList, isLoginActiveList, this);
        // A null fragment leaves the current screen and title unchanged.
        if (fragment != null) {
            getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            setTitle(titles[position]);
        }
    }
}
