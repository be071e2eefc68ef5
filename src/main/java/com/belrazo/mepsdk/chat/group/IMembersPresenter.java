package com.belrazo.mepsdk.chat.group;

/**
 * A group binder's members screen: setBinderId first, then attachView; removeItem removes a member.
 */
interface IMembersPresenter {
    void setBinderId(String binderId);

    void attachView(MembersView view);

    void removeItem(String memberId, String userId);

    void onDetach();

    void cleanup();
}
