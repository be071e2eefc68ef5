package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.common.base.BasePresenter;

/**
 * Keeps the counts of the transactions being processed in the background (all, succeeded,
 * failed) and shows them on the screen's strip whenever the list or the summary comes back on top.
 */
public class TransactionPresenterImpl extends BasePresenter<TransactionListView, Void> implements TransactionListPresenter {
    private int all;
    private int success;
    private int failure;

    /** One run of background processing: how many, and how many succeeded and failed so far. */
    public void setProcessCounts(int all, int success, int failure) {
        this.all = all;
        this.success = success;
        this.failure = failure;
        onBackStackChanged();
    }

    @Override
    public void attachView(TransactionListView view) {
        super.attachView(view);
        onBackStackChanged();
    }

    @Override
    public void onBackStackChanged() {
        if (view != null) {
            view.updateProcessView(all, success, failure);
        }
    }

    @Override
    public void onRetry() {
        // The failed ones go again: they count as not processed until they report back.
        failure = 0;
        onBackStackChanged();
    }
}
