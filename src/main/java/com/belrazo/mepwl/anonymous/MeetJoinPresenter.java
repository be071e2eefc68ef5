/*
 * Declares the join and meet-lookup requests the input screen makes of its presenter.
 */
package com.belrazo.mepwl.anonymous;

import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.model.entity.BinderInfo;

interface MeetJoinPresenter extends Presenter<InfoInputView, BinderInfo> {
    void requestJoin(String email, String nickName, String password, String meetId);
    void loadMeetInfo(String meetId);
}
