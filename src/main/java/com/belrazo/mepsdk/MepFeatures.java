package com.belrazo.mepsdk;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.core.BelrazoCore;

/**
 * What the signed-in user may do, as the contact list asks it.
 */
public class MepFeatures {
    /** The org lets its users invite people. */
    public static boolean isInviteEnabled() {
        return !BelrazoCore.getInstance().getUserSession().getOrgConfig().isInviteDisabled();
    }

    public static boolean isAdminUser() {
        Member user = SessionManager.getInstance().getCurrentUser();
        return user != null && user.isOrgAdmin();
    }
}
