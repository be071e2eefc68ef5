package com.belrazo.binder.core.helper;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Which of the user's binders are left out of binder lists.
 */
public final class BoardStatusUtil {
    private BoardStatusUtil() {
    }

    /** A binder that is no longer active. */
    public static boolean isExcludedBinder(UserBinder binder) {
        return binder.isInactive();
    }

    /** A meet: it is listed with the meets, not with the binders. */
    public static boolean isIgnoredBinder(UserBinder binder) {
        return binder.isMeet();
    }
}
