/*
 * Builds the transaction from the binder and transaction ids in its launch intent. It shows the
 * transaction's title both as the content text and as the window title. createIntent starts it
 * with those two extras.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Transaction;

/**
 * A transaction of a binder: its title.
 */
public class TransactionDetailActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, String binderId, String transactionId) {
        return new Intent(context, TransactionDetailActivity.class)
                .putExtra("binder_id", binderId).putExtra("transaction_id", transactionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras come from createIntent; if the activity is started without them, null ids
        // are passed on.
        Transaction transaction = Transaction.create(getIntent().getStringExtra("binder_id"),
                getIntent().getStringExtra("transaction_id"));
        TextView title = new TextView(this);
        title.setText(transaction.getString("title"));
        setContentView(title);
        setTitle(transaction.getString("title"));
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key press on this screen is reported to BaseActivity.userActive as user
        // activity.
        com.belrazo.binder.common.base.BaseActivity.userActive(this);
    }
}
