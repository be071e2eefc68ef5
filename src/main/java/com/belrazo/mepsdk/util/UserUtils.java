package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.UserEntity;

/**
 * Facts about users.
 */
public class UserUtils {
    /** A user from outside the org (a client). */
    public static boolean isExternalUser(UserEntity user) {
        return user != null && user.isExternalUser();
    }
}
