// Stand-in for the maker's com.belrazo.core.MemberLookup (not obtainable): a user as the member of
// the signed-in user's one-to-one conversation with them (see UserLookup), and that conversation.
package com.belrazo.core;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.UserBinder;

public class MemberLookup {
    private final UserLookup users = new UserLookup();

    /** The user as a member of the one-to-one conversation; null when there is none. */
    public Actor findMember(String userId) {
        UserBinder binder = users.getUserBinder(userId);
        return binder == null ? null : UserLookup.findIn(binder.getMembers(), userId);
    }

    /** The one-to-one conversation of the member. */
    public UserBinder getUserBinderOf(Actor member) {
        return users.getUserBinder(member.getUserId());
    }
}
