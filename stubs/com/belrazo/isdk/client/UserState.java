// Stand-in for the maker's SDK type com.belrazo.isdk.client.UserState (not obtainable): the state
// of the signed-in user's session as the SDK reports it.
package com.belrazo.isdk.client;

public enum UserState {
    NONE,
    ONLINE
}
