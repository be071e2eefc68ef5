/*
 * Presenter contract for the create-chat screen, taking no initialization data.
 */
package com.belrazo.mepsdk.internal.landing;

import com.belrazo.binder.common.base.Presenter;

public interface CreateChatPresenter extends Presenter<CreateChatView, Void> {
}
