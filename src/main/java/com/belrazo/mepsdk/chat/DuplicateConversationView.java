package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.common.base.BaseView;

/**
 * View contract for the duplicate conversation flow.
 */
public interface DuplicateConversationView extends BaseView {

    /**
     * Called only once the copy exists and any contact invitations have succeeded.
     */
    void onConversationCreated(UserBinder binder);
}
