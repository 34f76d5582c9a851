// Stand-in for the material dialogs library (not served by any registry): a builder of an Android
// alert dialog with a message, a positive and a negative button, or a custom view.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

public class MaterialDialog extends AlertDialog {
    private View customView;

    MaterialDialog(Context context) {
        super(context);
    }

    /** The view that Builder.customView inflated, or null. */
    public View getCustomView() {
        return customView;
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final MaterialDialog dialog;
        private SingleButtonCallback onPositive;

        public Builder(Context context) {
            dialog = new MaterialDialog(context);
        }

        public Builder content(int res) {
            dialog.setMessage(dialog.getContext().getText(res));
            return this;
        }

        /** The positive button calls the onPositive callback; either button closes the dialog. */
        public Builder positiveText(int res) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(res), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (onPositive != null) {
                        onPositive.onClick(dialog, DialogAction.POSITIVE);
                    }
                }
            });
            return this;
        }

        public Builder negativeText(int res) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(res), (DialogInterface.OnClickListener) null);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            dialog.customView = LayoutInflater.from(dialog.getContext()).inflate(layoutRes, null);
            dialog.setView(dialog.customView);
            return this;
        }

        public MaterialDialog build() {
            return dialog;
        }

        public MaterialDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
