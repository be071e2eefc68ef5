// Part of the backend stand-in (see Backend): the signed-in user's own tags (name/value items of
// the user object, such as the welcome message "invitation_message"), password change, and the
// stored signature and initials images.
package com.belrazo.isdk.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class Users {
    private Users() {
    }

    static Object handle(Backend b, Backend.Req r) throws JSONException {
        switch (r.op) {
            case "CREATE_USER_TAG": return createTag(b, r);
            case "CHANGE_PASSWORD": return changePassword(b, r);
            case "UPDATE_DEVICE_TOKEN": return updateDeviceToken(b, r);
            case "CREATE_BOARD": return Boards.createBoard(b, r);
            case "CREATE_ACD_BINDER": return Boards.createLiveChat(b, r);
            case "UPDATE_USER_SIGNATURE": return setSignature(b, r, r.str("path"));
            case "DELETE_USER_SIGNATURE": return setSignature(b, r, null);
            case "USER_READ_BY_UNIQUE_ID": return readByUniqueId(b, r);
            default: return Todos.UNHANDLED;
        }
    }

    /** Adds a tag to the user's own object; a tag name is held once. */
    private static Object createTag(Backend b, Backend.Req r) throws JSONException {
        String user = b.requireUser();
        String name = r.str("name");
        if (name == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no tag name");
        for (Map<String, Object> item : b.obj(user).items.values()) {
            if ("tag".equals(item.get("_kind")) && name.equals(item.get("name"))) {
                throw new Backend.Failure(Backend.CONFLICT, "tag " + name + " exists");
            }
        }
        Map<String, Object> tag = b.newItem(user, "tag", null, "TG_");
        tag.put("name", name);
        tag.put("value", r.get("value"));
        b.itemChanged(user, (String) tag.get("id"), "ADD");
        return new JSONObject().put("id", tag.get("id"));
    }

    /** The signed-in user's new password, which must meet the org's rule; the current one must be given. */
    private static Object changePassword(Backend b, Backend.Req r) {
        String user = b.requireUser();
        Auth.checkPassword(b, user, r.str("old_password"));
        String password = r.str("new_password");
        if (password == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no new password");
        Auth.checkPasswordRule(b, user, password);
        b.passwords.put(user, password);
        return null;
    }

    /** The push token of the signed-in user, or of a stored account ("account_id"), with its extras. */
    private static Object updateDeviceToken(Backend b, Backend.Req r) {
        Backend.Obj target = r.str("account_id") != null ? Auth.account(b, r) : b.obj(b.requireUser());
        target.props.put("device_token", r.get("device_token"));
        target.props.put("device_extra", r.get("extra"));
        target.props.put("device_package", r.get("package_name"));
        return null;
    }

    /** Stores (or, with no path, deletes) the signed-in user's signature or initials image. */
    private static Object setSignature(Backend b, Backend.Req r, String path) {
        String user = b.requireUser();
        String kind = r.str("kind");
        if (!"signature".equals(kind) && !"initials".equals(kind)) throw new Backend.Failure(Backend.BAD_REQUEST, "bad kind " + kind);
        Map<String, Object> props = b.obj(user).props;
        if (path == null && props.get(kind + "_path") == null) throw new Backend.Failure(Backend.NOT_FOUND, "no " + kind);
        props.put(kind + "_path", path);
        if (path != null) props.put(kind + "_type", r.lng("type"));
        else props.remove(kind + "_type");
        b.objectChanged(user, "USER_UPDATED");
        return null;
    }

    /** The id of the user, of the signed-in user's org, with the given unique id. */
    private static Object readByUniqueId(Backend b, Backend.Req r) throws JSONException {
        Object org = b.obj(b.requireUser()).props.get("org_id");
        for (Map.Entry<String, Backend.Obj> u : b.objects.entrySet()) {
            Map<String, Object> p = u.getValue().props;
            if ("user".equals(p.get("_kind")) && String.valueOf(org).equals(String.valueOf(p.get("org_id")))
                    && String.valueOf(p.get("unique_id")).equals(r.str("unique_id"))) {
                return new JSONObject().put("id", u.getKey());
            }
        }
        throw new Backend.Failure(Backend.NOT_FOUND, "no user " + r.str("unique_id"));
    }
}
