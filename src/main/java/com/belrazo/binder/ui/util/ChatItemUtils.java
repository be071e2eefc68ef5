package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Message2;

/** The parts of chat items (messages, replies) that screens show. */
public class ChatItemUtils {

    /** The message's plain text; "" for no message or no text. */
    public static String getText(Message2 message) {
        String text = message == null ? null : message.getText();
        return text == null ? "" : text;
    }
}
