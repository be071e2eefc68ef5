// Part of the backend stand-in (see Backend): binder membership and user boards.
package com.belrazo.isdk.backend;

import java.util.Map;

final class Boards {
    private Boards() {
    }

    /** Adds a user to a binder: a member item in the binder and a user board in the user's object. */
    static String addMember(Backend b, String binderId, String userId) {
        Backend.Obj binder = b.obj(binderId);
        Backend.Obj user = b.obj(userId);
        Map<String, Object> member = new java.util.LinkedHashMap<>();
        member.put("id", "M_" + userId);
        member.put("_kind", "member");
        member.put("_ref", userId);
        member.put("user_id", userId);
        binder.items.put("M_" + userId, member);
        binder.props.put("total_members", countMembers(binder));
        String ubId = "UB_" + binderId;
        Map<String, Object> ub = new java.util.LinkedHashMap<>();
        ub.put("id", ubId);
        ub.put("_kind", "userboard");
        ub.put("_ref", binderId);
        ub.put("board_id", binderId);
        ub.put("inner_board_id", binderId);
        ub.put("rsvp_status", 0);
        ub.put("is_owner", userId.equals(binder.props.get("owner")) || userId.equals(binder.props.get("host")));
        user.items.put(ubId, ub);
        return ubId;
    }

    static boolean isMember(Backend b, String binderId, String userId) {
        return b.obj(binderId).items.containsKey("M_" + userId);
    }

    static int countMembers(Backend.Obj binder) {
        int n = 0;
        for (Map<String, Object> item : binder.items.values()) {
            if ("member".equals(item.get("_kind"))) n++;
        }
        return n;
    }

