package com.belrazo.binder.model.vo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a content or file uri into a path that can be checked.
 */
public class UriUtils {
    /** The file path of a file uri; for a content uri, the path of a copy of its content in the cache; null when unreadable. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            File copy = File.createTempFile("picked", null, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
