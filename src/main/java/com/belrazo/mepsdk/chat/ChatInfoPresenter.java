/*
 * Presenter contract over a UserBinder for a ChatInfoView: reports edit rights and privacy, and
 * saves privacy, topic and description.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.common.base.Presenter;

/*
 * Chat info presenter contract.
 */
public interface ChatInfoPresenter extends Presenter<ChatInfoView, UserBinder> {

    boolean canEdit();

    boolean isPrivate();

    void updateInfo(boolean isPrivate, String topic, String description);
}
