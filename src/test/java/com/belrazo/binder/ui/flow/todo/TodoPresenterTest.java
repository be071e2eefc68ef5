package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.common.event.SubscribeEvent;
import com.belrazo.binder.model.Result;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.isdk.SdkClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoPresenterTest {
    private final List<String> calls = new ArrayList<>();
    private TodoPresenter presenter;

    @Before
    public void setUp() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B_plan");
        todo.setId("TD_call");
        presenter = new TodoPresenter();
        // Each view call is appended to calls by name, in call order, and does nothing else.
        presenter.attachView((TodoView) Proxy.newProxyInstance(TodoView.class.getClassLoader(), new Class<?>[]{TodoView.class},
                (proxy, method, args) -> calls.add(method.getName())));
        presenter.initialize(todo);
    }

    /**
     * Reads a binder's to-dos through a fresh board with no listener and returns their names in
     * order.
     */
    private static List<String> todos(String binderId) {
        TodoInteractorImpl2 board = new TodoInteractorImpl2();
        board.init(new BinderInfo(binderId), null);
        Result<List<Todo>> r = new Result<>();
        board.retrieveAllTodoList(r);
        List<String> names = new ArrayList<>();
        for (Entity e : r.ok()) names.add(e.getName());
        return names;
    }

    @Test
    public void copyToAnotherBinderKeepsTheOriginal() {
        presenter.copyOrMoveTo(false);
        // Posting the type 180 event naming UB_B_archive finishes the copy, and the assertions run
        // as soon as post returns.
        EventBus.getDefault().post(new SubscribeEvent(new UserBinder("UB_B_archive", "U_alice"), 180));
        assertTrue(calls.contains("onTodoCopied"));
        assertEquals(1, todos("B_archive").size());
        // B_plan still holds its three to-dos, so copying leaves the original in place.
        assertEquals(3, todos("B_plan").size());
        presenter.cleanup();
    }

    @Test
    public void moveToAnotherBinderDeletesTheOriginal() {
        // The second name in B_plan belongs to TD_call, and it is expected to end up alone in
        // B_archive.
        String name = todos("B_plan").get(1);
        presenter.copyOrMoveTo(true);
        EventBus.getDefault().post(new SubscribeEvent(new UserBinder("UB_B_archive", "U_alice"), 180));
        assertTrue(calls.contains("onTodoMoved"));
        assertEquals("[" + name + "]", todos("B_archive").toString());
        assertEquals(2, todos("B_plan").size());
        presenter.cleanup();
    }

    @Test
    public void moveToAnUnknownBinderKeepsTheOriginal() {
        presenter.copyOrMoveTo(true);
        // For an unknown binder, progress is still hidden, but no move is reported and B_plan
        // keeps all three to-dos.
        EventBus.getDefault().post(new SubscribeEvent(new UserBinder("UB_B_none", "U_alice"), 180));
        assertTrue(calls.contains("hideProgress"));
        assertTrue(!calls.contains("onTodoMoved"));
        assertEquals(3, todos("B_plan").size());
        presenter.cleanup();
    }

    @Test
    public void completeWritesTheStateAndTellsTheBoard() {
        Events listener = new Events();
        // The listener is registered only around completeTodo, so it catches just the events that
        // call posts, among which type 188 is expected.
        EventBus.getDefault().register(listener);
        presenter.completeTodo(true);
        EventBus.getDefault().unregister(listener);
        // Stored values are read back as strings, so the flag is compared with "true".
        assertEquals("true", SdkClient.getInstance().getValue("B_plan", "TD_call", "is_complete"));
        assertTrue(listener.types.contains(188));
        presenter.cleanup();
    }

    @Test
    public void commentReachesTheBackendAndRefreshesTheComments() {
        // Clears the view calls made during setUp, so only those caused by createComment remain.
        calls.clear();
        presenter.createComment("Call on Friday", new ArrayList<>());
        assertTrue(calls.contains("onCommentCreated"));
        assertTrue(calls.contains("showComments"));
        presenter.cleanup();
    }

    @Test
    public void pinAndUnpin() {
        presenter.updatePin("B_plan", "TD_call", true);
        assertTrue(SdkClient.getInstance().getValue("B_plan", "TD_call", "pin") != null);
        presenter.updatePin("B_plan", "TD_call", false);
        assertEquals(null, SdkClient.getInstance().getValue("B_plan", "TD_call", "pin"));
        // Each pin change is expected to end with a setPinned call on the view, so the last two
        // recorded calls are both setPinned.
        assertEquals("[setPinned, setPinned]", calls.subList(calls.size() - 2, calls.size()).toString());
        presenter.cleanup();
    }

    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(SubscribeEvent e) {
            types.add(e.getType());
        }
    }
}
