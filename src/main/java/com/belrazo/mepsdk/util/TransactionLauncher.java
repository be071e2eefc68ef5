/*
 * Opens the transaction detail screen for a transaction, using the transaction's object id and its
 * id.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailActivity;

/**
 * Opens a transaction on its screen, as a transaction link does.
 */
public class TransactionLauncher {
    public static void open(Context context, BoardTransaction transaction) {
        Intent intent = TransactionDetailActivity.createIntent(context, transaction.getObjectId(), transaction.getId());
        // An activity started from a non-activity context, such as the application, needs
        // NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
