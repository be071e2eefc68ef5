package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.common.base.BaseView;

/**
 * View side of the transaction list screen. The activity hides the strip when all is zero or less,
 * or when every transaction succeeded.
 */
public interface TransactionListView extends BaseView {

    /**
     * Update the view for notification of transactions processing
     * @param all the total number of transactions.
     * @param success the successful number of transactions.
     * @param failure the failure number of transactions.
     */
    void updateProcessView(int all, int success, int failure);

}
