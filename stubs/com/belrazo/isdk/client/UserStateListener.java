// Stand-in for the maker's SDK callback com.belrazo.isdk.client.UserStateListener (not
// obtainable): told by SdkClient each time a user signs in (ONLINE) or out (NONE).
package com.belrazo.isdk.client;

public interface UserStateListener {
    void onUserStateChanged(UserState state, int detailCode);
}
