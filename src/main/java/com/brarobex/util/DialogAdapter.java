/*
 * Subclasses supply the theme, size, gravity, animations and content of a dialog. Each showDialog
 * call builds a brand-new Dialog from those values and keeps only that one in the field.
 * dismissDialog therefore reaches only the dialog built most recently.
 */
package com.brarobex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds and shows a dialog from what a subclass gives: theme, content view, size, gravity and
 * window animations. The content view is asked for on each showDialog.
 */
public abstract class DialogAdapter {
    private Context context;
    private Dialog dialog;

    public DialogAdapter(Context context) {
        this.context = context;
    }

    public abstract int getDialogTheme();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getGravity();

    public abstract int getWindowAnimations();

    public abstract View getContentView();

    public Context getContext() {
        return context;
    }

    public void showDialog() {
        // The field is replaced on every call, so an earlier dialog is no longer held here.
        dialog = new Dialog(context, getDialogTheme());
        dialog.setContentView(getContentView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // When getWindow gives null, the size, gravity and animations are skipped and the theme's
        // own values apply.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The values go straight into LayoutParams, so they may be pixel sizes or the
            // MATCH_PARENT and WRAP_CONTENT constants.
            lp.width = getWidth();
            lp.height = getHeight();
            lp.gravity = getGravity();
            lp.windowAnimations = getWindowAnimations();
            window.setAttributes(lp);
        }
        dialog.show();
    }

    public void dismissDialog() {
        // Does nothing before the first showDialog, or when the dialog has already been closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
