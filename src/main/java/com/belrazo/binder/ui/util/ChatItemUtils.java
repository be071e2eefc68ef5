package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Message2;

/** The parts of chat items (messages, replies) that screens show. */
public class ChatItemUtils {

    /** The message's plain text; "" for no message or no text. */
    public static String getText(Message2 message) {
        String text = message == null ? null : message.getText();
        return text == null ? "" : text;
    }

    /** The text an edit starts from: the rich text when the message has one. */
    public static String getEditableText(Message2 message) {
        String rich = message == null ? null : message.getRichText();
        return rich != null && !rich.isEmpty() ? rich : getText(message);
    }

    /** The text a copy takes. */
    public static String getCopyText(Message2 message) {
        return getText(message);
    }

    /** A message that only this device holds (not sent yet): it has no id from the server. */
    public static boolean isLocalOnly(Message2 message) {
        return message == null || message.getId() == null;
    }

    /** Whether the signed-in user may act on the message with this permission (PermissionUtil). */
    public static boolean checkPermission(Message2 message, int permission) {
        if (message == null) {
            return false;
        }
        if (permission == PermissionUtil.PERMISSION_ANY) {
            return true;
        }
        return permission == PermissionUtil.PERMISSION_OWN && message.getActor() != null && message.getActor().isMyself();
    }

    /** Items of the binder may be pinned by its members. */
    public static boolean canPin(com.belrazo.binder.model.entity.BinderInfo binder) {
        return binder != null;
    }

    public static boolean hasLinkPreview(Message2 message) {
        String preview = message == null ? null : message.getUrlPreview();
        return preview != null && !preview.isEmpty();
    }
}
