/*
 * Singleton view of the signed-in user, built afresh from the SDK client on every call.
 * getCurrentUser creates a Member from the SDK's user object id, and almost every getter reads
 * that member, so each answer follows the current sign-in. The same instance serves as the user's
 * own binder (BinderInteractor2). Some of that binder's members are mapped onto the user's
 * signature and initials: getTitle, getDescription, isPublic, removeListener, setTitle, setRole,
 * leaveBinder, deleteBinder and archiveBinder. Most of its other members throw
 * UnsupportedOperationException. Writes go either through writeProperty on an entity or through
 * request objects sent with a response handler.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.common.PropertyRequestCallback;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.GuestRole;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's session: who is signed in and in which org.
 */
public class SessionManager implements BinderInteractor2, SessionInteractor {
    /**
     * The one instance that getInstance and getBinderInteractor both hand out, so listeners added
     * through either are shared.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when no one is signed in. */
    public Member getCurrentUser() {
        // A new Member is built on every call with both its object id and id set to the SDK's user
        // object id, so nothing set on a returned member is seen by the next call.
        String userId = SdkFactory.getClient().getUserObjectId();
        if (userId == null) return null;
        Member member = new Member();
        member.setObjectId(userId);
        member.setId(userId);
        return member;
    }

    /** The signed-in user's org, or null. */
    public String getOrgId() {
        Member user = getCurrentUser();
        return user != null ? user.getOrgId() : null;
    }

    /** Whether the user's org lets binders take in members from outside it. */
    public boolean isExternalEnabled() {
        Member user = getCurrentUser();
        // No signed-in user reads as false.
        return user != null && user.getBoolean("external_enabled");
    }

    /** How much the user is notified of by default: 0 everything, 10 mentions, 20 nothing. */
    public int getDefaultNotificationLevel() {
        Member user = getCurrentUser();
        // No signed-in user gives 0, the level for everything.
        return user != null ? user.getSessionNotificationLevel() : 0;
    }

    public void updateDefaultNotificationSettings(int level, final Callback<Void> callback) {
        // The level is written as its decimal text, 10 as "10". A user must be signed in, since
        // writeProperty calls setString on the entity it is given.
        writeProperty(getCurrentUser(), "session_notification_level", String.valueOf(level), null, callback);
    }

    /** Writes one property of an entity; on success runs onWritten (if any), then tells the callback. */
    private static void writeProperty(Entity entity, String key, String value, final Runnable onWritten,
                                      final Callback<Void> callback) {
        // On success onWritten runs before the callback, so updateTag's listeners see the new
        // value before the caller hears of it; progress reports are ignored.
        entity.setString(key, value, new PropertyRequestCallback(key, new Entity.CompletionCallback() {
            @Override
            public void onCompleted(String requestId, String result) {
                if (onWritten != null) onWritten.run();
                if (callback != null) callback.onCompleted(null);
            }

            @Override
            public void onError(String requestId, int errorCode, String message) {
                if (callback != null) callback.onError(errorCode, message);
            }

            @Override
            public void onProgress(String requestId, long current, long total) {
            }
        }));
    }

    /** The signed-in user as an assignee of to-dos. */
    public com.belrazo.binder.model.entity.Assignee getCurrentAssignee() {
        return getCurrentUser();
    }

    public com.belrazo.binder.model.entity.Assignee getMyself() {
        return getCurrentUser();
    }

    /** The account (by e-mail address or phone number) that the user signed in with. */
    public com.belrazo.binder.model.entity.AccountEntity getAccount() {
        Member user = getCurrentUser();
        if (user == null) return null;
        String email = user.getString("email");
        // The e-mail address is preferred and the phone number is the fallback; with neither, the
        // account is built from null.
        return new com.belrazo.binder.model.entity.AccountEntity(email != null ? email : user.getString("phone_number"));
    }

    public String getFullName() {
        Member user = getCurrentUser();
        return user != null ? user.getName() : null;
    }

    /** The path of the user's stored signature image; an error 404 when none is stored. */
    public void fetchSignature(Entity.CompletionCallback callback) {
        fetchImage("signature_path", callback);
    }

