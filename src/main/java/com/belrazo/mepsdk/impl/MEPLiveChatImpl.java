/*
 * Mutable live-chat item holding a name and a status that starts as closed, so getStatus is
 * non-null until setStatus(null) is called; LiveChatManager changes instances through the setters
 * and passes the same objects to listeners.
 */
package com.belrazo.mepsdk.impl;

import com.belrazo.mepsdk.data.LiveChatItem;
import com.belrazo.mepsdk.data.LiveChatStatus;

public class MEPLiveChatImpl implements LiveChatItem {
    private String name;
    private LiveChatStatus status;

    public MEPLiveChatImpl() {
        status = LiveChatStatus.MEPLiveChatClosed;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public LiveChatStatus getStatus() {
        return status;
    }

    public void setStatus(LiveChatStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MEPLiveChatImpl{" +
                "mName='" + name + '\'' +
                ", mStatus=" + status +
                '}';
    }
}
