package com.miralio.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

// SKELETON: to be implemented (issue 7)
public abstract class CoverAdapterView<T extends Adapter> extends FrameLayout {
    public CoverAdapterView(Context context) { super(context); }
    public CoverAdapterView(Context context, AttributeSet attrs) { super(context, attrs); }

    public interface OnItemClickListener {
        void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
    }
}
