/*
 * Keeps a binder's member list in memory and passes its changes on to listeners. loadBinder opens
 * a members subscription. Its answers rebuild members and report load success or failure to the
 * listeners and the callback, and later pushes apply adds, updates and deletes. subscribe also
 * watches the binder's signature files. The other calls send one-off requests against binderId
 * (lists, member changes, tag updates, RSVP reads) or read single values through client.getValue,
 * so binderId must first be set by the constructor, a load or initialize. cleanup removes every
 * subscription and drops the listeners and members.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Default {@link BinderInteractor}: the binder's member list is subscribed to (its first answer is
 * the load), and with subscribe/init its signature files too.
 */
public class BinderInteractorImpl implements BinderInteractor {
    private final SdkClient client = SdkFactory.getClient();
    /**
     * Ids of every subscription opened by subscribeList; cleanup removes each of them from the
     * client and empties the list.
     */
    private final List<String> subscriptionIds = new ArrayList<>();
    /**
     * The binder's members as last loaded or pushed: loaded and fetchMembers rebuild it,
     * memberChanges edits it, and it is only handed out as copies.
     */
    private final List<Actor> members = new ArrayList<>();
    private SignatureUpdateListener listener;
    /**
     * Notified alongside listener; listeners() skips it when it is the same object, so one
     * listener set both ways hears each event once.
     */
    private SignatureUpdateListener completionListener;
    private String binderId;
    /**
     * The current members subscription, replaced on each loadBinder so that one instance keeps
     * only one members subscription live.
     */
    private String membersSubscriptionId;

    public BinderInteractorImpl() {
    }

    public BinderInteractorImpl(BinderInfo binder) {
        // A null binder leaves binderId null until loadBinder or initialize sets it.
        this.binderId = binder == null ? null : binder.getObjectId();
    }

    @Override
    public void setListener(SignatureUpdateListener listener) {
        // setListener and setSignatureUpdateListener write the same field, so whichever is called
        // later wins.
        this.listener = listener;
    }

    @Override
    public void setSignatureUpdateListener(SignatureUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCompletionCallback(SignatureUpdateListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void loadBinder(UserBinder userBinder, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        loadBinder(userBinder.getBoardId(), callback);
    }

    @Override
    public void loadBinder(String binderId, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        // binderId is set before subscribing because subscribeList reads it for the request's
        // object id.
        this.binderId = binderId;
        // The old subscription is removed only if it is still listed; cleanup empties the list, so
        // an id it already removed is not removed twice.
        if (membersSubscriptionId != null && subscriptionIds.remove(membersSubscriptionId)) {
            client.removeSubscription(membersSubscriptionId);
        }
        membersSubscriptionId = subscribeList("members", callback, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse push, String requestId) {
                // Index 0 holds the added members, 1 the updated and 2 the deleted ones; members
                // is already brought up to date when this returns.
                List<List<Actor>> changes = memberChanges(push);
                for (SignatureUpdateListener l : listeners()) {
                    if (!changes.get(0).isEmpty()) l.onMembersAdded(changes.get(0));
                    if (!changes.get(1).isEmpty()) l.onMembersUpdated(changes.get(1));
                    if (!changes.get(2).isEmpty()) l.onMembersDeleted(changes.get(2));
                    // Each listener gets its own copy of the full list, so a listener changing it
                    // leaves members and the other listeners untouched.
                    l.onActorsUpdated(new ArrayList<>(members));
                    l.onMembersChanged(new ArrayList<>(members));
                    l.onMemberListUpdated(new ArrayList<>(members));
                }
                // membersListener hears each push once, after the listeners, even when the push
                // changed nothing.
                if (membersListener != null) membersListener.onMembersChanged(new ArrayList<>(members));
            }
        });
    }

