/*
 * Base for a frame layout bound to an adapter of type T. Subclasses set the adapter field and call
 * performItemClick when a child is tapped.
 */
package com.miralio.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/** A view showing an adapter's items, which tells its listener of a tap on one. */
public abstract class CoverAdapterView<T extends Adapter> extends FrameLayout {
    protected T adapter;
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnItemClickListener onItemClickListener;

    public CoverAdapterView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    protected void performItemClick(View view, int position) {
        // The id passed on is the adapter's id for that position; the listener and the adapter
        // must both be set before any tap is reported.
        onItemClickListener.onItemClick(this, view, position, adapter.getItemId(position));
    }

    public interface OnItemClickListener {
        void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
    }
}
