package com.belrazo.binder.model.entity;

/**
 * A dial-in number of the org's telephone conference, with the place it serves; the org marks
 * one number as its local default.
 */
public class DialIn {
    private boolean isDefault;
    private String location;
    private String number;

    /** The org's default (local) number. */
    public boolean isLocal() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /** The country or place that the number serves. */
    public String getCountry() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
