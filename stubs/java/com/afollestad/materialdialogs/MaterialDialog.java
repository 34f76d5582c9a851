package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

// SKELETON stand-in: to be implemented (issue 6)
public class MaterialDialog extends Dialog {
    public MaterialDialog(Context context) { super(context); }

    public View getCustomView() { return null; }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) { this.context = context; }
        public Builder content(int res) { return this; }
        public Builder positiveText(int res) { return this; }
        public Builder negativeText(int res) { return this; }
        public Builder onPositive(SingleButtonCallback callback) { return this; }
        public Builder customView(int layoutRes, boolean wrapInScrollView) { return this; }
        public MaterialDialog build() { return new MaterialDialog(context); }
        public MaterialDialog show() { MaterialDialog d = build(); d.show(); return d; }
    }
}