    /** The binder had activity at this time, as a message's: each member's entry and favourite changes, and their lists re-sort it. */
    static void activity(Backend b, String binderId, Object time) {
        b.obj(binderId).props.put("last_feed_timestamp", time);
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            Map<String, Object> favorite = e.getValue().items.get(binderId);
            if (favorite != null && "favorite".equals(favorite.get("_kind"))) b.itemChanged(e.getKey(), binderId, "UPDATE");
            if (e.getValue().items.containsKey("UB_" + binderId)) b.itemChanged(e.getKey(), "UB_" + binderId, "UPDATE");
        }
    }

    /** The user board of a user for a binder; NOT_FOUND when the user is not in it. */
    static Map<String, Object> userBoard(Backend b, String userId, String binderId) {
        return b.item(userId, "UB_" + binderId);
    }

    /** Clears the signed-in user's unread count of a board (by user board or by board id). */
    static Object clearUnread(Backend b, Backend.Req r) {
        String user = b.requireUser();
        String ubId = r.str("userboard_id") != null ? r.str("userboard_id") : "UB_" + r.str("board_id");
        Map<String, Object> ub = b.item(user, ubId);
        ub.put("feed_unread_count", 0);
        if (!r.bool("keep_unread_feed_timestamp")) ub.put("first_unread_feed_timestamp", 0);
        b.itemChanged(user, ubId, "UPDATE");
        return null;
    }

    /** Keeps a binder on this device only (local mode) or syncs it again. */
    static Object setLocalMode(Backend b, Backend.Req r) {
        String user = b.requireUser();
        if (!isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        b.obj(r.objectId).props.put("is_local_mode", r.bool("is_local_mode"));
        b.itemChanged(user, "UB_" + r.objectId, "UPDATE");
        return null;
    }

    /** A new binder owned by the signed-in user, marked temporary; answers its ids. */
    static Object createTempBinder(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        String binderId = "B_tmp" + b.now();
        Backend.Obj binder = b.newObj(binderId);
        binder.props.put("_kind", "binder");
        binder.props.put("name", r.str("name") != null ? r.str("name") : "");
        binder.props.put("owner", user);
        binder.props.put("is_temp", true);
        String ubId = addMember(b, binderId, user);
        b.itemChanged(user, ubId, "ADD");
        return new org.json.JSONObject().put("board_id", binderId).put("userboard_id", ubId);
    }

    /** Deletes the signed-in user's temporary binders and their user boards. */
    static Object deleteTempBinders(Backend b) {
        String user = b.requireUser();
        java.util.List<String> temp = new java.util.ArrayList<>();
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            Map<String, Object> p = e.getValue().props;
            if (Boolean.TRUE.equals(p.get("is_temp")) && user.equals(p.get("owner"))) temp.add(e.getKey());
        }
        for (String binderId : temp) {
            for (Map<String, Object> item : b.obj(binderId).items.values()) {
                if ("member".equals(item.get("_kind"))) {
                    String memberId = (String) item.get("user_id");
                    b.itemChanged(memberId, "UB_" + binderId, "DELETE");
                    b.obj(memberId).items.remove("UB_" + binderId);
                }
            }
            b.objects.remove(binderId);
        }
        return null;
    }

    /** A whiteboard file (one blank page of type 0) in a folder of a binder, or at its top level. */
    static Object createWhiteboard(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        if (!isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        Map<String, Object> file = b.newItem(r.objectId, "file", r.itemId == null || r.itemId.isEmpty() ? null : r.itemId, "F_");
        file.put("name", r.str("name") != null ? r.str("name") : "Whiteboard");
        file.put("type", r.lng("type"));
        file.put("status", r.lng("status"));
        if (r.str("description") != null) file.put("description", r.str("description"));
        file.put("creator", user);
        Map<String, Object> page = b.newItem(r.objectId, "page", (String) file.get("id"), "P_");
        page.put("page_type", r.lng("page_type")); // 0 whiteboard, 20 web page
        page.put("file_id", file.get("id"));
        page.put("width", r.has("width") ? r.lng("width") : 1024L); // a whiteboard's blank page
        page.put("height", r.has("height") ? r.lng("height") : 768L);
        if (r.str("vector_path") != null) page.put("vector_path", r.str("vector_path"));
        b.itemChanged(r.objectId, (String) file.get("id"), "ADD");
        return new org.json.JSONObject().put("file_id", file.get("id")).put("page_id", page.get("id"));
    }

    /**
     * The page that the server renders of a file's content: an image is one page of its size that
     * shows it (a local copy, as the SDK fetches a page's content); the stand-in renders no
     * documents, so content of any other kind is one placeholder page of a letter-size sheet.
     * A page's thumbnail is the same picture.
     */
    static Map<String, Object> filePage(Backend b, String binderId, String fileId, byte[] content) {
        Map<String, Object> page = b.newItem(binderId, "page", fileId, "P_");
        page.put("file_id", fileId);
        android.graphics.BitmapFactory.Options image = new android.graphics.BitmapFactory.Options();
        image.inJustDecodeBounds = true;
        try {
            if (java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(content)) != null) {
                android.graphics.BitmapFactory.decodeByteArray(content, 0, content.length, image);
            }
            if (image.outWidth > 0 && image.outHeight > 0) {
                java.io.File copy = java.io.File.createTempFile("page", ".img");
                java.nio.file.Files.write(copy.toPath(), content);
                page.put("page_type", 10L); // an image
                page.put("content_path", copy.getPath());
                page.put("thumbnail_path", copy.getPath());
                page.put("width", (long) image.outWidth);
                page.put("height", (long) image.outHeight);
                return page;
            }
        } catch (java.io.IOException e) {
            // kept as a document page
        }
        page.put("page_type", 1L); // a document page
        page.put("content_path", Backend.PAGE_PLACEHOLDER);
        page.put("thumbnail_path", Backend.PAGE_PLACEHOLDER);
        page.put("width", 612L);
        page.put("height", 792L);
        return page;
    }

    /** An annotation (its "svg" text) drawn on a page (itemId) of a binder. */
    static Object createAnnotation(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        if (!isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        if (!"page".equals(b.item(r.objectId, r.itemId).get("_kind"))) throw new Backend.Failure(Backend.BAD_REQUEST, "not a page");
        Map<String, Object> annotation = b.newItem(r.objectId, "annotation", r.itemId, "AN_");
        annotation.put("svg", r.str("svg"));
        annotation.put("creator", user);
        b.itemChanged(r.objectId, (String) annotation.get("id"), "ADD");
        return new org.json.JSONObject().put("annotation_id", annotation.get("id"));
    }

    /** Takes an annotation (itemId) off its page. */
    static Object deleteAnnotation(Backend b, Backend.Req r) {
        if (!isMember(b, r.objectId, b.requireUser())) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        if (!"annotation".equals(b.item(r.objectId, r.itemId).get("_kind"))) throw new Backend.Failure(Backend.BAD_REQUEST, "not an annotation");
        b.itemChanged(r.objectId, r.itemId, "DELETE");
        b.obj(r.objectId).items.remove(r.itemId);
        return null;
    }

    /** A folder in a folder of a binder (itemId) or at its top level. */
    static Object createFolder(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        if (!isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        String name = r.str("name");
        if (name == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no name");
        Map<String, Object> folder = b.newItem(r.objectId, "folder", r.itemId == null || r.itemId.isEmpty() ? null : r.itemId, "FD_");
        folder.put("name", name);
        if (folder.get("_parent") != null) folder.put("folder_id", folder.get("_parent"));
        b.itemChanged(r.objectId, (String) folder.get("id"), "ADD");
        return new org.json.JSONObject().put("folder_id", folder.get("id"));
    }

    /**
     * Copies files of a binder (with their pages) into a folder of another binder of the user's,
     * under new names when given; with "move" the originals are deleted. Answers the new ids.
     */
    static Object copyFiles(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        String dest = r.str("to_board_id");
        if (!isMember(b, r.objectId, user) || dest == null || !isMember(b, dest, user)) {
            throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        }
        String folder = r.str("to_folder_id");
        java.util.List<String> names = r.list("names");
        java.util.List<String> ids = r.list("file_ids");
        org.json.JSONArray copies = new org.json.JSONArray();
        for (int i = 0; i < ids.size(); i++) {
            Map<String, Object> file = b.item(r.objectId, ids.get(i));
            Map<String, Object> copy = b.newItem(dest, "file", folder, "F_");
            for (Map.Entry<String, Object> e : file.entrySet()) {
                if (!e.getKey().startsWith("_") && !"id".equals(e.getKey()) && !"created_time".equals(e.getKey())) copy.put(e.getKey(), e.getValue());
            }
            if (i < names.size() && !names.get(i).isEmpty()) copy.put("name", names.get(i));
            copy.remove("folder_id");
            if (folder != null) copy.put("folder_id", folder);
            for (Map<String, Object> page : new java.util.ArrayList<>(b.obj(r.objectId).items.values())) {
                if (!"page".equals(page.get("_kind")) || !ids.get(i).equals(page.get("_parent"))) continue;
                Map<String, Object> pageCopy = b.newItem(dest, "page", (String) copy.get("id"), "P_");
                pageCopy.put("page_type", page.get("page_type"));
                pageCopy.put("file_id", copy.get("id"));
            }
            b.itemChanged(dest, (String) copy.get("id"), "ADD");
            if (r.bool("move")) {
                b.itemChanged(r.objectId, ids.get(i), "DELETE");
                b.obj(r.objectId).items.remove(ids.get(i));
            }
            copies.put(copy.get("id"));
        }
        return new org.json.JSONObject().put("file_ids", copies);
    }


    /**
     * A new conversation of the signed-in user with the users of "members" ("name" its topic). A
     * private one ("is_private") with one user is the same binder each time, whichever of the two
     * starts it. One with one user and no topic is named, for each of the two, after the other.
     */
    static Object createBoard(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        org.json.JSONArray members = r.get("members") instanceof org.json.JSONArray
                ? (org.json.JSONArray) r.get("members") : new org.json.JSONArray();
        boolean isPrivate = Boolean.TRUE.equals(r.get("is_private"));
        if (members.length() == 0) throw new Backend.Failure(Backend.BAD_REQUEST, "no members");
        for (int i = 0; i < members.length(); i++) b.obj(members.getString(i));
        String other = members.getString(0);
        String binderId = isPrivate ? "B_p2p_" + (user.compareTo(other) < 0 ? user + "_" + other : other + "_" + user) : "B_" + b.now();
        if (!b.hasObject(binderId)) {
            Backend.Obj binder = b.newObj(binderId);
            binder.props.put("_kind", "binder");
            binder.props.put("name", r.str("name") != null ? r.str("name") : "");
            binder.props.put("owner", user);
            b.itemChanged(user, addMember(b, binderId, user), "ADD");
            for (int i = 0; i < members.length(); i++) {
                String memberId = members.getString(i);
                b.itemChanged(memberId, addMember(b, binderId, memberId), "ADD");
            }
            if (members.length() == 1 && "".equals(binder.props.get("name"))) { // a 1:1 chat: each member sees it under the other's name
                b.obj(user).items.get("UB_" + binderId).put("name", b.obj(members.getString(0)).props.get("name"));
                b.obj(members.getString(0)).items.get("UB_" + binderId).put("name", b.obj(user).props.get("name"));
            }
        }
        return new org.json.JSONObject().put("board_id", binderId).put("userboard_id", "UB_" + binderId);
    }

    /** A live chat of the signed-in user with a channel of the user's org: an ACD binder routed to it, open; the user's live chat there that is not closed yet goes on. */
    static Object createLiveChat(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        Map<String, Object> channel = b.item((String) b.obj(user).props.get("org_id"), r.str("channel_id"));
        for (Map<String, Object> ub : b.obj(user).items.values()) {
            Map<String, Object> chat = "userboard".equals(ub.get("_kind")) && b.hasObject((String) ub.get("board_id")) ? b.obj((String) ub.get("board_id")).props : null;
            if (chat != null && channel.get("id").equals(chat.get("routing_channel")) && Backend.num(chat.get("acd_sr_status")) < 40) {
                return new org.json.JSONObject().put("board_id", ub.get("board_id"));
            }
        }
        String binderId = "B_" + b.now();
        Backend.Obj binder = b.newObj(binderId);
        binder.props.put("_kind", "binder");
        binder.props.put("name", r.str("name") != null ? r.str("name") : channel.get("name"));
        binder.props.put("owner", user);
        binder.props.put("is_acd", true);
        binder.props.put("routing_channel", channel.get("id"));
        binder.props.put("acd_sr_status", 10);
        b.itemChanged(user, addMember(b, binderId, user), "ADD");
        return new org.json.JSONObject().put("board_id", binderId);
    }

    /** A link to a file or page of a binder of the user's; anyone with it may view the item. */
    static Object createShareLink(Backend b, Backend.Req r) throws org.json.JSONException {
        String user = b.requireUser();
        if (!isMember(b, r.objectId, user)) throw new Backend.Failure(Backend.NO_SESSION, "not a member");
        Map<String, Object> item = b.item(r.objectId, r.itemId);
        String token = b.newToken();
        item.put("share_token", token);
        Object domain = portalDomain(b, user);
        return new org.json.JSONObject().put("url", "https://" + (domain != null ? domain : "share.belrazo.test") + "/view/" + token);
    }

    /** The domain of the user's portal; null for a user of no org. */
    static Object portalDomain(Backend b, String user) {
        String org = (String) b.obj(user).props.get("org_id");
        return org == null ? null : b.obj(org).props.get("domain");
    }
}
