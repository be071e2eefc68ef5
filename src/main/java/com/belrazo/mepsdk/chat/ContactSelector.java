package com.belrazo.mepsdk.chat;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * Selector that reports the picked contacts to a listener.
 */
public interface ContactSelector {

    void setSelectionListener(ContactSelectionListener listener);

    interface ContactSelectionListener {
        /**
         * Contacts and members arrive as separate lists; members are untyped objects.
         */
        void onContactsSelected(List<ContactInfo> contacts, List<Object> members);
    }
}
