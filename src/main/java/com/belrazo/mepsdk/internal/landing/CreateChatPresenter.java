package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.core.mvp.Presenter;

/**
 * Takes no init data, hence Void.
 */
public interface CreateChatPresenter extends Presenter<CreateChatView, Void> {
}
