// Part of the backend stand-in (see Backend): a binder's members as its owner manages them:
// remove a member (the owner or an org admin), make a member the owner (the owner).
package com.belrazo.isdk.backend;

import java.util.Map;

final class Members {
    private Members() {
    }

    static Object handle(Backend b, Backend.Req r) {
        switch (r.op) {
            case "BOARD_REMOVE_MEMBER": return remove(b, r);
            case "BOARD_SET_OWNER": return setOwner(b, r);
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
}
