package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a transaction and the buttons that answer it.
 */
public class TransactionStep {
    private final JsonResponseData data;

    TransactionStep(JsonResponseData data) {
        this.data = data;
    }

    public String getId() {
        return data.getString("id");
    }

    public List<Transaction.TransactionButton> getButtons() {
        List<Transaction.TransactionButton> buttons = new ArrayList<>();
        for (JsonResponseData b : data.getList("buttons")) {
            Transaction.TransactionButton button = new Transaction.TransactionButton();
            button.id = b.getString("id");
            button.primary = b.getBoolean("is_primary");
            buttons.add(button);
        }
        return buttons;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
