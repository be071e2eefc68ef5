package com.belrazo.binder.settings;

/**
 * Settings of the chat (binder) screens that the app sets when it starts.
 */
public class BinderConfig {
    private static final BinderConfig INSTANCE = new BinderConfig();

    private boolean addWebFileEnabled;

    public static BinderConfig getInstance() {
        return INSTANCE;
    }

    /** Whether a chat offers to add a web page (a link) as a file. */
    public boolean isAddWebFileEnabled() {
        return addWebFileEnabled;
    }

    public void setAddWebFileEnabled(boolean enabled) {
        this.addWebFileEnabled = enabled;
    }
}
