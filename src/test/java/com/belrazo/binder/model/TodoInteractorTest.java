package com.belrazo.binder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BinderInfo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.File2;
import com.belrazo.binder.model.entity.Message2;
import com.belrazo.binder.model.entity.Todo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.AuthInteractorImpl;
import com.belrazo.binder.model.interactor.BinderObjectInteractor;
import com.belrazo.binder.model.interactor.TodoInteractor;
import com.belrazo.binder.model.interactor.TodoInteractorImpl;
import com.belrazo.binder.model.interactor.TodoInteractorImpl2;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TodoInteractorTest {
    private final List<String> heard = new ArrayList<>();
    /**
     * Rebuilt in setUp for every test and bound to B_plan; its listener feeds heard.
     */
    private TodoInteractorImpl2 board;

    @Before
    public void setUp() {
        SdkClient.reset();
        new AuthInteractorImpl().loginWithLocal("alice@acme.test", null, "Alice#2024", null, null, false, null, null, new Result<>());
        board = new TodoInteractorImpl2();
        board.init(new BinderInfo("B_plan"), new TodoInteractor.TodoListener() {
            public void onTodosAdded(List<Todo> todos) {
                heard.add("added " + ids(todos));
            }

            public void onTodosUpdated(List<Todo> todos) {
                heard.add("updated " + ids(todos));
            }

            public void onTodosDeleted(List<Todo> todos) {
                heard.add("deleted " + ids(todos));
            }
        });
    }

    /**
     * Returns a List rather than a string, so callers can compare its toString() or check its
     * contents.
     */
    private static List<String> ids(List<? extends Entity> entities) {
        List<String> ids = new ArrayList<>();
        for (Entity e : entities) ids.add(e.getId());
        return ids;
    }

    /**
     * Reads the board's current to-dos in order, which the reorder check depends on.
     */
    private List<String> all() {
        Result<List<Todo>> r = new Result<>();
        board.retrieveAllTodoList(r);
        return ids(r.ok());
    }

    @Test
    public void createReorderAndSeeChangesOnTheBoard() {
        Result<List<Todo>> list = new Result<>();
        board.getTodoList(list);
        List<Todo> todos = list.ok();
        assertEquals("[TD_docs, TD_call, TD_sign]", ids(todos).toString());

        Result<BinderTodo> created = new Result<>();
        // The board listener is expected to report exactly one onTodosAdded, carrying the new
        // to-do's id.
        board.createTodo("Collect IDs", "passport", null, -1, -1, created);
        String id = created.ok().getId();
        assertEquals("Collect IDs", created.value.getString("name"));
        assertEquals("[added [" + id + "]]", heard.toString());

        // Moves the third to-do before the first, so [TD_docs, TD_call, TD_sign] becomes [TD_sign,
        // TD_docs, TD_call], with the to-do created above still last.
        board.moveTodo(todos.get(2), todos.get(0), new Result<>());
        assertEquals("[TD_sign, TD_docs, TD_call, " + id + "]", all().toString());
        Result<Void> bad = new Result<>();
        BinderTodo missing = new BinderTodo();
        missing.setId("TD_none");
        // A target id that does not exist must fail with NOT_FOUND and leave the callback
        // uncompleted.
        board.moveTodo(todos.get(0), missing, bad);
        bad.failedWith(Backend.NOT_FOUND);
    }

    @Test
    public void workOnOneTodo() {
        BinderTodo todo = new BinderTodo();
        todo.setObjectId("B_plan");
        todo.setId("TD_call");
        TodoInteractorImpl one = new TodoInteractorImpl();
        List<String> events = new ArrayList<>();
        one.init(todo, new Events(events));
        // The board lists its to-dos here, and the deletion near the end is expected to reach the
        // board's listener as well.
        board.getTodoList(new Result<>());

        one.setName("Book the review call", new Result<>());
        // The due time is in epoch milliseconds and is expected back unchanged under due_time.
        one.setDueDate(1893456000000L, new Result<>());
        assertEquals("Book the review call", todo.getString("name"));
        assertEquals(1893456000000L, todo.getLong("due_time"));
        Actor bob = null;
        // Bob is taken from B_plan's member list, so assignTo gets an Actor of that binder; if no
        // member matched, bob stays null.
        for (Actor a : new BinderInfo("B_plan").getMembers()) if ("U_bob".equals(a.getUserId())) bob = a;
        one.assignTo(bob, new Result<>());
        assertEquals("U_bob", todo.getString("assignee_user_id"));
        Result<Void> completed = new Result<>();
        one.setCompleted(true, completed);
        completed.ok();
        assertTrue(todo.getBoolean("is_complete"));
        one.setReminderMe(1893400000000L, new Result<>());
        assertTrue(events.contains("reminder"));

        Result<List<Feed>> activities = new Result<>();
        one.subscribeActivities(activities);
        assertEquals(4, activities.ok().size()); // name, due date, assignee, completion
        Result<Message2> comment = new Result<>();
        one.createComment("Tuesday works", null, null, 0, comment);
        assertEquals("Tuesday works", comment.ok().getString("text"));
        // A new comment is reported as a created activity carrying the comment's own id.
        assertTrue(events.contains("activities created [" + comment.value.getId() + "]"));
        one.updateComment(comment.value, "Wednesday works", null, new Result<>());
        assertEquals("Wednesday works", comment.value.getString("text"));
        one.deleteComment(comment.value, new Result<>());
        assertTrue(events.contains("activities deleted [" + comment.value.getId() + "]"));

        Result<List<Attachment2>> refs = new Result<>();
        one.subscribeReferences(refs);
        assertEquals(0, refs.ok().size());
        File2 plan = new File2();
        plan.setObjectId("B_plan");
        plan.setId("F_plan");
        // References a file given only by binder id and file id; a second subscription reads it
        // back as an Attachment2 whose referenced object is F_plan.
        one.createReferences(Collections.<Entity>singletonList(plan), new Result<>());
        Result<List<Attachment2>> again = new Result<>();
        one.subscribeReferences(again);
        Attachment2 ref = again.ok().get(0);
        assertTrue(events.contains("references created [" + ref.getId() + "]"));
        assertEquals("F_plan", ref.getReferencedObjects().get(0).getId());
        one.deleteReference(ref, new Result<>());
        assertTrue(events.contains("references deleted [" + ref.getId() + "]"));

        UserBinder archive = new UserBinder("UB_B_archive", "U_alice");
        // Copies the to-do into B_archive, named by its user-binder id; a separate board on
        // B_archive then reads the copy, which keeps the name set earlier.
        one.copyTodo(archive, new Result<>());
        TodoInteractorImpl2 other = new TodoInteractorImpl2();
        other.init(new BinderInfo("B_archive"), null);
        Result<List<Todo>> copied = new Result<>();
        other.retrieveAllTodoList(copied);
        assertEquals("Book the review call", copied.ok().get(0).getString("name"));

        // Clears the board events so the assertion below sees only the deletion.
        heard.clear();
        one.deleteTodo(new Result<>());
        assertTrue(events.contains("deleted"));
        assertEquals("[deleted [TD_call]]", heard.toString());
        Result<Void> gone = new Result<>();
        one.setName("again", gone);
        // After deletion, further edits through the same interactor are expected to fail with
        // NOT_FOUND.
        gone.failedWith(Backend.NOT_FOUND);
    }

    /**
     * Static, so it writes to the list passed in, not to heard; it records only some events, each
     * as a label plus ids.
     */
    private static class Events implements BinderObjectInteractor.ItemChangeListener {
        final List<String> events;

        Events(List<String> events) {
            this.events = events;
        }

        public void onReferencesCreated(List<Attachment2> items) {
            events.add("references created " + ids(items));
        }

        public void onReferencesUpdated(List<Attachment2> items) {
        }

        public void onActivitiesCreated(List<Feed> files) {
            events.add("activities created " + ids(files));
        }

        public void onTodoReminderUpdated() {
            events.add("reminder");
        }

        public void onReferencesDeleted(List<Attachment2> items) {
            events.add("references deleted " + ids(items));
        }

        public void onTodoDeleted() {
            events.add("deleted");
        }

        public void onActivitiesUpdated(List<Feed> files) {
        }

        public void onTodoUpdated() {
            events.add("updated");
        }

        public void onActivitiesDeleted(List<Feed> files) {
            events.add("activities deleted " + ids(files));
        }
    }
}
