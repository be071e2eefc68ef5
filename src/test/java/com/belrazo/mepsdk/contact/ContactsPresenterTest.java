/*
 * Tests the contacts presenter with a view that records only what reaches the list: full
 * replacements, appended pages and the flag for more to load. The other callbacks do nothing. Each
 * test resets the client, signs in, initializes and attaches a presenter with progress off, and
 * asks for a list or a search. It then idles the main looper before reading the rows by display
 * name. The page size is a shared setting, restored after every test.
 */
package com.belrazo.mepsdk.contact;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Alice's contacts: the list page by page with presence, and a search under each tab's filter. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPresenterTest {
    private final List<Assignee> rows = new ArrayList<>();
    /**
     * Last value passed to setSelectable, which these tests read as whether another page remains.
     */
    private boolean moreToLoad;

    private final ContactListView view = new ContactListView() {
        @Override
        public void setListItems(List<? extends Assignee> items) {
            rows.clear();
            rows.addAll(items);
        }

        @Override
        public void showContactDiff(List<? extends Assignee> added, List<? extends Assignee> removed) {
            // A diff is recorded as the added contacts replacing the rows; removed ones are not
            // tracked.
            setListItems(added);
        }

        @Override
        public void appendContacts(List<? extends Assignee> items) {
            // Later pages are added after the rows already held.
            rows.addAll(items);
        }

        @Override
        public void setSelectable(boolean selectable) {
            moreToLoad = selectable;
        }

        @Override
        public void showInternalContacts(List<Assignee> obj) {
        }

        @Override
        public void showExternalContacts(List<? extends Assignee> obj) {
        }

        @Override
        public void addContacts(List<? extends Assignee> contacts) {
        }

        @Override
        public void removeContacts(List<? extends Assignee> contacts) {
        }

        @Override
        public void showSelectedItems(Collection<PresenceInteractor.PresenceData> datas) {
        }

        @Override
        public void showMembers(List<Assignee> items) {
        }

        @Override
        public void showTeams(List<Contact> teams) {
        }

        @Override
        public void updateContact(Assignee assignee) {
        }

        @Override
        public void showFoundContacts(List<Assignee> contacts2add) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    };

    /**
     * Display names of the recorded rows, printed as a list for comparison.
     */
    private String names() {
        List<String> names = new ArrayList<>();
        for (Assignee a : rows) names.add(DisplayNames.getName(a));
        return names.toString();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    @After
    public void pageSize() {
        // Restores the shared page size of 50, so a small page set by one test does not carry into
        // the next.
        BelrazoCore.getInstance().getContactManager().setPageSize(50);
    }

    @Test
    public void pagesWithPresence() {
        SdkClient.reset();
        login("bob@acme.test", "Bob#2024");
        // Bob's presence is set to 300 while he is signed in; the first row's heard presence is
        // later expected to equal it.
        new UserPresenceInteractorImpl(SdkFactory.getClient()).updatePresence(300, null, "Away", null);
        login("alice@acme.test", "Alice#2024");
        // With a page size of 2, the first request lists only Bob and leaves moreToLoad true.
        BelrazoCore.getInstance().getContactManager().setPageSize(2);
        ContactsPresenter presenter = new ContactsPresenter();
        presenter.initialize(null);
        presenter.setProgressVisible(false);
        presenter.attachView(view);

        // The ALL filter starts the first page; the following idle lets the result reach the view.
        presenter.setFilter(ContactFilter.ALL, false, true);
        idle();
        assertEquals("[Bob Baker]", names());
        assertEquals(true, moreToLoad);
        assertEquals(300, rows.get(0).getHeardPresence());

        // setSearchMode(false) while browsing asks for the next page, which is appended and leaves
        // moreToLoad false.
        presenter.setSearchMode(false); // the next page
        idle();
        assertEquals("[Bob Baker, Carol Client]", names());
        assertEquals(false, moreToLoad);
        // With nothing left, a further call leaves the rows unchanged instead of appending them
        // again.
        presenter.setSearchMode(false); // nothing more: no request
        idle();
        assertEquals("[Bob Baker, Carol Client]", names());
    }

    @Test
    public void searchUnderEachTab() {
        SdkClient.reset();
        login("alice@acme.test", "Alice#2024");
        ContactsPresenter presenter = new ContactsPresenter();
        presenter.initialize(null);
        presenter.setProgressVisible(false);
        presenter.attachView(view);
        presenter.setEditable(true);

        // The query "c" under ALL matches both contacts, under INTERNAL only Bob and under
        // EXTERNAL only Carol; each call replaces the rows.
        presenter.showInviteResult("c", false, true, ContactFilter.ALL);
        idle();
        assertEquals("[Bob Baker, Carol Client]", names());
        presenter.showInviteResult("c", false, true, ContactFilter.INTERNAL);
        idle();
        assertEquals("[Bob Baker]", names());
        presenter.showInviteResult("c", false, true, ContactFilter.EXTERNAL);
        idle();
        assertEquals("[Carol Client]", names());
        // A query that matches no one empties the rows instead of keeping the previous result.
        presenter.showInviteResult("zz", false, true, ContactFilter.ALL);
        idle();
        assertEquals("[]", names());
    }
}
