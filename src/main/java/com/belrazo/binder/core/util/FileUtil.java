package com.belrazo.binder.core.util;

import android.net.Uri;

import java.io.File;

public final class FileUtil {
    private FileUtil() {
    }

    /** The local file of a path or file: URI; a relative path is taken inside dataDir. */
    public static File getLocalFile(String pathOrUri, String dataDir) {
        String path = pathOrUri.startsWith("file:") ? Uri.parse(pathOrUri).getPath() : pathOrUri;
        File file = new File(path);
        return file.isAbsolute() ? file : new File(dataDir, path);
    }
}
