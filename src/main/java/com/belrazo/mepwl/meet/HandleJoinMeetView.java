package com.belrazo.mepwl.meet;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.OrgEntity;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * The join-meeting screen, as its presenter tells it what the lookup found.
 */
public interface HandleJoinMeetView extends BaseView {
    /** isMember: the signed-in user is one of the meet's members. */
    void onMeetLoaded(UserBinder meet, boolean isMember);

    void onOrgLoaded(OrgEntity org);

    void showMeetNotFound();

    void showUnableToJoin();

    void close();
}
