package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.BaseView;

/**
 * The chat info screen as {@link ChatInfoPresenter} drives it.
 */
public interface ChatInfoView extends BaseView {
}
