package com.miralio.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SpinnerAdapter;

import com.miralio.adapters.CoverAdapterView;

// SKELETON: to be implemented (issue 7)
public class CoverFlow extends CoverAdapterView<SpinnerAdapter> implements GestureDetector.OnGestureListener {
    public CoverFlow(Context context) { super(context); }
    public CoverFlow(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdapter(SpinnerAdapter adapter) { }
    public void setSpacing(int spacing) { }
    public void recycleAllViews() { }
    public void dispatchUnpress() { }
    public void setOnItemClickListener(CoverAdapterView.OnItemClickListener listener) { }

    @Override public boolean onDown(MotionEvent e) { return false; }
    @Override public void onShowPress(MotionEvent e) { }
    @Override public boolean onSingleTapUp(MotionEvent e) { return false; }
    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
    @Override public void onLongPress(MotionEvent e) { }
    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
}
