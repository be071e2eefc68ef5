/*
 * Runs EditTodoControlsFragment inside MXStackActivity, which is started with the fragment's class
 * name and an args bundle holding a Parceler-wrapped BinderTodoVO under "BinderTodoVO"; the
 * fragment is taken as the activity's first. Checking a completion radio button and clicking the
 * text menu item saves the to-do's controls, which the tests read back from the client by binder
 * and to-do id. One test creates a to-do with edit control 20 and checks that value survives the
 * save; the other opens a to-do with an external assignee.
 */
package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.AsyncResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class EditTodoControlsFragmentTest {
    /** An edit control the screen has no option for (20, the assignee) is kept when only completion changes. */
    @Test
    public void anEditControlWithoutItsOptionIsKeptOnSave() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Result<BinderTodo> created = new Result<>();
        // The anonymous subclass calls init with the binder in its instance initializer, so
        // createTodo runs against B_plan; 20 is the edit control, and created receives the new
        // to-do.
        new TodoInteractorImpl2() {{ init(new BinderInfo("B_plan"), null); }}.createTodo("Review", null, null, 20, 0, created);
        BinderTodoVO vo = new BinderTodoVO();
        // The view object starts from the created to-do, so the fragment sees its stored controls.
        vo.copyFrom(created.ok());
        Bundle args = new Bundle();
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, EditTodoControlsFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args)).setup().get();
        // setup has run MXStackActivity through resume, which added the fragment and created its
        // view.
        EditTodoControlsFragment fragment = (EditTodoControlsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ((RadioButton) fragment.getView().findViewById(R.id.radio_btn_todo_complete_control_assignee)).setChecked(true);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_item_text);
        // Only the completion choice was made, yet edit control 20 is still stored after the save.
        assertEquals("20", client.getValue("B_plan", created.value.getId(), "editable_editor_type"));
    }

    @Test
    public void externalAssigneeLocksInternalCompletionAndSaveWritesTheControls() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B_plan");
        todo.setId("TD_docs"); // assigned to Carol, a client
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        Bundle args = new Bundle();
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, EditTodoControlsFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        EditTodoControlsFragment fragment = (EditTodoControlsFragment) activity.getSupportFragmentManager().getFragments().get(0);

        View root = fragment.getView();
        // With an external assignee, the internal completion option is disabled and the control
        // info group is shown.
        assertFalse(root.findViewById(R.id.radio_btn_todo_complete_control_internal).isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.group_select_todo_control_info).getVisibility());
        ((RadioButton) root.findViewById(R.id.radio_btn_todo_complete_control_assignee)).setChecked(true);
        Shadows.shadowOf(activity).clickMenuItem(R.id.menu_item_text);

        // Saving stores the chosen completion control as 20 for TD_docs.
        assertEquals("20", client.getValue("B_plan", "TD_docs", "completable_editor_type"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // The result intent carries the COMPLETED status as its ordinal under state_code; -1 is
        // only the default for when the extra is missing.
        assertEquals(AsyncResource.LoadStatus.COMPLETED.ordinal(),
                Shadows.shadowOf(activity).getResultIntent().getIntExtra("state_code", -1));
    }
}
