/*
 * Defines how an invite screen is driven: callers add typed emails or phone numbers, read or
 * remove selections, and receive selection and empty-list callbacks through Listener.
 */
package com.belrazo.mepsdk.invite;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface InviteContract {

    interface Listener {
        void onContactSelected(ContactInfo item);
        void onSelectAllChanged(boolean isEmpty);
    }

    void setListener(Listener listener);

    void addEmailContact(String email);

    void addPhoneContact(String phoneNumber);

    List<ContactInfo> getSelectedContacts();

    void removeSelectedContact(ContactInfo item);
}
