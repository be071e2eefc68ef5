// Part of the backend stand-in (see Backend): a binder's members as its owner manages them:
// remove a member (the owner or an org admin), make a member the owner (the owner); invite users
// (an address that no user has becomes a pending one) and copy the binder (any member).
package com.belrazo.isdk.backend;

import java.util.Map;

final class Members {
    private Members() {
    }

    static Object handle(Backend b, Backend.Req r) throws org.json.JSONException {
        switch (r.op) {
            case "BOARD_REMOVE_MEMBER": return remove(b, r);
            case "BOARD_SET_OWNER": return setOwner(b, r);
            case "BOARD_INVITE": return invite(b, r);
            case "BOARD_DUPLICATE": return duplicate(b, r);
            default: return Todos.UNHANDLED;
        }
    }

    /** The member item, NOT_FOUND when the binder no longer holds it. */
    private static Map<String, Object> member(Backend b, Backend.Req r) {
        Map<String, Object> member = b.obj(r.objectId).items.get(r.itemId);
        if (member == null || !"member".equals(member.get("_kind"))) {
            throw new Backend.Failure(Backend.NOT_FOUND, "no member " + r.itemId);
        }
        return member;
    }

    private static Object remove(Backend b, Backend.Req r) {
        String me = b.requireUser();
        Backend.Obj binder = b.obj(r.objectId);
        Map<String, Object> member = member(b, r);
        boolean admin = "admin".equals(b.obj(me).props.get("role"));
        if (!me.equals(binder.props.get("owner")) && !admin) {
            throw new Backend.Failure(Backend.NO_SESSION, "only the owner may remove members");
        }
        String userId = (String) member.get("user_id");
        if (userId != null && userId.equals(binder.props.get("owner"))) {
            throw new Backend.Failure(Backend.CONFLICT, "the owner cannot be removed");
        }
        b.itemChanged(r.objectId, r.itemId, "DELETE");
        binder.items.remove(r.itemId);
        binder.props.put("total_members", Boards.countMembers(binder));
        if (userId != null && b.hasObject(userId)) b.obj(userId).items.remove("UB_" + r.objectId);
        return null;
    }

    private static Object setOwner(Backend b, Backend.Req r) {
        String me = b.requireUser();
        Backend.Obj binder = b.obj(r.objectId);
        Map<String, Object> member = member(b, r);
        if (!me.equals(binder.props.get("owner"))) {
            throw new Backend.Failure(Backend.NO_SESSION, "only the owner may hand the binder over");
        }
        String userId = (String) member.get("user_id");
        binder.props.put("owner", userId);
        for (String id : new String[]{me, userId}) {
            Map<String, Object> ub = b.hasObject(id) ? b.obj(id).items.get("UB_" + r.objectId) : null;
            if (ub != null) ub.put("is_owner", id.equals(userId));
        }
        b.itemChanged(r.objectId, r.itemId, "UPDATE");
        b.itemChanged(r.objectId, "M_" + me, "UPDATE");
        return null;
    }

    /**
     * A member adds users to the binder: by user id, e-mail, phone number, or all the members of
     * an org team; "type" is the access type that the new members get.
     */
    private static Object invite(Backend b, Backend.Req r) throws org.json.JSONException {
        String me = b.requireUser();
        if (!Boards.isMember(b, r.objectId, me)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        java.util.Set<String> pending = new java.util.HashSet<>();
        java.util.Set<String> users = invitees(b, r, me, pending);
        for (String user : users) {
            b.obj(user);
            if (Boards.isMember(b, r.objectId, user)) continue;
            b.itemChanged(user, Boards.addMember(b, r.objectId, user), "ADD");
            if (r.get("type") != null) b.obj(r.objectId).items.get("M_" + user).put("type", r.get("type"));
            if (pending.contains(user)) b.obj(r.objectId).items.get("M_" + user).put("member_role", 100);
            b.itemChanged(r.objectId, "M_" + user, "ADD");
        }
        return null;
    }

    /**
     * The users that a request invites (the inviter's org's): by user id, e-mail, phone number, or
     * all the members of an org team; an address that no user has is a new pending one (pending).
     */
    static java.util.Set<String> invitees(Backend b, Backend.Req r, String inviter, java.util.Set<String> pending) throws org.json.JSONException {
        java.util.Set<String> users = new java.util.LinkedHashSet<>(r.list("user_ids"));
        String orgId = (String) b.obj(inviter).props.get("org_id");
        for (String email : r.list("emails")) users.add(addressee(b, orgId, email, null, r, pending));
        for (String phone : r.list("phone_nums")) users.add(addressee(b, orgId, null, phone, r, pending));
        for (String team : r.list("team_ids")) {
            Object members = b.item(orgId, team).get("members");
            for (int i = 0; members instanceof org.json.JSONArray && i < ((org.json.JSONArray) members).length(); i++) {
                users.add(((org.json.JSONArray) members).getString(i));
            }
        }
        if (users.isEmpty()) throw new Backend.Failure(Backend.BAD_REQUEST, "no invitees");
        return users;
    }

    /**
     * The user of an address; one that no user has is invited: a new pending client of the org
     * (as an org invitation makes one), sent the binder's invitation, a pending member once added.
     */
    private static String addressee(Backend b, String orgId, String email, String phone, Backend.Req r, java.util.Set<String> pending) throws org.json.JSONException {
        java.util.List<String> found = Auth.usersByAddress(b, null, email, phone);
        if (!found.isEmpty()) return found.get(0);
        String userId = Orgs.pendingUser(b, orgId, new org.json.JSONObject().put("email", email).put("phone_number", phone).put("role", "client"), r.str("message"));
        pending.add(userId);
        return userId;
    }

    /** A copy of a binder of the user's under a new name, with the user as its owner and only member. */
    private static Object duplicate(Backend b, Backend.Req r) throws org.json.JSONException {
        String me = b.requireUser();
        if (!Boards.isMember(b, r.objectId, me)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        String copyId = "B_" + b.now();
        Backend.Obj copy = b.newObj(copyId);
        copy.props.putAll(b.obj(r.objectId).props);
        copy.props.put("id", copyId);
        copy.props.put("name", r.str("name"));
        copy.props.put("owner", me);
        b.itemChanged(me, Boards.addMember(b, copyId, me), "ADD");
        return new org.json.JSONObject().put("board_id", copyId).put("userboard_id", "UB_" + copyId);
    }
}
