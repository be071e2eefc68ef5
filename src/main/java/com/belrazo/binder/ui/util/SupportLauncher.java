package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Writes to an org's support.
 */
public class SupportLauncher {
    /** Opens the mail app on a message to the address; subject and body may be null. */
    public static void sendEmail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
