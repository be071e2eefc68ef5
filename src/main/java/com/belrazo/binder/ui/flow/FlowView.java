package com.belrazo.binder.ui.flow;

import com.belrazo.binder.common.base.BaseView;

/**
 * The view of a flow detail screen (a to-do or a text message in a flow).
 */
public interface FlowView extends BaseView {

    /** The flow object's binder has loaded. */
    void onBinderChanged(com.belrazo.binder.model.entity.BinderObject binder);

    /** The flow's feed changed: the replies are drawn again. */
    void refreshFeeds();

    /** The flow was deleted. */
    void onFlowRemoved();

    /** The address where the user links their account to the bot. */
    void onBotAccountLinked(String uri);
}
