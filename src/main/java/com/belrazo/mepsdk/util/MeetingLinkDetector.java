package com.belrazo.mepsdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Looks for a meeting link (https://<portal>[/universal]/meet?...&sessioncode=<meet id>) on the
 * clipboard, as the app comes to the foreground. A clip is reported once.
 */
public class MeetingLinkDetector {

    public interface Listener {
        void onMeetFound(Context context, String meetId, UserBinder meet);

        /** domain: the link's portal; meetId: its session code. */
        void onMeetingLink(Context context, Uri uri, String domain, String meetId);

        void onCancel();

        void onNoLink();
    }

    private static final MeetingLinkDetector INSTANCE = new MeetingLinkDetector();

    private String lastClip;

    public static MeetingLinkDetector getInstance() {
        return INSTANCE;
    }

    public void detect(Context context, Listener listener) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, lastClip)) {
            listener.onNoLink();
            return;
        }
        lastClip = text.toString();
        Uri uri = Uri.parse(lastClip.trim());
        String path = uri.getPath();
        String meetId = uri.isHierarchical() ? uri.getQueryParameter("sessioncode") : null;
        if ("https".equalsIgnoreCase(uri.getScheme()) && path != null && path.endsWith("/meet") && !TextUtils.isEmpty(meetId)) {
            listener.onMeetingLink(context, uri, uri.getHost(), meetId);
        } else {
            listener.onNoLink();
        }
    }
}
