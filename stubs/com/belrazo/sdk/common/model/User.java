// Stand-in for the maker's embedding SDK (com.belrazo.sdk.common.model.User, not obtainable): a
// user as the SDK hands it to the embedding app.
package com.belrazo.sdk.common.model;

public interface User {
    String getUniqueId();

    String getName();

    /** The user's picture, as its address. */
    void fetchAvatar(com.belrazo.sdk.common.ApiCallback<String> callback);
}
