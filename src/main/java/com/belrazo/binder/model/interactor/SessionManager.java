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
}
