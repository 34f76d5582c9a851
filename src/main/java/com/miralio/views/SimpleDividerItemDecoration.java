package com.miralio.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

// SKELETON: to be implemented (issue 5)
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    public SimpleDividerItemDecoration(Context context, int drawableRes) { }
}
