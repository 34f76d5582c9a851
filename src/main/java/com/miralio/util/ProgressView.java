package com.miralio.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ProgressBar;

import com.miralio.MiraLioApplication;

/** A progress dialog showing the app's progress animation. */
public class ProgressView {
    private final Activity activity;
    private final Dialog dialog;

    public ProgressView(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        setProgressStyle(android.R.style.Widget_ProgressBar);
    }

    public void show() { dialog.show(); }

    // Dialog.dismiss and cancel post to the dialog's UI thread when called from a worker thread.
    public void dismiss() { dialog.dismiss(); }

    public void cancel() { dialog.cancel(); }

    public Dialog getProgressDialog() { return dialog; }

    public void setCancelableOnCancel() { dialog.setCancelable(true); }

    /** Sets the progress bar style resource, e.g. android.R.style.Widget_ProgressBar_Large. */
    public void setProgressStyle(int style) {
        ProgressBar bar = new ProgressBar(activity, null, 0, style);
        bar.setIndeterminateDrawable(getProgressDrawable());
        dialog.setContentView(bar);
    }

    /**
     * The app's progress animation in its colour: a shape that grows from the centre as the
     * progress bar animates, a square for even animation types and a circle for odd ones.
     */
    public static Drawable getProgressDrawable() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(MiraLioApplication.getProgressAnimationType() % 2 == 0 ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        shape.setColor(MiraLioApplication.getProgressAnimationColor());
        int size = Math.round(48 * Resources.getSystem().getDisplayMetrics().density);
        shape.setSize(size, size);
        return new ScaleDrawable(shape, Gravity.CENTER, 1f, 1f);
    }
}
