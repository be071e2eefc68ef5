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

    /** Cancels the notifications posted for the binder (tagged with its id). */
    public static void clearNotificationByBinderId(String binderId) {
        android.app.NotificationManager manager = (android.app.NotificationManager) com.belrazo.binder.ui.app.AppContext
                .getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (manager == null || binderId == null) return;
        for (android.service.notification.StatusBarNotification n : manager.getActiveNotifications()) {
            if (binderId.equals(n.getTag())) manager.cancel(n.getTag(), n.getId());
        }
    }
}
