// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.impl, not obtainable): the chat
// controller an embedding app registers for a binder, holding the hooks it set.
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ActionListener;

public class ChatControllerImpl {
    private ActionListener<TodoImpl> openTodoActionListener;

    public ActionListener<TodoImpl> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<TodoImpl> listener) {
        this.openTodoActionListener = listener;
    }
}
