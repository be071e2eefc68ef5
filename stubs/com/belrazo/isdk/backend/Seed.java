// Part of the backend stand-in (see Backend): turns the seed data file into stored objects.
package com.belrazo.isdk.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

final class Seed {
    private Seed() {
    }

    static void load(Backend b, JSONObject seed) throws JSONException {
        JSONArray orgs = seed.optJSONArray("orgs");
        for (int i = 0; orgs != null && i < orgs.length(); i++) loadOrg(b, orgs.getJSONObject(i));
        JSONArray users = seed.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            createUser(b, u.getString("org"), u.getString("id"), u, u.getString("password"));
        }
        JSONArray binders = seed.optJSONArray("binders");
        for (int i = 0; binders != null && i < binders.length(); i++) loadBinder(b, binders.getJSONObject(i));
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            JSONArray agents = u.optJSONArray("agents");
            for (int a = 0; agents != null && a < agents.length(); a++) {
                loadEntry(b, u.getString("id"), agents.getJSONObject(a), "agent", null);
            }
            JSONArray mentions = u.optJSONArray("mentions");
            for (int m = 0; mentions != null && m < mentions.length(); m++) {
                itemWithFields(b.obj(u.getString("id")), mentions.getJSONObject(m), "mention");
            }
            JSONArray favorites = u.optJSONArray("favorites");
            for (int f = 0; favorites != null && f < favorites.length(); f++) {
                item(b.obj(u.getString("id")), favorites.getString(f), "favorite").put("_ref", favorites.getString(f));
            }
        }
        // The tokens of the links that the server mailed (sign-up, change password): token to user.
        JSONObject mailed = seed.optJSONObject("email_tokens");
        for (Iterator<String> it = mailed != null ? mailed.keys() : null; it != null && it.hasNext(); ) {
            String token = it.next();
            b.tokens.put(token, mailed.getString(token));
        }
    }

    private static void loadOrg(Backend b, JSONObject o) throws JSONException {
        String id = o.getString("id");
        Backend.Obj org = b.newObj(id);
        org.props.put("_kind", "org");
        copy(o, org.props, "name", "domain", "support_email", "timezone", "invitation_token", "max_meet_members");
        copy(o, org.props, "max_participants");
        copy(o, org.props, "can_schedule_meet");
        org.props.put("two_factor", o.optBoolean("two_factor"));
        org.props.put("org_domain", o.optString("domain"));
        JSONObject caps = o.optJSONObject("group_caps");
        org.props.put("_online_billing", caps != null && caps.optBoolean("is_online_billing"));
        for (String key : new String[]{"group_tags", "group_caps", "group_settings", "telephone_conf"}) {
            if (o.has(key)) org.props.put(key, o.getJSONObject(key).toString());
        }
        for (String key : new String[]{"idps", "password_rule", "webapps", "client"}) {
            if (o.has(key)) org.props.put(key, o.get(key));
        }
        JSONArray webapps = o.optJSONArray("webapps");
        if (webapps != null && webapps.length() > 0) {
            org.props.put("webapp_id", webapps.getJSONObject(0).getString("webapp_id"));
        }
        for (String list : new String[]{"sr_channels", "acd_channels"}) { // service-request and live-chat channels
            JSONArray channels = o.optJSONArray(list);
            for (int i = 0; channels != null && i < channels.length(); i++) {
                JSONObject c = channels.getJSONObject(i);
                copy(c, item(org, c.getString("id"), Backend.kindOf(list)), "name");
            }
        }
        JSONArray teams = o.optJSONArray("teams");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            JSONObject t = teams.getJSONObject(i);
            String teamId = t.getString("id");
            Backend.Obj teamObj = b.newObj(teamId);
            teamObj.props.put("_kind", "team");
            copy(t, teamObj.props, "name", "is_public");
            Map<String, Object> team = item(org, teamId, "team");
            copy(t, team, "is_public", "members");
            team.put("_ref", teamId);
        }
    }

    static String createUser(Backend b, String orgId, String userId, JSONObject u, String password) throws JSONException {
        Backend.Obj user = b.newObj(userId);
        user.props.put("_kind", "user");
        user.props.put("user_id", userId);
        user.props.put("org_id", orgId);
        copy(u, user.props, "email", "phone_number", "first_name", "last_name", "title", "role",
                "unique_id", "presence_status", "timezone", "qr_token");
        user.props.put("name", (u.optString("first_name") + " " + u.optString("last_name")).trim());
        user.props.put("user_type", "client".equals(u.optString("role")) ? 100 : 0);
        if (!user.props.containsKey("presence_status")) user.props.put("presence_status", 0);
        if (!user.props.containsKey("qr_token")) user.props.put("qr_token", "qr-" + userId); // each user's card link
        b.passwords.put(userId, password);
        Map<String, Object> member = item(b.obj(orgId), userId, "group_user");
        member.put("_ref", userId);
        member.put("member_type", 40); // a signed-up member
        for (Map<String, Object> team : b.obj(orgId).items.values()) {
            Object members = team.get("members");
            if ("team".equals(team.get("_kind")) && members instanceof JSONArray
                    && members.toString().contains("\"" + userId + "\"")) {
                item(b.obj((String) team.get("id")), userId, "group_user").put("_ref", userId);
            }
        }
        return userId;
    }

    private static void loadBinder(Backend b, JSONObject o) throws JSONException {
        String id = o.getString("id");
        Backend.Obj binder = b.newObj(id);
        binder.props.put("_kind", "binder");
        copy(o, binder.props, "name", "owner", "created_time", "is_meet", "meet_topic", "meet_agenda", "scheduled_start_time",
                "scheduled_end_time", "meet_timezone", "rrule", "host", "is_sr", "is_transaction", "acd_sr_status", "description", "meet_session_key", "meet_url",
                "meet_record_resource");
        JSONArray members = o.optJSONArray("members");
        for (int i = 0; members != null && i < members.length(); i++) {
            Boards.addMember(b, id, members.getString(i));
        }
        long order = 0;
        for (String list : new String[]{"folders", "files", "pages", "tags", "todos", "transactions", "signature_files", "signees", "comments", "feeds", "resources"}) {
            JSONArray array = o.optJSONArray(list);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                Map<String, Object> item = itemWithFields(binder, entry, Backend.kindOf(list));
                if (entry.has("file_id")) item.put("_parent", entry.getString("file_id"));
                if (entry.has("folder_id")) item.put("_parent", entry.getString("folder_id"));
                if ("signees".equals(list)) item.put("_ref", entry.getString("user_id")); // a signee reads as its user
                if ("todos".equals(list)) {
                    item.put("order", ++order);
                    item.put("todo_type", "todo");
                    if (!item.containsKey("creator_id")) item.put("creator_id", o.optString("owner")); // made by the owner
                }
                if ("feeds".equals(list)) { // its newest message orders it on the lists, as one sent now would
                    binder.props.put("last_feed_timestamp", Math.max(Backend.num(binder.props.get("last_feed_timestamp")), entry.optLong("created_time")));
                }
            }
        }
    }

    /** An agent or one of its entries, with the entries under it. */
    private static void loadEntry(Backend b, String userId, JSONObject e, String kind, String parent) throws JSONException {
        Map<String, Object> entry = item(b.obj(userId), e.getString("id"), kind);
        copy(e, entry, "name", "passcode", "is_folder");
        if (parent != null) entry.put("_parent", parent);
        JSONArray entries = e.optJSONArray("entries");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            loadEntry(b, userId, entries.getJSONObject(i), "agent_entry", e.getString("id"));
        }
    }

    private static Map<String, Object> item(Backend.Obj obj, String id, String kind) {
        Map<String, Object> item = new java.util.LinkedHashMap<>();
        item.put("id", id);
        item.put("_kind", kind);
        item.put("sequence", (long) obj.items.size() + 1);
        obj.items.put(id, item);
        return item;
    }

    /** An item of the object from a seed entry, with all the entry's fields. */
    private static Map<String, Object> itemWithFields(Backend.Obj obj, JSONObject entry, String kind) throws JSONException {
        Map<String, Object> item = item(obj, entry.getString("id"), kind);
        for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"id".equals(key)) item.put(key, entry.get(key));
        }
        return item;
    }

    private static void copy(JSONObject from, Map<String, Object> to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) to.put(key, from.get(key));
        }
    }
}
