package com.miralio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

// SKELETON: to be implemented (issue 5)
public class ItemClickSupport {
    public static ItemClickSupport addTo(RecyclerView view) { return new ItemClickSupport(); }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) { return this; }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
