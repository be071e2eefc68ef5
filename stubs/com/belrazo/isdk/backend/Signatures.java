// Part of the backend stand-in (see Backend): signing a signature file. A signee places their
// signature image; in a sequential file only the first signee who has not signed may sign.
package com.belrazo.isdk.backend;

import java.util.Map;

final class Signatures {
    private Signatures() {
    }

    static Object handle(Backend b, Backend.Req r) {
        switch (r.op) {
            case "SIGNEE_UPLOAD_SIGNATURE": return sign(b, r);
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
        return null;
    }
}
