package com.belrazo.binder.ui.util;

/**
 * The meet member limit, as the contact picker names it (see InviteLimitUtil).
 */
public class ContactLimitUtils extends InviteLimitUtil {
    /** Whether count is over the limit (the user is told when showAlert is set). */
    public static boolean checkMemberLimit(boolean showAlert, long count) {
        return exceedsMemberLimit(showAlert, count);
    }
}
