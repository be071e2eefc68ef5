package com.belrazo.binder.ui.app;

/**
 * The actions of the app's local broadcasts.
 */
public class BroadcastActions {
    public static final String UNREAD_COUNT_CHANGED = "com.belrazo.ACTION_UNREAD_COUNT_UPDATED";
    public static final String USER_ACTIVE = "com.belrazo.ACTION_USER_ACTIVE";
    public static final String OPEN_CHAT = "com.belrazo.ACTION_OPEN_CHAT";
}
