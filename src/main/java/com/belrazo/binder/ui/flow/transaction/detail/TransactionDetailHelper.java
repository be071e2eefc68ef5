package com.belrazo.binder.ui.flow.transaction.detail;

import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.core.BelrazoCore;

/**
 * Opens a transaction of a link: it can be shown (true) when the signed-in user is in its binder
 * and the binder holds it.
 */
public class TransactionDetailHelper {

    public static void joinTransaction(String binderId, String transactionId, Callback<Boolean> callback) {
        boolean inBinder = BelrazoCore.getInstance().getConversationProvider().getConversation(binderId) != null;
        callback.onCompleted(inBinder && Transaction.create(binderId, transactionId).getString("id") != null);
    }
}
