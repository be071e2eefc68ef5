/*
 * Contract for the contact list presenter, bound through the base Presenter to a ContactListView
 * with a Void second type. It declares operations for filtering, search mode, editing, progress,
 * load-more, the empty state, invite results and whether to include the current user. No behaviour
 * is defined here.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.common.base.Presenter;

public interface ContactListPresenter extends Presenter<ContactListView, Void> {
    public void setFilter(ContactFilter filter, boolean isFilterContacts, boolean isFilterTeams);

    public void setLoadMoreVisible(boolean visible, boolean enabled);

    public void showEmpty();

    public void showSearchResult(String keyword, boolean isContactsEmpty);

    public void setSearchMode(boolean isSearchMode);

    public void setEditable(boolean isEditable);

    public void setProgressVisible(boolean isVisible);

    public void showInviteResult(String firstName, boolean isEmail, boolean isSuccess,
                                 ContactFilter filter);

    public void setIncludeSelf(boolean include);
}
