package com.belrazo.binder.ui.util;

import com.belrazo.isdk.SdkClient;

/**
 * The signed-in user's meet limits, read from the user's record: how long a meet may run when
 * the user hosts it, and when the user attends it. The values are in milliseconds; 0 (or no
 * value) means no limit.
 */
public class MeetConfigUtil {

    public static long getMaxHostDuration() {
        return readLimit("meet_max_host_duration");
    }

    public static long getMaxAttendeeDuration() {
        return readLimit("meet_max_attendee_duration");
    }

    private static long readLimit(String key) {
        SdkClient client = SdkClient.getInstance();
        String userId = client.getUserObjectId();
        if (userId == null) {
            return 0L;
        }
        String value = client.getValue(userId, null, key);
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
