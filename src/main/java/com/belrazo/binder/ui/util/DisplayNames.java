package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Assignee;

/**
 * The names under which users are shown.
 */
public class DisplayNames {

    /** The user's name, or "" when the user has none. */
    public static String getName(Assignee user) {
        String name = user == null ? null : user.getName();
        return name == null ? "" : name;
    }

    /** The name a user is shown under ("" when the user has none). */
    public static String getDisplayName(Assignee user) {
        return getName(user);
    }

    /** A size in bytes as people read it: "1.2 MB". */
    public static String formatSize(long bytes) {
        return android.text.format.Formatter.formatShortFileSize(com.belrazo.binder.ui.app.AppContext.getContext(), bytes);
    }
}
