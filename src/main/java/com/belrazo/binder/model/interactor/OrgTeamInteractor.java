package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Group2;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The signed-in user's org: its public teams (kept up to date through the listener), member
 * search and lookups, and the binders shared with a team.
 */
public interface OrgTeamInteractor {
    void setListener(PublicTeamInteractor.PublicTeamListener listener);

    void subscribePublicTeams(Callback<Collection<Contact>> callback);

    void searchGroupMembers(Group2 group, String keyword, int start, int limit, Callback<List<GroupMember>> callback);

    void fetchTeamMembers(Contact team, Callback<List<GroupMember>> callback);

    void checkEmailRegistered(String email, Callback<GroupMember> callback);

    void checkPhoneNumberRegistered(String phoneNumber, Callback<GroupMember> callback);

    void retrieveGroupMember(String domain, String token, Callback<GroupMember> callback);

    void fetchSharedBinders(Contact team, Callback<List<UserBinder>> callback);

    void cleanup();

    /** Hears the org's public teams; a team added is a team created. */
    interface Listener extends PublicTeamInteractor.PublicTeamListener {
        void onTeamsCreated(Collection<Contact> teams);

        @Override
        default void onTeamsAdded(Collection<Contact> teams) {
            onTeamsCreated(teams);
        }
    }

    /** The org member with that user id. */
    void queryContactById(String userId, Callback<GroupMember> callback);
}
