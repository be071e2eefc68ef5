/*
 * Declares the callbacks through which the presenter reports join outcomes and meet details to the
 * screen.
 */
package com.belrazo.mepwl.anonymous;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

interface InfoInputView extends BaseView {
    void finishJoin();
    void showJoinError(int error, String message);
    void showPasswordError();
    void setMeetBinder(UserBinder meetBinder);
    void showParticipantLimitError();
}
