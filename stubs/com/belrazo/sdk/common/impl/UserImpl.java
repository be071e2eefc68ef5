// Stand-in for the maker's embedding SDK (com.belrazo.sdk.common.impl.UserImpl, not obtainable):
// the SDK's user, made from a binder member or a meet roster entry, passed between screens.
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.sdk.common.model.User;

public class UserImpl implements User, Parcelable {
    private final String uniqueId;
    private final String name;
    private Assignee userObject;

    public UserImpl(Assignee user) {
        this(user == null ? null : user.getUniqueId(), user == null ? null : user.getName());
        this.userObject = user;
    }

    private UserImpl(String uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(name);
    }

    public static final Creator<UserImpl> CREATOR = new Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel in) {
            return new UserImpl(in.readString(), in.readString());
        }

        @Override
        public UserImpl[] newArray(int size) {
            return new UserImpl[size];
        }
    };

    /** The member or roster entry the user was made from; null after parcelling. */
    public Assignee getUserObject() {
        return userObject;
    }

    @Override
    public void fetchAvatar(com.belrazo.sdk.common.ApiCallback<String> callback) {
        if (userObject == null) {
            callback.onError(404, "no user");
        } else {
            callback.onCompleted(userObject.getPicture2x());
        }
    }
}
