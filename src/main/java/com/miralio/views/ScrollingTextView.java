package com.miralio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// SKELETON: to be implemented (issue 8)
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
