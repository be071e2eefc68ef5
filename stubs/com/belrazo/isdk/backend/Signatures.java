// Part of the backend stand-in (see Backend): signature files. A member makes one from a file of
// the binder (its pages copied) and adds its signees one by one; a signee places their signature
// image; in a sequential file only the first signee who has not signed may sign; the last
// signature completes the file.
package com.belrazo.isdk.backend;

import java.util.Map;

final class Signatures {
    private Signatures() {
    }

    static Object handle(Backend b, Backend.Req r) throws org.json.JSONException {
        switch (r.op) {
            case "SIGNEE_UPLOAD_SIGNATURE": return sign(b, r);
            case "CREATE_SIGNATURE_FILE": return create(b, r);
            case "CREATE_SIGNEE": return addSignee(b, r);
            default: return Todos.UNHANDLED;
        }
    }

    private static Object sign(Backend b, Backend.Req r) {
        String user = b.requireUser();
        Map<String, Object> signee = b.item(r.objectId, r.itemId);
        if (!user.equals(signee.get("user_id"))) throw new Backend.Failure(Backend.NO_SESSION, "not this user's signature");
        String fileId = (String) signee.get("file_id");
        Map<String, Object> file = b.item(r.objectId, fileId);
        if (Boolean.TRUE.equals(file.get("is_sequential"))) {
            for (Map<String, Object> other : b.obj(r.objectId).items.values()) {
                if (other == signee) break;
                if ("signee".equals(other.get("_kind")) && fileId.equals(other.get("file_id"))
                        && !Boolean.TRUE.equals(other.get("is_signed"))) {
                    throw new Backend.Failure(Backend.BAD_REQUEST, "another signee signs first");
                }
            }
        }
        String image = r.str("name");
        if (image == null || image.isEmpty()) throw new Backend.Failure(Backend.BAD_REQUEST, "no signature image");
        signee.put("signature_image", image);
        signee.put("signature_color", r.str("color"));
        signee.put("signature_field_index", r.get("index"));
        signee.put("is_signed", true);
        signee.put("signed_count", Backend.num(signee.get("signed_count")) + 1);
        b.itemChanged(r.objectId, r.itemId, "UPDATE");
        if (turn(b, r.objectId, fileId) != null) return null;
        file.put("sign_status", 30); // all have signed: the file is completed
        file.put("updated_time", b.now());
        b.itemChanged(r.objectId, fileId, "UPDATE");
        return null;
    }

    /** The signee whose turn it is on a signature file: the first, in order, who has not signed; null once all have. */
    static Map<String, Object> turn(Backend b, String boardId, Object fileId) {
        for (Map<String, Object> signee : b.obj(boardId).items.values()) {
            if ("signee".equals(signee.get("_kind")) && fileId.equals(signee.get("file_id")) && !Boolean.TRUE.equals(signee.get("is_signed"))) {
                return signee;
            }
        }
        return null;
    }

    /**
     * A signature file made from a file of the binder (itemId), named "name"; made from a
     * signature file, it is that file, renamed. Either way it is the file that the user prepares
     * in the binder: the one that the user's next signees join.
     */
    private static Object create(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        if (!Boards.isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        Map<String, Object> source = b.item(r.objectId, r.itemId);
        Map<String, Object> file = source;
        if (!"signature_file".equals(source.get("_kind"))) {
            file = b.newItem(r.objectId, "signature_file", null, "SF_");
            file.put("creator_id", user);
            file.put("sign_status", 10);
            for (Map<String, Object> page : new java.util.ArrayList<>(b.obj(r.objectId).items.values())) {
                if (!"page".equals(page.get("_kind")) || !r.itemId.equals(page.get("_parent"))) continue;
                Map<String, Object> copy = b.newItem(r.objectId, "page", (String) file.get("id"), "P_");
                copy.put("page_type", page.get("page_type"));
                copy.put("file_id", file.get("id"));
            }
        }
        if (r.str("name") != null) file.put("name", r.str("name"));
        b.obj(r.objectId).props.put("_preparing_" + user, file.get("id"));
        b.itemChanged(r.objectId, (String) file.get("id"), file == source ? "UPDATE" : "ADD");
        return new org.json.JSONObject().put("signature_file_id", file.get("id"));
    }

    /** A signee ("user_id", or the user with the "email") joins the signature file the user prepares. */
    private static Object addSignee(Backend b, Backend.Req r) throws org.json.JSONException {
        String fileId = (String) b.obj(r.objectId).props.get("_preparing_" + b.requireUser());
        if (fileId == null) throw new Backend.Failure(Backend.NOT_FOUND, "no signature file in preparation");
        java.util.List<String> named = Auth.usersByAddress(b, null, r.str("email"), null); // none without an e-mail
        String userId = named.isEmpty() ? r.str("user_id") : named.get(0);
        if (userId == null || !b.hasObject(userId)) throw new Backend.Failure(Backend.NOT_FOUND, "no such signee");
        Map<String, Object> signee = b.newItem(r.objectId, "signee", fileId, "SG_");
        signee.put("file_id", fileId);
        signee.put("user_id", userId);
        signee.put("_ref", userId);
        b.itemChanged(r.objectId, (String) signee.get("id"), "ADD");
        return new org.json.JSONObject().put("signee_id", signee.get("id"));
    }
}
