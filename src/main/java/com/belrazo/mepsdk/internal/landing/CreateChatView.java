/*
 * View that the create-chat presenter notifies once a new conversation exists.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.UserBinder;

public interface CreateChatView extends BaseView {
    void onConversationCreated(UserBinder binder);
}
