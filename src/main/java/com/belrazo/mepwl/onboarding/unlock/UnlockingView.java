package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.mepwl.login.LoginView;

/**
 * Login view extended with one extra callback for the org id lookup.
 */
public interface UnlockingView extends LoginView {

    /**
     * Called from fetchMockOrgId with the org's group id, and only when a non-null org came back.
     */
    void showOrgId(String orgId);
}
