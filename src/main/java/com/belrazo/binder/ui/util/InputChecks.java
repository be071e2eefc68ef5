package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks of what the user hands in for sharing.
 */
public class InputChecks {

    /**
     * True for an empty or blank text.
     */
    public static boolean isInvalidInput(String input) {
        return TextUtils.isEmpty(input) || input.trim().isEmpty();
    }

    /**
     * True when the path is empty or names no readable file.
     */
    public static boolean isInvalidPath(String path) {
        if (isInvalidInput(path)) {
            return true;
        }
        File file = new File(path);
        return !file.isFile() || !file.canRead();
    }
}
