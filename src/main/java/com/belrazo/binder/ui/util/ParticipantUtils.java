package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * How many people a conversation may take.
 */
public class ParticipantUtils {
    /** The org's most participants of a conversation ("max_participants"); 0 means no limit. */
    public static long getMaxParticipants() {
        String orgId = SessionManager.getInstance().getOrgId();
        String max = orgId == null ? null : SdkFactory.getClient().getConfig(orgId, null, "max_participants");
        return max == null ? 0 : Long.parseLong(max);
    }

    public static int getParticipantCount(List<ContactInfo> participants) {
        return participants == null ? 0 : participants.size();
    }
}
