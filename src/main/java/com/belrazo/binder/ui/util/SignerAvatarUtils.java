package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Assignee;

/**
 * The pictures of people as avatars show them.
 */
public class SignerAvatarUtils {

    /** The address of the person's picture; null when they have none. */
    public static String getAvatarUrl(Assignee person) {
        return person == null ? null : person.getPicture2x();
    }
}
