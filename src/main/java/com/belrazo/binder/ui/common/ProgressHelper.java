package com.belrazo.binder.ui.common;

import android.content.Context;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * The one progress indicator of the app: a spinner over the activity that asked for it.
 */
public class ProgressHelper {
    private static Dialog progress;

    public static void show(Activity activity) {
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setCancelable(false);
        dialog.show();
        progress = dialog;
    }

    public static void hide() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            progress = null;
        }
    }

    /** Drops the indicator when it belongs to the activity, which is going away. */
    public static void release(Activity activity) {
        if (progress != null && progress.getOwnerActivity() == activity) {
            hide();
        }
    }

    public static void show(Context context) {
        if (context instanceof Activity) {
            show((Activity) context);
        }
    }

    /** The spinner, which the user may cancel when {@code cancelable}; the listener hears when it goes away. */
    public static void show(Activity activity, boolean cancelable, android.content.DialogInterface.OnDismissListener listener) {
        show(activity);
        if (progress != null) {
            progress.setCancelable(cancelable);
            progress.setOnDismissListener(listener);
        }
    }

    /** The spinner with a message. */
    public static void show(Activity activity, CharSequence message) {
        show(activity);
        if (progress instanceof ProgressDialog) {
            ((ProgressDialog) progress).setMessage(message);
        }
    }
}
