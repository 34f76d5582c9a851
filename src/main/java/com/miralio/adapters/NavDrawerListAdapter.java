package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miralio.views.NavDrawerItem;

import java.util.ArrayList;

// SKELETON: to be implemented (issue 5)
public class NavDrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public NavDrawerListAdapter(Activity activity, ArrayList<NavDrawerItem> items) { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

    @Override
    public int getItemCount() { return 0; }
}
