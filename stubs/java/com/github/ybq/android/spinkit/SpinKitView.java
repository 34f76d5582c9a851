package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

// SKELETON stand-in: to be implemented (issue 3)
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) { super(context, attrs); }
}
