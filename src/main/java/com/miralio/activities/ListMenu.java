package com.miralio.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miralio.preview.R;
import com.miralio.views.SimpleDividerItemDecoration;

/** List menu (the other navigation types): a row per item opens its screen. */
public class ListMenu extends AveMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenuList(new LinearLayoutManager(this));
        ((RecyclerView) findViewById(R.id.menu_list))
                .addItemDecoration(new SimpleDividerItemDecoration(this, R.drawable.line_drawer));
    }
}
