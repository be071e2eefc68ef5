package com.belrazo.mepsdk.profile;

/**
 * The welcome message that goes to clients with the user's invitations: loaded into the view on
 * attach and saved on request.
 */
interface InvitationMessageContract {
    void attach(InvitationMessageView view);

    void saveMessage(String msg);

    void detach();

    void cleanup();
}
