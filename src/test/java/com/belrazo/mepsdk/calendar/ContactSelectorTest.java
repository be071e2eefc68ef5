/*
 * Checks ContactSelector, which shows picked invitees as rows in a container followed by an add
 * button. The test covers duplicate picks, the member limit, the add-button listener and opening a
 * contact's profile. The selector is bound to a plain LinearLayout and starts empty. The picks are
 * then added, and the resulting rows and selection are checked.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectorTest {
    /**
     * Makes a contact from a Member whose object id and id are both the given id.
     */
    private static ContactInfo user(String id) {
        Member m = new Member();
        m.setObjectId(id);
        m.setId(id);
        return ContactInfo.fromAssignee(m);
    }

    /** Invitees picked for a meet show as rows before the add button, up to the org's 5 members. */
    @Test
    public void picksInviteesUpToTheMeetLimit() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Records which listener callbacks ran, in order.
        final List<String> events = new ArrayList<>();
        ContactSelector selector = new ContactSelector(activity, 0, new ContactSelector.OnContactActionListener() {
            @Override
            public void onAddClick(View view) {
                events.add("add");
            }

            @Override
            public void onContactRemoved(ContactInfo contact) {
                events.add("removed");
            }
        });
        LinearLayout container = new LinearLayout(activity);
        selector.setContainer(container);
        // Starts with no contacts, so the container holds only the add button.
        selector.setContacts(null, true);

        List<ContactInfo> picked = Arrays.asList(user("U_bob"), user("U_carol"));
        assertTrue(selector.addContacts(picked));
        // Adding the same two contacts again still returns true but adds no rows: 2 contact rows
        // plus the add button make 3 children.
        assertTrue(selector.addContacts(picked));
        assertEquals(3, container.getChildCount());
        assertEquals("Bob", ((TextView) container.getChildAt(0).findViewById(R.id.contact_name)).getText().toString().split(" ")[0]);
        // Four more would push the selection past the limit. The call returns false and adds none
        // of them, so the selection stays at 2.
        assertFalse(selector.addContacts(Arrays.asList(user("U_1"), user("U_2"), user("U_3"), user("U_4"))));
        assertEquals(2, selector.getSelectedContacts().size());

        // Child 2 is the add button. Its click reaches onAddClick only, and no removal is
        // reported.
        container.getChildAt(2).findViewById(R.id.contact_add).performClick();
        assertEquals("[add]", events.toString());

        // A tap on Bob's row opens his profile.
        container.getChildAt(0).performClick();
        assertEquals(ProfileDetailsActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
