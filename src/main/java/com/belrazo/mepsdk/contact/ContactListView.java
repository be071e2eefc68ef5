package com.belrazo.mepsdk.contact;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.interactor.PresenceInteractor;

import java.util.Collection;
import java.util.List;

/**
 * View contract the contacts presenter uses to render, diff, select and append Assignee rows.
 */
public interface ContactListView extends BaseView {
    // Show all items
    public void setListItems(List<? extends Assignee> items);

    /**
     * The internal list takes exactly List<Assignee>, while the external list accepts a list of
     * any Assignee subtype.
     */
    public void showInternalContacts(List<Assignee> obj);

    public void showExternalContacts(List<? extends Assignee> obj);

    // Show new contact items
    public void addContacts(List<? extends Assignee> contacts);

    // Show removed contact items
    public void removeContacts(List<? extends Assignee> contacts);

    // Set list selectable ,with checkbox enabled
    public void setSelectable(boolean selectable);

    // Show selected items
    public void showSelectedItems(Collection<PresenceInteractor.PresenceData> datas);

    // Show team members only
    public void showMembers(List<Assignee> items);

    // Show teams only
    public void showTeams(List<Contact> teams);

    // Show modified items
    public void showContactDiff(List<? extends Assignee> added, List<? extends Assignee> removed);

    // Show contact list item updates
    public void updateContact(Assignee assignee);

    // Append new items
    public void appendContacts(List<? extends Assignee> items);

    /**
     * Receives the contacts found by a lookup, for the view to add to its list.
     */
    public void showFoundContacts(List<Assignee> contacts2add);
}
