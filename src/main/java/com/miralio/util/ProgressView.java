package com.miralio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;

// SKELETON: to be implemented (issue 3)
public class ProgressView {
    private final ProgressDialog dialog;

    public ProgressView(Activity activity) { dialog = new ProgressDialog(activity); }
    public void show() { }
    public void dismiss() { }
    public void cancel() { }
    public ProgressDialog getProgressDialog() { return dialog; }
    public void setCancelableOnCancel() { }
    public void setProgressStyle(int style) { }
    public static Drawable getProgressDrawable() { return null; }
}
