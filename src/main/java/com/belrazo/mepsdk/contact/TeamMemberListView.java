/*
 * Callbacks through which the team member presenter hands a sorted member list to the screen and
 * signals refreshed presence.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.GroupMember;

import java.util.List;

public interface TeamMemberListView extends BaseView {
    void showMembers(List<GroupMember> memberList);
    void onPresenceUpdated(List<GroupMember> memberList);
}
