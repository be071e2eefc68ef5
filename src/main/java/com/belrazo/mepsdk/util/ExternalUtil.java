package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.Assignee;

/**
 * Tells the org's clients (external users) apart from its own staff, and reads their contact
 * details.
 */
public class ExternalUtil {

    /** Whether the user is a client of the org rather than one of its staff. */
    public static boolean isExternal(Assignee user) {
        return !user.isInternalUser();
    }

    public static String getEmail(Assignee user) {
        return user.getString("email");
    }

    public static String getPhoneNumber(Assignee user) {
        return user.getString("phone_number");
    }

    /** The line under a user's name: a client's org, else the user's title. */
    public static String getSubtitle(Assignee user) {
        return isExternal(user) ? user.getOrgName() : user.getTitle();
    }
}
