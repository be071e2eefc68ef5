package com.belrazo.mepsdk.util;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.interactor.SessionManager;

/**
 * Rules for inviting people.
 */
public class InviteUtils {
    /** The org blocks its users from inviting clients ("block_client_invite"). */
    public static boolean isClientInviteBlocked() {
        String orgId = SessionManager.getInstance().getOrgId();
        return orgId != null && "true".equals(SdkFactory.getClient().getConfig(orgId, null, "block_client_invite"));
    }

    /** Whether count is over the org's member limit; the user is told so when showAlert. */
    public static boolean isOverLimit(boolean showAlert, int count) {
        return com.belrazo.binder.ui.util.InviteLimitUtil.exceedsMemberLimit(showAlert, count);
    }

    /** How many people the picked contacts are: a team counts its members. */
    public static int countInvitees(java.util.List<com.belrazo.binder.ui.vo.ContactInfo> infoList) {
        int count = 0;
        for (com.belrazo.binder.ui.vo.ContactInfo info : infoList) {
            Object obj = info.getObject();
            count += obj instanceof com.belrazo.binder.model.entity.Contact
                    ? ((com.belrazo.binder.model.entity.Contact) obj).getMemberCount() : 1;
        }
        return count;
    }

    /** Tells the user why an invite failed. */
    public static void showInviteError(int errorCode) {
        com.belrazo.binder.ui.util.FragmentLauncher.showToast(com.belrazo.binder.ui.app.AppContext.getContext(),
                com.belrazo.binder.ui.app.AppContext.getString(com.belrazo.mepsdk.R.string.Unable_to_invite) + " (" + errorCode + ")");
    }
}
