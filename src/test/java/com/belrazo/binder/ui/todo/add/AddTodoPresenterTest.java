package com.belrazo.binder.ui.todo.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.SignerInfo;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddTodoPresenterTest {
    /**
     * Filled only by View.showMembers; if the presenter shows no members, it stays empty and bob
     * stays null.
     */
    private final List<SignerInfo> members = new ArrayList<>();
    /**
     * Set by View.onClose; it is false until the presenter closes the view.
     */
    private boolean closed;

    @Test
    public void addsATodoWithItsDetailsAndCloses() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        AddTodoPresenterImpl presenter = new AddTodoPresenterImpl();
        presenter.initialize(new UserBinder("UB_B_plan", "U_alice"));
        presenter.attachView(new View());
        // isValid must already hold once the binder is set and the view attached, before any
        // input.
        assertTrue(presenter.isValid());
        SignerInfo bob = null;
        // Picks U_bob out of the members shown, so the assignee passed to createTodo is one the
        // presenter itself listed.
        for (SignerInfo m : members) if ("U_bob".equals(m.getUserId())) bob = m;

        // The due time of 1900000000000 and the reminder time of 1899990000000 put the reminder
        // 10,000,000 ms, that is 2 h 46 min 40 s, before the due time. Both values come back
        // unchanged from the backend below.
        presenter.createTodo("Collect receipts", "for taxes", true, 1900000000000L, bob, 1899990000000L,
                Collections.singletonList("U_bob"), -1, -1);

        // The presenter must call onClose within createTodo, since nothing waits between the two
        // lines.
        assertTrue(closed);
        Result<List<Todo>> list = new Result<>();
        TodoInteractorImpl2 board = new TodoInteractorImpl2();
        board.init(new BinderInfo("B_plan"), null);
        board.getTodoList(list);
        // Index 3 comes after the three to-dos the binder starts with, so the new to-do is the
        // fourth in the list's order.
        String id = list.ok().get(3).getId();
        assertEquals("Collect receipts", client.getValue("B_plan", id, "name"));
        assertEquals("true", client.getValue("B_plan", id, "is_favorite"));
        // The backend returns times as their decimal strings, so the longs are compared in that
        // form.
        assertEquals("1900000000000", client.getValue("B_plan", id, "due_time"));
        assertEquals("1899990000000", client.getValue("B_plan", id, "reminder_time"));
        assertEquals("U_bob", client.getValue("B_plan", id, "assignee_user_id"));
    }

    private class View implements AddTodoView {
        @Override
        public void showMembers(List<SignerInfo> list) {
            members.addAll(list);
        }

        @Override
        public void showTeams(List<Actor> teams) {
        }

        @Override
        public void refresh() {
        }

        @Override
        public void onInputChanged() {
        }

        @Override
        public void onClose() {
            closed = true;
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    }
}
