package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.app.AppContext;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.List;

/**
 * The most people a meet may have: the org's "max_meet_members" (0 or unset: no limit).
 */
public class InviteLimitUtil {
    public static long getMaxMembers() {
        return orgLimit("max_meet_members");
    }

    /** A limit that the signed-in user's org sets; 0 when it sets none. */
    static long orgLimit(String key) {
        String orgId = SessionManager.getInstance().getOrgId();
        String max = orgId == null ? null : SdkFactory.getClient().getConfig(orgId, null, key);
        return max == null ? 0 : Long.parseLong(max);
    }

    /** The people that the contacts stand for: a team counts its members, anyone else one. */
    public static int countMembers(List<ContactInfo> contacts) {
        int count = 0;
        if (contacts != null) {
            for (ContactInfo contact : contacts) {
                count += contact.getData() instanceof Contact ? ((Contact) contact.getData()).getMemberCount() : 1;
            }
        }
        return count;
    }

    /** Whether count is over the limit; when it is and showAlert is set, the user is told so. */
    public static boolean exceedsMemberLimit(boolean showAlert, long count) {
        long max = getMaxMembers();
        if (max <= 0 || count <= max) {
            return false;
        }
        if (showAlert) {
            MXAlertDialog.show(AppContext.getContext(), AppContext.getString(R.string.Unable_to_invite),
                    AppContext.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting)
                            + " (" + max + "/" + count + ")", R.string.Dismiss, null);
        }
        return true;
    }
}
