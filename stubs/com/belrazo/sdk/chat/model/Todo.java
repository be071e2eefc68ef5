// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.model, not obtainable): a to-do as
// the embedding app sees it (TodoImpl holds the binder's to-do).
package com.belrazo.sdk.chat.model;

public interface Todo {
}
