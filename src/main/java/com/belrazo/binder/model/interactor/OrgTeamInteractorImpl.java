/*
 * Talks to the server about an org's people and teams. Each public method builds a JsonRequest,
 * usually scoped to the org id held by SessionManager, and sends it through the SdkClient taken
 * from SdkFactory. The reply is turned into Contact, GroupMember, UserBinder or plain id results
 * for a Callback. Public teams are the one stateful flow: subscribePublicTeams clears teamsById
 * and opens a subscription under a new requestId. The first reply fills the map and goes to the
 * callback, each later update edits the map and is passed to the listener given to setListener,
 * and cleanup ends the subscription. The other calls are one-off requests answered through their
 * own handler, except queryContactById, which sends nothing.
 */
package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.core.helper.BoardStatusUtil;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Group2;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class OrgTeamInteractorImpl implements OrgTeamInteractor {
    private static final String TAG = "d0";
    private SdkClient sdk;
    private Map<String, Group2> groupsById;
    /**
     * Public teams keyed by team id. Cleared on each subscribe, filled by the first reply and by
     * ADD updates, and pruned by DELETE updates; the first-reply callback receives the map's live
     * values() view.
     */
    private Map<String, Contact> teamsById;
    /**
     * Id of the current teams subscription, null when none; cancelPendingRequest reads it to
     * remove that subscription.
     */
    private String requestId;
    /**
     * May be null; updates then still change teamsById but are reported to no one.
     */
    private PublicTeamInteractor.PublicTeamListener listener;

    /**
     * subscribePublicTeams throws IllegalStateException if the client obtained here is null.
     */
    public OrgTeamInteractorImpl() {
        this.sdk = SdkFactory.getClient();
        this.groupsById = new HashMap();
        this.teamsById = new HashMap();
    }

    /**
     * Handles the first reply of the teams subscription. On success the callback receives every
     * value in teamsById, even when the data or the list is missing; otherwise it receives the
     * error code and message. A null callback is skipped in both cases.
     */
    private void handleRetrieveTeamsResponse(JsonResponse response, Callback<Collection<Contact>> callback) {
        Log.d(TAG, "handleRetrieveTeamsResponse(), response={}", response);
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            JsonResponseData data = response.getData();
            if (data != null) {
                List<JsonResponseData> teams = data.getList("org_public_teams");
                if (teams != null) {
                    for (JsonResponseData item : teams) {
                        String id = item.getString("id");
                        // Ids already in the map keep their existing Contact. For ids [a, b, a],
                        // the second a finds the Contact made for the first one and is skipped,
                        // leaving two teams.
                        if (teamsById.get(id) == null) {
                            Contact team = new Contact();
                            team.setOrgId(SessionManager.getInstance().getOrgId());

                            team.setId(id);
                            teamsById.put(id, team);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(teamsById.values());
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    @Override
    public void setListener(PublicTeamInteractor.PublicTeamListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribePublicTeams(Callback<Collection<Contact>> callback) {
        if (this.sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        } else {
            // Drops any earlier subscription and the teams it collected before starting anew, so
            // this instance tracks one teams subscription at a time.
            this.cancelPendingRequest();
            this.teamsById.clear();
            // The same id is set on the request below, tying it to this subscription, and the
            // subscription is added before the request is sent.
            this.requestId = UUID.randomUUID().toString();
            // Later changes to the team list arrive through onUpdate, the initial list through onResponse.
            this.sdk.addSubscription(this.requestId, new SdkClient.SubscriptionHandler() {
                public void onUpdate(final JsonResponse response, String token) {
                    OrgTeamInteractorImpl.this.handleTeamsUpdate(response);
                }

                public void onResponse(final JsonResponse response, String token) {
                    OrgTeamInteractorImpl.this.handleRetrieveTeamsResponse(response, callback);
                }
            });
            JsonRequest request = new JsonRequest("RETRIEVE_LIST");
            request.setRequestId(this.requestId);
            request.setSubscribe(true);
            request.setObjectId(SessionManager.getInstance().getOrgId());
            request.addDataItem("property", "org_public_teams");
            Log.v(TAG, "subscribePublicTeam(), request={}", request);
            // No response handler is given; the reply is handled only through the subscription
            // registered above.
            this.sdk.sendRequest(request, null);
        }
    }

    /**
     * Builds a new list on every call, with each member tied to the session's org; members whose
     * isInvalid is true are left out. A success without data or without group_users gives an empty
     * list, not null.
     */
    private void handleGroupUsersResponse(JsonResponse response, Callback<List<GroupMember>> callback) {
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<GroupMember> members = new ArrayList<>();
            JsonResponseData data = response.getData();
            if (data != null) {
                List<JsonResponseData> groupUsers = data.getList("group_users");
                if (groupUsers != null) {
                    for (JsonResponseData item : groupUsers) {
                        String id = item.getString("id");
                        GroupMember member = new GroupMember();
                        member.setOrgId(SessionManager.getInstance().getOrgId());
                        member.setId(id);

                        if (!member.isInvalid())
                            members.add(member);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(members);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Parses the reply the same way as handleGroupUsersResponse, except that each member's org id
     * is the team's getTeamId and no isInvalid filter is applied.
     */
    private void handleTeamMembersResponse(final Contact team, JsonResponse response, Callback<List<GroupMember>> callback) {
        if (response.getType() == JsonResponse.Type.SUCCESS) {
            List<GroupMember> members = new ArrayList<>();
            JsonResponseData data = response.getData();
            if (data != null) {
                List<JsonResponseData> groupUsers = data.getList("group_users");
                if (groupUsers != null) {
                    for (JsonResponseData item : groupUsers) {
                        String id = item.getString("id");
                        GroupMember member = new GroupMember();
                        member.setOrgId(team.getTeamId());
                        member.setId(id);
                        members.add(member);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(members);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Applies one subscription update to teamsById and reports it. Null, failed and list-less
     * responses are ignored without notice. Operations other than ADD, UPDATE and DELETE are
     * skipped.
     */
    private void handleTeamsUpdate(JsonResponse response) {
        Log.d(TAG, "handleTeamsUpdate(), response={}", response);
        if (response != null) {
            if (response.getType() == JsonResponse.Type.SUCCESS) {
                JsonResponseData data = response.getData();
                if (data != null) {
                    List<JsonResponseData> teams = data.getList("org_public_teams");

                    if (teams != null) {
                        List<Contact> addedTeams = null;
                        List<Contact> updatedTeams = null;
                        List<Contact> deletedTeams = null;
                        for (JsonResponseData item : teams) {
                            Contact team;
                            String id = item.getString("id");
                            String operation = item.getString("operation");

                            // Example: for ADD x, UPDATE y with y unknown, and DELETE z with z
                            // known, the map gains x and loses z. The listener then gets
                            // onTeamsAdded([x]) and onTeamsDeleted([z]), with no onTeamsUpdated
                            // call.
                            if ("ADD".equals(operation)) {
                                team = teamsById.get(id);
                                if (team == null) {
                                    team = new Contact(SessionManager.getInstance().getOrgId(), id);
                                    teamsById.put(id, team);
                                }

                                if (addedTeams == null) {
                                    addedTeams = new ArrayList<Contact>();
                                }
                                addedTeams.add(team);
                            } else if ("UPDATE".equals(operation)) {
                                // UPDATE changes nothing in the map; it only reports teams that
                                // are already known.
                                team = teamsById.get(id);
                                if (team != null) {
                                    if (updatedTeams == null) {
                                        updatedTeams = new ArrayList<Contact>();
                                    }
                                    updatedTeams.add(team);
                                }
                            } else if ("DELETE".equals(operation)) {
                                // remove both drops the team and returns it, so a DELETE for an
                                // unknown id is neither applied nor reported.
                                team = teamsById.remove(id);
                                if (team != null) {
                                    if (deletedTeams == null) {
                                        deletedTeams = new ArrayList<Contact>();
                                    }
                                    deletedTeams.add(team);
                                }
                            }
                        }

                        // Batches are created only when needed, and each listener call fires only
                        // for a non-empty batch, always in the order added, updated, deleted.
                        if (listener != null) {
                            if (addedTeams != null && !addedTeams.isEmpty()) {
                                listener.onTeamsAdded(addedTeams);
                            }
                            if (updatedTeams != null && !updatedTeams.isEmpty()) {
                                listener.onTeamsUpdated(updatedTeams);
                            }
                            if (deletedTeams != null && !deletedTeams.isEmpty()) {
                                listener.onTeamsDeleted(deletedTeams);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void searchGroupMembers(Group2 group, String keyword, int start, int limit, final Callback<List<GroupMember>> callback) {
        // With no org id in the session, nothing is sent and the callback gets error 404.
        if (StringUtils.isEmpty(SessionManager.getInstance().getOrgId())) {
            Log.w(TAG, "searchGroupMembers(), no org id!");
            if (callback != null) {
                callback.onError(404, "No org id");
            }
            return;
        }
        JsonRequest request = new JsonRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(SessionManager.getInstance().getOrgId());
        // With a null group, no item id is set and recursively is true. With a group, its id is
        // sent as the item id and recursively is false.
        if (group != null) {
            request.setItemId(group.getId());
        }
        // A null keyword is sent as an empty string.
        request.addDataItem("keyword", keyword == null ? "" : keyword);
        request.addDataItem("start", start);
        request.addDataItem("limit", limit);
        request.addDataItem("recursively", group == null);
        Log.d(TAG, "searchGroupMembers(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            public void onResponse(final JsonResponse response, String token) {
                handleGroupUsersResponse(response, callback);
            }
        });
    }

    @Override
    public void fetchTeamMembers(final Contact team, final Callback<List<GroupMember>> callback) {
        // With a null team, nothing is sent and the callback gets error 406.
        if (team == null) {
            Log.w(TAG, "fetchTeamMembers(), userTeam is null!");
            if (callback != null) {
                callback.onError(406, "userTeam is null");
            }
            return;
        }
        JsonRequest request = new JsonRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        // Scoped to the team's id rather than the org. Integer.MAX_VALUE as the limit asks for
        // every member in one page.
        request.setObjectId(team.getTeamId());
        request.addDataItem("start", 0);
        request.addDataItem("limit", Integer.MAX_VALUE);
        Log.d(TAG, "fetchTeamMembers(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            public void onResponse(final JsonResponse response, String token) {
                handleTeamMembersResponse(team, response, callback);
            }
        });
    }

    @Override
    public void checkEmailRegistered(String email, final Callback<GroupMember> callback) {
        // Empty or null input throws at once instead of reaching the callback.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("Email should not be empty!");
        }
        JsonRequest request = new JsonRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(SessionManager.getInstance().getOrgId());
        request.addDataItem("start", 0);
        request.addDataItem("limit", 200);
        request.addDataItem("email", email);
        Log.i(TAG, "checkEmailRegistered(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            public void onResponse(JsonResponse response, String token) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    GroupMember member = null;
                    JsonResponseData data = response.getData();
                    if (data != null) {
                        List<JsonResponseData> groupUsers = data.getList("group_users");
                        // Only the first match is used. No data, an empty list or a null first
                        // item completes the callback with null rather than an error.
                        if (groupUsers != null && groupUsers.size() > 0) {
                            JsonResponseData item = groupUsers.get(0);
                            if (item != null) {
                                String id = item.getString("id");
                                member = new GroupMember();
                                member.setOrgId(SessionManager.getInstance().getOrgId());
                                member.setId(id);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(member);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void checkPhoneNumberRegistered(String phoneNumber, final Callback<GroupMember> callback) {
        // Same checks and reply handling as checkEmailRegistered, but the search matches on
        // phone_number instead of email.
        if (StringUtils.isEmpty(phoneNumber)) {
            throw new IllegalArgumentException("Phone number should not be empty!");
        }
        JsonRequest request = new JsonRequest("SEARCH_ORG_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(SessionManager.getInstance().getOrgId());
        request.addDataItem("start", 0);
        request.addDataItem("limit", 200);
        request.addDataItem("phone_number", phoneNumber);
        Log.i(TAG, "checkPhoneNumberRegistered(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            public void onResponse(JsonResponse response, String token) {
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    GroupMember member = null;
                    JsonResponseData data = response.getData();
                    if (data != null) {
                        List<JsonResponseData> groupUsers = data.getList("group_users");
                        if (groupUsers != null && groupUsers.size() > 0) {
                            JsonResponseData item = groupUsers.get(0);
                            if (item != null) {
                                String id = item.getString("id");
                                member = new GroupMember();
                                member.setOrgId(SessionManager.getInstance().getOrgId());
                                member.setId(id);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(member);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Invites a person to the org by e-mail or phone number, as an internal user or as a client of
     * the signed-in user's, with a message; hands back the relation's id for a client, else the
     * new member's user id.
     */
    public void inviteMember(boolean internal, String firstName, String lastName, String email, String phone,
                             String message, final Callback<String> callback) {
        JsonRequest request = new JsonRequest("GROUP_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(SessionManager.getInstance().getOrgId());
        request.addDataItem("is_internal", internal);
        request.addDataItem("first_name", firstName);
        request.addDataItem("last_name", lastName);
        request.addDataItem("email", email);
        request.addDataItem("phone_number", phone);
        request.addDataItem("message", message);
        // The callback is called without a null check, so it must not be null. On success the
        // reply is expected to carry data.
        sdk.sendRequest(request, (response, token) -> {
            if (response.getType() != JsonResponse.Type.SUCCESS) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            } else {
                callback.onCompleted(response.getData().getString(internal ? "user_id" : "relation_id"));
            }
        });
    }

    /**
     * Sets a member's first and last name by user id within the session's org. The callback must
     * not be null and gets null on success.
     */
    public void updateGroupMember(String userId, String firstName, String lastName, final Callback<Void> callback){
        JsonRequest request = new JsonRequest("UPDATE_GROUP_MEMBER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(SessionManager.getInstance().getOrgId());
        request.addDataItem("user_id", userId);
        request.addDataItem("first_name", firstName);
        request.addDataItem("last_name", lastName);
        Log.d(TAG, "updateGroupMember(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            public void onResponse(final JsonResponse response, String token) {
                Log.d(TAG, "updateGroupMember(), response={}", response);
                if (response.getType() != JsonResponse.Type.SUCCESS) {
                    Log.d(TAG, "updateGroupMember failed, error response[{}] received", response);
                    callback.onError(response.getErrorCode(), response.getErrorMessage());

                } else {
                    callback.onCompleted(null);
                }
            }
        });
    }
    @Override
    public void retrieveGroupMember(String domain, String token, final Callback<GroupMember> callback) {
        JsonRequest request = new JsonRequest("QUERY_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        if(!TextUtils.isEmpty(domain)) {
            request.addParam("domain", domain);
        }
        request.addDataItem("token", token);
        Log.d(TAG, "retrieveGroupMember(), req={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            // This token parameter hides the method's own token, which is read only before the
            // request is sent.
            public void onResponse(final JsonResponse response, String token) {
                if (!response.isSuccess()) {
                    Log.d(TAG, "retrieveGroupMember failed, error response[{}] received", response);
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                } else {

                    JsonResponseData data = response.getData();
                    if (data == null) {
                        Log.d(TAG, "retrieveGroupMember failed, no date field in response[{}]", response);
                        // A success without data is turned into error -1.
                        callback.onError(-1, "no group member found");
                        return;
                    }

                    String group_id = data.getString("group_id");
                    String group_user_id = data.getString("group_user_id");

                    // Both ids must be non-empty; if either is missing, the call completes with
                    // null rather than an error.
                    if(!TextUtils.isEmpty(group_id) && !TextUtils.isEmpty(group_user_id)) {
                        callback.onCompleted(new GroupMember(group_id, group_user_id));
                    } else {
                        Log.d(TAG, "retrieveGroupMember success, no group member found", response);
                        callback.onCompleted(null);
                    }

                }
            }
        });
    }

    @Override
    public void fetchSharedBinders(Contact team, final Callback<List<UserBinder>> callback) {
        JsonRequest request = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sdk.getUserObjectId());
        request.addDataItem("team_id", team.getTeamId());
        Log.d(TAG, "fetchSharedBinders(), request={}", request);
        sdk.sendRequest(request, new SdkClient.ResponseHandler() {
            public void onResponse(JsonResponse response, String token) {
                Log.d(TAG, "fetchSharedBinders(), response={}", response);
                if (response.getType() == JsonResponse.Type.SUCCESS) {
                    JsonResponseData data = response.getData();
                    List<JsonResponseData> boards;
                    List<UserBinder> result = new ArrayList<UserBinder>();
                    // Missing data or a missing boards list gives an empty result.
                    boards = data == null ? null : data.getList("boards");
                    if (boards != null) {
                        for (JsonResponseData board : boards) {
                            String boardId = board.getString("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(boardId);
                            userBinder.setObjectId(sdk.getUserObjectId());
                            // A board is kept only if BoardStatusUtil neither excludes nor ignores
                            // it and it is neither isAcd nor isSr.
                            if (!BoardStatusUtil.isExcludedBinder(userBinder) && !BoardStatusUtil.isIgnoredBinder(userBinder))
                                if(!userBinder.isAcd() && !userBinder.isSr())
                                    result.add(userBinder);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Ends the teams subscription only; teamsById and listener are left as they are.
        this.cancelPendingRequest();
    }

    private void cancelPendingRequest() {
        // Does nothing before any subscribe or after an earlier cancel, so repeated calls cause no
        // harm.
        if (!StringUtils.isEmpty(this.requestId)) {
            this.sdk.removeSubscription(this.requestId);
            this.requestId = null;
        }

    }

    @Override
    public void queryContactById(String userId, Callback<GroupMember> callback) {
        SdkClient sdk = SdkFactory.getClient();
        String orgId = userId == null ? null : sdk.getValue(userId, null, "org_id");
        if (orgId == null) {
            callback.onError(404, "no such user " + userId);
        } else {
            callback.onCompleted(new GroupMember(orgId, userId));
        }
    }
}
