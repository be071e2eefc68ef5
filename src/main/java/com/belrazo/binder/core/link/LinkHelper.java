package com.belrazo.binder.core.link;

/**
 * Where the link screen was opened from (a screen's source code, 145 for a binder).
 */
public class LinkHelper {
    private static int source;

    public static void setSource(int from) {
        source = from;
    }

    public static int getSource() {
        return source;
    }
}
