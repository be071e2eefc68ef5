/*
 * Callbacks that fill a team profile page: team details, a member list with optional view-all row
 * and total count, a presence refresh, and shared conversations.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface TeamProfileView extends BaseView {
    void showTeamInfo(Contact team);
    void showMembers(List<GroupMember> memberList, boolean showViewAll, int count);
    void onPresenceUpdated(List<GroupMember> memberList);
    void showConversations(List<UserBinder> binders);
}
