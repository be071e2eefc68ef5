/*
 * Shows one-button alerts, a titled alert and a confirm dialog on an activity. That activity is
 * the given context when it is one, otherwise Foreground's current activity, and nothing is shown
 * when that is null or finishing. Listener callers are adapted to OnButtonClickListener by method
 * references, so they share the same builders. The Callback form keeps each shown dialog in a
 * static map keyed by its callback, and dismissAlert reads that map to close it. The dialog's
 * dismissal or its activity's destruction drops the entry.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.common.Foreground;

/**
 * Alerts with one button. A context that is no activity (the application) shows the alert on the
 * activity the user sees; with none, nothing is shown.
 */
public class MXAlertDialog {

    public interface Listener {
        void onPositiveClick();
    }

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    public static void show(Context context, String message, final Listener listener) {
        // A null listener is passed as null, because a method reference on null throws
        // NullPointerException when it is made.
        showAlert(context, message, listener == null ? null : (OnButtonClickListener) listener::onPositiveClick);
    }

    public static void showAlert(Context context, String message, final OnButtonClickListener listener) {
        // Only an activity can host the dialog window, so an application context falls back to the
        // foreground activity.
        Activity activity = context instanceof Activity ? (Activity) context : Foreground.getInstance().getCurrentActivity();
        // A finishing activity's window may already be gone, so the alert is skipped and the
        // listener never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onButtonClick();
                    }
                })
                .show();
    }

    /** An alert with a title and one button; onClose runs whenever the alert closes. */
    public static void show(Context context, String title, String message, int buttonText, final OnButtonClickListener onClose) {
        Activity activity = context instanceof Activity ? (Activity) context : Foreground.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .setOnDismissListener(dialog -> {
                    if (onClose != null) {
                        onClose.onButtonClick();
                    }
                })
                .show();
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /** A question with a confirm and a cancel button; it cannot be dismissed otherwise. */
    public static void showConfirmDialog(Activity activity, String title, String message, int confirmText,
                                         int cancelText, final ConfirmListener listener) {
        // Takes an activity only; listener must not be null, as both buttons call it, and
        // setCancelable(false) leaves those buttons as the only way out.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(confirmText, (dialog, which) -> listener.onConfirm())
                .setNegativeButton(cancelText, (dialog, which) -> listener.onCancel())
                .show();
    }

    /** An alert with a title and one button; the listener hears when the alert closes. */
    public static void showAlertDialog(Context context, String title, String message, int buttonText, final Listener listener) {
        show(context, title, message, buttonText, listener == null ? null : (OnButtonClickListener) listener::onPositiveClick);
    }

    /** Hears that an alert closed; the same object is the handle that closes it (dismissAlert). */
    public interface Callback extends OnButtonClickListener {
        void onDismissed();

        /**
         * Empty, so a Callback only has to implement onDismissed.
         */
        @Override
        default void onButtonClick() {
        }
    }

    /**
     * Holds one dialog per callback; showing again with the same callback replaces the entry.
     */
    private static final java.util.Map<Callback, android.app.Dialog> shownAlerts = new java.util.HashMap<>();

    public static void showAlert(Context context, String message, final Callback callback) {
        Activity activity = context instanceof Activity ? (Activity) context : Foreground.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) {
                        callback.onButtonClick();
                    }
                })
                .setOnDismissListener(d -> {
                    // Notifying only when the entry was still there keeps onDismissed from running
                    // for a dialog whose activity was already destroyed.
                    if (callback != null && shownAlerts.remove(callback) != null) {
                        callback.onDismissed();
                    }
                })
                .show();
        if (callback != null) {
            // Put after show(), since the dialog exists only once the builder has shown it.
            shownAlerts.put(callback, dialog);
            // Watches for the activity's destruction, so the map stops holding its dialog once the
            // activity is gone.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    if (destroyed == activity) {
                        destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                        // Identity check: a later alert with the same callback may own the entry
                        // now, and it must stay.
                        if (shownAlerts.get(callback) == dialog) {
                            shownAlerts.remove(callback);
                        }
                    }
                }

                // The interface has no default methods, so each other lifecycle event gets an
                // empty body.
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }
            });
        }
    }

    /** Closes the alert shown with this callback, if it is still up. */
    public static void dismissAlert(Callback callback) {
        android.app.Dialog dialog = shownAlerts.get(callback);
        if (dialog != null) {
            // Dismissing fires the dismiss listener, which removes the entry and calls
            // onDismissed.
            dialog.dismiss();
        }
    }
}
