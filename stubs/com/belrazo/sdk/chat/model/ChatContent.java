// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat, not obtainable): a content item
// of a chat, as the embedding app sees it.
package com.belrazo.sdk.chat.model;

public class ChatContent {
}
