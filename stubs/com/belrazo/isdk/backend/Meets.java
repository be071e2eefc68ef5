// Part of the backend stand-in (see Backend): scheduled meets (binders with is_meet), their
// invitees' user boards (a running meet rings those it invites), RSVP, reminders, dismissal,
// deletion and listing in a time range.
package com.belrazo.isdk.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Meets {
    private Meets() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "SCHEDULE_MEET": return schedule(b, r);
            case "UPDATE_MEET": return update(b, r);
            case "MEET_INVITE": return invite(b, r);
            case "UPDATE_RSVP_STATUS": return rsvp(b, b.requireUser(), r.objectId, r);
            case "UPDATE_RSVP_STATUS_BY_ACCOUNT": return rsvp(b, userOfAccount(b, r), r.str("board_id"), r);
            case "CREATE_MEET_REMINDER": return reminder(b, r);
            case "DISMISS_MEET": return dismiss(b, r);
            case "DELETE_USERBOARD": return deleteUserBoard(b, r);
            case "USER_LOAD_DURATION_MEETINGS": return load(b, r);
            case "UPDATE_BOARD_TAGS": return updateTags(b, r);
            case "USER_QUERY_USERBOARD_BY_MEET_KEY": return userBoardByKey(b, r);
            case "READ_MEET_INFO": return meetInfo(b, r);
            case "QUERY_MEET_STATUS_BY_ACCOUNT": return statusByAccount(b, r);
            case "READ_RSVP_STATUS": return rsvpStatus(b, r);
            default: return Todos.UNHANDLED;
        }
    }

    private static final String[][] FIELDS = {{"topic", "meet_topic"}, {"agenda", "meet_agenda"},
            {"timezone", "meet_timezone"}, {"scheduled_start_time", "scheduled_start_time"},
            {"scheduled_end_time", "scheduled_end_time"}, {"rrule", "rrule"}, {"exdate", "exdate"},
            {"reminder_interval", "meet_reminder_interval"}, {"auto_recording", "auto_recording"},
            {"original_board_id", "meet_original_board_id"}, {"host_video_on", "host_video_on"},
            {"participant_video_on", "participant_video_on"},
            {"mute_participants_upon_entry", "mute_participants_upon_entry"}};

    private static void apply(Backend.Obj meet, Backend.Req r) {
        for (String[] f : FIELDS) {
            if (r.has(f[0])) meet.props.put(f[1], r.get(f[0]));
        }
        if (r.has("auto_recording")) meet.props.put("auto_recording", r.bool("auto_recording"));
        if (r.has("reminder_interval")) meet.props.put("has_meet_reminder_interval", true);
        meet.props.put("is_recurring_meet", meet.props.get("rrule") != null && !"".equals(meet.props.get("rrule")));
    }

    private static Object schedule(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        long start = r.lng("scheduled_start_time");
        long end = r.lng("scheduled_end_time");
        if (r.str("topic") == null || start <= 0 || end <= 0) throw new Backend.Failure(Backend.BAD_REQUEST, "topic and times are needed");
        if (end < start) throw new Backend.Failure(Backend.BAD_REQUEST, "the meet ends before it starts");
        String boardId = "BM_" + b.newToken().substring(0, 10);
        Backend.Obj meet = b.newObj(boardId);
        meet.props.put("_kind", "binder");
        meet.props.put("is_meet", true);
        meet.props.put("owner", user);
        meet.props.put("host", user);
        meet.props.put("created_time", b.now());
        meet.props.put("meet_session_key", String.valueOf(100000000 + Math.abs(b.newToken().hashCode() % 900000000)));
        meet.props.put("meet_url", "https://" + Boards.portalDomain(b, user) + "/meet?action=join&sessioncode=" + meet.props.get("meet_session_key"));
        apply(meet, r);
        meet.props.put("original_recurrent_meet_userboard", "UB_" + boardId); // the series' board is the meet's own
        Object tags = r.get("tags");
        if (tags instanceof JSONArray) {
            JSONArray array = (JSONArray) tags;
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.getJSONObject(i);
                Map<String, Object> tag = b.newItem(boardId, "tag", null, "TG_");
                tag.put("name", t.optString("key"));
                tag.put("value", t.optString("value"));
                if (t.optString("key").startsWith("API_")) meet.props.put(t.optString("key").substring(4), "1".equals(t.optString("value"))); // an option, kept once: read by either name
            }
        }
        String ub = Boards.addMember(b, boardId, user);
        b.itemChanged(user, ub, "ADD");
        return new JSONObject().put("id", ub).put("board_id", boardId);
    }

    private static Backend.Obj meet(Backend b, String boardId) {
        Backend.Obj meet = b.obj(boardId);
        if (!Boolean.TRUE.equals(meet.props.get("is_meet"))) throw new Backend.Failure(Backend.NOT_FOUND, "no meet " + boardId);
        return meet;
    }

    private static List<String> members(Backend b, String boardId) {
        List<String> users = new ArrayList<>();
        for (Map<String, Object> item : b.obj(boardId).items.values()) {
            if ("member".equals(item.get("_kind"))) users.add((String) item.get("user_id"));
        }
        return users;
    }

    private static void meetChanged(Backend b, String boardId) {
        for (String user : members(b, boardId)) b.itemChanged(user, "UB_" + boardId, "UPDATE");
        b.objectChanged(boardId, "MEET_UPDATED");
    }

    private static Object update(Backend b, Backend.Req r) {
        String user = b.requireUser();
        Backend.Obj meet = meet(b, r.objectId);
        if (!user.equals(meet.props.get("host"))) throw new Backend.Failure(Backend.NO_SESSION, "only the host may edit the meet");
        apply(meet, r);
        for (String option : OPTIONS) {
            if (r.has(option)) setTag(b, r.objectId, "API_" + option, r.bool(option) ? "1" : "0"); // the option's tag follows
        }
        if (Backend.num(meet.props.get("scheduled_end_time")) < Backend.num(meet.props.get("scheduled_start_time"))) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "the meet ends before it starts");
        }
        if (r.bool("reset_member_status")) {
            for (String member : members(b, r.objectId)) {
                if (!member.equals(user)) b.obj(member).items.get("UB_" + r.objectId).put("rsvp_status", 0);
                if (!member.equals(user)) b.obj(member).items.get("UB_" + r.objectId).put("rsvp_status_ignore_dismiss", 0); // the details read this one
            }
        }
        meetChanged(b, r.objectId);
        return null;
    }

    private static Object invite(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        Backend.Obj meet = meet(b, r.objectId);
        if (!Boards.isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not in the meet");
        java.util.Set<String> pending = new java.util.HashSet<>();
        java.util.Set<String> invitees = Members.invitees(b, r, user, pending);
        for (String invitee : invitees) {
            b.obj(invitee);
            if (Boards.isMember(b, r.objectId, invitee)) continue;
            String ub = Boards.addMember(b, r.objectId, invitee);
            b.item(invitee, ub).put("status", 10); // invited: the user board's state that MeetWrapper.isInvited reads
            b.item(invitee, ub).put("rsvp_flags", 1); // an invitation awaiting an answer, as MeetDetailViewHolder reads it
            if (pending.contains(invitee)) b.obj(r.objectId).items.get("M_" + invitee).put("member_role", 100);
            b.itemChanged(invitee, ub, "ADD");
            if ("MEET_STARTED".equals(meet.props.get("meet_status"))) ring(b, meet, user, invitee);
        }
        b.objectChanged(r.objectId, "MEMBER_ADDED");
        return null;
    }

    /** Rings the invitee of a running meet: a call push (MIA) to the invitee's devices. */
    private static void ring(Backend b, Backend.Obj meet, String from, String invitee) {
        Map<String, String> push = new java.util.HashMap<>();
        push.put("user_id", invitee);
        push.put("action_loc_key", "MIA");
        push.put("session_key", (String) meet.props.get("meet_session_key"));
        push.put("title", String.valueOf(meet.props.get("meet_topic")));
        push.put("arg1", b.obj(from).props.get("name") + " invites you to the meet");
        b.devicePushes.computeIfAbsent(invitee, k -> new ArrayList<>()).add(push);
    }

    private static String userOfAccount(Backend b, Backend.Req r) {
        if (r.str("account_id") == null) return b.requireUser();
        return String.valueOf(Auth.account(b, r).props.get("user_id"));
    }

    private static Object rsvp(Backend b, String user, String boardId, Backend.Req r) {
        meet(b, boardId);
        int status = (int) r.lng("rsvp_status");
        if (status != 10 && status != 20 && status != 30) throw new Backend.Failure(Backend.BAD_REQUEST, "bad rsvp status " + status);
        Map<String, Object> ub = Boards.userBoard(b, user, boardId);
        ub.put("rsvp_status", status);
        ub.put("rsvp_status_ignore_dismiss", status); // no answer here is a dismissal
        ub.put("rsvp_updated_time", System.currentTimeMillis());
        if (r.str("rrule") == null) {
            ub.put("rsvp_occurrence_start", r.lng("dtstart"));
        } else if (r.bool("following")) {
            ub.put("rsvp_following_start", r.lng("dtstart")); // this occurrence and the ones after it
        }
        b.itemChanged(user, (String) ub.get("id"), "UPDATE");
        b.itemChanged(boardId, "M_" + user, "UPDATE"); // the meet's members hear of the answer
        return null;
    }

    private static Object reminder(Backend b, Backend.Req r) {
        String user = b.requireUser();
        Map<String, Object> ub = Boards.userBoard(b, user, r.str("board_id"));
        ub.put("user_reminder_interval", r.lng("reminder_interval"));
        ub.put("has_user_reminder_interval", true);
        b.itemChanged(user, (String) ub.get("id"), "UPDATE");
        return null;
    }

    private static Object dismiss(Backend b, Backend.Req r) {
        String user = b.requireUser();
        Map<String, Object> ub = Boards.userBoard(b, user, r.str("board_id"));
        long time = r.lng("dismissed_time");
        ub.put("dismissed_time", time > 0 ? time : b.now());
        b.itemChanged(user, (String) ub.get("id"), "UPDATE");
        return null;
    }

    private static Object deleteUserBoard(Backend b, Backend.Req r) {
        String user = b.requireUser();
        String ubId = r.str("userboard_id");
        Map<String, Object> ub = b.item(user, ubId);
        String boardId = (String) ub.get("board_id");
        Backend.Obj board = b.obj(boardId);
        List<String> leaving = new ArrayList<>();
        if (user.equals(board.props.get("host")) || user.equals(board.props.get("owner"))) {
            leaving.addAll(members(b, boardId));
        } else {
            leaving.add(user);
        }
        for (String member : leaving) {
            Todos.remove(b, member, "UB_" + boardId);
            board.items.remove("M_" + member);
        }
        if (leaving.size() > 1 || Boards.countMembers(board) == 0) {
            b.objectChanged(boardId, "BOARD_DELETED");
            b.objects.remove(boardId);
        } else {
            board.props.put("total_members", Boards.countMembers(board));
        }
        return null;
    }

    private static Object load(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        Backend.Sub range = new Backend.Sub();
        range.objectId = user;
        range.property = "meets";
        range.from = r.lng("from_timestamp");
        range.to = r.lng("to_timestamp");
        JSONArray meets = new JSONArray();
        for (String id : b.listIds(b.obj(user), range)) meets.put(new JSONObject().put("id", id));
        return new JSONObject().put("meets", meets);
    }

    /** Sets the board's tags by name ({name: value}); a member of the board may. */
    private static Object updateTags(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        if (!Boards.isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        Object given = r.get("tags");
        if (!(given instanceof JSONObject)) throw new Backend.Failure(Backend.BAD_REQUEST, "no tags");
        JSONObject tags = (JSONObject) given;
        java.util.Iterator<String> names = tags.keys();
        while (names.hasNext()) {
            String name = names.next();
            setTag(b, r.objectId, name, tags.getString(name));
        }
        return null;
    }

    /** The meet options that scheduling gives as API_ tags and an update as flags. */
    private static final String[] OPTIONS = {"host_video_on", "participant_video_on", "mute_participants_upon_entry"};

    /** Sets a binder's tag of this name, which is added when it has none. */
    private static void setTag(Backend b, String binderId, String name, String value) {
        Map<String, Object> tag = null;
        for (Map<String, Object> item : b.obj(binderId).items.values()) {
            if ("tag".equals(item.get("_kind")) && name.equals(item.get("name"))) tag = item;
        }
        if (tag == null) {
            tag = b.newItem(binderId, "tag", null, "TG_");
            tag.put("name", name);
        }
        tag.put("value", value);
        b.itemChanged(binderId, (String) tag.get("id"), "UPDATE");
    }

    /** The meet's status: MEET_SCHEDULED until its session starts, then MEET_STARTED, then MEET_ENDED. */
    static final String[] STATUSES = {"MEET_SCHEDULED", "MEET_STARTED", "MEET_ENDED"};

    /** The meet (board id) whose session key this is; an unknown key is not found. */
    static String boardOfKey(Backend b, String key) {
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            if (key != null && key.equals(e.getValue().props.get("meet_session_key"))) return e.getKey();
        }
        throw new Backend.Failure(Backend.NOT_FOUND, "no meet " + key);
    }

    private static String status(Backend.Obj meet) {
        Object status = meet.props.get("meet_status");
        return status == null ? STATUSES[0] : String.valueOf(status);
    }

    /** The user's board of the meet with this session key. */
    private static Object userBoardByKey(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        String boardId = boardOfKey(b, r.str("meet_key"));
        if (!Boards.isMember(b, boardId, user)) throw new Backend.Failure(Backend.NOT_A_MEMBER, "not invited to the meet");
        return new JSONObject().put("id", "UB_" + boardId);
    }

    /** A meet by its session key, for anyone who has the key: its board, topic, host, whether it is to be recorded, and status (index in STATUSES). */
    private static Object meetInfo(Backend b, Backend.Req r) throws JSONException {
        String boardId = boardOfKey(b, r.str("session_key"));
        Backend.Obj meet = b.obj(boardId);
        return new JSONObject().put("board_id", boardId).put("topic", meet.props.get("meet_topic"))
                .put("host", meet.props.get("host")).put("auto_recording", Boolean.TRUE.equals(meet.props.get("auto_recording")))
                .put("meet_status", java.util.Arrays.asList(STATUSES).indexOf(status(meet)));
    }

    /** A meet's status and the RSVP of the account's user, by the meet's session key. */
    private static Object statusByAccount(Backend b, Backend.Req r) throws JSONException {
        String user = userOfAccount(b, r);
        String boardId = boardOfKey(b, r.str("meet_key"));
        if (!Boards.isMember(b, boardId, user)) throw new Backend.Failure(Backend.NOT_FOUND, "not invited to the meet");
        Object rsvp = Boards.userBoard(b, user, boardId).get("rsvp_status");
        return new JSONObject().put("board_id", boardId).put("meet_status", status(b.obj(boardId)))
                .put("rsvp_status", rsvp == null ? 0 : rsvp)
                .put("rsvp_updated_time", Boards.userBoard(b, user, boardId).get("rsvp_updated_time"));
    }

    /** The RSVP status of the meet's members among the given users; a member of the meet may read it. */
    private static Object rsvpStatus(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        meet(b, r.objectId);
        if (!Boards.isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not in the meet");
        JSONArray members = new JSONArray();
        for (String member : r.list("user_ids")) {
            if (!Boards.isMember(b, r.objectId, member)) continue;
            Object status = b.obj(member).items.get("UB_" + r.objectId).get("rsvp_status");
            members.put(new JSONObject().put("user_id", member).put("rsvp_status", status == null ? 0 : status));
        }
        return new JSONObject().put("members", members);
    }

    /** The meet session's status as it reports it: the meet's start time, and whether it ended, follow. */
    static void statusChanged(Backend b, Backend.Obj meet) {
        if ("MEET_STARTED".equals(meet.props.get("meet_status"))) {
            meet.props.put("meet_start_time", b.now());
            meet.props.put("is_meet_started", true);
            meet.props.put("is_meet_ended", false);
        } else if ("MEET_ENDED".equals(meet.props.get("meet_status"))) {
            meet.props.put("is_meet_ended", true);
        }
        for (Map<String, Object> member : meet.items.values()) { // each member's entry changes, which their lists hear
            if (!"member".equals(member.get("_kind"))) continue;
            Map<String, Object> ub = Boards.userBoard(b, (String) member.get("user_id"), (String) meet.props.get("id"));
            b.itemChanged((String) member.get("user_id"), (String) ub.get("id"), "UPDATE");
        }
    }
}
