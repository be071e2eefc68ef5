package com.belrazo.mepsdk.newconversation;

import android.view.View;

import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * The first step of a new conversation: the contact list with the "new group", "invite client"
 * and "social" entries on top. The host hears the picks through the action listener.
 */
public interface NewConversationView {

    void setTopVisible(boolean visible);

    void filterContacts(String filter);

    void setProgressVisible(boolean visible);

    interface NewConversationActionListener {
        void collapseActionView();

        /** A contact was tapped: a 1:1 conversation with it. */
        void onContactPicked(ContactInfo contact);

        void onCreateProjectClick(View view);

        void onInviteClientClick(View view);

        void onSocialClick(View view);
    }
}
