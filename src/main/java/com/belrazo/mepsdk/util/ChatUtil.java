package com.belrazo.mepsdk.util;

import com.belrazo.sdk.chat.controller.ChatConfig;

/**
 * Helpers for the conversations that the app starts.
 */
public final class ChatUtil {
    private ChatUtil() {
    }

    /** The settings a conversation started from the app gets: the SDK's defaults. */
    public static ChatConfig getChatConfig() {
        return new ChatConfig();
    }
}
