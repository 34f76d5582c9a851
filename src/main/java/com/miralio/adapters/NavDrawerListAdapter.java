/*
 * Inflates one nav_drawer_item row per NavDrawerItem and binds its title and, when present, its
 * icon, which Picasso loads. The same layout serves both menus: under a GridLayoutManager the row
 * is turned vertical so the icon sits above the title. The list passed in is used as given, so its
 * order is the menu order.
 */
package com.miralio.adapters;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralio.preview.R;
import com.miralio.views.NavDrawerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** Menu rows of icon and title (a grid's cells stack them). */
public class NavDrawerListAdapter extends RecyclerView.Adapter<NavDrawerListAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<NavDrawerItem> items;

    public NavDrawerListAdapter(Activity activity, ArrayList<NavDrawerItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.nav_drawer_item, parent, false);
        // The parent is the RecyclerView itself, so its layout manager tells which menu is
        // drawing; linear lists keep the layout's own orientation.
        if (((RecyclerView) parent).getLayoutManager() instanceof GridLayoutManager) {
            row.setOrientation(LinearLayout.VERTICAL);
        }
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NavDrawerItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // An icon URL of "null" is the JSON null text; the icon is then removed from the row so
        // the title takes its place.
        if (item.getIconUrl().equals("null")) {
            holder.icon.setVisibility(View.GONE);
        } else {
            // Restored explicitly because a recycled holder may still be GONE from an earlier
            // item.
            holder.icon.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(item.getIconUrl()).into(holder.icon);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.nav_icon);
            title = (TextView) row.findViewById(R.id.nav_title);
        }
    }
}
