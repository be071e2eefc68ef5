// Stand-in for the maker's server behind the SDK (not obtainable): an in-process backend that
// keeps orgs, users and passwords, accounts, binders, user boards (chats, meets), to-dos with
// their activities (comments), reminders and references, files, pages, tags, transactions,
// mentions, teams and presence in memory. It is seeded from stubs/backend-seed.json, does each
// operation that the project's code sends, answers with error codes, and pushes the changes to
// subscribers (list pushes {property:[{id, operation}]}, event pushes {event:[{name}]}).
package com.belrazo.isdk.backend;

import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Backend {
    public static final int ALREADY_LOGGED_IN = 1;
    public static final int BAD_REQUEST = 400;
    public static final int WRONG_PASSWORD = 401;
    /** A new password that breaks the password rule of the user's org (GET_PASSWORD_RULE). */
    public static final int WEAK_PASSWORD = 422;
    public static final int NO_SESSION = 403;
    public static final int NOT_FOUND = 404;
    public static final int CONFLICT = 409;
    public static final int UNKNOWN_DOMAIN = 3000;
    /** A password login that the user's org wants confirmed with a code sent to the user. */
    public static final int VERIFICATION_NEEDED = 2087;
    /** A meet (or chat) that the signed-in user is not a member of. */
    public static final int NOT_A_MEMBER = 2083;
    /** Login to an unpaid online-billing org: by one of its admins, by anyone else. */
    public static final int UNPAID_ORG_ADMIN = 80000;
    public static final int UNPAID_ORG_MEMBER = 80010;

    public static final int SUBSCRIPTION_ACTIVE = 100;
    public static final int SUBSCRIPTION_UNPAID = 300;

    static final String SEED_FILE = "stubs/backend-seed.json";
    /** The page image that the stand-in shows for a document page, which it does not render. */
    static final String PAGE_PLACEHOLDER = "stubs/page-placeholder.png";

    /** One stored object: its own properties and its items by id. */
    static final class Obj {
        final Map<String, Object> props = new LinkedHashMap<>();
        final LinkedHashMap<String, Map<String, Object>> items = new LinkedHashMap<>();
    }

    /** A subscription: a list (property of an object or item) or the events of an object/item. */
    static final class Sub {
        String objectId;
        String itemId;
        String property;
        boolean events;
        long from;
        long to;
    }

    /** An error answer, thrown from inside an operation. */
    static final class Failure extends RuntimeException {
        final int code;
        /** What the answer carries besides its message (the user of a 2FA login); may be null. */
        JSONObject detail;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }

        Failure(int code, String message, JSONObject detail) {
            this(code, message);
            this.detail = detail;
        }
    }

    final Map<String, Obj> objects = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Integer> billing = new HashMap<>();
    final List<String> accounts = new ArrayList<>();
    final List<String[]> outbox = new ArrayList<>();
    /** Devices whose user chose to trust them at a 2FA login: user id + device id. */
    final java.util.Set<String> trustedDevices = new java.util.HashSet<>();
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final Map<String, JSONArray> searches = new HashMap<>();
    final Map<String, JSONObject> pushes = new LinkedHashMap<>();
    /** The pushes sent to each user's devices (a call push, MIA, rings a meet's invitee), as the push service hands them on. */
    final Map<String, List<Map<String, String>>> devicePushes = new HashMap<>();
    private final Random random = new Random();
    private SdkClient client;
    private String currentUserId;
    private long nextId = 1;
    private long clock = System.currentTimeMillis();

    /** A backend seeded from the data file. */
    public static Backend fromSeed() {
        try {
            String text;
            InputStream in = Backend.class.getResourceAsStream("/backend-seed.json");
            if (in != null) {
                try (InputStream s = in) {
                    text = new String(readAll(s), StandardCharsets.UTF_8);
                }
            } else {
                text = new String(Files.readAllBytes(new File(SEED_FILE).toPath()), StandardCharsets.UTF_8);
            }
            Backend backend = new Backend();
            Seed.load(backend, new JSONObject(text));
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SEED_FILE, e);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- calls for tests and the SDK

    public String getCurrentUserId() {
        return currentUserId;
    }

    public boolean hasObject(String objectId) {
        return objectId != null && objects.containsKey(objectId);
    }

    /** The pushes sent to the user's devices, oldest first. */
    public List<Map<String, String>> pushesTo(String userId) {
        return devicePushes.getOrDefault(userId, Collections.emptyList());
    }

    /** The last code sent to an e-mail address or phone number; null when none was sent. */
    public String lastCodeSentTo(String address) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(address)) return outbox.get(i)[1];
        }
        return null;
    }

    /**
     * The identity provider's page that a portal's /sp/startSSO address opens (a sign-in service):
     * the user signs in there, and the browser is sent on to the page's return link with a token.
     */
    public synchronized String signInWithSso(String startSsoUrl, String email, String password) {
        return Auth.ssoSignIn(this, startSsoUrl, email, password);
    }

    /** Sets an org's subscription (billing) status; nothing else sets it. */
    public synchronized void setSubscriptionStatus(String orgId, int status) {
        billing.put(orgId, status);
        objectChanged(orgId, "GROUP_UPDATED");
        flushPushes();
    }

    public synchronized void dropSubscription(String subscriptionId) {
        subs.remove(subscriptionId);
    }

    public synchronized Object readProperty(String objectId, String itemId, String key) {
        if ("is_myself".equals(key)) { // a user (or a member item naming one) read by the signed-in user
            return currentUserId != null && currentUserId.equals(readProperty(objectId, itemId, "user_id"));
        }
        Obj obj = objectId == null ? null : objects.get(objectId);
        if (obj == null) return null;
        if (itemId == null || itemId.isEmpty() || itemId.equals(objectId)) { // an object's own id names the object
            if ("subscription_status".equals(key) && isOnlineBilling(obj)) {
                Integer status = billing.get(objectId);
                return status != null ? status : SUBSCRIPTION_UNPAID;
            }
            return obj.props.get(key);
        }
        Map<String, Object> item = obj.items.get(itemId);
        if (item == null && obj.props.get(itemId) instanceof String) {
            item = obj.items.get(obj.props.get(itemId)); // a key naming an item, such as "last_feed"
        }
        if (item == null) return null;
        Object value = item.get(key);
        if (value == null && item.get("_ref") != null && !key.equals("id")) {
            return readProperty((String) item.get("_ref"), null, key);
        }
        return value;
    }

    // ---------------------------------------------------------------- dispatch

    public synchronized JsonResponse handle(JsonRequest request, SdkClient client) {
        this.client = client;
        String id = request.getRequestId();
        try {
            Object data = dispatch(new Req(request));
            JSONObject root = new JSONObject();
            if (data != null) root.put("data", data);
            return new JsonResponse(JsonResponse.Type.SUCCESS, id, root);
        } catch (Failure f) {
            return error(id, f.code, f.getMessage(), f.detail);
        } catch (JSONException e) {
            return error(id, BAD_REQUEST, e.getMessage());
        }
    }

    private static JsonResponse error(String id, int code, String message) {
        return error(id, code, message, null);
    }

    private static JsonResponse error(String id, int code, String message, JSONObject detail) {
        JSONObject root = new JSONObject();
        try {
            root.put("code", code);
            root.put("message", message);
            root.putOpt("detail", detail);
        } catch (JSONException ignored) {
        }
        return new JsonResponse(JsonResponse.Type.ERROR, id, root);
    }

    private Object dispatch(Req r) throws JSONException {
        switch (r.op) {
            case "LOGIN": return Auth.login(this, r);
            case "REGISTER": return Auth.register(this, r, false);
            case "REGISTER_LOCAL_USER_WITH_QR_TOKEN": return Auth.register(this, r, true);
            case "RESEND_LOCAL_VERIFICATION_CODE_SMS":
            case "RESEND_LOCAL_VERIFICATION_CODE_EMAIL": return Auth.sendCode(this, r, true);
            case "RESEND_GLOBAL_VERIFICATION_CODE_EMAIL_SMS": return Auth.sendCode(this, r, false);
            case "VERIFY_LOCAL_SMS_CODE":
            case "VERIFY_LOCAL_EMAIL_CODE": return Auth.verifyCode(this, r);
            case "RESET_PASSWORD": return Auth.resetPassword(this, r);
            case "DECODE_TOKEN": return Auth.decodeToken(this, r);
            case "READ_SSO_OPTIONS": return Auth.ssoOptions(this, r);
            case "LOOKUP_ORG_BY_EMAIL_SMS": return Auth.lookupOrgs(this, r);
            case "GET_PASSWORD_RULE": return Auth.passwordRule(this, r);
            case "CONTACT_US": return Auth.contactUs(this, r);
            case "ADD_ACCOUNT": return Auth.addAccount(this, r);
            case "LIST_ACCOUNT": return Auth.listAccounts(this);
            case "LOGOUT_ACCOUNT": return Auth.logoutAccount(this, r);
            case "DELETE_ACCOUNT": return Auth.deleteAccount(this, r);
            case "QUERY_ACCOUNT_STATUS": return Auth.accountStatus(this, r);
            case "SWITCH_ACCOUNT": return Auth.switchAccount(this, r);
            case "READ_ORG_BY_ACCOUNT": return Auth.orgByAccount(this, r);
            case "READ_ORG_BY_DOMAIN": return new JSONObject().put("org_id", Auth.orgOf(this, r));
            case "READ_APP_CONFIG": return Auth.appConfig(this, r);
            case "SUBSCRIBE_GROUP": return subscribeEvents(r, "GROUP_SUBSCRIBED");
            case "SUBSCRIBE_BOARD_TODO": return subscribeEvents(r, null);
            case "UNSUBSCRIBE_GROUP":
            case "UNSUBSCRIBE_BOARD_TODO": return null;
            case "RETRIEVE_LIST": return retrieveList(r);
            case "SET_PROPERTY": return setProperty(r);
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE": return Boards.clearUnread(this, r);
            case "SET_LOCAL_MODE": return Boards.setLocalMode(this, r);
            case "CREATE_TEMP_BINDER": return Boards.createTempBinder(this, r);
            case "DELETE_TEMP_BINDERS": return Boards.deleteTempBinders(this);
            case "CREATE_WHITEBOARD": return Boards.createWhiteboard(this, r);
            case "CREATE_PAGE_ANNOTATION": return Boards.createAnnotation(this, r);
            case "DELETE_PAGE_ANNOTATION": return Boards.deleteAnnotation(this, r);
            case "CREATE_FOLDER": return Boards.createFolder(this, r);
            case "COPY_FILES": return Boards.copyFiles(this, r);
            case "CREATE_SHARE_LINK": return Boards.createShareLink(this, r);
            default:
                Object result = Todos.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Meets.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Orgs.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Search.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Users.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Replies.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Contacts.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Members.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                result = Signatures.handle(this, r);
                if (result != Todos.UNHANDLED) return result;
                throw new Failure(BAD_REQUEST, "unsupported operation " + r.op);
        }
    }

    /** Writes one property of an object or item that the signed-in user may see. */
    private Object setProperty(Req r) {
        requireUser();
        String key = r.str("key");
        if (key == null || key.startsWith("_") || "id".equals(key)) throw new Failure(BAD_REQUEST, "bad key " + key);
        Obj obj = obj(r.objectId);
        if (r.itemId == null || r.itemId.isEmpty() || r.itemId.equals(r.objectId)) {
            obj.props.put(key, r.get("value"));
            if ("meet_status".equals(key)) Meets.statusChanged(this, obj);
            objectChanged(r.objectId, "OBJECT_UPDATED");
        } else {
            item(r.objectId, r.itemId).put(key, r.get("value"));
            itemChanged(r.objectId, r.itemId, "UPDATE");
        }
        return null;
    }

    // ---------------------------------------------------------------- lists and subscriptions

    /** Which item kind each list property holds. */
    static String kindOf(String property) {
        switch (property) {
            case "todos": return "todo";
            case "todo_activities": return "todo_activity";
            case "todo_references": return "todo_reference";
            case "meets": return "userboard";
            case "org_public_teams": return "team";
            case "mentionmes": return "mention";
            case "sr_channels": return "sr_channel";
            case "transactions": return "transaction";
            case "agents": return "agent";
            case "effected_users": return "effected_user";
            case "email_attachment_files": return "email_attachment_file";
            default: return property.endsWith("s") ? property.substring(0, property.length() - 1) : property;
        }
    }

    private Object retrieveList(Req r) throws JSONException {
        String property = r.str("property");
        if (property == null) throw new Failure(BAD_REQUEST, "no property");
        if ("contacts".equals(property)) return Search.contacts(this, requireUser());
        String objectId = r.objectId;
        Obj obj = obj(objectId);
        Sub sub = new Sub();
        sub.objectId = objectId;
        sub.itemId = r.itemId;
        sub.property = property;
        sub.from = r.lng("from_timestamp");
        sub.to = r.lng("to_timestamp");
        if (r.subscribe && r.id != null) subs.put(r.id, sub);
        List<String> ids = listIds(obj, sub);
        if ("todos".equals(property) || "files".equals(property)) {
            return new JSONArray(ids); // to-dos and files answer their ordered ids
        }
        JSONArray array = new JSONArray();
        for (String id : ids) array.put(new JSONObject().put("id", id));
        return new JSONObject().put(property, array);
    }

    List<String> listIds(Obj obj, Sub sub) {
        List<Map.Entry<String, Map<String, Object>>> entries = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : obj.items.entrySet()) {
            if (inList(e.getValue(), sub)) entries.add(e);
        }
        if ("todos".equals(sub.property)) {
            Collections.sort(entries, (a, b) -> Long.compare(num(a.getValue().get("order")), num(b.getValue().get("order"))));
        }
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : entries) ids.add(e.getKey());
        return ids;
    }

    private boolean inList(Map<String, Object> item, Sub sub) {
        if (!kindOf(sub.property).equals(item.get("_kind"))) return false;
        Object parent = item.get("_parent");
        if (sub.itemId != null && !sub.itemId.isEmpty() ? !sub.itemId.equals(parent) : parent != null) return false;
        if ("meets".equals(sub.property)) {
            if (!Boolean.TRUE.equals(readItem(item, "is_meet"))) return false;
            if (sub.from > 0 && sub.to > 0) {
                long start = num(readItem(item, "scheduled_start_time"));
                return start >= sub.from && start <= sub.to;
            }
        }
        if ("org_public_teams".equals(sub.property)) return Boolean.TRUE.equals(item.get("is_public"));
        return true;
    }

    Object readItem(Map<String, Object> item, String key) {
        Object v = item.get(key);
        return v == null && item.get("_ref") != null ? readProperty((String) item.get("_ref"), null, key) : v;
    }

    private Object subscribeEvents(Req r, String firstEvent) throws JSONException {
        obj(r.objectId);
        Sub sub = new Sub();
        sub.objectId = r.objectId;
        sub.itemId = r.itemId;
        sub.events = true;
        if (r.id != null) subs.put(r.id, sub);
        JSONArray events = new JSONArray();
        if (firstEvent != null) events.put(new JSONObject().put("name", firstEvent));
        return new JSONObject().put("event", events);
    }

    /** Records a change of an item for the list subscribers of its kind. */
    void itemChanged(String objectId, String itemId, String operation) {
        Obj obj = objects.get(objectId);
        Map<String, Object> item = obj == null ? null : obj.items.get(itemId);
        if (item == null) return;
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            Sub sub = e.getValue();
            if (sub.events || !objectId.equals(sub.objectId)) continue;
            if (!"DELETE".equals(operation) && !inList(item, sub)) continue;
            if ("DELETE".equals(operation) && !kindOf(sub.property).equals(item.get("_kind"))) continue;
            addPush(e.getKey(), sub.property, pushEntry("id", itemId, "operation", operation));
        }
    }

    /** Records an event of an object (itemId null) or of an item for the event subscribers. */
    void itemEvent(String objectId, String itemId, String event) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            Sub sub = e.getValue();
            if (!sub.events || !objectId.equals(sub.objectId)) continue;
            if (itemId != null && sub.itemId != null && !itemId.equals(sub.itemId)) continue;
            addPush(e.getKey(), "event", pushEntry("name", event));
        }
    }

    void objectChanged(String objectId, String event) {
        itemEvent(objectId, null, event);
    }

    private static JSONObject pushEntry(String... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        } catch (JSONException ignored) {
        }
        return o;
    }

    /** Records a change of a user's presence for the presence subscribers. */
    void presenceChanged(JSONObject contact) {
        for (Map.Entry<String, Sub> e : subs.entrySet()) {
            if ("presence".equals(e.getValue().property)) addPush(e.getKey(), "contacts", contact);
        }
    }

    private void addPush(String subId, String key, JSONObject entry) {
        JSONObject data = pushes.get(subId);
        if (data == null) {
            data = new JSONObject();
            pushes.put(subId, data);
        }
        try {
            JSONArray array = data.optJSONArray(key);
            if (array == null) {
                array = new JSONArray();
                data.put(key, array);
            }
            array.put(entry);
        } catch (JSONException ignored) {
        }
    }

    /** Sends the pushes gathered while a request ran. */
    public synchronized void flushPushes() {
        while (!pushes.isEmpty()) {
            Iterator<Map.Entry<String, JSONObject>> it = pushes.entrySet().iterator();
            Map.Entry<String, JSONObject> e = it.next();
            it.remove();
            if (client == null || !subs.containsKey(e.getKey())) continue;
            JSONObject root = new JSONObject();
            try {
                root.put("data", e.getValue());
            } catch (JSONException ignored) {
            }
            client.deliverUpdate(e.getKey(), new JsonResponse(JsonResponse.Type.SUCCESS, e.getKey(), root));
        }
    }

    // ---------------------------------------------------------------- store helpers

    Obj obj(String objectId) {
        Obj obj = objectId == null ? null : objects.get(objectId);
        if (obj == null) throw new Failure(NOT_FOUND, "no object " + objectId);
        return obj;
    }

    Obj newObj(String objectId) {
        Obj obj = new Obj();
        obj.props.put("id", objectId);
        objects.put(objectId, obj);
        return obj;
    }

    Map<String, Object> item(String objectId, String itemId) {
        Map<String, Object> item = itemId == null ? null : obj(objectId).items.get(itemId);
        if (item == null) throw new Failure(NOT_FOUND, "no item " + itemId + " in " + objectId);
        return item;
    }

    Map<String, Object> newItem(String objectId, String kind, String parent, String prefix) {
        String id = prefix + (nextId++);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("_kind", kind);
        if (parent != null) item.put("_parent", parent);
        item.put("created_time", now());
        long sequence = 0; // numbers the items of one object, as the client's todo and file ids
        for (Map<String, Object> other : obj(objectId).items.values()) sequence = Math.max(sequence, num(other.get("sequence")));
        item.put("sequence", sequence + 1);
        obj(objectId).items.put(id, item);
        return item;
    }

    long now() {
        return ++clock;
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(nextId++);
    }

    String requireUser() {
        if (currentUserId == null) throw new Failure(NO_SESSION, "not signed in");
        return currentUserId;
    }

    void setCurrentUser(String userId) {
        currentUserId = userId;
    }

    boolean isOnlineBilling(Obj org) {
        return "org".equals(org.props.get("_kind")) && Boolean.TRUE.equals(org.props.get("_online_billing"));
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try {
                return Long.parseLong((String) o);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- request reader

    /** A request's operation, target, and its data items and parameters read as one. */
    static final class Req {
        final String op;
        final String id;
        final String objectId;
        final String itemId;
        final boolean subscribe;
        private final JSONObject data;
        private final JSONObject params;

        Req(JsonRequest request) {
            op = request.getOperation();
            id = request.getRequestId();
            objectId = request.getObjectId();
            itemId = request.getItemId();
            subscribe = request.isSubscribe();
            data = request.getDataItems();
            params = request.getParams();
        }

        boolean has(String key) {
            return (data.has(key) && !data.isNull(key)) || (params.has(key) && !params.isNull(key));
        }

        Object get(String key) {
            if (data.has(key) && !data.isNull(key)) return data.opt(key);
            if (params.has(key) && !params.isNull(key)) return params.opt(key);
            return null;
        }

        String str(String key) {
            Object v = get(key);
            return v == null || "".equals(v) ? null : String.valueOf(v);
        }

        long lng(String key) {
            return num(get(key));
        }

        boolean bool(String key) {
            Object v = get(key);
            return Boolean.TRUE.equals(v) || "true".equals(v) || "1".equals(v);
        }

        List<String> list(String key) {
            List<String> list = new ArrayList<>();
            Object v = get(key);
            if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) list.add(a.optString(i));
            }
            return list;
        }
    }
}
