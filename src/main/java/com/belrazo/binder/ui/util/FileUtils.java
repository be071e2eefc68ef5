package com.belrazo.binder.ui.util;

import java.io.Closeable;
import java.io.IOException;

/** File and resource helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Closes the resource, if any, and ignores a failure to close it. */
    public static void release(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException ignored) {
        }
    }
}
