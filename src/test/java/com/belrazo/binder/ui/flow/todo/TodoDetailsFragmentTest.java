package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.FeedMessage;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The to-do detail screen opened on a seeded to-do, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailsFragmentTest {
    private org.robolectric.android.controller.ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private TodoDetailsFragment fragment;
    private RecyclerView list;

    /**
     * Sets only the ids, so each call returns a new object whose getters show what is stored for
     * TD_call.
     */
    private static BinderTodo todo() {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B_plan");
        todo.setId("TD_call");
        return todo;
    }

    @Before
    public void open() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, so views inflated later can
        // resolve Material Components attributes.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
        activity = controller.setup().get();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo());
        Bundle args = new Bundle();
        // The to-do is passed as a BinderTodoVO wrapped with Parceler, under the key BinderTodoVO.
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        fragment = new TodoDetailsFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its view exists before scrollView is
        // read below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, TodoDetailsFragment.TAG).commitNow();
        ShadowLooper.idleMainLooper();
        list = (RecyclerView) fragment.scrollView;
        layout();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private void layout() {
        // RecyclerView binds rows only after measure and layout, and a fixed 1000 by 4000 box
        // keeps the first row on screen, so findViewHolderForAdapterPosition(0) finds it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    private TextView row(int id) {
        // Every view looked up here sits in adapter position 0, the to-do's own row.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void opensTheToDoAndCompletesIt() {
        assertEquals("Book a review call", row(R.id.todo_title).getText().toString());
        row(R.id.todo_completed).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(todo().isCompleted());
        assertTrue(((CheckBox) row(R.id.todo_completed)).isChecked());
    }

    @Test
    public void onlyTheAssigneeMayCompleteAnAssigneeOnlyToDo() {
        BinderTodo locked = todo();
        TodoInteractorImpl interactor = new TodoInteractorImpl();
        interactor.init(locked, null);
        // A second interactor on the same to-do id sets editor types to 0 and 20, and the list is
        // laid out again before the click so the row reflects the change.
        interactor.setEditorTypes(0, 20, new Result<>());
        ShadowLooper.idleMainLooper();
        layout();
        row(R.id.todo_completed).performClick();
        ShadowLooper.idleMainLooper();
        layout();
        // The click must neither complete the to-do nor leave the box checked, and a dialog is
        // expected to be showing instead.
        assertEquals(false, todo().isCompleted());
        assertEquals(false, ((CheckBox) row(R.id.todo_completed)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the comment into the screen's input and sends it. */
    private void sendComment(String text) {
        EditText input = fragment.getView().findViewById(R.id.flow_comment_input);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void commentEditedAndDeleted() {
        sendComment("Tuesday works");
        FeedMessage comment = new FeedMessage();
        comment.setObjectId("B_plan");
        // The new comment's id is read back from the binder's last_feed value, because sending
        // through the input gives the test nothing back.
        comment.setId(SdkClient.getInstance().getValue("B_plan", "last_feed", "id"));
        // The presenter is a private field of the fragment, so it is fetched by reflection to edit
        // the comment.
        TodoPresenter presenter = ReflectionHelpers.getField(fragment, "presenter");
        presenter.updateComment(comment, "Wednesday works", null);
        ShadowLooper.idleMainLooper();
        assertEquals("Wednesday works", SdkClient.getInstance().getValue("B_plan", comment.getId(), "text"));
        fragment.deleteMessage(comment);
        ShadowLooper.idleMainLooper();
        layout();
        assertEquals(0, todo().getCommentCount());
        // With the comment deleted, only one list item remains, the to-do row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void dueDateAndAssigneeEdited() {
        row(R.id.todo_due_date).performClick();
        ShadowLooper.idleMainLooper();
        TodoEditFragment edit = (TodoEditFragment) activity.getSupportFragmentManager().findFragmentByTag(TodoEditFragment.FRAGMENT_TAG);
        edit.getView().findViewById(R.id.todo_due_date).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentByTag("due_date") instanceof CustomDatePickerDialog);
        // Calendar months count from 0, so 4 means May; the stored due date is read back through
        // Calendar in the default time zone.
        edit.onDateSet(null, 2031, 4, 20);
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.setTimeInMillis(todo().getDueDate());
        assertEquals(2031, due.get(java.util.Calendar.YEAR));
        assertEquals(20, due.get(java.util.Calendar.DAY_OF_MONTH));

        edit.getView().findViewById(R.id.todo_assignee).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView names = picker.getListView();
        int bob = -1;
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            // Keeps the last entry whose label starts with Bob, and the check below also requires
            // that entry not to be at position 0.
            if (String.valueOf(names.getAdapter().getItem(i)).startsWith("Bob")) bob = i;
        }
        assertTrue(bob > 0);
        org.robolectric.Shadows.shadowOf(names).performItemClick(bob);
        ShadowLooper.idleMainLooper();
        assertEquals("U_bob", todo().getAssignee().getUserId());
    }
}
