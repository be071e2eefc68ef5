package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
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

/** The to-do tab of a binder (its board and the bar that adds to-dos) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodoFragmentTest {
    /**
     * Returned by SdkClient.reset in open and used by the tests to read fields the UI wrote.
     */
    private SdkClient client;
    private View screen;
    private ListView list;

    /**
     * Builds a fresh row view from the adapter rather than taking an on-screen child, so it works
     * whether or not the list has been laid out; position 0 is the header.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.task_title_textview)).getText().toString();
    }

    @Before
    public void open() {
        // Resetting before the sign-in gives every test in this class the same starting board, so
        // writes from an earlier test do not reach these asserts.
        client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(new UserBinder("UB_B_plan", "U_alice"))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, TodoFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        // Idling runs the loading the fragment posted to the main looper, so the adapter holds its
        // rows before the tests count them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        screen = activity.getSupportFragmentManager().getFragments().get(0).getView();
        list = screen.findViewById(android.R.id.list);
    }

    @Test
    public void boardAddsCompletesReopensAndStars() {
        assertEquals(4, list.getAdapter().getCount()); // the open header and three rows
        assertEquals("Send tax documents", title(1));
        ((EditText) screen.findViewById(R.id.et_new_todo)).setText("Call the bank");
        screen.findViewById(R.id.btn_add_todo).performClick();
        // The new to-do lands at position 4, after the header and the three rows the board starts
        // with.
        assertEquals("Call the bank", title(4));

        // Position 2 is TD_call, and its completion is stored as the string true.
        row(2).findViewById(R.id.task_checkbox).performClick();
        assertEquals("true", client.getValue("B_plan", "TD_call", "is_complete"));
        row(4).findViewById(R.id.task_label_section).performClick(); // shows the completed one
        // Tracing the positions: after the add, the open rows are docs 1, call 2, sign 3 and the
        // new one 4. Completing call leaves docs 1, sign 2 and the new one 3, with the completed
        // label at 4. Once expanded, call sits at 5, and its checkbox reopens it.
        row(5).findViewById(R.id.task_checkbox).performClick();
        assertEquals("false", client.getValue("B_plan", "TD_call", "is_complete"));

        // Position 1 is still TD_docs, so its star writes is_favorite on that to-do.
        row(1).findViewById(R.id.task_starred_checkbox).performClick();
        assertEquals("true", client.getValue("B_plan", "TD_docs", "is_favorite"));
    }

    @Test
    public void completingAnAssigneeOnlyToDoOfNoOneIsRefused() {
        // Only the binder id and to-do id are set, which is enough to address the existing TD_call
        // through the interactor.
        BinderTodo call = new BinderTodo();
        call.setObjectId("B_plan");
        call.setId("TD_call");
        TodoInteractorImpl interactor = new TodoInteractorImpl();
        interactor.init(call, null);
        // The restriction is written to the backend before the click, so the already-open list
        // meets it when the checkbox is tapped.
        interactor.setEditorTypes(0, 20, new Result<>()); // only its assignee, and it has none
        row(2).findViewById(R.id.task_checkbox).performClick();
        // null means is_complete was never written, as opposed to the string false the first test
        // reads after reopening.
        assertNull(client.getValue("B_plan", "TD_call", "is_complete"));
        // The refusal must appear as an AlertDialog whose message is the assignee-only string
        // resource.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.This_todo_can_only_be_completed_by_assignees),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
