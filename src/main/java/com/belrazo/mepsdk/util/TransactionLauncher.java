package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.model.entity.BoardTransaction;
import com.belrazo.mepsdk.domain.OpenChat;

/**
 * Opens a transaction in the chat of its binder ("transaction_id").
 */
public class TransactionLauncher {
    public static void open(Context context, BoardTransaction transaction) {
        Intent intent = OpenChat.ChatActivity.newIntent(context, transaction.getUserBinder(), null, false);
        intent.putExtra("transaction_id", transaction.getId());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
