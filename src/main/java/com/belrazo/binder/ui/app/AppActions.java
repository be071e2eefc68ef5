package com.belrazo.binder.ui.app;

/**
 * Actions of the app's local broadcasts that ask the app to open a screen.
 */
public class AppActions {
    /** Invite people to the running meet; extras: invite_type, invite_meet_member_count, ... */
    public static final String ACTION_INVITE = "com.belrazo.ACTION_INVITE";
    /** Open a binder. */
    public static final String ACTION_OPEN_BINDER = "com.belrazo.ACTION_OPEN_BINDER";
}
