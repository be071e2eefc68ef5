// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat, not obtainable): the
// listener that decides whether a chat content item is shown, through the filter's handle().
package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.chat.model.ChatContent;

public interface OnChatContentFilteredListener {
    void onChatContentFiltered(ChatContent content, ChatContentFilter filter);
}
