// Stand-in for the spinner view library (not served by any registry): a plain indeterminate
// ProgressBar; the splash gives it the app's progress drawable with setIndeterminateDrawable.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) { super(context, attrs); }
}
