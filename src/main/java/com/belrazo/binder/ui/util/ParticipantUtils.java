package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * How many people a conversation may take.
 */
public class ParticipantUtils {
    /** The org's most participants of a conversation ("max_participants"); 0 means no limit. */
    public static long getMaxParticipants() {
        return InviteLimitUtil.orgLimit("max_participants");
    }

    public static int getParticipantCount(List<ContactInfo> participants) {
        return participants == null ? 0 : participants.size();
    }

    /** Tells the user that adding participants failed, with the error's code. */
    public static void showError(int errorCode) {
        MXAlertDialog.showAlert(com.belrazo.binder.ui.app.AppContext.getContext(),
                com.belrazo.binder.ui.app.AppContext.getString(com.belrazo.mepsdk.R.string.Meet_error_code, errorCode), null);
    }
}
