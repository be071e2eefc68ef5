// Stand-in for the maker's SDK model com.belrazo.sdk.chat.model.ChatMember (not obtainable): a
// member of a chat, handed to the host app's remove-member hook.
package com.belrazo.sdk.chat.model;

public interface ChatMember {
}
