/*
 * Declares a public-team source: fetch the teams through a Callback, look one up by team id or org
 * id as an Assignee, and receive batched add, update and delete notices through
 * PublicTeamListener.
 */
package com.belrazo.binder.model.interactor;

import java.util.Collection;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;

public interface PublicTeamInteractor {
    void fetchPublicTeams(final Callback<Collection<Contact>> callback) ;
    Assignee getTeamById(String teamId);
    Assignee getTeamByOrgId(String orgId);
    void cleanup();

    public interface PublicTeamListener {
        void onTeamsUpdated(Collection<Contact> teams);
        void onTeamsDeleted(Collection<Contact> teams);
        void onTeamsAdded(Collection<Contact> teams);
    }
}
