package com.belrazo.binder.ui.util;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Links in message text, and the preview stored with a message (JSON: url, timestamp).
 */
public class LinkUtil {

    /** The preview of a link, as stored with the message. */
    public static class UrlPreview {
        private String url;
        private long timestamp;

        public String getUrl() {
            return url;
        }
    }

    /** The first web address in the text; null when it has none. */
    public static String extractUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
