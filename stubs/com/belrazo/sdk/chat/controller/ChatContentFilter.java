// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.controller, not obtainable): the
// decision handed to an OnChatContentFilteredListener; handle(true) lets the content through.
package com.belrazo.sdk.chat.controller;

public class ChatContentFilter {
    private Boolean accepted;

    public void handle(boolean accept) {
        accepted = accept;
    }

    /** The listener's decision; null while it has not decided. */
    public Boolean getDecision() {
        return accepted;
    }
}
