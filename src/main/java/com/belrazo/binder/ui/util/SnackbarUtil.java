package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Short messages at the bottom of a screen.
 */
public class SnackbarUtil {

    /** Shows the text at the bottom of view's screen for a Snackbar length (0 = LENGTH_LONG). */
    public static void show(View view, CharSequence text, int duration) {
        Snackbar.make(view, text, duration).show();
    }

    public static void show(View view, int textResId, int duration) {
        Snackbar.make(view, textResId, duration).show();
    }

    /** A snackbar on the view for a Snackbar length; shown at once when show is set. */
    public static Snackbar make(Activity activity, View view, String text, int duration, boolean show) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        if (show) {
            snackbar.show();
        }
        return snackbar;
    }
}
