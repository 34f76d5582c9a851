/*
 * Gives a RecyclerView one shared click listener, set on each row view as the row is attached. A
 * click is turned into the row's adapter position and passed to whatever listener is set at that
 * moment. The instance is kept in the view's tag, so repeated addTo calls reuse it and never
 * register a second attach listener.
 */
package com.miralio.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miralio.preview.R;

/** Reports taps on a RecyclerView's rows; one instance per view, kept in the view's tag. */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is read at click time, so setting it after rows are attached still
            // takes effect on them.
            if (listener != null) {
                // For a row that is being removed, RecyclerView reports NO_POSITION (-1), and that
                // value is passed on unchanged.
                listener.onItemClicked(recyclerView, recyclerView.getChildAdapterPosition(v), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView view) {
        recyclerView = view;
        // The tag is set before any row is attached, so addTo on the same view finds this
        // instance.
        view.setTag(R.id.item_click_support, this);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(onClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    /** The instance attached to the view, attached first if it has none. */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
