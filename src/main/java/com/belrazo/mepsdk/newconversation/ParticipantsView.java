package com.belrazo.mepsdk.newconversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * The participants step of a new group conversation: several contacts picked from the list.
 */
public interface ParticipantsView {

    void setActionListener(ParticipantsActionListener listener);

    List<ContactInfo> getSelectedContacts();

    void filterContacts(String filter);

    void setProgressVisible(boolean visible);

    interface ParticipantsActionListener {
        void onDismiss();

        void collapseActionView();
    }
}
