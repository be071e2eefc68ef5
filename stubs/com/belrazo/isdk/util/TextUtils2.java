package com.belrazo.isdk.util;

/**
 * Stand-in for the maker's SDK text helper: the emptiness check that the project calls.
 */
public final class TextUtils2 {
    private TextUtils2() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
