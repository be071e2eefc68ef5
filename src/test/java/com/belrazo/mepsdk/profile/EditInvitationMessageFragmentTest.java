/*
 * Checks the welcome-message editor from a blank start through a save and a second edit. Each
 * open() builds a fresh host activity, so later reads of the saved message come from the stored
 * tag rather than from the old view. The save item is enabled only while the text differs from
 * what is stored. Saving finishes the activity and writes the text as a binder tag.
 */
package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Tag;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The welcome message: Alice writes one, saves it, and edits it again. */
@RunWith(RobolectricTestRunner.class)
public class EditInvitationMessageFragmentTest {
    /**
     * Set by open() and read by saveItem(). Because each open() replaces it, the save item is
     * always looked up on the newest screen.
     */
    private AppCompatActivity activity;

    private EditText open() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        // The AppCompat theme is applied before setup() so the toolbar and views inflate under it.
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        EditInvitationMessageFragment fragment = new EditInvitationMessageFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs work the fragment posted to the main looper, such as filling in the stored message,
        // before the EditText is returned.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return (EditText) fragment.getView().findViewById(R.id.edit_invitation_msg_content);
    }

    private MenuItem saveItem() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.edit_invitation_msg_toolbar);
        return toolbar.getMenu().findItem(R.id.editor_toolbar_save);
    }

    private static List<String> tags() {
        List<String> shown = new ArrayList<>();
        // Formats each tag as name=value, so the list's toString reads, for example,
        // "[invitation_message=Welcome aboard!]" when exactly one tag exists.
        for (Tag tag : SessionManager.getBinderInteractor().getTags()) shown.add(tag.getName() + "=" + tag.getValue());
        return shown;
    }

    @Test
    public void writeSaveAndEditTheWelcomeMessage() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        EditText text = open();
        assertEquals("", text.getText().toString());
        assertFalse(saveItem().isEnabled());

        // The surrounding spaces are deliberate: the assertion below expects the stored value
        // without them.
        text.setText("  Welcome aboard!  ");
        assertTrue(saveItem().isEnabled());
        // Feature id 0 is Window.FEATURE_OPTIONS_PANEL, the id an options-menu click carries.
        activity.onMenuItemSelected(0, saveItem());
        assertTrue(activity.isFinishing());
        assertEquals("[invitation_message=Welcome aboard!]", tags().toString());

        // A new activity is opened, so the prefilled text must have come from the saved tag.
        text = open();
        assertEquals("Welcome aboard!", text.getText().toString());
        text.setText("Welcome aboard!");   // unchanged: nothing to save
        assertFalse(saveItem().isEnabled());
        text.setText("Glad to have you");
        activity.onMenuItemSelected(0, saveItem());
        // The tag list still holds one entry, so the second save replaced the value instead of
        // adding a tag.
        assertEquals("[invitation_message=Glad to have you]", tags().toString());
    }
}
