/*
 * Drives a contact list view from a ContactManager: setFilter shows a cached first page and then a
 * server first page, setSearchMode and showSearchResult fetch further pages, and showInviteResult
 * starts a keyword search. Pages pass through AssigneeFilter, may be merged with session group
 * members, and for the ALL filter are followed by collaborator suggestions once the last page
 * arrives. Async callbacks share the contacts, suggestion, relation and paging fields, and check
 * searchMode, keyword and contactType to drop stale results. initialize must run first to obtain
 * the manager and interactors, and cleanup undoes its registrations.
 */
package com.belrazo.mepsdk.contact;

import android.os.Bundle;
import android.text.TextUtils;

import org.apache.commons.lang3.StringUtils;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.entity.AssigneeItem;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupMember;
import com.belrazo.binder.model.entity.RelationContact;
import com.belrazo.binder.model.interactor.Callback;
import com.belrazo.binder.model.interactor.OrgTeamInteractor;
import com.belrazo.binder.model.interactor.OrgTeamInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.model.interactor.SubscriptionInteractor;
import com.belrazo.binder.model.interactor.SubscriptionInteractorImpl;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.core.ContactListener;
import com.belrazo.core.ContactManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.presence.TeamListener;
import com.belrazo.util.AppExecutors;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One object serves as listener for several sources: the presence manager (registered in
 * attachView), the relation contacts of the ContactManager (registered in loadRelationContacts),
 * the team interactor (set in fetchTeams), the subscription interactor and EventBus (both set up
 * in initialize).
 */
