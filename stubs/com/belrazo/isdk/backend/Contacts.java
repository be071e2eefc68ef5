// Part of the backend stand-in (see Backend): the signed-in user's contacts: the members of the
// user's org (paged, optionally matching a keyword), the user's relations (people on the other
// side of the internal/client line who share a binder with the user) and collaborators (people
// outside the org who share a binder with the user).
package com.belrazo.isdk.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Contacts {
    private Contacts() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "READ_CONTACTS": return contacts(b, r);
            case "READ_RELATIONS": return people(b, true);
            case "READ_COLLABORATORS": return people(b, false);
            default: return Todos.UNHANDLED;
        }
    }

    private static String text(Map<String, Object> user, String key) {
        Object v = user.get(key);
        return v == null ? "" : String.valueOf(v).toLowerCase();
    }

    /** The org's members by name, from start, at most limit of them. */
    private static Object contacts(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        String orgId = String.valueOf(b.obj(me).props.get("org_id"));
        String keyword = r.str("keyword") == null ? null : r.str("keyword").toLowerCase();
        List<String> found = new ArrayList<>();
        for (Map<String, Object> item : b.obj(orgId).items.values()) {
            if (!"group_user".equals(item.get("_kind"))) continue;
            Map<String, Object> user = b.obj((String) item.get("_ref")).props;
            if (Boolean.TRUE.equals(user.get("is_disabled")) && !r.bool("include_disabled")) continue;
            if (keyword != null && !text(user, "name").contains(keyword) && !text(user, "email").contains(keyword)
                    && !text(user, "phone_number").contains(keyword)) continue;
            found.add((String) item.get("_ref"));
        }
        found.sort((x, y) -> text(b.obj(x).props, "name").compareTo(text(b.obj(y).props, "name")));
        int start = (int) Math.min(r.lng("start"), found.size());
        int end = r.has("limit") ? (int) Math.min(found.size(), start + r.lng("limit")) : found.size();
        JSONArray users = new JSONArray();
        for (int i = start; i < end; i++) users.put(new JSONObject().put("id", found.get(i)).put("org_id", orgId));
        return new JSONObject().put("contacts", users).put("has_next", end < found.size()).put("next_sequence", end);
    }

    /** Relations (same org, other side of the internal/client line) or collaborators (other orgs). */
    private static Object people(Backend b, boolean relations) throws JSONException {
        String me = b.requireUser();
        Map<String, Object> mine = b.obj(me).props;
        boolean meClient = Backend.num(mine.get("user_type")) == 100;
        Set<String> people = new LinkedHashSet<>();
        for (Map<String, Object> ub : b.obj(me).items.values()) {
            if (!"userboard".equals(ub.get("_kind"))) continue;
            for (Map<String, Object> item : b.obj((String) ub.get("board_id")).items.values()) {
                Object userId = item.get("user_id");
                if (!"member".equals(item.get("_kind")) || me.equals(userId) || !b.hasObject((String) userId)) continue;
                Map<String, Object> other = b.obj((String) userId).props;
                boolean sameOrg = String.valueOf(mine.get("org_id")).equals(String.valueOf(other.get("org_id")));
                boolean otherClient = Backend.num(other.get("user_type")) == 100;
                if (relations ? sameOrg && meClient != otherClient : !sameOrg) people.add((String) userId);
            }
        }
        JSONArray list = new JSONArray();
        for (String id : people) list.put(new JSONObject().put("id", id).put("org_id", b.obj(id).props.get("org_id")));
        return new JSONObject().put("contacts", list);
    }
}
