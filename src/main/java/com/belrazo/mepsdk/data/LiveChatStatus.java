/*
 * Lists live chat states, each paired with a fixed integer code that getCode returns; the codes
 * are spaced, not contiguous, e.g. 10, 12, 20.
 */
package com.belrazo.mepsdk.data;

/**
 * Enum for Live Chat status
 *
 */
public enum LiveChatStatus {

    MEPLiveChatOpen(10),
    MEPLiveChatOpenWithoutTimeout(12),
    MEPLiveChatInProgress(20),
    MEPLiveChatClosed(40),
    MEPLiveChatTimeoutClosed(50),
    MEPLiveChatOfficeClosed(60);


    private final int code;

    LiveChatStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
