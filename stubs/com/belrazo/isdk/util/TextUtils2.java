// Stand-in for the maker's com.belrazo.isdk.util.TextUtils2 (not obtainable): text checks.
package com.belrazo.isdk.util;

public final class TextUtils2 {
    private TextUtils2() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
