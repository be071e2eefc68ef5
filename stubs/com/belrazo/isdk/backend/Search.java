// Part of the backend stand-in (see Backend): global search over the signed-in user's binders
// (to-dos, files, signature files) with paging and a cache per search, and the user's contacts.
package com.belrazo.isdk.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Search {
    private Search() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "GLOBAL_SEARCH": return search(b, r);
            case "GLOBAL_SEARCH_CLEAR_CACHE": return clear(b, r);
            default: return Todos.UNHANDLED;
        }
    }

    private static boolean matches(Map<String, Object> item, JSONObject query, String type, String me) {
        String status = query.optString("status", null);
        Object assignee = item.get("assignee_user_id");
        Collection<?> assignees = item.containsKey("_signees") ? (Collection<?>) item.get("_signees")
                : assignee == null ? Collections.emptySet() : Collections.singleton(assignee);
        switch (query.optString("assignee")) {
            case "me": if (!assignees.contains(me)) return false; break;
            case "others": if (assignees.isEmpty() || assignees.contains(me)) return false; break;
            case "none": if (!assignees.isEmpty() || item.get("assignee_team_id") != null) return false; break;
        }
        switch (query.optString("creator")) {
            case "me": if (!me.equals(item.get("creator_id"))) return false; break;
            case "others": if (me.equals(item.get("creator_id"))) return false; break;
        }
        if ("todo".equals(type) && status != null && Boolean.TRUE.equals(item.get("is_complete")) != "closed".equals(status)) {
            return false;
        }
        if ("signature".equals(type) && status != null && (Backend.num(item.get("sign_status")) == 30) != "completed".equals(status)) {
            return false;
        }
        long created = Backend.num(item.get("created_time"));
        if (query.optLong("from") > 0 && created < query.optLong("from")) return false;
        if (query.optLong("to") > 0 && created > query.optLong("to")) return false;
        String keyword = query.optString("keyword", "").toLowerCase();
        return keyword.isEmpty() || String.valueOf(item.get("name")).toLowerCase().contains(keyword)
                || String.valueOf(item.get("note")).toLowerCase().contains(keyword);
    }

    /**
     * Whom a signature file is assigned to: the signee whose turn it is (the first, in order, who
     * has not signed, as the app's Your Turn reads it); once all have signed, all its signees.
     */
    private static List<Object> signees(Backend b, String boardId, Object fileId) {
        Map<String, Object> turn = Signatures.turn(b, boardId, fileId);
        if (turn != null) return Collections.singletonList(turn.get("user_id"));
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> signee : b.obj(boardId).items.values()) {
            if ("signee".equals(signee.get("_kind")) && fileId.equals(signee.get("file_id"))) all.add(signee.get("user_id"));
        }
        return all;
    }

    private static Object search(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        Object q = r.get("query");
        if (!(q instanceof JSONObject)) throw new Backend.Failure(Backend.BAD_REQUEST, "no query");
        JSONObject query = (JSONObject) q;
        JSONArray types = query.optJSONArray("types");
        Set<String> wanted = new LinkedHashSet<>();
        for (int i = 0; types != null && i < types.length(); i++) wanted.add(types.getString(i));
        if (wanted.isEmpty()) {
            wanted.add("todo");
            wanted.add("file");
            wanted.add("signature");
        }
        JSONArray all = new JSONArray();
        for (Map<String, Object> ub : b.obj(me).items.values()) {
            if (!"userboard".equals(ub.get("_kind"))) continue;
            String boardId = (String) ub.get("board_id");
            for (Map<String, Object> item : b.obj(boardId).items.values()) {
                String kind = (String) item.get("_kind");
                String type = "signature_file".equals(kind) ? "signature" : kind;
                Map<String, Object> probe = item;
                if ("member".equals(kind)) { // a member is found by the name of its user
                    probe = new java.util.LinkedHashMap<>(item);
                    probe.put("name", b.readItem(item, "name"));
                } else if ("signature_file".equals(kind)) { // a signature file is assigned to its signees
                    probe = new java.util.LinkedHashMap<>(item);
                    probe.put("_signees", signees(b, boardId, item.get("id")));
                }
                if (!wanted.contains(type) || !matches(probe, query, type, me)) continue;
                all.put(new JSONObject().put("board_id", boardId).put("userboard_id", ub.get("id"))
                        .put("item_object_id", boardId).put("item_id", item.get("id")).put("item_type", type));
            }
        }
        int start = query.optInt("start");
        int limit = query.optInt("limit", 20);
        JSONArray page = new JSONArray();
        for (int i = start; i < all.length() && page.length() < limit; i++) page.put(all.get(i));
        String sequence = "S_" + b.newToken().substring(0, 8);
        b.searches.put(sequence, all);
        return new JSONObject().put("sequence", sequence).put("count", page.length()).put("result", page);
    }

    private static Object clear(Backend b, Backend.Req r) {
        b.requireUser();
        String sequence = r.str("sequence");
        if (sequence == null) {
            b.searches.clear();
        } else if (b.searches.remove(sequence) == null) {
            throw new Backend.Failure(Backend.NOT_FOUND, "no search " + sequence);
        }
        return null;
    }

    /** The people who share a binder with the user. */
    static Object contacts(Backend b, String userId) throws JSONException {
        Set<String> people = new LinkedHashSet<>();
        for (Map<String, Object> ub : b.obj(userId).items.values()) {
            if (!"userboard".equals(ub.get("_kind"))) continue;
            for (Map<String, Object> item : b.obj((String) ub.get("board_id")).items.values()) {
                if ("member".equals(item.get("_kind")) && !userId.equals(item.get("user_id"))) people.add((String) item.get("user_id"));
            }
        }
        JSONArray list = new JSONArray();
        for (String id : people) list.put(new JSONObject().put("id", id));
        return new JSONObject().put("contacts", list);
    }
}
