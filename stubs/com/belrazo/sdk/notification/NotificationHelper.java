package com.belrazo.sdk.notification;

import android.content.Intent;

/**
 * Stands in for the maker's SDK push helper: reads a push's data (the extras FCMService copies
 * into an intent).
 */
public class NotificationHelper {

    /** A push whose sender and text are hidden on the lock screen ("is_privacy"). */
    public static boolean isPrivacyMessage(Intent intent) {
        return "true".equalsIgnoreCase(intent.getStringExtra("is_privacy"));
    }
}
