package com.belrazo.binder.ui.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

    /** The path of a new file in the app's cache (its name ends in suffix) that holds the text; null when it could not be written. */
    public static String writeToCache(Context context, String text, String suffix) {
        try {
            File file = File.createTempFile("text", suffix, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes("UTF-8"));
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
