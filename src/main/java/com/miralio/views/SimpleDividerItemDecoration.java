/*
 * Leaves a gap under every row, as tall as the drawable's intrinsic height, and paints the
 * drawable into that gap across the list's padded width. getItemOffsets reserves the gap even
 * under the last row, and onDraw draws only between rows, so that last gap stays empty.
 */
package com.miralio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the drawable, at its own height, below each row but the last. */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public SimpleDividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only attached children are walked, and the last one is skipped; five rows on screen draw
        // four dividers.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            // The divider's top sits on the row's bottom edge, inside the gap that getItemOffsets
            // reserved.
            int top = parent.getChildAt(i).getBottom();
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
