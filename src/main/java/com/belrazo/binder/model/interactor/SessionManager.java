package com.belrazo.binder.model.interactor;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.entity.Member;

/**
 * The signed-in user's session: who is signed in and in which org.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when no one is signed in. */
    public Member getCurrentUser() {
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
        return user != null && user.getBoolean("external_enabled");
    }

    /** The signed-in user, whose settings (name, flags) are read from it; null when signed out. */
    public Member getSettings() {
        return getCurrentUser();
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
        return new com.belrazo.binder.model.entity.AccountEntity(email != null ? email : user.getString("phone_number"));
    }

    public String getFullName() {
        Member user = getCurrentUser();
        return user != null ? user.getName() : null;
    }

    /** The name that the user signs with, when one was set. */
    public String getDescription() {
        Member user = getCurrentUser();
        return user != null ? user.getString("signature_name") : null;
    }

    /** Sets the name that the user signs with. */
    public void archiveBinder(String name, final Callback<Void> callback) {
        getCurrentUser().setString("signature_name", name, new com.belrazo.binder.common.PropertyRequestCallback("signature_name",
                new com.belrazo.binder.model.entity.Entity.CompletionCallback() {
                    @Override
                    public void onCompleted(String entityId, String result) {
                        if (callback != null) callback.onCompleted(null);
                    }

                    @Override
                    public void onError(String entityId, int errorCode, String errorMessage) {
                        if (callback != null) callback.onError(errorCode, errorMessage);
                    }

                    @Override
                    public void onProgress(String entityId, long current, long total) {
                    }
                }));
    }

    /** The path of the user's stored signature image; an error 404 when none is stored. */
    public void fetchSignature(com.belrazo.binder.model.entity.Entity.CompletionCallback callback) {
        fetchImage("signature_path", callback);
    }

    /** The path of the user's stored initials image; an error 404 when none is stored. */
    public void fetchInitials(com.belrazo.binder.model.entity.Entity.CompletionCallback callback) {
        fetchImage("initials_path", callback);
    }

    private void fetchImage(String key, com.belrazo.binder.model.entity.Entity.CompletionCallback callback) {
        Member user = getCurrentUser();
        String path = user != null ? user.getString(key) : null;
        if (callback == null) return;
        if (path == null) {
            callback.onError(user != null ? user.getId() : null, 404, "no " + key);
        } else {
            callback.onCompleted(user.getId(), path);
        }
    }
}
