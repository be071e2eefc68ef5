package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The single sign-on services of a portal: the one for normal users and the one for local
 * (client) users; a slot is null when the portal has none.
 */
public class SsoOption implements Parcelable {
    private final String normalServiceName;
    private final String normalServiceId;
    private final String localServiceName;
    private final String localServiceId;

    public SsoOption() {
        this(null, null, null, null);
    }

    public SsoOption(String normalServiceName, String normalServiceId, String localServiceName, String localServiceId) {
        this.normalServiceName = normalServiceName;
        this.normalServiceId = normalServiceId;
        this.localServiceName = localServiceName;
        this.localServiceId = localServiceId;
    }

    public String getNormalServiceName() {
        return normalServiceName;
    }

    public String getNormalServiceId() {
        return normalServiceId;
    }

    public String getLocalServiceName() {
        return localServiceName;
    }

    public String getLocalServiceId() {
        return localServiceId;
    }

    /** Passed whole to the login screen in its arguments. */
    public static final Creator<SsoOption> CREATOR = new Creator<SsoOption>() {
        @Override
        public SsoOption createFromParcel(Parcel in) {
            return new SsoOption(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public SsoOption[] newArray(int size) {
            return new SsoOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(normalServiceName);
        dest.writeString(normalServiceId);
        dest.writeString(localServiceName);
        dest.writeString(localServiceId);
    }
}
