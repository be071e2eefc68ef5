package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens other apps.
 */
public class NavigationUtils {

    /** Opens an email app with a new message to the address; subject and body may be null. */
    public static void sendEmail(Context context, String to, String subject, String body) {
        if (context == null || TextUtils.isEmpty(to)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No email app on the device.
        }
    }
}
