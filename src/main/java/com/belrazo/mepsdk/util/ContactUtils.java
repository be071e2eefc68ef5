package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for picked contacts.
 */
public class ContactUtils {
    /** The user ids of the contacts, in order; contacts without a user id (teams) are left out. */
    public static List<String> toUserIds(List<ContactInfo> contacts) {
        List<String> ids = new ArrayList<>();
        if (contacts != null) {
            for (ContactInfo contact : contacts) {
                if (!TextUtils.isEmpty(contact.getUserId())) {
                    ids.add(contact.getUserId());
                }
            }
        }
        return ids;
    }

    public static String getDisplayName(ContactInfo contact) {
        return contact.getDisplayName();
    }
}
