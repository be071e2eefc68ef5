/*
 * Keeps the public teams of the signed-in user's org in memory and answers lookups from that copy.
 * fetchPublicTeams asks the SDK for the org's org_public_teams list and, on success, refills the
 * teams map keyed by team id. getTeamById and getTeamByOrgId only read that map and turn a hit
 * into a TeamAssignee, so they return null before a fetch has succeeded and after cleanup empties
 * it.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.TeamAssignee;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Loads the public teams of the signed-in user's org once and finds teams among them.
 */
public class PublicTeamInteractorImpl implements PublicTeamInteractor {
    private final SdkClient sdk = SdkFactory.getClient();
    /**
     * LinkedHashMap keeps the server's order, which both the callback's collection and
     * getTeamByOrgId's scan follow.
     */
    private final Map<String, Contact> teams = new LinkedHashMap<>();

    @Override
    public void fetchPublicTeams(final Callback<Collection<Contact>> callback) {
        // The org id is read when the fetch starts and stamped on every Contact built from this
        // answer.
        final String orgId = SessionManager.getInstance().getOrgId();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.addDataItem("property", "org_public_teams");
        sdk.sendRequest(req, (response, requestId) -> {
            // A failed answer leaves the teams of the last successful fetch in place.
            if (!response.isSuccess()) {
                if (callback != null) callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            // Cleared only once a successful answer is in, so lookups keep working while the
            // request is pending.
            teams.clear();
            JsonResponseData data = response.getData();
            if (data != null) {
                for (JsonResponseData item : data.getList("org_public_teams")) {
                    teams.put(item.getString("id"), new Contact(orgId, item.getString("id")));
                }
            }
            // values() is a live view of the map, so a later fetch or cleanup changes the
            // collection the callback was given.
            if (callback != null) callback.onCompleted(teams.values());
        });
    }

    @Override
    public Assignee getTeamById(String teamId) {
        Contact team = teams.get(teamId);
        return team == null ? null : assignee(team);
    }

    @Override
    public Assignee getTeamByOrgId(String orgId) {
        for (Contact team : teams.values()) {
            // The first team in list order whose object id equals orgId wins; a null orgId matches
            // nothing.
            if (orgId != null && orgId.equals(team.getObjectId())) return assignee(team);
        }
        return null;
    }

    private static Assignee assignee(Contact team) {
        TeamAssignee assignee = new TeamAssignee();
        assignee.setObjectId(team.getObjectId());
        // The assignee's id and team id are both the Contact's team id.
        assignee.setId(team.getTeamId());
        assignee.setTeamId(team.getTeamId());
        return assignee;
    }

    @Override
    public void cleanup() {
        teams.clear();
    }
}
