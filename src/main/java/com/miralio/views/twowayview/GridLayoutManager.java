package com.miralio.views.twowayview;

import android.support.v7.widget.RecyclerView;

// SKELETON: to be implemented (issue 7)
public class GridLayoutManager extends TwoWayLayoutManager {
    public GridLayoutManager(Orientation orientation, int numColumns, int numRows) { }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
