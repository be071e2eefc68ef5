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
}
