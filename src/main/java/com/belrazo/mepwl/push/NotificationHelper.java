package com.belrazo.mepwl.push;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/**
 * The app's posted notifications.
 */
public class NotificationHelper {

    /**
     * Cancels the notifications posted for the account of domain (those whose "domain" extra names
     * it), or every notification of the app when domain is null.
     */
    public static void cancelNotifications(Context context, String domain) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (domain == null) {
            manager.cancelAll();
            return;
        }
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (TextUtils.equals(domain, n.getNotification().extras.getString("domain"))) {
                manager.cancel(n.getTag(), n.getId());
            }
        }
    }
}
