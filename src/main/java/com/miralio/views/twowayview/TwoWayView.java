package com.miralio.views.twowayview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// SKELETON: to be implemented (issue 7)
public class TwoWayView extends RecyclerView {
    public TwoWayView(Context context, AttributeSet attrs) { super(context, attrs); }
}
