package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.mepsdk.R;

/**
 * The participant limit of a meet started now: the org's meet member limit (InviteLimitUtil),
 * counting the current user with the people picked.
 */
public class ParticipantLimits extends ParticipantUtils {
    /** The most people the meet may hold, the current user included; 0 means no limit. */
    public static long getMaxParticipantLimit() {
        return InviteLimitUtil.getMaxMembers();
    }

    /** Whether the picked people and the current user are over the limit (told when showAlert is set). */
    public static boolean isLimitExceeded(boolean showAlert, int picked) {
        return InviteLimitUtil.exceedsMemberLimit(showAlert, picked + 1L);
    }

    /** Tells the user that inviting to the meet failed. */
    public static void showMeetError(int errorCode) {
        MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Unable_to_invite),
                AppContext.getString(R.string.Unable_to_invite) + " (" + errorCode + ")", R.string.Dismiss, null);
    }
}
