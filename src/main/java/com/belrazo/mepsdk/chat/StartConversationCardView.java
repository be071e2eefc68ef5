/*
 * Callbacks the conversation-card presenter uses to deliver the opened binder or report failure.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

public interface StartConversationCardView extends BaseView {
    void onBinderReady(UserBinder binder);

    void showError();
}
