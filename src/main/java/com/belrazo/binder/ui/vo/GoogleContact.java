package com.belrazo.binder.ui.vo;

import org.parceler.Parcel;

/**
 * A contact known by an email address only, such as one typed to invite.
 */
@Parcel
public class GoogleContact {
    String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
