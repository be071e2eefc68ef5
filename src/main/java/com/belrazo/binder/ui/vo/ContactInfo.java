package com.belrazo.binder.ui.vo;

/**
 * A contact as the pickers and invite screens pass it around (a member, a team, an address-book
 * entry or a typed email or phone number).
 */
public class ContactInfo {
}
