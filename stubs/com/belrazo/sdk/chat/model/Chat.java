// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.model, not obtainable): a chat as
// the embedding app sees it (ChatImpl holds its conversation).
package com.belrazo.sdk.chat.model;

public interface Chat {
}
