// Stand-in for the maker's SDK class com.belrazo.sdk.chat.impl.ChatMemberImpl (not obtainable): the
// chat member handed to the host app's remove-member hook, made from the member of the binder.
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.sdk.chat.model.ChatMember;

public class ChatMemberImpl implements ChatMember {
    private final Actor member;

    public ChatMemberImpl(Actor member) {
        this.member = member;
    }
}
