package com.belrazo.binder.ui.todo.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Assignee;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.binder.ui.common.ContainerIds;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.assignee.list.AssigneeListFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding a to-do with a title, priority, due date, reminder and assignee, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddTodoFragmentTest {
    private SdkClient client;

    private static MXStackActivity open(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragment.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Presses OK on the picker shown under the tag. */
    private static void pick(Activity activity, String tag) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rowOf(ListView list, String userId) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (userId.equals(((Assignee) list.getAdapter().getItem(i)).getUserId())) return i;
        }
        return -1;
    }

    private static ListView assignees(int completableType) {
        Bundle args = new Bundle();
        args.putString("binder_id", "B_plan");
        args.putInt("todo_completable_type", completableType);
        return open(AssigneeListFragment.class, args).findViewById(android.R.id.list);
    }

    @Before
    public void setUp() {
        client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        ContainerIds.register(8, MXStackActivity.class);
    }

    @Test
    public void addsAToDoWithItsFields() {
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(new UserBinder("UB_B_plan", "U_alice"))));
        MXStackActivity screen = open(AddTodoFragment.class, args);
        ((TextView) screen.findViewById(R.id.tv_todo_title)).setText("Collect receipts");
        screen.findViewById(R.id.layout_priority).performClick();
        screen.findViewById(R.id.layout_due_date).performClick();
        pick(screen, "FLOW_DUE_DATE_DLG");
        screen.findViewById(R.id.layout_remind_me).performClick();
        pick(screen, "REMIND_DATE_PICKER");
        pick(screen, "REMIND_TIME_PICKER_DLG");

        screen.findViewById(R.id.layout_assign).performClick();
        Intent request = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        ListView list = assignees(0);
        MXStackActivity picker = (MXStackActivity) list.getContext();
        list.performItemClick(null, rowOf(list, "U_bob"), 0);
        Shadows.shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Shadows.shadowOf(picker).getResultIntent());

        screen.findViewById(R.id.tv_menu_branding_text).performClick();
        Result<List<Todo>> todos = new Result<>();
        TodoInteractorImpl2 board = new TodoInteractorImpl2();
        board.init(new BinderInfo("B_plan"), null);
        board.getTodoList(todos);
        String id = todos.ok().get(3).getId();
        assertEquals("Collect receipts", client.getValue("B_plan", id, "name"));
        assertEquals("true", client.getValue("B_plan", id, "is_favorite"));
        assertTrue(Long.parseLong(client.getValue("B_plan", id, "due_time")) > 0);
        assertTrue(Long.parseLong(client.getValue("B_plan", id, "reminder_time")) > 0);
        assertEquals("U_bob", client.getValue("B_plan", id, "assignee_user_id"));
    }

    @Test
    public void anExternalAssigneeIsRefusedWhenOnlyInternalUsersMayComplete() {
        ListView list = assignees(10);
        MXStackActivity picker = (MXStackActivity) list.getContext();
        list.performItemClick(null, rowOf(list, "U_carol"), 0);
        assertFalse(picker.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.This_todo_can_only_be_completed_by_internal_users),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
