/*
 * Scans the clipboard for a meeting link and reports at most one per call. A link equal to the
 * last one reported gets onNoLink, so repeated checks do not re-offer it. The remembered link
 * lives in the shared singleton and persists across calls.
 */
package com.belrazo.mepsdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks for a meeting link (https://DOMAIN[/universal]/meet?...&amp;sessioncode=KEY) that the user
 * copied, each copied link once.
 */
public class MeetingLinkDetector {
    private static final MeetingLinkDetector INSTANCE = new MeetingLinkDetector();
    /**
     * A match runs up to the first whitespace, so trailing punctuation such as a closing bracket
     * stays part of the link.
     */
    private static final Pattern URL = Pattern.compile("https?://\\S+");

    public interface Listener {
        void onMeetFound(Context context, String meetId, UserBinder userBinder);

        /** A meeting link: the link, its portal's domain and the meet's session code. */
        void onMeetingLink(Context context, Uri uri, String domain, String sessionCode);

        void onCancel();

        void onNoLink();
    }

    /**
     * The last link passed to onMeetingLink; it is never cleared, so copying the same link again
     * is not reported again.
     */
    private String lastLink;

    public static MeetingLinkDetector getInstance() {
        return INSTANCE;
    }

    public void detect(Context context, Listener listener) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Only the first clip item is read. A missing clipboard, clip or text becomes an empty
        // string and ends in onNoLink.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        Matcher matcher = URL.matcher(text == null ? "" : text);
        while (matcher.find()) {
            Uri uri = Uri.parse(matcher.group());
            // Strips a leading /universal, so both /meet and /universal/meet count as meeting
            // paths.
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/universal", "");
            String sessionCode = uri.getQueryParameter("sessioncode");
            if ("/meet".equals(path) && !TextUtils.isEmpty(sessionCode)) {
                // On the already-reported link the scan stops outright, and any later new link in
                // the same text is not examined.
                if (matcher.group().equals(lastLink)) {
                    break;
                }
                lastLink = matcher.group();
                listener.onMeetingLink(context, uri, uri.getHost(), sessionCode);
                return;
            }
        }
        listener.onNoLink();
    }
}
