package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction (an approval flow with steps) of a binder: item mId of the binder object.
 */
public class Transaction extends Entity {

    /** A button of a step; the primary one submits it. */
    public static class TransactionButton {
        public String id;
        public boolean primary;
    }

    /** One step of a transaction: item mId of the binder object. */
    public static class TransactionStep extends Entity {
        public TransactionStep(String binderId, String stepId) {
            super(stepId, binderId);
        }

        public List<TransactionButton> getButtons() {
            List<TransactionButton> buttons = new ArrayList<>();
            String text = getString("buttons");
            if (text == null) return buttons;
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    JsonResponseData b = new JsonResponseData(array.getJSONObject(i));
                    TransactionButton button = new TransactionButton();
                    button.id = b.getString("id");
                    button.primary = b.getBoolean("is_primary");
                    buttons.add(button);
                }
            } catch (JSONException e) {
                return buttons;
            }
            return buttons;
        }
    }

    /** A record of a step taken: item mId of the binder object. */
    public static class TransactionStepLog extends Entity {
        public TransactionStepLog(String binderId, String logId) {
            super(logId, binderId);
        }
    }

    protected Transaction(String binderId, String transactionId) {
        super(transactionId, binderId);
    }

    public static Transaction create(String binderId, String transactionId) {
        return new Transaction(binderId, transactionId);
    }

    public String getBoardId() {
        return mObjectId;
    }

    public int getTransactionType() {
        return getInt("transaction_type");
    }

    /** The list values of the transaction, as JSON text. */
    public String getData() {
        return getString("data");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }
}
