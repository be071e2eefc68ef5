package com.belrazo.binder.ui.util;

import java.util.Collection;

/**
 * List sizes, and the meet's member limit seen as list positions: a true answer means the
 * position may not be taken (with showAlert the user is told why).
 */
public class ListUtils {

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /** Whether a list of pos members passes the meet's member limit. */
    public static boolean canSelectAt(boolean showAlert, int pos) {
        return InviteLimitUtil.exceedsMemberLimit(showAlert, pos);
    }

    /** Whether one more member after the pos already there passes the meet's member limit. */
    public static boolean canDeselectAt(boolean showAlert, int pos) {
        return InviteLimitUtil.exceedsMemberLimit(showAlert, pos + 1L);
    }
}
