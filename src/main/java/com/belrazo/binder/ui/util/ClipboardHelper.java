/*
 * Writes plain text, with no label, as the clipboard's primary clip; copyToClipboard is the same
 * call under a second name.
 */
package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the device's clipboard (callers tell the user themselves).
 */
public class ClipboardHelper {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was there.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void copyToClipboard(Context context, String text) {
        copyText(context, text);
    }
}
