/*
 * Sends plain text through the system chooser. The chooser is started from the current activity
 * when there is one, else from the application context.
 */
package com.belrazo.binder.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.AppContext;

/** Hands text to another app through the system's share sheet. */
public final class ShareUtil {
    private ShareUtil() {
    }

    public static void share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        Activity activity = AppContext.getCurrentActivity();
        Context context = activity != null ? activity : AppContext.getContext();
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (activity == null) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
