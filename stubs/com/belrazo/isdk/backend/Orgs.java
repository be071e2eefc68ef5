// Part of the backend stand-in (see Backend): org members and teams (search, update, QR tokens,
// boards shared with a team) and user presence (query, update, subscription).
package com.belrazo.isdk.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Orgs {
    private Orgs() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "SEARCH_ORG_MEMBER": return search(b, r);
            case "UPDATE_GROUP_MEMBER": return updateMember(b, r);
            case "GROUP_INVITE": return invite(b, r);
            case "QUERY_QR_TOKEN": return qrToken(b, r);
            case "RETRIEVE_SHARED_BOARDS": return sharedBoards(b, r);
            case "QUERY_USER_PRESENCE": return queryPresence(b, r);
            case "UPDATE_USER_PRESENCE": return updatePresence(b, r);
            case "SUBSCRIBE_USER_PRESENCE": return subscribePresence(b, r);
            case "POST_USER_ACTIVITY": return postActivity(b, r);
            case "AGENT_REQUEST_LIST_FOLDER": return listFolder(b, r);
            case "AGENT_REQUEST_UPLOAD_RESOURCE": return uploadResource(b, r);
            case "AGENT_REQUEST_SET_PASSCODE": return setPasscode(b, r);
            case "READ_ORG_TELEPHONY_DOMAIN": return telephonyDomain(b);
            default: return Todos.UNHANDLED;
        }
    }

    /** The dial-in numbers of the signed-in user's org, as the JSON text that the org keeps. */
    private static Object telephonyDomain(Backend b) throws JSONException {
        Object orgId = b.obj(b.requireUser()).props.get("org_id");
        Object conf = b.obj(String.valueOf(orgId)).props.get("telephone_conf");
        JSONObject out = new JSONObject();
        if (conf != null) out.put("telephone_conf", conf.toString());
        return out;
    }

    /** Members of an org or team, filtered by keyword (name or e-mail), e-mail or phone, paged. */
    private static Object search(Backend b, Backend.Req r) throws JSONException {
        b.requireUser();
        Backend.Obj group = b.obj(r.objectId);
        String keyword = r.str("keyword") == null ? null : r.str("keyword").toLowerCase();
        List<String> found = new ArrayList<>();
        for (Map<String, Object> item : group.items.values()) {
            if (!"group_user".equals(item.get("_kind"))) continue;
            Map<String, Object> user = b.obj((String) item.get("_ref")).props;
            if (r.str("email") != null && !r.str("email").equalsIgnoreCase(String.valueOf(user.get("email")))) continue;
            if (r.str("phone_number") != null && !r.str("phone_number").equals(user.get("phone_number"))) continue;
            if (keyword != null && !String.valueOf(user.get("name")).toLowerCase().contains(keyword)
                    && !String.valueOf(user.get("email")).toLowerCase().contains(keyword)) continue;
            found.add((String) item.get("id"));
        }
        int start = (int) Math.min(r.lng("start"), found.size());
        long limit = r.has("limit") ? r.lng("limit") : found.size();
        JSONArray users = new JSONArray();
        for (int i = start; i < found.size() && i - start < limit; i++) users.put(new JSONObject().put("id", found.get(i)));
        return new JSONObject().put("group_users", users);
    }

    /**
     * A member invites a person to the org by e-mail or phone: the person becomes a pending member
     * (an internal user, or a client and a relation of the inviter's), and the message is sent to
     * the address. One that is not an e-mail address or phone number is refused.
     */
    private static Object invite(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        String email = r.str("email"), phone = r.str("phone_number");
        if (email == null && phone == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no address");
        if (email != null ? !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() : !android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(phone.replaceAll("[\\s()]", ""))) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "not an address: " + (email != null ? email : phone));
        }
        if (!Auth.usersByAddress(b, r.objectId, email, phone).isEmpty()) throw new Backend.Failure(Backend.CONFLICT, "already a member");
        JSONObject person = new JSONObject().put("email", email).put("phone_number", phone).put("first_name", r.str("first_name"))
                .put("last_name", r.str("last_name")).put("role", r.bool("is_internal") ? "member" : "client");
        String userId = pendingUser(b, r.objectId, person, r.str("message"));
        Map<String, Object> relation = r.bool("is_internal") ? null : b.newItem(me, "relation", null, "R_");
        if (relation != null) relation.put("_ref", userId);
        return new JSONObject().put("user_id", userId).putOpt("relation_id", relation == null ? null : relation.get("id"));
    }

    /**
     * A new pending member of the org (invited, not signed up) for the person, named by their
     * address until they give a name; the message is sent to the address.
     */
    static String pendingUser(Backend b, String orgId, JSONObject person, String message) throws JSONException {
        String userId = Seed.createUser(b, orgId, "U_" + b.newToken().substring(0, 8), person, null);
        String address = person.has("email") ? person.getString("email") : person.getString("phone_number");
        if ("".equals(b.obj(userId).props.get("name"))) b.obj(userId).props.put("name", address);
        b.item(orgId, userId).put("status", "invited");
        b.item(orgId, userId).remove("member_type");
        b.outbox.add(new String[]{address, message});
        b.itemChanged(orgId, userId, "ADD");
        return userId;
    }

    private static Object updateMember(Backend b, Backend.Req r) {
        String me = b.requireUser();
        String userId = r.str("user_id");
        Map<String, Object> caller = b.obj(me).props;
        if (!me.equals(userId) && !"admin".equals(caller.get("role"))) {
            throw new Backend.Failure(Backend.NO_SESSION, "only an admin may edit other members");
        }
        b.item(r.objectId, userId);
        Map<String, Object> user = b.obj(userId).props;
        if (r.str("first_name") != null) user.put("first_name", r.str("first_name"));
        if (r.str("last_name") != null) user.put("last_name", r.str("last_name"));
        user.put("name", (user.get("first_name") + " " + user.get("last_name")).trim());
        b.itemChanged(r.objectId, userId, "UPDATE");
        return null;
    }

    private static Object qrToken(Backend b, Backend.Req r) throws JSONException {
        String orgId = r.str("domain") != null ? Auth.orgByDomain(b, r.str("domain")) : null;
        String token = r.str("token");
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            Map<String, Object> p = e.getValue().props;
            if ("user".equals(p.get("_kind")) && token != null && token.equals(p.get("qr_token"))
                    && (orgId == null || orgId.equals(p.get("org_id")))) {
                return new JSONObject().put("group_id", p.get("org_id")).put("group_user_id", e.getKey());
            }
        }
        throw new Backend.Failure(Backend.NOT_FOUND, "unknown QR token");
    }

    /** The signed-in user's boards that a member of the team is also in (meets left out). */
    private static Object sharedBoards(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        Backend.Obj team = b.obj(r.str("team_id"));
        JSONArray boards = new JSONArray();
        for (Map<String, Object> ub : b.obj(me).items.values()) {
            if (!"userboard".equals(ub.get("_kind"))) continue;
            String boardId = (String) ub.get("board_id");
            for (Map<String, Object> member : team.items.values()) {
                String other = (String) member.get("_ref");
                if (!me.equals(other) && Boards.isMember(b, boardId, other)) {
                    boards.put(new JSONObject().put("id", ub.get("id")));
                    break;
                }
            }
        }
        return new JSONObject().put("boards", boards);
    }

    /** A user's presence; out of office while now is inside the OOO window. */
    static JSONObject contact(Backend b, String userId) throws JSONException {
        Map<String, Object> p = b.obj(userId).props;
        long now = System.currentTimeMillis();
        long oooStart = Backend.num(p.get("ooo_start_time"));
        long oooEnd = Backend.num(p.get("ooo_end_time")); // 0: no end
        boolean ooo = oooStart > 0 && oooStart <= now && (oooEnd <= 0 || now < oooEnd);
        Object oooMessage = p.get("ooo_message"); // the app's text of it under "msg"
        boolean oooText = oooMessage != null && !new JSONObject((String) oooMessage).optString("msg").isEmpty();
        return new JSONObject().put("user_id", userId)
                .put("presence_status", ooo ? 400 : Backend.num(p.get("presence_status")))
                .put("presence_message", p.get("presence_message"))
                .put("ooo_message", p.get("ooo_message"))
                .put("ooo_start_time", Backend.num(p.get("ooo_start_time")))
                .put("ooo_end_time", Backend.num(p.get("ooo_end_time")))
                .put("is_customized", ooo ? oooText : p.get("presence_message") != null)
                .put("updated_time", Backend.num(p.get("presence_updated_time")));
    }

    private static Object queryPresence(Backend b, Backend.Req r) throws JSONException {
        b.requireUser();
        JSONArray contacts = new JSONArray();
        for (String id : r.list("user_ids")) {
            Backend.Obj user = b.objects.get(id);
            if (user != null && "user".equals(user.props.get("_kind"))) contacts.put(contact(b, id));
        }
        return new JSONObject().put("contacts", contacts);
    }

    private static Object updatePresence(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        Map<String, Object> p = b.obj(me).props;
        if (r.has("presence_status")) {
            p.put("presence_status", r.lng("presence_status"));
            p.put("presence_message", r.str("presence_message"));
        }
        if (r.has("ooo_start_time") || r.has("ooo_end_time")) {
            if (r.lng("ooo_end_time") > 0 && r.lng("ooo_end_time") < r.lng("ooo_start_time")) {
                throw new Backend.Failure(Backend.BAD_REQUEST, "the time off ends before it starts");
            }
            p.put("ooo_start_time", r.lng("ooo_start_time"));
            p.put("ooo_end_time", r.lng("ooo_end_time"));
            p.put("ooo_message", r.str("ooo_message"));
            // the user's own record (Member) keeps the same time off under its property names
            p.put("out_of_office_start_time", r.lng("ooo_start_time"));
            p.put("out_of_office_end_time", r.lng("ooo_end_time"));
            p.put("out_of_office_message", r.str("ooo_message"));
        }
        p.put("presence_updated_time", b.now());
        b.presenceChanged(contact(b, me));
        return null;
    }

    private static Object subscribePresence(Backend b, Backend.Req r) throws JSONException {
        b.requireUser();
        Backend.Sub sub = new Backend.Sub();
        sub.objectId = r.objectId;
        sub.property = "presence";
        if (r.id != null) b.subs.put(r.id, sub);
        return new JSONObject().put("contacts", new JSONArray());
    }

    /** Records what the user did (an action of a group) in the user's activity log. */
    private static Object postActivity(Backend b, Backend.Req r) {
        String me = b.requireUser();
        if (r.str("action_group_id") == null || r.str("action_type_id") == null) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "action group and type are needed");
        }
        Map<String, Object> a = b.newItem(me, "user_activity", null, "UA_");
        for (String key : new String[]{"action_group_id", "action_type_id", "platform", "client_ip", "board_id",
                "account_id", "detail"}) {
            a.put(key, r.str(key));
        }
        b.itemChanged(me, (String) a.get("id"), "ADD");
        return null;
    }

    /** The agent that holds an entry (or the agent itself); it must have been unlocked. */
    private static Map<String, Object> unlockedAgent(Backend b, String userId, String itemId) {
        Map<String, Object> item = b.item(userId, itemId);
        while (item.get("_parent") != null) item = b.item(userId, (String) item.get("_parent"));
        if (!"agent".equals(item.get("_kind"))) throw new Backend.Failure(Backend.NOT_FOUND, "no agent for " + itemId);
        if (item.get("passcode") != null && !Boolean.TRUE.equals(item.get("unlocked"))) {
            throw new Backend.Failure(Backend.NO_SESSION, "the agent is locked");
        }
        return item;
    }

    private static Object listFolder(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        unlockedAgent(b, me, r.itemId);
        JSONArray entries = new JSONArray();
        for (Map<String, Object> e : b.obj(me).items.values()) {
            if ("agent_entry".equals(e.get("_kind")) && r.itemId.equals(e.get("_parent"))) {
                entries.put(new JSONObject().put("id", e.get("id")).put("name", e.get("name")));
            }
        }
        return new JSONObject().put("entries", entries);
    }

    /** Copies an agent's file into a binder as a new file. */
    private static Object uploadResource(Backend b, Backend.Req r) throws JSONException {
        String me = b.requireUser();
        unlockedAgent(b, me, r.itemId);
        Map<String, Object> entry = b.item(me, r.str("entry_id"));
        if (Boolean.TRUE.equals(entry.get("is_folder"))) throw new Backend.Failure(Backend.BAD_REQUEST, "a folder cannot be imported");
        String boardId = r.str("board_id");
        if (!Boards.isMember(b, boardId, me)) throw new Backend.Failure(Backend.NOT_FOUND, "no binder " + boardId);
        Map<String, Object> file = b.newItem(boardId, "file", null, "F_");
        file.put("name", entry.get("name"));
        b.itemChanged(boardId, (String) file.get("id"), "ADD");
        return new JSONObject().put("file_id", file.get("id"));
    }

    private static Object setPasscode(Backend b, Backend.Req r) {
        String me = b.requireUser();
        Map<String, Object> agent = b.item(me, r.itemId);
        if (!String.valueOf(agent.get("passcode")).equals(r.str("passcode"))) {
            agent.put("unlocked", false);
            throw new Backend.Failure(Backend.WRONG_PASSWORD, "wrong passcode");
        }
        agent.put("unlocked", true);
        b.itemChanged(me, r.itemId, "UPDATE");
        return null;
    }
}
