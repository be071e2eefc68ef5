package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Text checks of the screens.
 */
public class StringUtils {
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /** Both null, or the same characters. */
    public static boolean equals(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    /** Whether text holds part, ignoring case; false when either is null. */
    public static boolean containsIgnoreCase(CharSequence text, CharSequence part) {
        return text != null && part != null && text.toString().toLowerCase().contains(part.toString().toLowerCase());
    }

    /** Whether the text is an email address (name@domain.tld). */
    public static boolean isValidEmail(CharSequence text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
