package com.nikhilpanju.recyclerviewenhanced;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

// SKELETON stand-in: to be implemented (issue 6)
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) { }

    public RecyclerTouchListener setIndependentViews(Integer... viewIds) { return this; }
    public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) { return this; }
    public RecyclerTouchListener setClickable(OnRowClickListener listener) { return this; }
    public RecyclerTouchListener setLongClickable(boolean longClickable, OnRowLongClickListener listener) { return this; }
    public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) { return this; }
    public void setSwipeable(boolean swipeable) { }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) { return false; }
    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) { }
    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    public interface OnRowClickListener {
        void onRowClicked(int position);
        void onIndependentViewClicked(int independentViewID, int position);
    }

    public interface OnRowLongClickListener {
        void onRowLongClicked(int position);
    }

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }
}
