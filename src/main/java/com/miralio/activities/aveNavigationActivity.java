package com.miralio.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

/** Grid menu (navigation type 1): a cell of icon and title per item opens its screen. */
public class aveNavigationActivity extends AveMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuList(new GridLayoutManager(this, 3));
    }
}
