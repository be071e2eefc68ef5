package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A contact known by a phone number only, such as one typed to invite.
 */
@Parcel
public class LocalContact {
    String phoneNum;

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
}
