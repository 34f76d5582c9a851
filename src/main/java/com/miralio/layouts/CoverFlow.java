package com.miralio.layouts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.miralio.activities.aveCoverView;
import com.miralio.adapters.CoverAdapterView;

/**
 * Shows the cover screen's covers side by side around a centred one, each scaled by the adapter's
 * getScale for its distance from the centre. A drag or a fling scrolls through them (it comes to
 * rest on a cover); a tap on a cover is reported with its position.
 */
public class CoverFlow extends CoverAdapterView<aveCoverView.ImageAdapter> implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector;
    private int spacing;
    /** Position of the cover at the centre; between two covers while scrolling. */
    private float centre;
    private ValueAnimator animator;
    private Rect hitRect = new Rect();

    public CoverFlow(Context context) { this(context, null); }
    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    /** Takes the adapter, the middle cover centred; recycleAllViews then shows its covers. */
    public void setAdapter(aveCoverView.ImageAdapter adapter) {
        this.adapter = adapter;
        centre = (adapter.getCount() - 1) / 2;
    }

    /** Space between neighbouring covers, in pixels; negative overlaps them. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
    }

    /** Drops the cover views and takes them anew from the adapter. */
    public void recycleAllViews() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }

    public void dispatchUnpress() {
        setPressed(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutCovers();
    }

    private void layoutCovers() {
        for (int i = 0; i < getChildCount(); i++) {
            View cover = getChildAt(i);
            int width = cover.getMeasuredWidth();
            int height = cover.getMeasuredHeight();
            int x = Math.round((getWidth() - width) / 2f + (i - centre) * step());
            int y = (getHeight() - height) / 2;
            cover.layout(x, y, x + width, y + height);
            int offset = Math.round(i - centre);
            float scale = adapter.getScale(offset == 0, offset);
            cover.setScaleX(scale);
            cover.setScaleY(scale);
        }
    }

    /** Distance between the centres of neighbouring covers. */
    private float step() {
        return getChildAt(0).getMeasuredWidth() + spacing;
    }

    private float clamp(float position) {
        return Math.max(0, Math.min(getChildCount() - 1, position));
    }

    private void scrollToCover(int position) {
        animator = ValueAnimator.ofFloat(centre, clamp(position));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                centre = (Float) animation.getAnimatedValue();
                layoutCovers();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that ends with no fling comes to rest on the nearest cover.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            scrollToCover(Math.round(centre));
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (animator != null) {
            animator.cancel();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hitRect);
            if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                performItemClick(getChildAt(i), i);
                break;
            }
        }
        // Not consumed, so the covers come to rest too.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        centre = clamp(centre + distanceX / step());
        layoutCovers();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) { }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The covers run on for a quarter of a second at the fling's speed.
        scrollToCover(Math.round(centre - velocityX / 4 / step()));
        return true;
    }
}
