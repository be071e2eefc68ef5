package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

/**
 * Checks made before a meet is scheduled or changed.
 */
public class ValidationUtil {
    /** The server's answer when the session is gone: the sign-in flow tells the user, not the screen. */
    private static final int NO_SESSION = 403;

    /** An error that the screen shows no message for. */
    public static boolean isSilentError(int errorCode) {
        return errorCode == NO_SESSION;
    }

    /**
     * A meet that ends before it starts, or runs longer than the signed-in user may host one
     * (MeetConfigUtil; 0 is no limit). The user is told why.
     */
    public static boolean isInvalidDuration(long duration) {
        long max = MeetConfigUtil.getMaxHostDuration();
        if (duration > 0 && (max <= 0 || duration <= max)) {
            return false;
        }
        Context context = AppContext.getCurrentActivity();
        if (context != null) {
            MXAlertDialog.showAlert(context, context.getString(duration > 0
                    ? R.string.Meeting_duration_exceeds_limit : R.string.Meeting_end_time_must_be_after_start_time), null);
        }
        return true;
    }
}
