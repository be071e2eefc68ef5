/*
 * Creates a copy of a conversation, then invites chosen contacts into the copy. initialize must
 * run first to create the interactor. createConversation shows progress and calls duplicate; on
 * success it passes the new binder to inviteContacts, which reports it to the view and hides
 * progress. Each callback checks for a view, so detachView stops updates without cancelling work,
 * and cleanup releases the interactor so later calls do nothing.
 */
package com.belrazo.mepsdk.chat;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.UserBinderInteractor;
import com.belrazo.binder.model.interactor.UserBinderInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.common.base.Presenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.util.InviteesHelper;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Presenter for creating a duplicate conversation.
 */
public class DuplicateConversationPresenter implements Presenter<DuplicateConversationView, Void> {

    private DuplicateConversationView view;
    private UserBinderInteractor interactor;

    /**
     * With no contacts the new conversation is reported at once. Otherwise the contacts are
     * converted to invitees and the report waits for the invite to finish.
     */
    private void inviteContacts(final UserBinder binder, List<ContactInfo> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            if (view != null) {
                view.onConversationCreated(binder);
                view.hideProgress();
            }
            return;
        }
        InviteesVO vo = InviteesHelper.fromContacts(contacts);
        interactor.inviteMembers(binder, vo, 200, null, false, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (view != null) {
                    view.onConversationCreated(binder);
                    view.hideProgress();
                }
            }

            // On an invite error the duplicate already exists, but only progress is hidden;
            // onConversationCreated is not called.
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("DuplicateConversationContract.Presenter", "errorCode {} message {}", Integer.valueOf(errCode), errMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void attachView(DuplicateConversationView view) {
        this.view = view;
    }

    public void createConversation(UserBinder binder, String topic, final List<ContactInfo> contacts) {
        // Does nothing before initialize(), for a null binder, or for an empty topic; no
        // progress is shown in those cases.
        if (interactor == null || binder == null || TextUtils.isEmpty(topic)) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        interactor.duplicate(binder, topic, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder newBinder) {
                inviteContacts(newBinder, contacts);
            }

            // A failed duplicate logs the code and message and hides progress; nothing reaches
            // inviteContacts.
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e("DuplicateConversationContract.Presenter", "errorCode {} message {}", Integer.valueOf(errCode), errMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void initialize(Void args) {
        interactor = new UserBinderInteractorImpl();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Nulling interactor makes createConversation's guard return early until initialize runs
     * again.
     */
    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }
}
