/*
 * Checks, under Robolectric, that the to-do completion-control picker, added to a bare
 * AppCompatActivity, hides its edit-control group and disables the internal option when its
 * arguments forbid it. Picking the assignee option is then expected to come back as the activity's
 * result, carrying completable type 20.
 */
package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;

import com.belrazo.mepsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SelectTodoControlsFragmentTest {
    @Test
    public void pickingTheAssigneeOptionReturnsCompleteControl20() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        SelectTodoControlsFragment fragment = new SelectTodoControlsFragment();
        Bundle args = new Bundle();
        // The fragment reads its arguments under these keys; can_select_internal false is what the
        // test expects to leave the internal radio button disabled.
        args.putInt("todo_completable_type", 0);
        args.putBoolean("can_select_internal", false);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView below already returns the
        // inflated view; with a plain commit it would still be null until the main looper ran.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View root = fragment.getView();
        assertEquals(View.GONE, root.findViewById(R.id.radio_group_todo_edit_control).getVisibility());
        assertFalse(root.findViewById(R.id.radio_btn_todo_complete_control_internal).isEnabled());
        ((RadioButton) root.findViewById(R.id.radio_btn_todo_complete_control_assignee)).performClick();

        // The click must set RESULT_OK and put completable type 20 in the result intent; -1 as the
        // default makes a missing extra fail the second comparison.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(20, Shadows.shadowOf(activity).getResultIntent().getIntExtra("todo_completable_type", -1));
    }
}
