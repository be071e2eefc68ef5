package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.interactor.SessionManager;

import android.text.TextUtils;

/**
 * Tells users from outside the signed-in user's org (external users) apart, and what to show
 * under their names.
 */
public class ExternalUtil {

    /** Whether the user belongs to an org other than the signed-in user's. */
    public static boolean isExternal(Assignee user) {
        String myOrgId = SessionManager.getInstance().getOrgId();
        String orgId = user.getOrgId();
        return !TextUtils.isEmpty(myOrgId) && !TextUtils.isEmpty(orgId) && !myOrgId.equals(orgId);
    }

    /** The line under a user's name: an external user's org, else the user's title. */
    public static String getSubtitle(Assignee user) {
        return isExternal(user) ? user.getOrgName() : user.getTitle();
    }
}
