package com.belrazo.binder.ui.todo.board;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.isdk.SdkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoListPresenterTest {
    /**
     * Each onEmptyStateChanged call adds a line, so the last entry holds the latest state
     * reported.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set only by onTodosLoaded; the test keeps using this first loaded list after the reorder.
     */
    private List<Todo> loaded;

    private static String ids(List<Todo> todos) {
        List<String> ids = new ArrayList<>();
        for (Todo t : todos) ids.add(t.getId());
        return ids.toString();
    }

    @Test
    public void boardLoadsReordersCompletesAndStars() {
        SdkClient client = SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        TodoListPresenterImpl presenter = new TodoListPresenterImpl();
        presenter.initWithUserBinder(new UserBinder("UB_B_plan", "U_alice"));
        presenter.attachView(new View());
        assertEquals("[TD_docs, TD_call, TD_sign]", ids(loaded));
        assertEquals("editable true", heard.get(heard.size() - 1));

        // Moving TD_sign before TD_docs gives the stored order TD_sign, TD_docs, TD_call.
        presenter.reorderTodo(loaded.get(2), loaded.get(0));
        Result<List<Todo>> order = new Result<>();
        // The double-brace block is an anonymous subclass whose initializer sets the interactor up
        // on B_plan and reads the list into order.
        new com.belrazo.binder.model.interactor.TodoInteractorImpl2() {{
            init(new com.belrazo.binder.model.entity.BinderInfo("B_plan"), null);
            getTodoList(order);
        }};
        assertEquals("[TD_sign, TD_docs, TD_call]", ids(order.ok()));

        // loaded still holds the first load's order, so index 1 is TD_call and index 0 is TD_docs
        // even after the reorder, as the two asserts below bear out.
        presenter.setTodoCompleted(loaded.get(1), true);
        presenter.setTodoPriority(loaded.get(0), true);
        assertEquals("true", client.getValue("B_plan", "TD_call", "is_complete"));
        assertEquals("true", client.getValue("B_plan", "TD_docs", "is_favorite"));
        presenter.cleanup();
    }

    private class View implements TodoListView {
        @Override
        public void onTodosLoaded(List<Todo> todoList) {
            loaded = todoList;
        }

        @Override
        public void onTodosCreated(List<Todo> todoList) {
        }

        @Override
        public void onTodosUpdated(List<Todo> todoList) {
        }

        @Override
        public void openTodoEditor(Todo todo) {
        }

        @Override
        public void onTodosDeleted(List<Todo> todoList) {
        }

        @Override
        public void onEmptyStateChanged(boolean isEmpty) {
            heard.add("editable " + isEmpty);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    }
}
