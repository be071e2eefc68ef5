/*
 * Rendering calls the profile presenter makes: one for a member's profile, one for presence and
 * out-of-office status.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.common.base.BaseView;

public interface ProfileView extends BaseView {
    void showProfile(Member user);

    void showPresenceStatus(PresenceInteractor.PresenceData data, Member me);
}
