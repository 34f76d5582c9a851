// Stand-in for the enhanced RecyclerView touch library (not served by any registry): one item touch
// listener that tells apart a row tap, a tap on an independent view of the row, a long press, and a
// sideways swipe of the row's foreground view, which stays open on its option views until a tap.
package com.nikhilpanju.recyclerviewenhanced;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.List;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final int touchSlop;
    private final Handler handler = new Handler();
    private List<Integer> independentViews = Arrays.asList(), optionViews = Arrays.asList();
    private OnRowClickListener clickListener;
    private OnRowLongClickListener longClickListener;
    private OnSwipeOptionsClickListener swipeListener;
    private int foregroundId, backgroundId;
    private boolean swipeable;
    /** The gesture under way: its row, start point and foreground offset, and what it turned into. */
    private View touchedRow;
    private float downX, downY, startTranslation;
    private boolean moved, swiping, longPressed;
    /** The row whose foreground is swiped open, or null. */
    private View openRow;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            int position = recyclerView.getChildAdapterPosition(touchedRow);
            if (position != RecyclerView.NO_POSITION) {
                longClickListener.onRowLongClicked(position);
            }
        }
    };

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public RecyclerTouchListener setIndependentViews(Integer... viewIds) {
        independentViews = Arrays.asList(viewIds);
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) {
        optionViews = Arrays.asList(viewIds);
        return this;
    }

    public RecyclerTouchListener setClickable(OnRowClickListener listener) {
        clickListener = listener;
        return this;
    }

    public RecyclerTouchListener setLongClickable(boolean longClickable, OnRowLongClickListener listener) {
        longClickListener = longClickable ? listener : null;
        return this;
    }

    /** Rows swipe their foregroundId view aside to show the backgroundId view under it. */
    public RecyclerTouchListener setSwipeable(int foregroundId, int backgroundId, OnSwipeOptionsClickListener listener) {
        this.foregroundId = foregroundId;
        this.backgroundId = backgroundId;
        swipeListener = listener;
        swipeable = true;
        return this;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return handle(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handle(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Follows one gesture; true once it is a swipe, so the list leaves the rest of it to this listener. */
    private boolean handle(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedRow = recyclerView.findChildViewUnder(e.getX(), e.getY());
                downX = e.getX();
                downY = e.getY();
                moved = swiping = longPressed = false;
                if (touchedRow != null && longClickListener != null) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX, dy = e.getY() - downY;
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                    swiping = swipeable && !longPressed && touchedRow != null && Math.abs(dx) > Math.abs(dy)
                            && touchedRow.findViewById(foregroundId) != null;
                    if (swiping) {
                        if (openRow != touchedRow) {
                            close();
                        }
                        startTranslation = touchedRow.findViewById(foregroundId).getTranslationX();
                    }
                }
                if (swiping) {
                    float width = touchedRow.findViewById(backgroundId).getWidth();
                    touchedRow.findViewById(foregroundId).setTranslationX(Math.max(-width, Math.min(0, startTranslation + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (swiping) {
                    // Past half of the background the row stays open, else it closes.
                    View foreground = touchedRow.findViewById(foregroundId);
                    float width = touchedRow.findViewById(backgroundId).getWidth();
                    boolean open = foreground.getTranslationX() < -width / 2;
                    foreground.setTranslationX(open ? -width : 0);
                    openRow = open ? touchedRow : null;
                } else if (!moved && !longPressed && touchedRow != null) {
                    tap(e.getX(), e.getY());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                break;
        }
        return swiping;
    }

    /** While a row is open a tap on its option view reports it and any tap closes the row. */
    private void tap(float x, float y) {
        int position = recyclerView.getChildAdapterPosition(touchedRow);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (openRow != null) {
            boolean onOpenRow = openRow == touchedRow;
            close();
            for (int id : optionViews) {
                View view = touchedRow.findViewById(id);
                if (onOpenRow && view != null && hit(view, x, y)) {
                    swipeListener.onSwipeOptionClicked(id, position);
                    break;
                }
            }
            return;
        }
        for (int id : independentViews) {
            View view = touchedRow.findViewById(id);
            if (view != null && hit(view, x, y) && !underForeground(view, x, y)) {
                clickListener.onIndependentViewClicked(id, position);
                return;
            }
        }
        clickListener.onRowClicked(position);
    }

    private void close() {
        if (openRow != null) {
            openRow.findViewById(foregroundId).setTranslationX(0);
            openRow = null;
        }
    }

    /** Whether (x, y) of the list falls on the view, moved as it is drawn. */
    private boolean hit(View view, float x, float y) {
        float left = 0, top = 0;
        for (View v = view; v != recyclerView; v = (View) v.getParent()) {
            left += v.getX();
            top += v.getY();
        }
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    /** Whether the row's foreground covers (x, y) above this view. */
    private boolean underForeground(View view, float x, float y) {
        View foreground = touchedRow.findViewById(foregroundId);
        for (View v = view; v != touchedRow; v = (View) v.getParent()) {
            if (v == foreground) {
                return false;
            }
        }
        return foreground != null && hit(foreground, x, y);
    }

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
