package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import com.belrazo.binder.model.entity.Assignee;

/**
 * The pictures of people as avatars show them.
 */
public class SignerAvatarUtils {

    /** The address of the person's picture; null when they have none. */
    public static String getAvatarUrl(Assignee person) {
        return person == null ? null : person.getPicture2x();
    }

    /** The first word of the person's name, as an avatar without a picture shows it. */
    public static String getFirstName(Assignee person) {
        String name = person == null ? null : person.getName();
        if (name == null || name.trim().isEmpty()) return "";
        return name.trim().split("\\s+")[0];
    }

    /** The picture of a card's member, as the card's token shows it; null without a token or picture. */
    public static String getAvatarUriWithToken(Assignee person, String token) {
        return TextUtils.isEmpty(token) ? null : getAvatarUri(person);
    }

    /** The address of the person's picture; null when they have none. */
    public static String getAvatarUri(Assignee person) {
        String url = getAvatarUrl(person);
        return TextUtils.isEmpty(url) ? null : url;
    }
}
