/*
 * Opens a to-do's assignee list in MXStackActivity, passing the binder id and completable type as
 * arguments, and checks that an assignee the type does not allow is refused. open builds the
 * stack-activity intent for any fragment class and idles the main looper, so loading ends before
 * the asserts run. assignees uses open and returns the list view. rowOf turns a user id into its
 * adapter position. A refusal shows as the picker not finishing, together with an AlertDialog
 * carrying the internal-users-only message.
 */
package com.belrazo.binder.ui.todo.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.assignee.list.AssigneeListFragment;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A to-do's assignee picker, against the backend stand-in (adding a to-do is ChatScreenTest's). */
@RunWith(RobolectricTestRunner.class)
public class AddTodoFragmentTest {

    /**
     * The fragment class is passed by name and its arguments as a Bundle extra, which
     * MXStackActivity reads to build the fragment it hosts.
     */
    private static MXStackActivity open(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragment.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        // Idling after setup lets work the fragment posted to the main looper finish before the
        // caller inspects the screen.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int rowOf(ListView list, String userId) {
        // The scan starts at 1, so position 0 is never cast to Assignee. The method returns -1
        // when no row has the user id.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (userId.equals(((Assignee) list.getAdapter().getItem(i)).getUserId())) return i;
        }
        return -1;
    }

    private static ListView assignees(int completableType) {
        Bundle args = new Bundle();
        args.putString("binder_id", "B_plan");
        args.putInt("todo_completable_type", completableType);
        // The fragment's list lives in the activity's window, so the activity's findViewById finds
        // it.
        return open(AssigneeListFragment.class, args).findViewById(android.R.id.list);
    }

    @Before
    public void setUp() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        ContainerIds.register(8, MXStackActivity.class);
    }

    @Test
    public void anExternalAssigneeIsRefusedWhenOnlyInternalUsersMayComplete() {
        // Completable type 10 is the setting under which, per this test, an external user may not
        // be picked.
        ListView list = assignees(10);
        MXStackActivity picker = (MXStackActivity) list.getContext();
        // A null view is passed, so the list's listener must act on the position alone.
        list.performItemClick(null, rowOf(list, "U_carol"), 0);
        // The picker staying open is how this test tells a refused pick from an accepted one.
        assertFalse(picker.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.This_todo_can_only_be_completed_by_internal_users),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