    @Override
    public void subscribe(String binderId, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        // Each call opens a fresh members subscription and adds another signature_files
        // subscription, which only cleanup removes; no callback is tied to the signature list.
        loadBinder(binderId, callback);
        subscribeList("signature_files", null, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse push, String requestId) {
                if (!push.isSuccess() || push.getData() == null) return;
                // For each pushed item, ADD gives onSignatureUpdated(true) and
                // onSignatureChanged(false), DELETE gives the reverse, and any other operation
                // gives false to both.
                for (JsonResponseData item : push.getData().getList("signature_files")) {
                    String op = item.getString("operation");
                    for (SignatureUpdateListener l : listeners()) {
                        l.onSignatureUpdated("ADD".equals(op));
                        l.onSignatureChanged("DELETE".equals(op));
                    }
                }
            }
        });
    }

    @Override
    public void init(String binderId, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        // init does exactly what subscribe does.
        subscribe(binderId, callback);
    }

    @Override
    public List<Actor> getMembers() {
        return new ArrayList<>(members);
    }

    @Override
    public void queryEntity(final String entityType, final long entityNumber, final com.belrazo.binder.model.interactor.Callback<Entity> callback) {
        // The folder queue starts with one null entry, which list treats as the binder's top
        // level.
        queryEntity(entityType, entityNumber, new LinkedList<>(Collections.singletonList((String) null)), callback);
    }

    /** Looks for the entity in the binder's list, and a file in each folder in turn (the top level first). */
    private void queryEntity(final String entityType, final long entityNumber, final LinkedList<String> folders,
                             final com.belrazo.binder.model.interactor.Callback<Entity> callback) {
        final String folder = folders.poll();
        final String property = "todo".equals(entityType) ? "todos" : "signature".equals(entityType) ? "signature_files" : "files";
        list(property, folder, callback, (response, requestId) -> {
            for (String id : ids(response, property)) {
                // An item matches when its sequence value equals the number as a string, so
                // entityNumber 7 matches a sequence of "7".
                if (String.valueOf(entityNumber).equals(client.getValue(binderId, id, "sequence"))) {
                    Entity entity = "todo".equals(entityType) ? new BinderTodo()
                            : "signature".equals(entityType) ? new SignatureFile() : new File2();
                    entity.setObjectId(binderId);
                    entity.setId(id);
                    callback.onCompleted(entity);
                    return;
                }
            }
            // To-dos and signatures are searched at the top level only, so a miss there ends in
            // 404.
            if (!"files".equals(property)) {
                callback.onError(404, "no " + entityType + " " + entityNumber);
                return;
            }
            // The subfolders of the folder just searched go to the back of the queue, so the
            // search runs level by level: top level, then its folders, then theirs. A 404 follows
            // once the queue is empty.
            list("folders", folder, callback, (answer, id) -> {
                folders.addAll(ids(answer, "folders"));
                if (folders.isEmpty()) {
                    callback.onError(404, "no " + entityType + " " + entityNumber);
                } else {
                    queryEntity(entityType, entityNumber, folders, callback);
                }
            });
        });
    }

    /** Lists the items of the binder, or of one of its folders; an error goes to the callback. */
    private void list(String property, String folder, com.belrazo.binder.model.interactor.Callback<?> callback, SdkClient.ResponseHandler then) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        // A null folder leaves the item id unset, so the list asked for is the binder's own.
        if (folder != null) req.setItemId(folder);
        req.addDataItem("property", property);
        client.sendRequest(req, (response, requestId) -> {
            // Only successful answers reach then; a failed one ends the search through the
            // callback with the server's code and message.
            if (response.isSuccess()) {
                then.onResponse(response, requestId);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** The ids of a list answer: to-dos and files answer an id array, the other lists {property: [{id}]}. */
    private static List<String> ids(JsonResponse response, String property) {
        List<String> ids = new ArrayList<>();
        // A list answer whose data is a string array is taken whole. Otherwise each entry under
        // property gives its "id", and an answer with neither gives an empty list.
        String[] array = response.getStringArray("data");
        if (array != null) {
            Collections.addAll(ids, array);
        } else if (response.getData() != null) {
            for (JsonResponseData item : response.getData().getList(property)) ids.add(item.getString("id"));
        }
        return ids;
    }

    @Override
    public void cleanup() {
        // Subscriptions are removed before the list is cleared. members is emptied too, so
        // getMembers and the cached calls answer nothing until the next load.
        for (String id : subscriptionIds) client.removeSubscription(id);
        subscriptionIds.clear();
        members.clear();
        listener = null;
        completionListener = null;
    }

    private List<SignatureUpdateListener> listeners() {
        List<SignatureUpdateListener> list = new ArrayList<>();
        if (listener != null) list.add(listener);
        // For example, the same object set as both listener and completion listener appears once,
        // while two different objects give a list of two, listener first.
        if (completionListener != null && completionListener != listener) list.add(completionListener);
        return list;
    }

    /** Subscribes to a list of the binder; the members list's first answer is the binder load. */
    private String subscribeList(final String property, final com.belrazo.binder.model.interactor.Callback<Void> callback, final SdkClient.ResponseHandler pushes) {
        final String id = UUID.randomUUID().toString();
        // The id is recorded before sending, so cleanup can remove it even when no answer ever
        // arrives.
        subscriptionIds.add(id);
        // The handler is registered under the request's own id before the request is sent.
        // onResponse takes the answers to the request, and onUpdate hands later pushes to the
        // caller's handler.
        client.addSubscription(id, new SdkClient.SubscriptionHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Every members answer goes to loaded, which reports failures as well; a failed
                // signature answer is ignored.
                if ("members".equals(property)) {
                    loaded(response, callback);
                } else if (response.isSuccess()) {
                    // The first list of signature files counts as their first update.
                    for (SignatureUpdateListener l : listeners()) {
                        l.onSignatureUpdated(false);
                        l.onSignatureChanged(false);
                    }
                }
            }

            @Override
            public void onUpdate(JsonResponse response, String requestId) {
                pushes.onResponse(response, requestId);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(id);
        req.setObjectId(binderId);
        req.addDataItem("property", property);
        req.setSubscribe(true);
        // No handler is passed here: answers come through the subscription handler registered
        // above.
        client.sendRequest(req, null);
        return id;
    }

    private void loaded(JsonResponse response, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        // On failure each listener hears every error call and a false load and update, then the
        // callback gets the error; members is left as it was.
        if (!response.isSuccess()) {
            int code = response.getErrorCode();
            String message = response.getErrorMessage();
            for (SignatureUpdateListener l : listeners()) {
                l.onBinderLoadFailed(code, message);
                l.onBinderLoadError(code, message);
                l.onBinderUpToDateFailed(code, message);
                l.onBinderError(code, message);
                l.onLoadError(code, message);
                l.onBinderLoaded(false);
                l.onUpdateFinished(false);
            }
            if (callback != null) callback.onError(code, message);
            return;
        }
        // members is cleared before it is rebuilt, so members missing from the answer drop out and
        // each entry comes from actor().
        members.clear();
        for (JsonResponseData item : response.getData().getList("members")) members.add(actor(item.getString("id")));
        for (SignatureUpdateListener l : listeners()) {
            l.onActorsUpdated(new ArrayList<>(members));
            l.onMembersReloaded(new ArrayList<>(members));
            l.onMembersReloaded();
            l.onBinderLoaded(true);
            l.onBinderLoaded();
            // Loaded, then up to date: a listener that acts on either hears the load once.
            l.onBinderLoadSuccess(false);
            l.onBinderUpToDate();
            l.onBinderUpToDate(true);
            l.onUpdateFinished(true);
            l.onBinderUpdated(false);
        }
        // The callback is answered after all listeners, with a null result.
        if (callback != null) callback.onCompleted(null);
    }

    /**
     * Returns the member already held under this id, or a new Actor of this binder; the new one is
     * not added to members here.
     */
    private Actor actor(String id) {
        for (Actor a : members) {
            if (id.equals(a.getId())) return a;
        }
        Actor actor = new Actor();
        actor.setObjectId(binderId);
        actor.setId(id);
        return actor;
    }

    /** The members added, updated and deleted by a push, with the member list brought up to date. */
    private List<List<Actor>> memberChanges(JsonResponse push) {
        List<List<Actor>> changes = new ArrayList<>();
        for (int i = 0; i < 3; i++) changes.add(new ArrayList<Actor>());
        // A failed or empty push gives three empty lists and leaves members unchanged.
        if (!push.isSuccess() || push.getData() == null) return changes;
        for (JsonResponseData item : push.getData().getList("members")) {
            String op = item.getString("operation");
            // The actor is looked up first, so DELETE removes the very instance held in members.
            Actor actor = actor(item.getString("id"));
            if ("ADD".equals(op)) {
                members.add(actor);
                changes.get(0).add(actor);
            } else if ("DELETE".equals(op)) {
                members.remove(actor);
                changes.get(2).add(actor);
            } else {
                // Any operation other than ADD and DELETE counts as an update and leaves members
                // as it is.
                changes.get(1).add(actor);
            }
        }
        return changes;
    }

    @Override
    public boolean isAutoRecordEnabled() {
        // Boolean.parseBoolean reads a missing value, or anything other than "true" in any case,
        // as false.
        return Boolean.parseBoolean(client.getValue(binderId, null, "auto_recording"));
    }

    @Override
    public void updateMeetSettings(java.util.Map<String, String> settings, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD_TAGS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        // Each entry of settings becomes one key of the request's tags object.
        org.json.JSONObject tags = new org.json.JSONObject(settings);
        req.addDataItem("tags", tags);
        client.sendRequest(req, (response, requestId) -> UserBindersInteractor.answer(response, callback));
    }

    private MembersListener membersListener;

    @Override
    public void initialize(final UserBinder binder, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        this.binderId = binder.getBoardId();
        // binderId is set at once, so getBinder answers before the posted load runs; the load goes
        // through mainHandler().post instead of running within this call.
        com.belrazo.util.AppExecutors.mainHandler().post(() -> loadBinder(binder, callback));
    }

    @Override
    public void setMembersListener(MembersListener listener) {
        this.membersListener = listener;
    }

    @Override
    public void fetchMembers(boolean all, final com.belrazo.binder.model.interactor.Callback<List<Actor>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.addDataItem("property", "members");
        // The answer is read from the value that sendRequest returns, with no handler; listeners
        // are not notified.
        JsonResponse response = client.sendRequest(req, null);
        if (!response.isSuccess()) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
            return;
        }
        members.clear();
        for (JsonResponseData item : response.getData().getList("members")) members.add(actor(item.getString("id")));
        // all=true answers every member and all=false leaves out pending ones, so members A
        // (pending) and B give [B].
        callback.onCompleted(joined(all));
    }

    @Override
    public void fetchCachedMembers(boolean all, com.belrazo.binder.model.interactor.Callback<List<Actor>> callback) {
        // Sends no request and answers from members as last loaded, filtered the way fetchMembers
        // filters it.
        callback.onCompleted(joined(all));
    }

    private List<Actor> joined(boolean all) {
        List<Actor> list = new ArrayList<>();
        for (Actor a : members) {
            if (all || !a.isPending()) list.add(a);
        }
        return list;
    }

    @Override
    public void subscribeTeams(com.belrazo.binder.model.interactor.Callback<List<Actor>> callback) {
        List<Actor> teams = new ArrayList<>();
        for (Actor a : members) {
            if (a.isTeam()) teams.add(a);
        }
        callback.onCompleted(teams);
    }

    @Override
    public void removeMember(Actor member, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        memberRequest("BOARD_REMOVE_MEMBER", member, callback);
    }

    @Override
    public void updateMember(Actor member, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        // Sends BOARD_SET_OWNER with the member's id as the item id; nothing else about the member
        // is sent.
        memberRequest("BOARD_SET_OWNER", member, callback);
    }

    private void memberRequest(String op, Actor member, final com.belrazo.binder.model.interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest(op);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        req.setItemId(member.getId());
        client.sendRequest(req, (response, requestId) -> {
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    @Override
    public void fetchOwnerCap(com.belrazo.binder.model.interactor.Callback<java.util.Map<String, Object>> callback) {
        java.util.Map<String, Object> caps = new java.util.HashMap<>();
        String ownerId = client.getValue(binderId, null, "owner");
        String orgId = ownerId == null ? null : client.getValue(ownerId, null, "org_id");
        // Follows the binder's owner, then the owner's org_id, then the org's
        // board_owner_delegate; any missing link gives false.
        caps.put("has_board_owner_delegate", orgId != null && Boolean.parseBoolean(client.getValue(orgId, null, "board_owner_delegate")));
        callback.onCompleted(caps);
    }

    @Override
    public BinderInfo getBinder() {
        // Returns a new BinderInfo holding only the id on each call, or null before any id is set.
        return binderId == null ? null : new BinderInfo(binderId);
    }

    /** Loads the binder and answers the teams among its members. */
    public void syncTeams(String binderId, final com.belrazo.binder.model.interactor.Callback<com.belrazo.binder.base.SyncResult> callback) {
        // Goes through loadBinder, so it replaces the members subscription; onCompleted runs when
        // the members list answers, after members has been rebuilt.
        loadBinder(binderId, new com.belrazo.binder.model.interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                com.belrazo.binder.base.SyncResult sync = new com.belrazo.binder.base.SyncResult();
                for (Actor a : members) {
                    if (a.isTeam()) sync.teams.add(a);
                }
                callback.onCompleted(sync);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void loadRsvpStatus(UserBinder meet, List<String> userIds, boolean refresh,
                               final com.belrazo.binder.model.interactor.Callback<java.util.Map<String, Integer>> callback) {
        JsonRequest req = new JsonRequest("READ_RSVP_STATUS");
        // The object asked is the meet's board id, not binderId.
        req.setObjectId(meet.getBoardId());
        req.addDataItem("user_ids", userIds);
        client.sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isSuccess()) {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                java.util.Map<String, Integer> result = new java.util.HashMap<>();
                for (JsonResponseData item : response.getData().getList("members")) {
                    // Maps each user_id to its rsvp_status; a user listed twice keeps the last
                    // status.
                    result.put(item.getString("user_id"), item.getInt("rsvp_status"));
                }
                if (callback != null) callback.onCompleted(result);
            }
        });
    }

    @Override
    public void inviteMembers(com.belrazo.binder.model.vo.InviteesVO invitees, int type, String message, boolean inviteDirectly,
                              boolean silent, com.belrazo.binder.model.interactor.Callback<Void> callback) {
        // The invite is sent for this instance's binderId.
        UserBinderInteractorImpl.invite(client, binderId, invitees, type, message, inviteDirectly, silent, callback);
    }
}
