package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * Checks of the videos that a meet shares.
 */
public class VideoUtils {

    /**
     * True when the path names no readable file, or a file whose type is not video.
     */
    public static boolean isInvalidVideo(String path) {
        if (InputChecks.isInvalidPath(path)) {
            return true;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(path.substring(path.lastIndexOf('/') + 1)));
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type != null && !type.startsWith("video/");
    }

    /**
     * True unless the link is an http(s) URL with a host.
     */
    public static boolean isInvalidVideoUrl(String url) {
        if (InputChecks.isInvalidInput(url)) {
            return true;
        }
        Uri uri = Uri.parse(url.trim());
        return !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                || TextUtils.isEmpty(uri.getHost());
    }
}
