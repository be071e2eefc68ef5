/*
 * Opens the main activity after a local sign-in and checks the tab strip labels, the toolbar
 * title, the chat list on the timeline tab, and the profile name shown after switching to the
 * Account tab. Tab labels come from each tab's custom view, and the chat list is reached through
 * the pager's TabsAdapter. The main looper is idled after building and after the tab change so
 * both can settle.
 */
package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The main window signed in: the tabs of TabsProvider, the chats on the first, and the profile on the Account tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTabsAndSwitches() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        TabLayout strip = activity.findViewById(R.id.main_tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < strip.getTabCount(); i++) {
            TextView label = strip.getTabAt(i).getCustomView().findViewById(R.id.tab_label);
            // A tab whose custom view has no tab_label is recorded as +, which is how the
            // label-less tab appears in the expected list.
            labels.add(label == null ? "+" : label.getText().toString());
        }
        assertEquals("[Home, Overview, +, Meetings, Account]", labels.toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Conversations", toolbar.getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.main_pager);
        // findFragment locates the timeline fragment by its class; its root view is the ListView
        // of chats.
        ListView chats = (ListView) ((TabsAdapter) pager.getAdapter()).findFragment(com.belrazo.mepsdk.timeline.TimelineFragment.class).getView();
        List<String> rows = new ArrayList<>();
        // Rows are compared by their string form, so the adapter's items must print as chat
        // titles.
        for (int i = 0; i < chats.getAdapter().getCount(); i++) rows.add(String.valueOf(chats.getAdapter().getItem(i)));
        assertTrue(rows.toString(), rows.contains("Retirement plan") && rows.contains("Archive"));

        // Selects by the index of the Account label, not by a fixed position, so adding or
        // reordering other tabs does not break the check.
        strip.getTabAt(labels.indexOf("Account")).select();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Selecting a tab must move the pager to the same index and retitle the toolbar.
        assertEquals(labels.indexOf("Account"), pager.getCurrentItem());
        assertEquals("Account", toolbar.getTitle().toString());
        TextView name = activity.findViewById(R.id.int_profile_name);
        assertEquals("Alice Archer", name.getText().toString());
    }
}
