/*
 * Sorts picked contacts into four invitee lists: team ids, user ids, phone numbers and e-mail
 * addresses. Each contact lands in at most one of them.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns picked contacts into invitees.
 */
public final class InviteesHelper {
    private InviteesHelper() {
    }

    /** A team by its id, a user by user id, else a typed phone number or e-mail address. */
    public static InviteesVO fromContacts(List<ContactInfo> contacts) {
        List<String> teamIds = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        List<String> phones = new ArrayList<>();
        List<String> emails = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            // The order sets precedence. A team always goes by its team id, and a phone number
            // wins over an e-mail address. A contact with none of these is silently dropped, and
            // all four lists are set even when empty.
            if (contact.isTeam()) {
                teamIds.add(contact.getTeamId());
            } else if (!TextUtils.isEmpty(contact.getUserId())) {
                userIds.add(contact.getUserId());
            } else if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
                phones.add(contact.getPhoneNumber());
            } else if (!TextUtils.isEmpty(contact.getEmail())) {
                emails.add(contact.getEmail());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setTeamIds(teamIds);
        invitees.setUserIds(userIds);
        invitees.setPhoneNumbers(phones);
        invitees.setEmails(emails);
        return invitees;
    }
}
