/*
 * Exercises the user's own profile screen under Robolectric. It checks the name and presence rows,
 * then round-trips the out-of-office flag through the presence editor. It also changes the default
 * notification level, including a change made offline that only lands after a retry. Started
 * activities are read from the recorded intents and built by hand, and the looper is idled after
 * each change so the profile rebinds. A second test recreates the screen and checks its settings
 * action still reaches the edit page.
 */
package com.belrazo.mepsdk.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.SessionManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.edit.EditProfileFragment;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My profile: Alice sees herself and her presence, goes out of office, and picks her default notifications. */
@RunWith(RobolectricTestRunner.class)
public class MyInternalProfileFragmentTest {
    /**
     * Set by open(). A later call to open() replaces it, so the final clicks in the first test act
     * on the newest screen.
     */
    private AppCompatActivity activity;

    /** Alice's own profile, as her account opens it. */
    private View open() {
        Intent intent = ProfileDetailsActivity.createAccountIntent(RuntimeEnvironment.getApplication(),
                SessionManager.getInstance().getCurrentUser(), false);
        activity = Robolectric.buildActivity(ProfileDetailsActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The profile is read from the fragment held in R.id.layout_fragment of the hosting
        // activity.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void presenceOutOfOfficeAndNotificationLevel() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        View root = open();
        assertEquals("Alice Archer", text(root, R.id.int_profile_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.int_profile_availability_group).getVisibility());
        assertEquals("Available", text(root, R.id.int_profile_presence_status));
        assertEquals("Off", text(root, R.id.int_profile_presence_ooo_status));

        // Out of office, from the profile's out-of-office row.
        root.findViewById(R.id.int_profile_presence_ooo_group).performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities, so the presence editor is built from the
        // recorded intent.
        EditPresenceActivity edit = Robolectric.buildActivity(EditPresenceActivity.class, next).setup().get();
        ((CompoundButton) edit.findViewById(R.id.edit_presence_ooo)).setChecked(true);
        edit.findViewById(R.id.edit_presence_save).performClick();
        assertTrue(edit.isFinishing());
        // Idling lets the profile pick up the saved presence before its out-of-office text is read
        // again.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", text(root, R.id.int_profile_presence_ooo_status));

        // Default notifications: mentions; offline, "nothing" waits for Retry.
        ((RadioButton) root.findViewById(R.id.radio_mentions)).performClick();
        // The expected stored level after choosing mentions is 10.
        assertEquals(10, SessionManager.getInstance().getDefaultNotificationLevel());
        // The current network info is saved so it can be restored after the offline step.
        android.net.NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network makes the device look offline.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RadioButton) root.findViewById(R.id.radio_nothing)).performClick();
        // While offline, choosing the other option leaves the stored level at 10.
        assertEquals(10, SessionManager.getInstance().getDefaultNotificationLevel());
        // Connectivity is restored before Retry is pressed, so the retried change can go through.
        Shadows.shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After the retry the stored level is 20, the value the nothing option is expected to set.
        assertEquals(20, SessionManager.getInstance().getDefaultNotificationLevel());
        // A freshly opened profile must show the new level as its checked option.
        assertTrue(((RadioButton) open().findViewById(R.id.radio_nothing)).isChecked());

        // The welcome message opens in a screen of its own.
        activity.findViewById(R.id.int_profile_edit_welcome_msg).performClick();
        // The started intent is read from the newest activity, the one the welcome-message click
        // ran in.
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MXStackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EditInvitationMessageFragment.class.getName(), next.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
    }

    /** Settings, found again after the screen turns, still open the edit page. */
    @Test
    public void settingsEditAfterTheScreenTurns() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        ActivityController<ProfileDetailsActivity> screen = Robolectric.buildActivity(ProfileDetailsActivity.class,
                ProfileDetailsActivity.createExternalIntent(RuntimeEnvironment.getApplication(), SessionManager.getInstance().getCurrentUser())).setup();
        // The action is clicked once and the looper idled before the recreation. Nothing is
        // asserted about this first click.
        screen.get().findViewById(R.id.profile_simple_action).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity the way a configuration change does, so
        // the fragments are restored.
        screen.recreate();
        // The FragmentManager is taken after recreate(), since the one before belongs to the
        // destroyed activity.
        FragmentManager fm = screen.get().getSupportFragmentManager();
        fm.findFragmentById(R.id.layout_fragment).getView().findViewById(R.id.profile_simple_action).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The assertion passes only if the restored fragment's action replaced the container's
        // fragment with the edit page.
        assertTrue(fm.findFragmentById(R.id.layout_fragment) instanceof EditProfileFragment);
    }
}
