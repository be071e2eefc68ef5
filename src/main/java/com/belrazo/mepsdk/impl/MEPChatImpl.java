/*
 * Wraps a Chat for the SDK, keeping its id and topic and deriving a chat type and an active flag
 * from the chat's user binder at construction. Both constructors cast the chat to ChatImpl. Only
 * the wrapped chat is parceled, so the type and the active flag are computed again from the binder
 * whenever an instance is rebuilt from a Parcel.
 */
package com.belrazo.mepsdk.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.PermissionUtil;
import com.belrazo.mepsdk.data.Identifiable;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;

public class MEPChatImpl implements Identifiable, Parcelable {
    private final Chat chat;
    private final String chatId;
    private ChatType chatType;
    private boolean active;
    private String topic;

    public MEPChatImpl(final Chat chat) {
        this.chat = chat;
        this.chatId = chat.getId();
        this.topic = chat.getTopic();
        updateChatType(chat);
        updateActiveState(chat);
    }

    /**
     * Active means a binder exists, is not inactive, and is either not social or has social status
     * 0; a missing binder counts as inactive.
     */
    private void updateActiveState(Chat chat) {
        ChatImpl chatImpl = (ChatImpl) chat;
        final UserBinder binder = chatImpl.getUserBinder();
        if (binder == null) {
            active = false;
            return;
        }
        final boolean isActive = !binder.isInactive()
                && (!PermissionUtil.isSocialBinder(binder) ||
                PermissionUtil.getSocialStatus(binder) == 0);
        active = isActive;
    }

    /**
     * A social binder with social type 10 or 30 gets the matching social ChatType; every other
     * case, a missing binder included, is Normal.
     */
    private void updateChatType(final Chat chat) {
        final ChatImpl chatImpl = (ChatImpl) chat;
        UserBinder binder = chatImpl.getUserBinder();
        if (binder != null && PermissionUtil.isSocialBinder(binder)) {
            if (binder.getSocialType() == 10) {
                chatType = ChatType.WeChat;
            } else if (binder.getSocialType() == 30) {
                chatType = ChatType.WhatsApp;
            } else {
                chatType = ChatType.Normal;
            }
        } else {
            chatType = ChatType.Normal;
        }
    }

    public UserBinder getUserBinder() {
        if (this.chat == null) {
            return null;
        }
        return ((ChatImpl) this.chat).getUserBinder();
    }

    @Override
    public String getId() {
        return chatId;
    }

    @Override
    public String toString() {
        return "MEPChat{" +
                "mId='" + chatId + '\'' +
                ", mType=" + chatType +
                ", mIsActive=" + active +
                '}';
    }

    /**
     * Reads the ChatImpl with that class's loader and derives the other fields again, the same way
     * as the public constructor.
     */
    MEPChatImpl(Parcel in) {
        chat = in.readParcelable(ChatImpl.class.getClassLoader());
        this.chatId = chat.getId();
        this.topic = chat.getTopic();
        updateChatType(chat);
        updateActiveState(chat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the chat; the id, topic, type and active flag are derived again on read.
        dest.writeParcelable(chat, flags);
    }

    public static final Creator<MEPChatImpl> CREATOR = new Creator<MEPChatImpl>() {
        @Override
        public MEPChatImpl createFromParcel(Parcel in) {
            return new MEPChatImpl(in);
        }

        @Override
        public MEPChatImpl[] newArray(int size) {
            return new MEPChatImpl[size];
        }
    };
}
