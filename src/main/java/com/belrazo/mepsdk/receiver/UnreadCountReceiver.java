/*
 * Stores the int extra of each received broadcast in a static field that getUnreadCount reads, so
 * every instance shares one value, which is 0 before any broadcast arrives.
 */
package com.belrazo.mepsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the latest unread count that the chats broadcast.
 */
public class UnreadCountReceiver extends BroadcastReceiver {
    public static final String EXTRA_UNREAD_COUNT = "com.belrazo.EXTRA_UNREAD_COUNT";
    private static int unreadCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra resets the count to 0.
        unreadCount = intent.getIntExtra(EXTRA_UNREAD_COUNT, 0);
    }

    public static int getUnreadCount() {
        return unreadCount;
    }
}
