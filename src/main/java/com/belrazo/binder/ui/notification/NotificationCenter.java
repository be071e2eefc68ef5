package com.belrazo.binder.ui.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppContext;

/**
 * The app's notifications as the screens see them: the conversation open now, and the meet
 * notifications (tagged with the meet's id) taken away once the meet is joined or started.
 */
public class NotificationCenter {
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private String activeBinderId;

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /** The conversation on screen; null when none is. */
    public synchronized void setActiveBinderId(String binderId) {
        activeBinderId = binderId;
    }

    /** Cancels the notifications posted for the meet. */
    public void dismissForMeet(String meetId) {
        NotificationManager manager = (NotificationManager) AppContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || TextUtils.isEmpty(meetId)) {
            return;
        }
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (meetId.equals(n.getTag())) {
                manager.cancel(n.getTag(), n.getId());
            }
        }
    }

    /** Cancels all of the app's notifications. */
    public void cancelAll() {
        NotificationManager manager = (NotificationManager) AppContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private String activeRingSessionKey;

    /** The conversation on screen, whose pushes are not shown; null when none is. */
    public synchronized String getOpenedBinderId() {
        return activeBinderId;
    }

    /** The meet whose ring screen is up (RingActivity); null when none is. */
    public synchronized void setActiveRingSessionKey(String sessionKey) {
        activeRingSessionKey = sessionKey;
    }

    public synchronized String getActiveRingSessionKey() {
        return activeRingSessionKey;
    }
}
