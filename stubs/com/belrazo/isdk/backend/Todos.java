// Part of the backend stand-in (see Backend): to-dos in a binder, with their activities
// (comments and change records), reminders and references; copy, reorder and delete.
package com.belrazo.isdk.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Todos {
    static final Object UNHANDLED = new Object();

    private static final String[] FIELDS = {"name", "note", "due_time", "is_complete", "is_favorite",
            "editable_editor_type", "completable_editor_type"};

    private Todos() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "CREATE_TODO": return create(b, r);
            case "UPDATE_TODO": return update(b, r);
            case "ASSIGN_TODO": return assign(b, r);
            case "TODO_SET_REMINDER": return setReminder(b, r);
            case "TODO_CREATE_REFERENCE": return createReferences(b, r);
            case "TODO_DELETE_REFERENCE": return deleteReferences(b, r);
            case "CREATE_TODO_COMMENT":
            case "UPLOAD_TODO_COMMENT": return createComment(b, r);
            case "UPDATE_TODO_COMMENT": return updateComment(b, r);
            case "DELETE_TODO_COMMENT": return deleteComment(b, r);
            case "BOARD_COPY_TODO": return copy(b, r);
            case "BOARD_REORDER_TODO": return reorder(b, r);
            case "DELETE_TODO": return delete(b, r, r.str("todo_id"));
            case "USER_REMOVE_MENTIONME": return removeMentions(b, r);
            default: return UNHANDLED;
        }
    }

    /** The to-do that a request targets, in a binder that the signed-in user is a member of. */
    private static Map<String, Object> todo(Backend b, Backend.Req r, String todoId) {
        String user = b.requireUser();
        if (!Boards.isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        Map<String, Object> todo = b.item(r.objectId, todoId);
        if (!"todo".equals(todo.get("_kind"))) throw new Backend.Failure(Backend.NOT_FOUND, "no to-do " + todoId);
        return todo;
    }

    private static Map<String, Object> activity(Backend b, String binderId, String todoId, String action) {
        Map<String, Object> a = b.newItem(binderId, "todo_activity", todoId, "TA_");
        a.put("action", action);
        a.put("actor", "M_" + b.getCurrentUserId());
        b.obj(binderId).props.put("last_feed", a.get("id"));
        Boards.activity(b, binderId, a.get("created_time"));
        return a;
    }

    /** Tells each mentioned member of the binder that a feed (a to-do comment or a reply) mentions them. */
    static void mention(Backend b, String binderId, Map<String, Object> feed, String text, List<String> userIds) {
        for (String userId : userIds) {
            if (!Boards.isMember(b, binderId, userId)) continue;
            Map<String, Object> m = b.newItem(userId, "mention", null, "MN_");
            m.put("board_id", binderId);
            m.put("feed_id", feed.get("id"));
            m.put("actor", feed.get("actor"));
            m.put("text", text);
            m.put("feed_sequence", feed.get("sequence"));
            m.put("board_name", b.obj(binderId).props.get("name"));
            b.itemChanged(userId, (String) m.get("id"), "ADD");
        }
    }

    static Object removeMentions(Backend b, Backend.Req r) {
        String me = b.requireUser();
        String board = r.str("mention_board_id");
        if (board == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no board");
        for (Map<String, Object> m : new ArrayList<>(b.obj(me).items.values())) {
            if ("mention".equals(m.get("_kind")) && board.equals(m.get("board_id"))) remove(b, me, (String) m.get("id"));
        }
        return null;
    }

    private static void changed(Backend b, String binderId, String todoId, String action, boolean silent) {
        b.obj(binderId).items.get(todoId).put("updated_time", b.now());
        b.itemChanged(binderId, todoId, "UPDATE");
        b.itemEvent(binderId, todoId, "TODO_UPDATED");
        if (!silent) {
            Map<String, Object> a = activity(b, binderId, todoId, action);
            b.itemChanged(binderId, (String) a.get("id"), "ADD");
        }
    }

    private static Object create(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        if (!Boards.isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        if (r.str("name") == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no name");
        Map<String, Object> todo = b.newItem(r.objectId, "todo", null, "TD_");
        for (String key : FIELDS) if (r.has(key)) todo.put(key, r.get(key));
        todo.put("todo_type", "todo");
        todo.put("creator_id", user);
        todo.put("mentioned_user_ids", r.get("mentioned_user_ids"));
        long order = 0;
        for (Map<String, Object> item : b.obj(r.objectId).items.values()) {
            if ("todo".equals(item.get("_kind"))) order = Math.max(order, Backend.num(item.get("order")));
        }
        todo.put("order", order + 1);
        String id = (String) todo.get("id");
        b.itemChanged(r.objectId, id, "ADD");
        b.itemChanged(r.objectId, (String) activity(b, r.objectId, id, "TODO_CREATE").get("id"), "ADD");
        return new JSONObject().put("todo_id", id);
    }

    private static Object update(Backend b, Backend.Req r) {
        Map<String, Object> todo = todo(b, r, r.itemId);
        boolean any = false;
        for (String key : FIELDS) {
            if (r.has(key)) {
                todo.put(key, r.get(key));
                any = true;
            }
        }
        if (!any) throw new Backend.Failure(Backend.BAD_REQUEST, "nothing to update");
        if (todo.containsKey("name") && todo.get("name") == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no name");
        changed(b, r.objectId, r.itemId, r.has("is_complete") && r.bool("is_complete") ? "TODO_COMPLETE" : "TODO_UPDATE",
                r.bool("supress_feed"));
        return null;
    }

    private static Object assign(Backend b, Backend.Req r) {
        Map<String, Object> todo = todo(b, r, r.itemId);
        String assignee = r.str("assignee_user_id");
        String team = r.str("team_id");
        if (assignee != null && !Boards.isMember(b, r.objectId, assignee)) {
            throw new Backend.Failure(Backend.NOT_FOUND, "assignee is not a member");
        }
        todo.put("assignee_user_id", assignee);
        todo.put("assignee_team_id", team);
        changed(b, r.objectId, r.itemId, "TODO_ASSIGN", r.bool("supress_feed"));
        return null;
    }

    private static Object setReminder(Backend b, Backend.Req r) {
        Map<String, Object> todo = todo(b, r, r.itemId);
        todo.put("reminder_time", r.lng("reminder_time"));
        b.itemChanged(r.objectId, r.itemId, "UPDATE");
        b.itemEvent(r.objectId, r.itemId, "TODO_REMINDER_UPDATED");
        return null;
    }

    private static Object createReferences(Backend b, Backend.Req r) {
        todo(b, r, r.itemId);
        List<String[]> refs = new ArrayList<>();
        for (String file : r.list("files")) refs.add(new String[]{"file_id", file, "file"});
        for (String page : r.list("pages")) refs.add(new String[]{"page_id", page, "page"});
        if (refs.isEmpty()) throw new Backend.Failure(Backend.BAD_REQUEST, "no files or pages");
        for (String[] ref : refs) {
            if (!ref[2].equals(b.item(r.objectId, ref[1]).get("_kind"))) {
                throw new Backend.Failure(Backend.NOT_FOUND, "no " + ref[2] + " " + ref[1]);
            }
        }
        for (String[] ref : refs) {
            Map<String, Object> item = b.newItem(r.objectId, "todo_reference", r.itemId, "TR_");
            item.put(ref[0], ref[1]);
            item.put("reference_type", ref[2]);
            b.itemChanged(r.objectId, (String) item.get("id"), "ADD");
        }
        changed(b, r.objectId, r.itemId, "TODO_ATTACHMENT", false);
        return null;
    }

    private static Object deleteReferences(Backend b, Backend.Req r) {
        todo(b, r, r.itemId);
        List<String> ids = r.list("todo_references");
        for (String id : ids) {
            Map<String, Object> ref = b.item(r.objectId, id);
            if (!r.itemId.equals(ref.get("_parent"))) throw new Backend.Failure(Backend.NOT_FOUND, "no reference " + id);
        }
        for (String id : ids) remove(b, r.objectId, id);
        changed(b, r.objectId, r.itemId, "TODO_DETACHMENT", false);
        return null;
    }

    private static Object createComment(Backend b, Backend.Req r) throws JSONException {
        todo(b, r, r.itemId);
        if (r.str("text") == null && r.str("path") == null) throw new Backend.Failure(Backend.BAD_REQUEST, "empty comment");
        Map<String, Object> c = activity(b, r.objectId, r.itemId, "TODO_COMMENT");
        c.put("text", r.str("text"));
        c.put("mentioned_user_ids", r.get("mentioned_user_ids"));
        if (r.str("path") != null) {
            c.put("path", r.str("path"));
            c.put("duration", r.lng("duration"));
        }
        String id = (String) c.get("id");
        c.put("todo_comment", id); // the feed's comment is the activity itself
        b.itemChanged(r.objectId, id, "ADD");
        b.itemEvent(r.objectId, r.itemId, "TODO_UPDATED");
        mention(b, r.objectId, c, r.str("text"), r.list("mentioned_user_ids"));
        return new JSONObject().put("item_id", id);
    }

    private static Map<String, Object> comment(Backend b, Backend.Req r, String commentId) {
        Map<String, Object> c = b.item(r.objectId, commentId);
        if (!"TODO_COMMENT".equals(c.get("action"))) throw new Backend.Failure(Backend.NOT_FOUND, "no comment " + commentId);
        todo(b, r, (String) c.get("_parent"));
        return c;
    }

    private static Object updateComment(Backend b, Backend.Req r) {
        Map<String, Object> c = comment(b, r, r.itemId);
        if (r.str("text") == null) throw new Backend.Failure(Backend.BAD_REQUEST, "empty comment");
        c.put("text", r.str("text"));
        c.put("mentioned_user_ids", r.get("mentioned_user_ids"));
        c.put("is_modified", r.bool("is_modified"));
        c.put("updated_time", b.now());
        b.itemChanged(r.objectId, r.itemId, "UPDATE");
        return null;
    }

    private static Object deleteComment(Backend b, Backend.Req r) {
        Map<String, Object> c = comment(b, r, r.str("comment_id"));
        if (!r.itemId.equals(c.get("_parent"))) throw new Backend.Failure(Backend.NOT_FOUND, "not a comment of " + r.itemId);
        remove(b, r.objectId, r.str("comment_id"));
        return null;
    }

    private static Object copy(Backend b, Backend.Req r) throws JSONException {
        Map<String, Object> todo = todo(b, r, r.str("todo_id"));
        String dest = r.str("to_board_id");
        if (dest == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no destination");
        if (!Boards.isMember(b, dest, b.getCurrentUserId())) throw new Backend.Failure(Backend.NOT_FOUND, "no binder " + dest);
        Map<String, Object> copy = b.newItem(dest, "todo", null, "TD_");
        for (String key : FIELDS) if (todo.containsKey(key)) copy.put(key, todo.get(key));
        copy.put("todo_type", todo.get("todo_type"));
        copy.put("creator_id", b.getCurrentUserId());
        long order = 0;
        for (Map<String, Object> item : b.obj(dest).items.values()) {
            if ("todo".equals(item.get("_kind"))) order = Math.max(order, Backend.num(item.get("order")));
        }
        copy.put("order", order + 1);
        b.itemChanged(dest, (String) copy.get("id"), "ADD");
        return new JSONObject().put("todo_id", copy.get("id"));
    }

    private static Object reorder(Backend b, Backend.Req r) {
        String src = r.str("src_todo");
        todo(b, r, src);
        String before = r.str("before_todo");
        if (before != null) todo(b, r, before);
        Backend.Sub all = new Backend.Sub();
        all.objectId = r.objectId;
        all.property = "todos";
        List<String> ids = b.listIds(b.obj(r.objectId), all);
        ids.remove(src);
        ids.add(before == null ? ids.size() : ids.indexOf(before), src);
        Map<String, Map<String, Object>> items = b.obj(r.objectId).items;
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> t = items.get(ids.get(i));
            if (Backend.num(t.get("order")) != i + 1) {
                t.put("order", (long) (i + 1));
                b.itemChanged(r.objectId, ids.get(i), "UPDATE");
            }
        }
        return null;
    }

    private static Object delete(Backend b, Backend.Req r, String todoId) {
        todo(b, r, todoId);
        Iterator<Map<String, Object>> it = new ArrayList<>(b.obj(r.objectId).items.values()).iterator();
        while (it.hasNext()) {
            Map<String, Object> item = it.next();
            if (todoId.equals(item.get("_parent"))) remove(b, r.objectId, (String) item.get("id"));
        }
        b.itemEvent(r.objectId, todoId, "TODO_DELETED");
        remove(b, r.objectId, todoId);
        return null;
    }

    static void remove(Backend b, String objectId, String itemId) {
        b.itemChanged(objectId, itemId, "DELETE");
        b.obj(objectId).items.remove(itemId);
    }

    static Map<String, Object> copyOf(Map<String, Object> map) {
        return new LinkedHashMap<>(map);
    }
}
