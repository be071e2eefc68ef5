package com.belrazo.binder.model.entity;

/**
 * A transaction (an approval flow with steps) of a binder: item mId of the binder object.
 */
public abstract class Transaction extends Entity {

    /** A button of a step; the primary one submits it. */
    public static class TransactionButton {
        public String id;
        public boolean primary;
    }

    protected Transaction(String binderId, String transactionId) {
        super(transactionId, binderId);
    }

    public abstract String getBoardId();

    public abstract int getTransactionType();

    /** The list values of the transaction, as JSON text. */
    public String getData() {
        return getString("data");
    }

    public long getCreatedTime() {
        return getLong("created_time");
    }
}
