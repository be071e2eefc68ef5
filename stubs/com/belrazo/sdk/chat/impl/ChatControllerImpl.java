// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.impl, not obtainable): the chat
// controller an embedding app registers for a binder, holding the hooks it set.
package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.common.ActionListener;

public class ChatControllerImpl implements com.belrazo.sdk.chat.controller.ChatController {
    private ActionListener<TodoImpl> openTodoActionListener;

    public ActionListener<TodoImpl> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public void setOpenTodoActionListener(ActionListener<TodoImpl> listener) {
        this.openTodoActionListener = listener;
    }

    /** The item that the chat screen was last asked to open ("file 3", "signature 2", "todo 5"). */
    private String openRequest;

    public void openFile(String sequence) {
        openRequest = "file " + sequence;
    }

    public void openSignature(String sequence) {
        openRequest = "signature " + sequence;
    }

    public void openTodo(String sequence) {
        openRequest = "todo " + sequence;
    }

    public String getOpenRequest() {
        return openRequest;
    }

    /** The chat that the controller belongs to (null when made without one). */
    private ChatImpl chat;
    private com.belrazo.sdk.chat.controller.ChatConfig chatConfig;

    public ChatControllerImpl() {
    }

    public ChatControllerImpl(ChatImpl chat) {
        this.chat = chat;
    }

    public ChatImpl getChat() {
        return chat;
    }

    public void setChatConfig(com.belrazo.sdk.chat.controller.ChatConfig config) {
        this.chatConfig = config;
    }

    public com.belrazo.sdk.chat.controller.ChatConfig getChatConfig() {
        return chatConfig;
    }

    /** Drops the hooks; the controller is not used after this. */
    public void cleanup() {
        openTodoActionListener = null;
        chatConfig = null;
    }

    private final java.util.List<ChatTab> extraTabs = new java.util.ArrayList<>();
    private com.belrazo.sdk.common.EventListener<Void> onChatDeleteEventListener;

    /** The tabs the app adds to the binder screen, after its own. */
    @Override
    public java.util.List<ChatTab> getExtraTabs() {
        return extraTabs;
    }

    public void addExtraTab(ChatTab tab) {
        extraTabs.add(tab);
    }

    @Override
    public com.belrazo.sdk.common.EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeleteEventListener;
    }

    public void setOnChatDeleteEventListener(com.belrazo.sdk.common.EventListener<Void> listener) {
        this.onChatDeleteEventListener = listener;
    }
}
