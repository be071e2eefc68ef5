// Stand-in for the maker's embedding SDK (com.belrazo.sdk.chat.impl, not obtainable): a chat as
// handed to the embedding app's hooks, over the user's conversation.
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;

public class ChatImpl implements Chat {
    private final UserBinder userBinder;

    public ChatImpl(UserBinder userBinder) {
        this.userBinder = userBinder;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    /** The binder id of the conversation. */
    @Override
    public String getId() {
        return userBinder == null ? null : userBinder.getBoardId();
    }

    @Override
    public String getTopic() {
        return userBinder == null ? null : userBinder.getName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userBinder == null ? null : userBinder.getId());
        dest.writeString(userBinder == null ? null : userBinder.getObjectId());
    }

    public static final Creator<ChatImpl> CREATOR = new Creator<ChatImpl>() {
        @Override
        public ChatImpl createFromParcel(Parcel in) {
            String itemId = in.readString();
            String objectId = in.readString();
            return new ChatImpl(itemId == null ? null : new UserBinder(itemId, objectId));
        }

        @Override
        public ChatImpl[] newArray(int size) {
            return new ChatImpl[size];
        }
    };
}
