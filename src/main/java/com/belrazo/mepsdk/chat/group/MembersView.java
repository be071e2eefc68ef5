/*
 * Callbacks for a group binder's members screen: setMembers supplies the full list, the notify
 * methods deliver later additions, updates and removals, and onRemoveMemberSuccess confirms a
 * removal.
 */
package com.belrazo.mepsdk.chat.group;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Member;

import java.util.Collection;
import java.util.List;

/**
 * Shows a group binder's members and their later changes.
 */
interface MembersView extends BaseView {
    void setMembers(List<Member> members);

    void notifyMembersAdded(Collection<Member> added);

    void notifyMembersUpdated(Collection<Member> updated);

    void notifyMembersRemoved(Collection<Member> removed);

    void onRemoveMemberSuccess();
}
