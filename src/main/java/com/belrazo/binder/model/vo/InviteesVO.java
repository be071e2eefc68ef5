package com.belrazo.binder.model.vo;

import java.util.List;
import java.util.Map;

/**
 * Who is invited to a binder or meet: users, e-mail addresses, phone numbers, teams and unique ids.
 */
public class InviteesVO {
    private List<String> emails;
    private List<String> userIds;
    private List<String> teamIds;
    private List<String> phoneNumbers;
    private List<String> uniqueIds;
    private List<String> names;
    private List<String> externalIdpUserIds;

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setExternalIdpUserIds(List<String> externalIdpUserIds) {
        this.externalIdpUserIds = externalIdpUserIds;
    }

    private List<String> shareLinkEmails;
    private List<String> channels;
    private Map<String, List<String>> roles;

    /** The emails that get the meet's link only. */
    public List<String> getShareLinkEmails() {
        return shareLinkEmails;
    }

    public List<String> getChannels() {
        return channels;
    }

    /** The invitees by role name. */
    public Map<String, List<String>> getRoles() {
        return roles;
    }

    /** The extra under which a picker returns who it invites. */
    public static final String EXTRA_INVITEES = "invitees";
}