    /** The path of the user's stored initials image; an error 404 when none is stored. */
    public void fetchInitials(Entity.CompletionCallback callback) {
        fetchImage("initials_path", callback);
    }

    private void fetchImage(String key, Entity.CompletionCallback callback) {
        Member user = getCurrentUser();
        String path = user != null ? user.getString(key) : null;
        // With no callback nothing is reported, though the path is still read.
        if (callback == null) return;
        if (path == null) {
            // The error carries the user's id, or null when no one is signed in; fetchInitials
            // with no image gives 404 "no initials_path".
            callback.onError(user != null ? user.getId() : null, 404, "no " + key);
        } else {
            callback.onCompleted(user.getId(), path);
        }
    }

    // ---------------------------------------------------------------- the user's own binder

    private final List<BinderCallback> binderCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let a listener add or remove listeners while a notification loop runs,
     * since each loop walks a snapshot.
     */
    private final List<TagListener> tagListeners = new CopyOnWriteArrayList<>();

    /** The signed-in user's own binder: its settings and its tags (such as the welcome message). */
    public static BinderInteractor2 getBinderInteractor() {
        return INSTANCE;
    }

    @Override
    public LoadState getLoadState() {
        // LOAD_COMPLETE exactly while someone is signed in, LOADING otherwise.
        return isLoaded() ? LoadState.LOAD_COMPLETE : LoadState.LOADING;
    }

    @Override
    public void getBinderId(Callback<String> callback) {
        // The own binder's id is the user's object id, null when no one is signed in.
        if (callback != null) callback.onCompleted(SdkFactory.getClient().getUserObjectId());
    }

    /** The path of the user's stored signature image (the signature dialog shows it); null when none. */
    @Override
    public String getTitle() {
        Member user = getCurrentUser();
        return user != null ? user.getString("signature_path") : null;
    }

    @Override
    public boolean isLoaded() {
        return getCurrentUser() != null;
    }

    @Override
    public void addCallback(BinderCallback callback) {
        // Null and an already added callback are ignored, so each callback is held once.
        if (callback != null && !binderCallbacks.contains(callback)) binderCallbacks.add(callback);
    }

    @Override
    public void removeCallback(BinderCallback callback) {
        binderCallbacks.remove(callback);
    }

