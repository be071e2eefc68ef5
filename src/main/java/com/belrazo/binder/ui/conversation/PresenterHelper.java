package com.belrazo.binder.ui.conversation;

/**
 * Brings a screen's presenter into use (the binder opened); a presenter already active stays so.
 */
final class PresenterHelper {
    private PresenterHelper() {
    }

    static void activate(BinderPresenter presenter) {
        if (presenter != null) presenter.activate();
    }
}
