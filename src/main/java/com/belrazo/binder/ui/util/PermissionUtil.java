package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * What the signed-in user may do in a binder.
 */
public class PermissionUtil {

    /** Whether the user may change the binder's to-dos: a binder of the user's that is active. */
    public static boolean isNull(UserBinder userBinder) {
        return userBinder != null && !userBinder.isInactive();
    }
}
