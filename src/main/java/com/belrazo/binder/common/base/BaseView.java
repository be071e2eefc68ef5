package com.belrazo.binder.common.base;

/**
 * A presenter's view: shows and hides the progress of the presenter's work.
 */
public interface BaseView {

    void showProgress();

    void hideProgress();
}
