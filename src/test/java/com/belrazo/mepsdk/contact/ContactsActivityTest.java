/*
 * Drives the contacts screen through its activity and list. open builds the screen and keeps its
 * RecyclerView in a field, which rows and row lay out and read. They collect only rows that have a
 * title view, so the contacts header and the team row appear among the names. The page size set on
 * the shared contact manager outlives a test, so an after hook puts it back to 50.
 */
package com.belrazo.mepsdk.contact;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.core.SdkFactory;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.UserPresenceInteractorImpl;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The contacts screen: Alice's contacts page by page with presence, and a typed search under the All, Internal and Clients tabs. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {
    private ContactsActivity activity;
    /**
     * Set by open; rows and row need it.
     */
    private RecyclerView list;

    private static void login(String email, String password) {
        new AuthInteractorImpl().loginWithLocal(email, null, password, null, null, false, null, null, new Result<>());
    }

    private ContactListFragment open() {
        activity = Robolectric.buildActivity(ContactsActivity.class, ContactsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) activity.findViewById(R.id.contact_recycleview);
        // The fragment in the container is returned so tests can drive its search directly.
        return (ContactListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The rows' titles (headers included), laid out as the screen shows them. */
    private List<String> rows() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            // Rows without a title view are left out.
            if (title != null) texts.add(title.getText().toString());
        }
        return texts;
    }

    private View row(String title) {
        // Lays the list out first, so children exist to search.
        rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(title + " not in " + rows());
    }

    @After
    public void pageSize() {
        BelrazoCore.getInstance().getContactManager().setPageSize(50);
    }

    @Test
    public void pagesWithPresence() throws Exception {
        SdkClient.reset();
        login("bob@acme.test", "Bob#2024");
        // The presence is set while Bob is signed in; the session then switches to Alice, whose
        // contact list shows it.
        new UserPresenceInteractorImpl(SdkFactory.getClient()).updatePresence(300, null, "Away", null);
        login("alice@acme.test", "Alice#2024");
        // A small page size makes the first load hold only part of the list, so the scroll step
        // has another page to fetch.
        BelrazoCore.getInstance().getContactManager().setPageSize(2);
        open();
        assertEquals("[Your Contacts, Bob Baker]", rows().toString());
        assertEquals(View.VISIBLE, row("Bob Baker").findViewById(R.id.presence_indicator).getVisibility());

        // Scrolled to the end: the next page.
        Method idle = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        idle.setAccessible(true);
        idle.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        idle.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The next page adds Carol and the Sales row after Bob.
        assertEquals("[Your Contacts, Bob Baker, Carol Client, Sales]", rows().toString());
    }

    @Test
    public void searchUnderEachTab() {
        SdkClient.reset();
        login("alice@acme.test", "Alice#2024");
        ContactListFragment fragment = open();
        // Showing search also shows the tabs, as checked next.
        fragment.setSearchVisible(true);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        fragment.onSearchTextChanged("c");
        // Advances the looper clock by 900 ms so a search posted with a delay runs; a plain idle
        // does not run tasks scheduled for later.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        assertEquals("[Your Contacts, Bob Baker, Carol Client]", rows().toString());
        // Tab 1 narrows the same query to internal contacts and tab 2 to clients; each switch is
        // followed by an idle before the rows are read.
        tabs.getTabAt(1).select();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Your Contacts, Bob Baker]", rows().toString());
        tabs.getTabAt(2).select();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Your Contacts, Carol Client]", rows().toString());
    }
}