public class ContactsPresenter
        implements ContactListPresenter, SubscriptionInteractor.Listener, TeamListener,
        ContactListener<RelationContact>, OrgTeamInteractor.Listener {
    /**
     * Log tag passed to every Log call in this class.
     */
    static final String TAG = "h";
    ContactListView view;
    /**
     * Keyword of the latest search; search callbacks compare it with the keyword their callback
     * object was built with and discard the page when they differ.
     */
    String keyword;
    /**
     * Contacts of the current non-search list. setFilter replaces it with the page list it
     * receives, and setSearchMode appends later pages to it; presence updates and showEmpty read
     * it.
     */
    List<Assignee> contacts = new ArrayList<>();
    /**
     * Set through setEditable. Non-search page callbacks return early while it is true, and search
     * page callbacks return early while it is false, so a late reply never overwrites the other
     * mode's list.
     */
    boolean searchMode;
    /**
     * Current filter. ALL admits disabled and non-internal users and enables suggestion loading
     * after the last page; EXTERNAL is set by setLoadMoreVisible and gates relation updates to the
     * view.
     */
    ContactFilter contactType;
    /**
     * Paging cursor taken from the last page reply; hasNext starts true so the first paging
     * request is allowed.
     */
    boolean hasNext = true;
    long nextStartSequence = 0;
    /**
     * Start sequence of the last paging request. A request is sent only when nextStartSequence
     * differs from it. For example, once a reply sets nextStartSequence to 100, the next call
     * stores 100 here and sends the request, and a second call before the reply sees 100 == 100
     * and only disables selection.
     */
    private long lastStartSequence = 0;
    private int pageSize = 100;
    private SubscriptionInteractor subscriptionInteractor;
    private OrgTeamInteractor teamInteractor;
    /**
     * Set to true by loadSuggestions and loadSearchCollaborators; itemListener forwards changes to
     * the view only while it is true.
     */
    private boolean inProgress = false;
    private ContactManager contactManager;
    /**
     * Relation contacts keyed by contact id. It stays null until loadRelationContacts creates it,
     * and that call is also where this presenter registers as relation listener.
     */
    private Map<String, RelationContact> relationContacts;
    /**
     * Latest resolved collaborator suggestions. It is replaced by loadSuggestions and
     * loadSearchCollaborators, kept in step by itemListener, and included when presence states are
     * applied.
     */
    private List<Assignee> suggestedContacts = new ArrayList<>();
    /**
     * Read by AssigneeFilter and by the EXTERNAL list builders; set through setIncludeSelf.
     */
    private boolean includeSelf = false;

    /**
     * Whether teams are fetched when a view is attached.
     */
    protected boolean fetchTeams = true;

    @Override
    public void attachView(ContactListView contactView) {
        this.view = contactView;
        if (BelrazoCore.getInstance().getPresenceManager() != null) {
            BelrazoCore.getInstance().getPresenceManager().addListener(this);
        }
        if (fetchTeams) {
            fetchTeams();
        }
    }

    /**
     * Added to the ContactManager in initialize and removed in cleanup. Each callback acts only
     * while a view is attached and a suggestion load has set inProgress.
     */
    ContactListener<AssigneeItem> itemListener = new ContactListener<AssigneeItem>() {
        @Override
        public void onContactsAdded(Collection<AssigneeItem> items) {
            if (view != null && inProgress) {
                // Copied into a List<Assignee> because the view methods take that type and the
                // items arrive as a Collection<AssigneeItem>.
                List<Assignee> all = new ArrayList<>(items);
                if (suggestedContacts != null) {
                    // Keeps the suggestion list used by onPresenceChanged in step with items the
                    // manager adds.
                    suggestedContacts.addAll(items);
                }
                view.showInternalContacts(all);
            }
        }

        @Override
        public void onContactsRemoved(Collection<AssigneeItem> items) {
            if (view != null && inProgress) {
                List<Assignee> all = new ArrayList<>(items);
                // Items are removed only when every one of them is already present in the
                // suggestion list; a partly unknown batch leaves the list untouched.
                if (suggestedContacts != null && suggestedContacts.containsAll(items)) {
                    suggestedContacts.removeAll(items);
                }
                view.showMembers(all);
            }
        }

        @Override
        public void onRelationsChanged(Collection<AssigneeItem> items) {
        }

        @Override
        public void onRelationsIgnored(Collection<AssigneeItem> items) {
            if (view != null && inProgress) {
                view.showFoundContacts(null);
            }
        }
    };

    /**
     * Decides which assignees a cache read, page load or search keeps. Deleted entries are always
     * rejected, the current user is rejected unless includeSelf is set, and after that showAll
     * admits everyone while otherwise only internal users pass. For example, a non-deleted
     * external user passes only under the ALL filter, where showAll is true.
     */
    private class AssigneeFilter implements ContactManager.Filter {
        final boolean showAll;

        AssigneeFilter(boolean includeDisabled) {
            this.showAll = includeDisabled;
        }

        @Override
        public boolean accept(Assignee assignee) {
            if (assignee.isDeleted()) {
                return false;
            }
            // includeSelf is read from the outer presenter when accept runs, not when the filter
            // is built, so setIncludeSelf affects loads that are already running.
            if (assignee.isMyself() && !includeSelf) {
                return false;
            }
            if (showAll) {
                return true;
            }
            return assignee.isInternalUser();
        }
    }

    @Override
    public void setFilter(ContactFilter type, boolean skipSession, boolean local) {
        if (contactManager == null) {
            view.showContactDiff(null, null);
            return;
        }
        this.contactType = type;
        // Resetting both cursor fields restarts paging from zero, and the paging guard in
        // setSearchMode cannot block the next request because of an old lastStartSequence.
        nextStartSequence = 0;
        lastStartSequence = 0;
        // Disabled users are included only for the ALL filter. The same flag becomes
        // AssigneeFilter.showAll, so ALL also admits non-internal users.
        boolean includeDisabled = (contactType == ContactFilter.ALL ? true : false);
        if (view != null) {
            view.showProgress();
        }
        Log.d(TAG, "fetchAllContacts: start");
        // Shared by both callbacks: the cache reply fills it and the server reply compares against
        // it. If the server reply comes first, the list is still empty, so the server page is
        // shown.
        final List<Assignee> cacheUsers = new ArrayList<>();
        // load contacts from local cache
        contactManager.retrieveCache(new AssigneeFilter(includeDisabled),
                new ContactManager.PageCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onPageLoaded(List<Assignee> users, boolean hasNext,
                                             long nextStartSequence) {

                        Log.d(TAG, "retrieveCache: users = " + users.size() + " hasNext = "
                                + hasNext + " nextStartSequence = " + nextStartSequence);

                        // A search started while the cache read was running owns the list, so this
                        // reply only hides progress.
                        if (searchMode) {
                            Log.d(TAG,
                                    "retrieveCache : mIsSearchModel" + searchMode);

                            if (view != null) {
                                view.hideProgress();
                            }

                            return;
                        }
                        List<Assignee> contactList = new ArrayList<>();

                        if (!users.isEmpty()) {
                            cacheUsers.addAll(users);

                            Log.d(TAG,
                                    "retrieveCache: users = " + users.size());
                            // The field now refers to the list the manager delivered. That same
                            // list is passed on as the contacts argument of
                            // setContactsAndSuggested, so group members appended there also end up
                            // in this field.
                            contacts = users;

                            if (view != null) {
                                view.hideProgress();
                            }

                            contactList.addAll(users);
                        }
                        // A separate copy that may gain suggestions and is used for the presence
                        // query, so the contacts list itself is left without suggestions.
                        final List<Assignee> listFinal = contactList;

                        ContactsPresenter.this.nextStartSequence = nextStartSequence;
                        ContactsPresenter.this.hasNext = hasNext;
                        if (view != null) {
                            // Selection is enabled only while more pages remain, so a partial list
                            // is not picked from.
                            view.setSelectable(ContactsPresenter.this.hasNext);
                        }

                        final List<Assignee> suggestedList = new ArrayList<>();
                        // load suggested collaborators for all type
                        if ((contactType == ContactFilter.ALL)    && !hasNext) {
                            loadSuggestions(skipSession,
                                    new Callback<List<Assignee>>() {
                                        @Override
                                        public void onCompleted(
                                                List<Assignee> suggestedUsers) {
                                            suggestedList.addAll(suggestedUsers);

                                            listFinal.addAll(suggestedList);

                                            // Passes the page, the suggestions and the combined
                                            // list; local decides whether group members are merged
                                            // in before the view is updated.
                                            setContactsAndSuggested(users, suggestedList,
                                                    listFinal, local);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                        }
                                    });
                        } else {
                            setContactsAndSuggested(users, suggestedList, listFinal, local);
                        }
                    }
                });

        // Server request for the first page, starting at sequence 0, with includeDisabled also
        // passed as a load flag.
        contactManager.loadPage(new AssigneeFilter(includeDisabled), 0, includeDisabled,
                new ContactManager.PageCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onPageLoaded(List<Assignee> users, boolean hasNext,
                                             long nextStartSequence) {

                        Log.d(TAG, "loadFirstPage: users = " + users.size() + " hasNext = "
                                + hasNext + " nextStartSequence = " + nextStartSequence);
                        if (view != null) {
                            view.hideProgress();
                        }

                        if (searchMode) {
                            Log.d(TAG, "loadFirstPage : mIsSearchModel" + searchMode);
                            return;
                        }

                        // An unchanged server page would only redraw the cached list, so it is
                        // skipped and the cursor from the cache reply stays in place.
                        if (cacheUsers != null && !cacheUsers.isEmpty()
                                && cacheUsers.size() == users.size()
                                && users.equals(cacheUsers)) {
                            Log.d(TAG,
                                    "loadFirstPage : cacheUsers is same with user, return");

                            return;
                        }

                        List<Assignee> contactList = new ArrayList<>();

                        if (!users.isEmpty()) {
                            // Replaces the cached page with the server page, under the same list
                            // aliasing as in the cache reply.
                            contacts = users;

                            contactList.addAll(users);
                        }
                        final List<Assignee> listFinal = contactList;

                        ContactsPresenter.this.nextStartSequence = nextStartSequence;
                        ContactsPresenter.this.hasNext = hasNext;
                        if (view != null) {
                            view.setSelectable(ContactsPresenter.this.hasNext);
                        }
                        final List<Assignee> suggestedList = new ArrayList<>();
                        // load suggested collaborators for all type
                        if ((contactType == ContactFilter.ALL)  && !hasNext) {
                            loadSuggestions(skipSession,
                                    new Callback<List<Assignee>>() {
                                        @Override
                                        public void onCompleted(
                                                List<Assignee> suggestedUsers) {

                                            suggestedList.addAll(suggestedUsers);

                                            listFinal.addAll(suggestedList);

                                            if (view != null) {
                                                view.hideProgress();
                                            }
                                            setContactsAndSuggested(users, suggestedList,
                                                    listFinal, local);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                        }
                                    });

                        } else {
                            if (view != null) {
                                view.hideProgress();
                            }
                            setContactsAndSuggested(users, suggestedList, listFinal, local);
                        }
                    }

                });
    }

    /**
     * Resolves the manager's collaborators through resolveContacts and stores the result in
     * suggestedContacts before passing it on. Setting inProgress first lets itemListener forward
     * later collaborator changes. Without a ContactManager the callback is never called.
     */
    final void loadSuggestions(boolean skipSession, final Callback<List<Assignee>> callback) {
        if (contactManager == null) {
            return;
        }
        inProgress = true;
        // The collaborators are copied into a new list so the filtering in resolveContacts works
        // on a list owned by this call.
        resolveContacts(new ArrayList<>(contactManager.getCollaborators()),
                skipSession, new Callback<List<Assignee>>() {
                    @Override
                    public void onCompleted(List<Assignee> items) {
                        suggestedContacts = items;
                        if (callback != null) {
                            callback.onCompleted(items);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
    }

    /**
     * Pairs a contact with its display name, computed once in the constructor so the sort
     * comparator does not rebuild names on every comparison.
     */
    public static class SortableContact<T extends Assignee> {
        String sortName;
        T contact;

        SortableContact(T contact) {
            this.contact = contact;
            sortName = displayName(contact);
        }

        /**
         * Picks the first usable name in this order: first and last name joined by a space, first
         * name alone, the name field, the email, and finally an empty string. For example, first
         * name "Ana" with last name "Ruiz" gives "Ana Ruiz", and an entry with no first name, no
         * name and no email gives "".
         */
        public static String displayName(Assignee contact) {
            String fn = contact.getFirstName();
            if (!TextUtils.isEmpty(fn)) {
                String ln = contact.getLastName();
                if (!TextUtils.isEmpty(ln))
                    return fn + " " + ln;
                else
                    return fn;
            }
            fn = contact.getName();
            if (!TextUtils.isEmpty(fn))
                return fn;

            return (TextUtils.isEmpty(contact.getEmail())) ? "" : contact.getEmail();
        }
    }

    /**
     * Returns a new list sorted by display name, ignoring case. Collections.sort is stable, so
     * contacts with equal names keep their input order, and the input collection is left
     * unchanged.
     */
    private static <T extends Assignee> List<T> sortContacts(Collection<T> contacts) {
        List<SortableContact<T>> sortableContacts = new ArrayList<>(contacts.size());
        for (T contact : contacts) {
            sortableContacts.add(new SortableContact<T>(contact));
        }
        Collections.sort(sortableContacts,
                (c1, c2) -> c1.sortName.compareToIgnoreCase(c2.sortName));
        List<T> sortedContacts = new ArrayList<>(contacts.size());
        for (SortableContact<T> sortableContact : sortableContacts) {
            sortedContacts.add(sortableContact.contact);
        }
        return sortedContacts;
    }

    /**
     * With local true, the view receives the page and the suggestions as a diff, and presence is
     * queried for the combined list. With local false, the session's group members are first
     * appended to the contacts list, and the method calls itself once with local true. On a
     * member-load error the same call is made without members, so the view is updated in both
     * cases. The members are not added to listFinal, so they are not part of this presence query.
     */
    final void setContactsAndSuggested(final List<Assignee> contacts,
                                       final List<Assignee> suggestedList,
                                       final List<Assignee> listFinal, final boolean local) {
        if (local) {
            if (view != null) {
                Log.i(TAG, "retrieveCache setListAndSuggested");
                view.showContactDiff(contacts, suggestedList);
            }
            queryPresence(listFinal);
            return;
        }
        SessionManager.getInstance().loadGroupMembers(new Callback<List<GroupMember>>() {
            @Override
            public void onCompleted(List<GroupMember> members) {
                contacts.addAll(members);
                setContactsAndSuggested(contacts, suggestedList, listFinal, true);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                setContactsAndSuggested(contacts, suggestedList, listFinal, true);
            }
        });
    }

    /**
     * With skipSession false, the list is returned as given. Otherwise entries are keyed by user
     * id, so entries with an empty id are dropped and a later duplicate replaces an earlier one.
     * The members found by queryMembers that are disabled are then removed. For example, [A(u1),
     * B(""), C(u1)] becomes {u1: C}, and an empty list if u1 is disabled. The result follows
     * HashMap order rather than input order, and a query error returns the original list
     * unfiltered.
     */
    private <T extends Assignee> void resolveContacts(List<T> orgs, boolean skipSession,
                                                      Callback<List<T>> callback) {
        if (skipSession) {
            final Map<String, T> byId = new HashMap<>();
            for (T assignee : orgs) {
                String id = assignee.getUserId();
                if (!TextUtils.isEmpty(id)) {
                    byId.put(id, assignee);
                }
            }
            contactManager.queryMembers(new ArrayList<>(byId.keySet()),
                    new Callback<List<GroupMember>>() {
                        @Override
                        public void onCompleted(List<GroupMember> members) {
                            for (GroupMember member : members) {
                                if (member.isDisabled()) {
                                    byId.remove(member.getUserId());
                                }
                            }
                            if (callback != null) {
                                callback.onCompleted(new ArrayList<>(byId.values()));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (callback != null) {
                                callback.onCompleted(orgs);
                            }
                        }
                    });
        } else if (callback != null) {
            callback.onCompleted(orgs);
        }
    }

    @Override
    public void showSearchResult(final String keyword, final boolean local) {
        if (hasNext && (nextStartSequence != lastStartSequence)) {
            Log.d(TAG, "loadSearchNextPage: start keyword = " + keyword);
            lastStartSequence = nextStartSequence;
            this.keyword = keyword;
            final boolean includeDisabled = (contactType == ContactFilter.ALL ? true : false);
            contactManager.search(keyword,
                    new AssigneeFilter(includeDisabled), nextStartSequence, includeDisabled,
                    new ContactListItem(this.keyword, contactType) {

                        @Override
                        public void onPageLoaded(List<Assignee> users, boolean hasNext,
                                                 long nextStartSequence) {
                            Log.d(TAG, "loadSearchNextPage: users = " + users.size()
                                    + " hasNext = " + hasNext + " nextStartSequence = "
                                    + nextStartSequence);

                            if (searchMode == false) {
                                Log.d(TAG,
                                        "loadSearchNextPage : mIsSearchModel" + searchMode);

                                if (view != null) {
                                    view.hideProgress();
                                }

                                return;
                            }

                            // this.name and this.filter belong to the callback object, while the
                            // presenter's fields may have changed through a newer
                            // showInviteResult.
                            if (TextUtils.equals(ContactsPresenter.this.keyword, this.name) &&
                                    ContactsPresenter.this.contactType == this.filter) {

                                if (!users.isEmpty() && view != null) {
                                    view.appendContacts(users);
                                    queryPresence(users);
                                }

                                ContactsPresenter.this.nextStartSequence = nextStartSequence;
                                ContactsPresenter.this.hasNext = hasNext;

                                if (view != null) {
                                    view.setSelectable(ContactsPresenter.this.hasNext);
                                }

                                // load suggested collaborators for all type
                                if (contactType == ContactFilter.ALL && !hasNext) {
                                    // Only the field keyword is checked against the callback's
                                    // name; the collaborator search uses the method parameter
                                    // keyword.
                                    loadSearchCollaborators(keyword, local);
                                }

                            } else {
                                Log.d(TAG,
                                        "loadSearchNextPage : mKeyword + " + ContactsPresenter.this.keyword
                                                + " mCurrentType = "
                                                + contactType);

                                if (view != null) {
                                    view.hideProgress();
                                }
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // Clearing the last request start lets the guard accept the same
                            // cursor again. For example, if nextStartSequence is 200 and the
                            // request fails, the next call sees 200 != 0 and retries page 200.
                            lastStartSequence = 0;
                        }

                    });
        } else {
            if (view != null) {
                // Reached when there are no more pages or the same cursor was already requested;
                // selection is disabled.
                view.setSelectable(false);
            }
        }
    }

    @Override
    public void onPresenceChanged(Collection<PresenceInteractor.PresenceData> states) {
        Log.i(TAG, "PresenceData: " + states);
        if (searchMode) {
            if (view != null) {
                view.showSelectedItems(states);
            }
            return;
        }
        List<Assignee> all = new ArrayList<>();
        if (relationContacts != null) {
            all.addAll(relationContacts.values());
        }
        if (contacts != null) {
            all.addAll(contacts);
        }
        if (suggestedContacts != null) {
            all.addAll(suggestedContacts);
        }
        for (PresenceInteractor.PresenceData state : states) {
            Iterator<Assignee> it = all.iterator();
            while (it.hasNext()) {
                Assignee contact = it.next();
                if (state.userId.equals(contact.getUserId())) {
                    contact.setPresence(state.status);
                    it.remove();
                }
            }
        }
        if (view != null) {
            view.addContacts(null);
        }
    }

    @Override
    public void setLoadMoreVisible(boolean skipSession, boolean localOnly) {
        Log.d(TAG, "fetchRelationContacts()");
        if (contactManager == null) {
            return;
        }
        contactType = ContactFilter.EXTERNAL;
        if (view != null) {
            view.showProgress();
        }
        loadRelationContacts(skipSession, new Callback<List<Assignee>>() {
            @Override
            public void onCompleted(List<Assignee> relations) {
                // The filter may have changed while relations were loading; the relation list is
                // then not shown, but suggestions are still loaded below.
                if (contactType == ContactFilter.EXTERNAL) {
                    Assignee me = SessionManager.getInstance().getMyself();
                    if (includeSelf && me.isExternalUser()) {
                        // The relation list delivered by loadRelationContacts is a fresh copy, so
                        // adding the current user does not alter relationContacts.
                        relations.add(me);
                    }
                    List<Assignee> contactList = sortContacts(relations);
                    if (localOnly) {
                        if (view != null) {
                            view.hideProgress();
                            view.setListItems(contactList);
                        }
                    } else {
                        final List<Assignee> listFinal = contactList;
                        SessionManager.getInstance().loadGroupMembers(new Callback<List<GroupMember>>() {
                            @Override
                            public void onCompleted(List<GroupMember> users) {
                                listFinal.addAll(users);
                                if (view != null) {
                                    view.hideProgress();
                                    view.setListItems(listFinal);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (view != null) {
                                    view.hideProgress();
                                    view.setListItems(listFinal);
                                }
                            }
                        });
                    }
                }
                // Uses the same skipSession flag as the relation load, and shows suggestions as
                // external contacts only when the list is not empty.
                loadSuggestions(skipSession, new Callback<List<Assignee>>() {
                    @Override
                    public void onCompleted(List<Assignee> users) {
                        if (!users.isEmpty()) {
                            Log.i(TAG, "loadCollaborators setSuggestedItems");
                            if (view != null) {
                                view.showExternalContacts(users);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.setListItems(null);
                }
            }
        });
    }

    @Override
    public void showEmpty() {
        if (contacts != null && !contacts.isEmpty()) {
            queryPresence(contacts);
        }
    }

    @Override
    public void showInviteResult(final String keyword, final boolean local, final boolean cached, final ContactFilter filter) {
        Log.d(TAG, "search: start keyword =" + keyword + " type = " + filter);
        this.contactType = filter;
        this.keyword = keyword;

        if (contactManager == null) {
            return;
        }
        nextStartSequence = 0;
        lastStartSequence = 0;

        if (filter == ContactFilter.EXTERNAL) {
            if (view != null) {
                view.showProgress();
            }

            // Posted to the main handler, so the local search runs after this method returns, with
            // progress already shown.
            AppExecutors.mainHandler().post(() -> searchLocalContacts(keyword, cached, local));
        } else {
            if (view != null) {
                view.showProgress();
            }

            boolean includeDisabled = (filter == ContactFilter.ALL) ? true : false;

            contactManager.search(keyword,
                    new AssigneeFilter(includeDisabled),
                    nextStartSequence, includeDisabled,
                    new ContactListItem(this.keyword, contactType) {
                        @Override
                        public void onPageLoaded(List<Assignee> users, boolean hasNext,
                                                 long nextStartSequence) {
                            if (searchMode == false) {
                                Log.d(TAG, "search : mIsSearchModel" + searchMode);
                                if (view != null) {
                                    view.hideProgress();
                                }
                                return;
                            }

                            // Drops a reply that an older request produced after a newer search
                            // changed the keyword or the filter.
                            if (!TextUtils.equals(ContactsPresenter.this.keyword, this.name)
                                    || contactType != this.filter) {
                                Log.d(TAG, "search : mKeyword + " + ContactsPresenter.this.keyword
                                        + " mCurrentType = " + contactType);
                                if (view != null) {
                                    view.hideProgress();
                                }

                                return;

                            }

                            // With cached set, the server page is shown as it is. Otherwise group
                            // members whose display name contains the keyword, ignoring case,
                            // are appended first. A member load error shows the page alone.
                            if (cached) {
                                setSearchResults(users, nextStartSequence, hasNext,
                                        keyword, local);
                            } else {
                                SessionManager.getInstance().loadGroupMembers(new Callback<List<GroupMember>>() {
                                    @Override
                                    public void onCompleted(List<GroupMember> contacts) {
                                        for (GroupMember contact : contacts) {
                                            String displayName = DisplayNames.getName(contact);
                                            if (StringUtils.containsIgnoreCase(displayName, keyword)) {
                                                // Matches are appended to the page list from the
                                                // manager, after its server results.
                                                users.add(contact);
                                            }
                                        }
                                        setSearchResults(users, nextStartSequence, hasNext, keyword, local);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        setSearchResults(users, nextStartSequence, hasNext, keyword, local);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        this.fetchTeams = visible;
    }

    @Override
    public void setSearchMode(boolean local) {
        if (hasNext && (nextStartSequence != lastStartSequence)) {
            Log.d(TAG, "loadNextPage: start");
            lastStartSequence = nextStartSequence;
            boolean includeDisabled = (contactType == ContactFilter.ALL ? true : false);
            contactManager.loadPage(
                    new AssigneeFilter(includeDisabled), this.nextStartSequence,
                    includeDisabled, new ContactManager.PageCallback() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onPageLoaded(List<Assignee> users, boolean hasNext,
                                                 long nextStartSequence) {

                            Log.d(TAG, "loadNextPage: users = " + users.size()
                                    + " hasNext = " + hasNext + " nextStartSequence = "
                                    + nextStartSequence);

                            if (searchMode == true) {
                                Log.d(TAG, "loadNextPage : mIsSearchModel" + searchMode);

                                return;
                            }

                            List<Assignee> contactList = new ArrayList<>();

                            if (!users.isEmpty()) {
                                // Appends to the same list object that setFilter stored in the
                                // field.
                                contacts.addAll(users);

                                if (view != null) {
                                    Log.i(TAG, "loadNextPage notifyContactsAdded");
                                    view.appendContacts(users);
                                }
                                contactList.addAll(users);
                            }
                            final List<Assignee> listFinal = contactList;

                            ContactsPresenter.this.nextStartSequence = nextStartSequence;

                            ContactsPresenter.this.hasNext = hasNext;
                            if (view != null) {
                                view.setSelectable(ContactsPresenter.this.hasNext);
                            }
                            // load suggested collaborators for all type
                            if (contactType == ContactFilter.ALL
                                    && !hasNext) {
                                loadSuggestions(local,
                                        new Callback<List<Assignee>>() {
                                            @Override
                                            public void onCompleted(
                                                    List<Assignee> suggestedUsers) {

                                                listFinal.addAll(suggestedUsers);

                                                if (!suggestedUsers.isEmpty()) {
                                                    Log.i(TAG, "loadCollaborators setSuggestedItems");
                                                    if (view != null) {
                                                        view.showExternalContacts(suggestedUsers);
                                                    }
                                                }

                                                queryPresence(listFinal);
                                            }

                                            @Override
                                            public void onError(int errorCode, String errorMsg) {
                                            }
                                        });
                            } else {
                                queryPresence(listFinal);
                            }

                        }

                    });
        } else {
            if (view != null) {
                view.setSelectable(false);
            }
        }
    }

    /**
     * Replaces the list with a complete search result: progress is hidden, the items are set and
     * presence is queried, but only while a view is attached. The cursor is stored either way, and
     * for the ALL filter, once no page remains, matching collaborators are loaded with local as
     * their skipSession flag.
     */
    final void setSearchResults(List<Assignee> users, long nextStartSequence, boolean hasNext, String keyword, boolean local) {
        if (view != null) {
            view.hideProgress();
            view.setListItems(users);

            queryPresence(users);
        }

        this.nextStartSequence = nextStartSequence;
        this.hasNext = hasNext;
        if (view != null) {
            view.setSelectable(this.hasNext);
        }

        // load suggested
        if ((contactType == ContactFilter.ALL) && !hasNext) {
            loadSearchCollaborators(keyword, local);
        }
    }

    /**
     * Searches relation contacts locally, adds the current user when includeSelf is set and the
     * user is external, and sorts the result. With cached false, group members whose display name
     * contains the keyword, ignoring case, are appended after the sorted part. Collaborator
     * suggestions for the keyword are always loaded, independently of the member load.
     */
    private void searchLocalContacts(String keyword, boolean cached, boolean local) {
        List<Assignee> founds = contactManager.searchRelationContacts(keyword);
        // Copied so that adding the current user does not modify the list returned by the manager.
        List<Assignee> users = new ArrayList<>(founds);
        Assignee me = SessionManager.getInstance().getMyself();
        if (includeSelf && me.isExternalUser()) {
            users.add(me);
        }
        List<Assignee> contacts = sortContacts(users);
        if (cached) {
            if (view != null) {
                view.hideProgress();
                view.setListItems(contacts);
            }
        } else {
            SessionManager.getInstance().loadGroupMembers(new Callback<List<GroupMember>>() {
                @Override
                public void onCompleted(List<GroupMember> members) {
                    String displayName;
                    for (GroupMember member : members) {
                        displayName = DisplayNames.getName(member);
                        if (StringUtils.containsIgnoreCase(displayName, keyword)) {
                            contacts.add(member);
                        }
                    }
                    if (view != null) {
                        view.hideProgress();
                        view.setListItems(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.setListItems(contacts);
                    }
                }
            });
        }
        // load suggested
        loadSearchCollaborators(keyword, local);
    }

    /**
     * Runs only while a view is attached. The manager's matching collaborators are resolved
     * through resolveContacts, stored as the current suggestions, and shown as external contacts.
     * inProgress is set first so itemListener forwards later changes.
     */
    private void loadSearchCollaborators(String keyword, boolean skipSession) {
        Log.d(TAG, "loadSearchCollaborators: start keyword =" + keyword);
        if (contactManager == null) {
            return;
        }
        if (view != null) {
            inProgress = true;
            resolveContacts(new ArrayList<>(contactManager.searchCollaborators(keyword)),
                    skipSession, new Callback<List<Assignee>>() {
                        @Override
                        public void onCompleted(List<Assignee> users) {
                            Log.d(TAG, "loadSearchCollaborators: response =" + users);

                            suggestedContacts = users;

                            if (users != null && view != null) {
                                view.showExternalContacts(users);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
        }
    }

    /**
     * Queries presence in slices of at most 500 contacts, one request per slice. For example, 1203
     * contacts give the slices [0,500), [500,1000) and [1000,1203). Each successful slice hands
     * the whole list to view.addContacts, so the view refreshes once per slice. Empty or null
     * input, or a missing presence manager, sends nothing.
     */
    private <T extends Assignee> void queryPresence(List<T> contacts) {
        if (contacts == null || contacts.isEmpty()
                || BelrazoCore.getInstance().getPresenceManager() == null) {
            return;
        }
        int size = contacts.size();
        int paginationSize = 500;
        int from = 0;
        int to;
        while (from < size) {
            to = from + paginationSize;
            to = Math.min(size, to);
            // subList returns a view of the caller's list rather than a copy, and that view is
            // what gets passed to the presence manager.
            List<T> subContacts = contacts.subList(from, to);
            Log.d(TAG, "query presence pagination, {} - {}...", from, to);
            // Effectively final copies, so the anonymous callback can log the bounds of its own
            // slice after from has moved on.
            int finalFrom = from;
            int finalTo = to;
            BelrazoCore.getInstance().getPresenceManager().queryPresence(subContacts, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.d(TAG, "query presence pagination, {} - {} success", finalFrom, finalTo);
                    if (view != null) {
                        view.addContacts(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "query presence pagination, {} - {} failed, errorCode={}, message={}", finalFrom, finalTo, errorCode, errorMsg);
                }
            });

            from = to;
        }
    }

    /**
     * Does nothing until initialize has created the team interactor, or after cleanup has cleared
     * it. Public teams are subscribed with this presenter as listener, archived or hidden teams
     * are removed from the returned collection in place, and the rest are shown as a new list.
     */
    private void fetchTeams() {
        Log.d(TAG, "fetchTeamList teams = {}");
        if (teamInteractor != null) {
            teamInteractor.setListener(this);
            teamInteractor.subscribePublicTeams(new Callback<Collection<Contact>>() {
                @Override
                public void onCompleted(Collection<Contact> contacts) {
                    Log.d(TAG, "subscribePublicTeam teams = {}", contacts);
                    Iterator<Contact> it = contacts.iterator();
                    Contact team;
                    while (it.hasNext()) {
                        team = it.next();
                        if (team.isArchived() || team.isHidden()) {
                            it.remove();
                        }
                    }
                    if (view != null) {
                        view.showTeams(new ArrayList<>(contacts));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.searchMode = editable;
    }

    /**
     * The first call creates the relation map and registers this presenter for relation changes.
     * It then resolves the manager's relation contacts, drops deleted ones, stores the rest by id
     * and returns the map's values. Later calls resolve the values already in the map, including
     * entries added by the relation listeners. Both branches return a new list, so callers may
     * modify it.
     */
    public void loadRelationContacts(boolean skipSession, final Callback<List<Assignee>> callback) {
        Log.d(TAG, "fetchRelationContacts2()");
        if (contactManager == null) {
            return;
        }
        if (relationContacts == null) {
            relationContacts = new HashMap<>();
            contactManager.addRelationListener(this);
            resolveContacts(contactManager.getRelationContacts(), skipSession, new Callback<List<RelationContact>>() {
                @Override
                public void onCompleted(List<RelationContact> contacts) {
                    Iterator<RelationContact> it = contacts.iterator();
                    while (it.hasNext()) {
                        RelationContact contact = it.next();
                        if (contact.isDeleted()) {
                            it.remove();
                        } else {
                            // Contacts are keyed by getId, while resolveContacts matches members
                            // by getUserId.
                            relationContacts.put(contact.getId(), contact);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<Assignee>(relationContacts.values()));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        } else {
            resolveContacts(new ArrayList<>(relationContacts.values()), skipSession, new Callback<List<Assignee>>() {
                @Override
                public void onCompleted(List<Assignee> contacts) {
                    if (callback != null) {
                        callback.onCompleted(contacts);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    @Override
    public void cleanup() {
        if (relationContacts != null) {
            relationContacts.clear();
        }
        if (subscriptionInteractor != null) {
            subscriptionInteractor.cleanup();
            subscriptionInteractor = null;
        }
        if (teamInteractor != null) {
            teamInteractor.cleanup();
            teamInteractor = null;
        }
        if (contactManager != null) {
            contactManager.removeItemListener(itemListener);
            contactManager.removeRelationListener(this);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void detachView() {
        view = null;
        if (BelrazoCore.getInstance().getPresenceManager() != null) {
            BelrazoCore.getInstance().getPresenceManager().removeListener(this);
        }
    }

    @Override
    public void onRelationsChanged(Collection<RelationContact> relationContacts) {
    }

    @Override
    public void onContactsAdded(Collection<RelationContact> orgs) {
        List<Assignee> newContacts = new ArrayList<>();
        if (orgs != null) {
            Iterator<RelationContact> it = orgs.iterator();
            while (it.hasNext()) {
                RelationContact contact = it.next();
                if (contact.isDeleted()) continue;
                newContacts.add(contact);
                if (relationContacts != null) {
                    relationContacts.put(contact.getId(), contact);
                }
            }
        }
        if (view != null && contactType == ContactFilter.EXTERNAL) {
            view.appendContacts(newContacts);
        }
    }


    @Override
    public void onContactsRemoved(Collection<RelationContact> contacts) {
        if (contacts != null) {
            Iterator<RelationContact> iterator = contacts.iterator();
            RelationContact contact;
            while (iterator.hasNext()) {
                contact = iterator.next();
                if (relationContacts != null) {
                    relationContacts.remove(contact.getId());
                }
            }
        }
        if (view != null) {
            List<Assignee> target = new ArrayList<>(contacts);
            view.removeContacts(target);
        }

    }

    @Override
    public void onRelationsIgnored(Collection<RelationContact> orgs) {
        List<Assignee> target = new ArrayList<>();
        List<Assignee> removes = new ArrayList<>();
        if (orgs != null) {
            Iterator<RelationContact> it = orgs.iterator();
            while (it.hasNext()) {
                RelationContact contact = it.next();
                if (contact.isDeleted()) {
                    if (relationContacts.containsKey(contact.getId())) {
                        removes.add(contact);
                        relationContacts.remove(contact.getId());
                    }
                    continue;
                }
                if (!relationContacts.containsKey(contact.getId())) {
                    target.add(contact);
                    relationContacts.put(contact.getId(), contact);
                }
            }
        }
        if (view != null && contactType == ContactFilter.EXTERNAL) {
            view.removeContacts(removes);
            view.appendContacts(target);
        }
    }

    @Override
    public void onTeamsUpdated(Collection<Contact> teams) {
        Log.d(TAG, "onTeamsUpdated teams = {}", teams);
    }

    @Override
    public void onTeamsCreated(Collection<Contact> teams) {
        Log.d(TAG, "onTeamsCreated teams = {}", teams);
    }

    @Override
    public void onTeamsDeleted(Collection<Contact> teams) {
        Log.d(TAG, "onTeamsDeleted teams = {}", teams);
    }

    @Override
    public void onItemsLoaded(List<AssigneeItem> assigneeItems) {

    }

    @Override
    public void onItemsSynced(List<AssigneeItem> assigneeItems) {

    }

    @Override
    public void onItemsUpdated(List<AssigneeItem> assigneeItems) {

    }

    @Override
    public void initialize(Void aVoid) {
        EventBus.getDefault().register(this);
        subscriptionInteractor = new SubscriptionInteractorImpl();
        subscriptionInteractor.init(SdkFactory.getClient(), this);
        teamInteractor = new OrgTeamInteractorImpl();
        contactManager = BelrazoCore.getInstance().getContactManager();
        if (contactManager != null) {
            this.contactManager.addItemListener(itemListener);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSubscribeEvent(SubscribeEvent event) {
        if (event.getType() == 205) {
            Bundle data = event.getData();
            if (data != null) {
                String contact = data.getString("extra_arg_contacts_key");
                if (teamInteractor != null) {
                    Callback<GroupMember> callback = new Callback<GroupMember>() {
                        @Override
                        public void onCompleted(GroupMember member) {
                            if (view != null) {
                                view.updateContact(member);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.d(TAG, "errorCode=" + errorCode + ",message=" + errorMsg);
                        }
                    };
                    // getBoolean returns false when the key is missing, so such events take the id
                    // lookup.
                    if (data.getBoolean("extra_arg_is_email")) {
                        teamInteractor.checkEmailRegistered(contact, callback);
                    } else {
                        teamInteractor.queryContactById(contact, callback);
                    }
                }
            }
        }
    }

    /**
     * Read by AssigneeFilter at accept time and by the EXTERNAL lists, so it takes effect on the
     * next load.
     */
    @Override
    public void setIncludeSelf(boolean include) {
        this.includeSelf = include;
    }
}
