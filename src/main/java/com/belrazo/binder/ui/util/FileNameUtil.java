package com.belrazo.binder.ui.util;

import java.util.List;

/**
 * File names for copies.
 */
public class FileNameUtil {

    /**
     * The name itself when no name in taken holds it, else the name with " (n)" before its
     * extension, n the first number that is free.
     */
    public static String getUniqueFileName(String name, List<String> taken) {
        if (name == null || taken == null || !taken.contains(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = base + " (" + n + ")" + ext;
            if (!taken.contains(candidate)) {
                return candidate;
            }
        }
    }
}
