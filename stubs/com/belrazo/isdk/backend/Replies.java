// Part of the backend stand-in (see Backend): the replies of a binder's feed (a board comment and
// the feed item that shows it; the members it mentions are told), edited and deleted by their
// author, and a service request's status (10 open, 20 in progress, 30 closed by the agent, 40
// completed, which no one may reopen).
package com.belrazo.isdk.backend;

import android.net.Uri;

import com.belrazo.binder.ui.app.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

final class Replies {
    private Replies() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "CREATE_BOARD_COMMENT": return create(b, r);
            case "UPDATE_BOARD_COMMENT": return update(b, r);
            case "DELETE_BOARD_COMMENT": return delete(b, r);
            case "UPDATE_SR_STATUS": return status(b, r);
            case "UPLOAD_BOARD_FILES": return upload(b, r);
            default: return Todos.UNHANDLED;
        }
    }

    private static String member(Backend b, String boardId) {
        String user = b.requireUser();
        if (!Boards.isMember(b, boardId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not in the binder");
        return user;
    }

    private static boolean open(Backend b, String boardId) {
        Object status = b.obj(boardId).props.get("acd_sr_status");
        return status == null || Backend.num(status) == 10 || Backend.num(status) == 20;
    }

    private static Object create(Backend b, Backend.Req r) throws JSONException {
        String user = member(b, r.objectId);
        String text = r.str("text");
        if (text == null || text.trim().isEmpty()) throw new Backend.Failure(Backend.BAD_REQUEST, "empty reply");
        if (!open(b, r.objectId)) throw new Backend.Failure(Backend.CONFLICT, "the request is closed");
        String flow = r.str("reply_to");
        Map<String, Object> parent = flow == null ? null : b.item(r.objectId, flow);
        if (parent != null && !"feed".equals(parent.get("_kind"))) throw new Backend.Failure(Backend.NOT_FOUND, "no feed " + flow);
        Map<String, Object> comment = b.newItem(r.objectId, "comment", null, "CM_");
        comment.put("text", text);
        comment.put("actor", "M_" + user);
        Map<String, Object> feed = b.newItem(r.objectId, "feed", null, "FE_");
        feed.put("board_comment", comment.get("id"));
        feed.put("actor", "M_" + user);
        feed.put("feed_sequence", feed.get("sequence"));
        feed.put("feed_type", 100);
        if (r.str("url_preview") != null) comment.put("url_preview", r.str("url_preview"));
        if (parent != null) feed.put("reply_to", flow);
        b.obj(r.objectId).props.put("last_feed_timestamp", feed.get("created_time")); // the lists put its conversation first
        b.itemChanged(r.objectId, (String) feed.get("id"), "ADD");
        for (Map<String, Object> member : b.obj(r.objectId).items.values()) { // each member's entry changes, one more unread for the others
            if (!"member".equals(member.get("_kind"))) continue;
            Map<String, Object> ub = Boards.userBoard(b, (String) member.get("user_id"), r.objectId);
            if (!user.equals(member.get("user_id"))) ub.put("feed_unread_count", Backend.num(ub.get("feed_unread_count")) + 1);
            b.itemChanged((String) member.get("user_id"), (String) ub.get("id"), "UPDATE");
        }
        if (parent != null) {
            // A reply to a flow: the flow's feed counts it and changes with it.
            parent.put("reply_count", Backend.num(parent.get("reply_count")) + 1);
            b.itemChanged(r.objectId, flow, "UPDATE");
        }
        Todos.mention(b, r.objectId, feed, text, r.list("mentioned_user_ids"));
        return new JSONObject().put("id", feed.get("id"));
    }

    /** The feed item of one of the user's own replies. */
    private static Map<String, Object> ownFeed(Backend b, Backend.Req r) {
        String user = member(b, r.objectId);
        Map<String, Object> feed = b.item(r.objectId, r.itemId);
        if (!("M_" + user).equals(feed.get("actor"))) throw new Backend.Failure(Backend.NO_SESSION, "not your reply");
        return feed;
    }

    private static Object update(Backend b, Backend.Req r) {
        Map<String, Object> feed = ownFeed(b, r);
        String text = r.str("text");
        if (text == null || text.trim().isEmpty()) throw new Backend.Failure(Backend.BAD_REQUEST, "empty reply");
        Map<String, Object> comment = b.item(r.objectId, (String) feed.get("board_comment"));
        comment.put("text", text);
        comment.put("is_modified", true);
        comment.put("updated_time", b.now());
        b.itemChanged(r.objectId, r.itemId, "UPDATE");
        return null;
    }

    private static Object delete(Backend b, Backend.Req r) {
        Map<String, Object> feed = ownFeed(b, r);
        for (Map<String, Object> member : b.obj(r.objectId).items.values()) { // one unread less for those who had not read it
            if (!"member".equals(member.get("_kind")) || ("M_" + member.get("user_id")).equals(feed.get("actor"))) continue;
            Map<String, Object> ub = Boards.userBoard(b, (String) member.get("user_id"), r.objectId);
            long newer = 0; // the messages of others after it: a member's unread are the newest of others'
            for (Map<String, Object> other : b.obj(r.objectId).items.values()) {
                if ("feed".equals(other.get("_kind")) && Backend.num(other.get("feed_type")) == 100
                        && Backend.num(other.get("sequence")) > Backend.num(feed.get("sequence"))
                        && !("M_" + member.get("user_id")).equals(other.get("actor"))) newer++;
            }
            if (newer < Backend.num(ub.get("feed_unread_count"))) {
                ub.put("feed_unread_count", Backend.num(ub.get("feed_unread_count")) - 1);
                b.itemChanged((String) member.get("user_id"), (String) ub.get("id"), "UPDATE");
            }
        }
        b.itemChanged(r.objectId, r.itemId, "DELETE");
        b.obj(r.objectId).items.remove(r.itemId);
        b.obj(r.objectId).items.remove((String) feed.get("board_comment"));
        return null;
    }

    private static Object status(Backend b, Backend.Req r) {
        String user = member(b, r.objectId);
        Backend.Obj board = b.obj(r.objectId);
        if (!Boolean.TRUE.equals(board.props.get("is_sr"))) throw new Backend.Failure(Backend.BAD_REQUEST, "not a service request");
        long to = r.lng("status");
        long from = Backend.num(board.props.get("acd_sr_status"));
        if (from == 40) throw new Backend.Failure(Backend.CONFLICT, "a completed request cannot change");
        // The requester (the owner) reopens (10) or completes (40); an agent closes (30).
        boolean agent = !user.equals(board.props.get("owner"));
        if (agent ? to != 30 : to != 10 && to != 40) throw new Backend.Failure(Backend.BAD_REQUEST, "bad status " + to);
        board.props.put("acd_sr_status", to);
        b.objectChanged(r.objectId, "SR_STATUS_UPDATED");
        return null;
    }

    /**
     * Files added to the binder by name (links keep their address as the name), each read from its
     * local path or content address in "paths" where there is one: it keeps that path and its size,
     * and gets its page (Boards.filePage). Answers the new pages' ids.
     */
    private static Object upload(Backend b, Backend.Req r) throws JSONException {
        member(b, r.objectId);
        List<String> names = r.list("names");
        List<String> paths = r.list("paths");
        if (names.isEmpty()) throw new Backend.Failure(Backend.BAD_REQUEST, "no files");
        org.json.JSONArray pages = new org.json.JSONArray();
        for (int i = 0; i < names.size(); i++) {
            byte[] content = i < paths.size() ? read(paths.get(i)) : null;
            Map<String, Object> file = b.newItem(r.objectId, "file", r.str("folder_id"), "F_");
            file.put("name", names.get(i));
            if (content != null) {
                file.put("path", paths.get(i));
                file.put("size", (long) content.length);
                pages.put(Boards.filePage(b, r.objectId, (String) file.get("id"), content).get("id"));
            }
            b.itemChanged(r.objectId, (String) file.get("id"), "ADD");
        }
        Boards.activity(b, r.objectId, b.now());
        return new JSONObject().put("page_ids", pages);
    }

    /** What a local path or a content address (content:, file:) holds. */
    private static byte[] read(String path) {
        Uri uri = Uri.parse(path);
        try (InputStream in = uri.getScheme() == null ? new FileInputStream(path)
                : AppContext.getContext().getContentResolver().openInputStream(uri)) {
            return Backend.readAll(in);
        } catch (IOException | RuntimeException e) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "cannot read " + path);
        }
    }
}
