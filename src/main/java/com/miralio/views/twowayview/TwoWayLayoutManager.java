package com.miralio.views.twowayview;

import android.support.v7.widget.RecyclerView;

// SKELETON: to be implemented (issue 7)
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {
    public enum Orientation { HORIZONTAL, VERTICAL }
}