    /** The user's tags, read from the backend. */
    @Override
    public List<Tag> getTags() {
        final String userId = SdkFactory.getClient().getUserObjectId();
        final List<Tag> tags = new ArrayList<>();
        // No signed-in user gives an empty list and sends no request.
        if (userId == null) return tags;
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "tags");
        // The list is returned straight away and filled by this handler when the answer arrives; a
        // failed answer or one without a tags list adds nothing.
        SdkFactory.getClient().sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponseData data = response.isSuccess() ? response.getData() : null;
                List<JsonResponseData> list = data != null ? data.getList("tags") : null;
                if (list == null) return;
                for (JsonResponseData item : list) {
                    Tag tag = new Tag();
                    // Each tag's object id is the user, its id the item's id.
                    tag.setObjectId(userId);
                    tag.setId(item.getString("id"));
                    tags.add(tag);
                }
            }
        });
        return tags;
    }

    @Override
    public Tag findTag(String tagId) {
        // Scans the list as getTags returns it, so it sees only tags already put there by the time
        // it is walked.
        for (Tag tag : getTags()) {
            if (tag.getId().equals(tagId)) return tag;
        }
        return null;
    }

    @Override
    public void addTagListener(TagListener listener) {
        if (listener != null && !tagListeners.contains(listener)) tagListeners.add(listener);
    }

    @Override
    public void removeTagListener(TagListener listener) {
        tagListeners.remove(listener);
    }

    /** Writes a new value into one of the user's tags. */
    @Override
    public void updateTag(final Tag tag, String value, final Callback<Void> callback) {
        // Tag listeners hear onTagUpdated only after the write succeeded; on error only the
        // callback hears.
        writeProperty(tag, "value", value, () -> {
            for (TagListener l : tagListeners) l.onTagUpdated(tag);
        }, callback);
    }

    /** Adds a tag named {@code name} holding {@code value} to the user's own binder. */
    @Override
    public void setDescription(String name, String value, final Callback<Void> callback) {
        // No object id is set on this request; the new tag's id comes from the "id" of the
        // answer's data.
        JsonRequest req = new JsonRequest("CREATE_USER_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("name", name);
        req.addDataItem("value", value);
        SdkFactory.getClient().sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.isSuccess()) {
                    Tag tag = new Tag();
                    tag.setObjectId(SdkFactory.getClient().getUserObjectId());
                    tag.setId(response.getData().getString("id"));
                    // Listeners hear onTagAdded before the caller's callback.
                    for (TagListener l : tagListeners) l.onTagAdded(tag);
                    if (callback != null) callback.onCompleted(null);
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /** The signed-in user, whose settings these are. */
    @Override
    public Member getSettings() {
        return getCurrentUser();
    }

    /** The user owns their own binder. */
    @Override
    public boolean isOwner() {
        // True exactly while someone is signed in.
        return isLoaded();
    }

    @Override
    public String getOwnerId() {
        return SdkFactory.getClient().getUserObjectId();
    }

    @Override
    public GuestRole getPermissions() {
        // This and the other members that throw UnsupportedOperationException have no meaning for
        // the user's own binder; a caller going through getBinderInteractor gets the exception,
        // and any callback passed in is never called.
        throw new UnsupportedOperationException("getPermissions: not an operation of the user's own binder");
    }

    @Override
    public void clearCache() {
        throw new UnsupportedOperationException("clearCache: not an operation of the user's own binder");
    }

    @Override
    public boolean isArchived() {
        throw new UnsupportedOperationException("isArchived: not an operation of the user's own binder");
    }

    @Override
    public BinderInteractor2.UpgradeState getState() {
        throw new UnsupportedOperationException("getState: not an operation of the user's own binder");
    }

    @Override
    public void getMemberRole(String userId, Callback<String> callback) {
        throw new UnsupportedOperationException("getMemberRole: not an operation of the user's own binder");
    }

    @Override
    public String getLastMessage() {
        throw new UnsupportedOperationException("getLastMessage: not an operation of the user's own binder");
    }

    @Override
    public int getMemberCount() {
        throw new UnsupportedOperationException("getMemberCount: not an operation of the user's own binder");
    }

    @Override
    public void getMemberList(Callback<List<GroupMember>> callback) {
        throw new UnsupportedOperationException("getMemberList: not an operation of the user's own binder");
    }

    /** The name that the user signs with, when one was set. */
    @Override
    public String getDescription() {
        Member user = getCurrentUser();
        // getSubtitle returns this same value.
        return user != null ? user.getString("signature_name") : null;
    }

    @Override
    /** Whether the user has stored initials. */
    public boolean isPublic() {
        Member user = getCurrentUser();
        // Initials count as stored when the user's initials_path is set.
        return user != null && user.getString("initials_path") != null;
    }

    @Override
    public int getUnreadCount() {
        throw new UnsupportedOperationException("getUnreadCount: not an operation of the user's own binder");
    }

    @Override
    public UserBinder getCover() {
        throw new UnsupportedOperationException("getCover: not an operation of the user's own binder");
    }

    @Override
    public void addListener(Entity.CompletionCallback listener) {
        throw new UnsupportedOperationException("addListener: not an operation of the user's own binder");
    }

    @Override
    public void removeListener(Entity.CompletionCallback listener) {
        // Hands the listener to fetchSignature, which answers with the signature path or a 404
        // error.
        fetchSignature(listener);
    }

    @Override
    public int getPageCount(Callback<Void> callback) {
        throw new UnsupportedOperationException("getPageCount: not an operation of the user's own binder");
    }

    @Override
    public int getFileCount(Callback<Void> callback) {
        throw new UnsupportedOperationException("getFileCount: not an operation of the user's own binder");
    }

    @Override
    public void setBinder(BinderInfo binder) {
        throw new UnsupportedOperationException("setBinder: not an operation of the user's own binder");
    }

    @Override
    public void refreshBinder(Callback<Void> callback) {
        throw new UnsupportedOperationException("refreshBinder: not an operation of the user's own binder");
    }

    @Override
    public void release() {
        throw new UnsupportedOperationException("release: not an operation of the user's own binder");
    }

    @Override
    /** Stores the image at {@code binderId} (a path) as the user's initials. */
    public void setTitle(String binderId, String title, Callback<Void> callback) {
        // binderId is sent as the image path and title is not used; type 0 keeps "type" out of the
        // request.
        sendSignatureRequest("UPDATE_USER_SIGNATURE", "initials", binderId, 0, callback);
    }

    @Override
    public void setCover(String coverAttachmentId, Callback<Void> callback) {
        throw new UnsupportedOperationException("setCover: not an operation of the user's own binder");
    }

    @Override
    public void updateBinderInfo(String name, String scope, String desc, String tagId, String imageId, Callback<Void> callback) {
        throw new UnsupportedOperationException("updateBinderInfo: not an operation of the user's own binder");
    }

    @Override
    public void setBinderId(String binderId) {
        throw new UnsupportedOperationException("setBinderId: not an operation of the user's own binder");
    }

    @Override
    public void loadBinder(String binderId, Callback<BinderInfo> callback) {
        throw new UnsupportedOperationException("loadBinder: not an operation of the user's own binder");
    }

    @Override
    public void release2() {
        throw new UnsupportedOperationException("release2: not an operation of the user's own binder");
    }

    @Override
    public void getOrgName(Callback<String> callback) {
        throw new UnsupportedOperationException("getOrgName: not an operation of the user's own binder");
    }

    @Override
    public String getSubtitle() {
        return getDescription();
    }

    @Override
    public void getBinderName(Callback<String> callback) {
        throw new UnsupportedOperationException("getBinderName: not an operation of the user's own binder");
    }

    @Override
    public void renameBinder(String binderId, String name, Callback<Void> callback) {
        throw new UnsupportedOperationException("renameBinder: not an operation of the user's own binder");
    }

    @Override
    public void getShareLink(String binderId, Callback<String> callback) {
        throw new UnsupportedOperationException("getShareLink: not an operation of the user's own binder");
    }

    @Override
    public void addBinderListener(BinderListener listener) {
        throw new UnsupportedOperationException("addBinderListener: not an operation of the user's own binder");
    }

    @Override
    public void removeBinderListener(BinderListener listener) {
        throw new UnsupportedOperationException("removeBinderListener: not an operation of the user's own binder");
    }

    @Override
    public void inviteMember(String binderId, String invitees, String message, Callback<Void> callback) {
        throw new UnsupportedOperationException("inviteMember: not an operation of the user's own binder");
    }

    @Override
    public void addMember(String binderId, String invitees, String options, Callback<Void> callback) {
        throw new UnsupportedOperationException("addMember: not an operation of the user's own binder");
    }

    @Override
    public void updateMember(String binderId, String member_id, String options, String note, Callback<Void> callback) {
        throw new UnsupportedOperationException("updateMember: not an operation of the user's own binder");
    }

    @Override
    public void removeMember(String memberId, Callback<Void> callback) {
        throw new UnsupportedOperationException("removeMember: not an operation of the user's own binder");
    }

    @Override
    /** Deletes the user's stored signature. */
    public void leaveBinder(Callback<Void> callback) {
        // Deleting sends the kind only, with no path and no type.
        sendSignatureRequest("DELETE_USER_SIGNATURE", "signature", null, 0, callback);
    }

    @Override
    public void loadMember(String binderId, Callback<BinderInfo> callback) {
        throw new UnsupportedOperationException("loadMember: not an operation of the user's own binder");
    }

    @Override
    /** Stores the image at {@code member_id} (a path) as the user's signature; {@code role} 10 typed, 20 drawn. */
    public void setRole(String member_id, int role, Callback<Void> callback) {
        // role becomes the request's type; a role of 0 would leave "type" out.
        sendSignatureRequest("UPDATE_USER_SIGNATURE", "signature", member_id, role, callback);
    }

    @Override
    public void setSortOrder(int order, Callback<Void> callback) {
        throw new UnsupportedOperationException("setSortOrder: not an operation of the user's own binder");
    }

    @Override
    public void setNotifyEnabled(boolean enabled, Callback<Void> callback) {
        throw new UnsupportedOperationException("setNotifyEnabled: not an operation of the user's own binder");
    }

    @Override
    public void loadBinderInfo(String binderId, Callback<OrgEntity> callback) {
        throw new UnsupportedOperationException("loadBinderInfo: not an operation of the user's own binder");
    }

    /** Sets the name that the user signs with. */
    @Override
    public void archiveBinder(String name, final Callback<Void> callback) {
        // Writes the name given as "signature_name" on the signed-in user.
        writeProperty(getCurrentUser(), "signature_name", name, null, callback);
    }

    @Override
    /** Deletes the user's stored initials. */
    public void deleteBinder(Callback<Void> callback) {
        // Same request as leaveBinder, but for the initials.
        sendSignatureRequest("DELETE_USER_SIGNATURE", "initials", null, 0, callback);
    }

    @Override
    public void unarchiveBinder(String binderId, Callback<Void> callback) {
        throw new UnsupportedOperationException("unarchiveBinder: not an operation of the user's own binder");
    }

    @Override
    public JSONObject toJson() {
        throw new UnsupportedOperationException("toJson: not an operation of the user's own binder");
    }

    /**
     * The org of a portal, read before anyone signs in (no session of its own): the current
     * portal's when domain is null. A null callback drops the answer.
     */
    public void fetchMockOrg(String domain, Callback<OrgEntity> callback) {
        Callback<OrgEntity> answer = callback != null ? callback : new Callback<OrgEntity>() {
            @Override
            public void onCompleted(OrgEntity org) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        };
        if (domain == null) {
            // A null domain asks for the portal this app is running against.
            com.belrazo.core.BelrazoCore.getInstance().getOrgManager().loadCurrentOrg(answer);
        } else {
            com.belrazo.core.BelrazoCore.getInstance().getOrgManager().fetchOrg(domain, answer);
        }
    }

    /**
     * Made on first use and then kept by this singleton, so every caller in the process gets the
     * same key.
     */
    private String anonymousUserKey;

    /** Whether the signed-in user's meets start broadcasting the presenter's screen (the user's "sdr_broadcast"). */
    public boolean getDefaultSdrBroadcast() {
        Member user = getCurrentUser();
        // parseBoolean yields true only for "true" in any letter case, so a missing value, any
        // other text or no signed-in user reads as false.
        return user != null && Boolean.parseBoolean(SdkFactory.getClient().getValue(user.getId(), null, "sdr_broadcast"));
    }

    /** The key that this device looks meets up with when no one is signed in; made once a process. */
    public void getAnonymousUser(Callback<String> callback) {
        if (anonymousUserKey == null) {
            // The key is "anonymous-" followed by a random UUID's text.
            anonymousUserKey = "anonymous-" + java.util.UUID.randomUUID();
        }
        callback.onCompleted(anonymousUserKey);
    }

    /** Sets the signed-in user's time zone (an id such as "Europe/Paris"). */
    public void setTimeZone(String timeZone, Callback<Void> callback) {
        // The id is written as given, unchecked; a user must be signed in.
        writeProperty(getCurrentUser(), "timezone", timeZone, null, callback);
    }

    /** Whether the user's local data is being upgraded (the "upgrade_state" of the user). */
    public SessionInteractor.UpgradeState getUpgradeState() {
        Member user = getCurrentUser();
        String state = user == null ? null : user.getString("upgrade_state");
        // Only the exact text "upgrading" gives UPGRADING; no user, no value or any other value
        // gives NONE.
        return "upgrading".equals(state) ? SessionInteractor.UpgradeState.UPGRADING : SessionInteractor.UpgradeState.NONE;
    }

    /** Starts the SDK client that the session runs on, at the app's start. */
    public static void initialize(android.content.Context context) {
        // The context is not used; the call only gets the SDK client and drops the result.
        SdkFactory.getClient();
    }

    /** Stores or deletes the user's signature or initials image ({@code kind}). */
    private static void sendSignatureRequest(String op, String kind, String path, int type, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest(op);
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("kind", kind);
        // The path is sent only for stores, since the deletes pass null.
        if (path != null) req.addDataItem("path", path);
        // 0 means no type, so only setRole's drawn or typed kind reaches the request.
        if (type != 0) req.addDataItem("type", type);
        SdkFactory.getClient().sendRequest(req, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // A null callback still lets the request go out.
                if (callback == null) return;
                if (response.isSuccess()) callback.onCompleted(null);
                else callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** The user left the overview: the searches it ran are dropped from the server. */
    public void exitOverview() {
        JsonRequest req = new JsonRequest("GLOBAL_SEARCH_CLEAR_CACHE");
        req.setRequestId(UUID.randomUUID().toString());
        // Sent without a handler: the answer, success or failure, is not looked at.
        SdkFactory.getClient().sendRequest(req, null);
    }

    /** The people of the user's contact groups (the user's group_member items), as org members. */
    public void loadGroupMembers(Callback<List<GroupMember>> callback) {
        SdkClient sdk = SdkFactory.getClient();
        String userId = sdk.getUserObjectId();
        if (userId == null) {
            // Checked before any request, so with no one signed in nothing is sent.
            callback.onError(403, "not signed in");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addDataItem("property", "group_members");
        // Blocking: the response comes back from sendRequest on this thread.
        JsonResponse response = sdk.sendRequest(req, null);
        if (!response.isSuccess()) {
            callback.onError(response.getErrorCode(), response.getErrorMessage());
            return;
        }
        List<GroupMember> members = new ArrayList<>();
        List<JsonResponseData> items = response.getData().getList("group_members");
        // A missing list is treated as empty, which ends in onCompleted with no members.
        if (items == null) items = new ArrayList<>();
        for (JsonResponseData item : items) {
            // Each group member item points at a user through user_id; items without one are
            // skipped. The member's org is read from that user's own org_id.
            String ref = sdk.getValue(userId, item.getString("id"), "user_id");
            if (ref != null) members.add(new GroupMember(sdk.getValue(ref, null, "org_id"), ref));
        }
        callback.onCompleted(members);
    }

    /** What the signed-in user's org lets the user do. */
    public UserCaps getUserCaps() {
        // A new holder each call; its checks read the org when asked, not when the holder was
        // made.
        return new UserCaps();
    }

    public static class UserCaps {
        /** Whether teams are in use in the user's org. */
        public boolean isTeamEnabled() {
            // Reads the org manager's current org on every call.
            return com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isTeamEnabled();
        }
    }

    /** The binder settings of the user's org. */
    public BinderSettings getBinderSettings() {
        return new BinderSettings();
    }

    public static class BinderSettings {
        public boolean isCompanyTeamDisabled() {
            // Disabled is the negation of the org's company-team flag.
            return !com.belrazo.core.BelrazoCore.getInstance().getOrgManager().getOrg().isCompanyTeamEnabled();
        }
    }

    /**
     * Only one opened binder is tracked; opening another replaces it.
     */
    private BinderInfo openedBinder;

    /** The binder that the user has open on screen, if any. */
    public BinderInfo getOpenedBinder() {
        return openedBinder;
    }

    public void openBinder(BinderInfo binder) {
        openedBinder = binder;
    }

    public void closeBinder(String binderId) {
        // Cleared only when the id matches: open A, open B, close A leaves B open, and a binder
        // with a null id is never cleared this way.
        if (openedBinder != null && openedBinder.getId() != null && openedBinder.getId().equals(binderId)) {
            openedBinder = null;
        }
    }

    @Override
    public void saveSignatureColor(String color, Callback<Void> callback) {
        // The color is written as given onto the signed-in user's "signature_color".
        writeProperty(getCurrentUser(), "signature_color", color, null, callback);
    }
}
