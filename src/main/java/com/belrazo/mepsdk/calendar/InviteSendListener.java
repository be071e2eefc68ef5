/*
 * Handles the result of starting a meet from CallNowPresenterImpl. On success it sorts the chosen
 * contacts into team id, user id, unique id, email and name lists and invites them to the new
 * session through LiveMeetManager. When a topic was given it also loads the session's binder so
 * MeetUpdater can set the topic, and then it tells the view to open the meet and close. On error
 * it hides progress for any code but 409.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.interactor.BinderLoader;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

class InviteSendListener implements LiveMeetManager.MeetCallback {
    final CallNowPresenterImpl presenter;
    /**
     * A raw list whose items are cast to ContactInfo one by one; null items are skipped.
     */
    final List contacts;
    final String topic;
    final boolean videoEnabled;

    InviteSendListener(CallNowPresenterImpl presenter, List contacts, String topic, boolean videoEnabled) {
        this.presenter = presenter;
        this.contacts = contacts;
        this.topic = topic;
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void onSuccess(String sessionId) {
        if (contacts != null && contacts.size() > 0) {

            List<String> emailList = new ArrayList<>();
            List<String> nameList  = new ArrayList<>();
            List<String> userIdList = new ArrayList<>();
            List<String> teamIdList = new ArrayList<>();
            List<String> uniqueIdList = new ArrayList<>();
            for (Object u : contacts) {
                ContactInfo ci = (ContactInfo) u;
                if (ci == null) {
                    continue;
                }

                Object entity = ci.getEntity();
                // Contact entities and team Actors are invited by team id. A team Actor without a
                // contact is skipped entirely.
                if (entity instanceof Contact) {
                    Contact contact = (Contact) entity;
                    teamIdList.add(contact.getTeamId());
                    continue;
                } else if (entity instanceof Actor) {
                    Actor member = (Actor) entity;
                    if (member.isTeam()) {
                        Contact mContact = member.getContact();
                        if (mContact != null) {
                            String teamId = mContact.getTeamId();
                            teamIdList.add(teamId);
                        }
                        continue;
                    }
                }

                String mail = ci.getEmail();
                String name = ci.getDisplayName();
                String userId = ci.getUserId();
                String uniqueId = ci.getUniqueId();
                // Each contact lands in only the first list whose value is non-empty, checked in
                // the order user id, unique id, email, name. For example, a contact with both a
                // user id and an email goes only to userIdList, and one with none of the four is
                // not invited.
                if (!TextUtils.isEmpty(userId)) {
                    userIdList.add(userId);
                } else if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueIdList.add(uniqueId);
                } else if (!TextUtils.isEmpty(mail)) {
                    emailList.add(mail);
                } else if (!TextUtils.isEmpty(name)) {
                    nameList.add(name);
                }
            }
            InviteesVO iv = new InviteesVO();
            iv.setEmails(emailList);
            iv.setNames(nameList);
            iv.setUserIds(userIdList);
            iv.setTeamIds(teamIdList);
            iv.setUniqueIds(uniqueIdList);
            // InviteCallback hides progress once the invitation finishes.
            LiveMeetManager.getInstance().inviteInvitees(iv, null, new InviteCallback(this));
        } else {
            // With nothing to invite, progress is hidden right away.
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }

        if (!TextUtils.isEmpty(topic)) {
            BinderLoader binderLoader = new BinderLoader();
            // The binder is loaded by the meet's session id, and MeetUpdater then applies the
            // topic to it.
            binderLoader.loadBinder(sessionId, new MeetUpdater(this));
        }

        if (presenter.view != null) {
            // This runs as soon as the invitation is issued, without waiting for InviteCallback.
            presenter.view.clearSelection();
            presenter.view.onClose();
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        if (errorCode != 409) {
            ProgressHelper.hide();
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
        }
    }
}
