package com.belrazo.mepsdk;

/**
 * Whether the app runs the MEP screens (set when the app starts).
 */
public class MepSettings {
    private static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
