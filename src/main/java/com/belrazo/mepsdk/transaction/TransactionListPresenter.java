package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.common.base.Presenter;

/**
 * Presenter for the transaction list screen. It reports back-stack changes and retries.
 */
public interface TransactionListPresenter extends Presenter<TransactionListView, Void> {
    /**
     * Notify the back stack changed event to user interface
     */
    void onBackStackChanged();

    /**
     * Invoked when try again button clicked.
     */
    void onRetry();
}
