/*
 * Reads and writes the invitation message kept as the value of the session's tag named
 * "invitation_message". attach shows that value, or an empty string when the tag is absent or
 * empty. saveMessage creates or updates that tag.
 */
package com.belrazo.mepsdk.profile;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.BinderInteractor2;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.entity.Tag;

final class InvitationMessagePresenter implements InvitationMessageContract {
    private final BinderInteractor2 interactor = SessionManager.getBinderInteractor();
    private InvitationMessageView view;

    private Tag findInvitationTag() {
        for (Tag tag : interactor.getTags()) {
            if ("invitation_message".equals(tag.getName())) {
                return tag;
            }
        }
        return null;
    }

    @Override
    public void attach(InvitationMessageView view) {
        this.view = view;
        Tag invitationTag = findInvitationTag();
        String message = null;
        if (invitationTag != null) {
            message = invitationTag.getValue();
        }
        this.view.showMessage(TextUtils.isEmpty(message) ? "" : message);
    }

    @Override
    public void saveMessage(String msg) {
        Tag tag = findInvitationTag();
        if (tag == null) {
            // With no tag yet, the message is written through setDescription under the tag's name.
            interactor.setDescription("invitation_message", msg, null);
        } else if (!msg.equals(tag.getValue())) {
            interactor.updateTag(tag, msg, null);
        }
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }
}
