// Part of the backend stand-in (see Backend): sign-in, registration, verification codes,
// password reset, SSO options and the identity provider's sign-in page, the device's accounts and
// org/app configuration.
package com.belrazo.isdk.backend;

import android.net.Uri;

import com.belrazo.isdk.data.PasswordRules;
import com.belrazo.isdk.protocol.JsonResponseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Auth {
    private Auth() {
    }

    // ---------------------------------------------------------------- lookups

    /** The org of a domain; UNKNOWN_DOMAIN when no org serves it. */
    static String orgByDomain(Backend b, String domain) {
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            Backend.Obj o = e.getValue();
            if ("org".equals(o.props.get("_kind")) && domain.equalsIgnoreCase(String.valueOf(o.props.get("domain")))) {
                return e.getKey();
            }
        }
        throw new Backend.Failure(Backend.UNKNOWN_DOMAIN, "unknown domain " + domain);
    }

    /** The org named by the request's domain, else the signed-in user's org, else null. */
    static String orgOf(Backend b, Backend.Req r) {
        String domain = r.str("domain");
        if (domain != null) return orgByDomain(b, domain);
        String user = b.getCurrentUserId();
        return user != null ? (String) b.obj(user).props.get("org_id") : null;
    }

    /** Users whose e-mail or phone number is the given one, in one org or (orgId null) in all. */
    static List<String> usersByAddress(Backend b, String orgId, String email, String phone) {
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            Map<String, Object> p = e.getValue().props;
            if (!"user".equals(p.get("_kind"))) continue;
            if (orgId != null && !orgId.equals(p.get("org_id"))) continue;
            if ((email != null && email.equalsIgnoreCase(String.valueOf(p.get("email"))))
                    || (phone != null && phone.equals(p.get("phone_number")))) {
                found.add(e.getKey());
            }
        }
        return found;
    }

    static String userByAddress(Backend b, String orgId, String email, String phone) {
        List<String> users = usersByAddress(b, orgId, email, phone);
        if (users.isEmpty()) throw new Backend.Failure(Backend.NOT_FOUND, "no such user");
        return users.get(0);
    }

    static void checkPassword(Backend b, String userId, String password) {
        if (password == null || !password.equals(b.passwords.get(userId))) {
            throw new Backend.Failure(Backend.WRONG_PASSWORD, "wrong password");
        }
    }

    /** A user's new password must meet the password rule of the user's org. */
    static void checkPasswordRule(Backend b, String userId, String password) {
        if (!PasswordRules.from(new JsonResponseData(passwordRule(b, (String) b.obj(userId).props.get("org_id")))).isValid(password)) {
            throw new Backend.Failure(Backend.WEAK_PASSWORD, "the password breaks the org's password rule");
        }
    }

    /** An online-billing org that is not paid lets no one in. */
    static void checkBilling(Backend b, String userId) {
        String orgId = (String) b.obj(userId).props.get("org_id");
        Object status = b.readProperty(orgId, null, "subscription_status");
        if (b.isOnlineBilling(b.obj(orgId)) && Backend.num(status) != Backend.SUBSCRIPTION_ACTIVE) {
            boolean admin = "admin".equals(b.obj(userId).props.get("role"));
            throw new Backend.Failure(admin ? Backend.UNPAID_ORG_ADMIN : Backend.UNPAID_ORG_MEMBER,
                    "the org's subscription is not paid");
        }
    }

    static void checkCode(Backend b, String address, String code) {
        if (address == null || code == null || !code.equals(b.codes.get(address))) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "invalid verification code");
        }
    }

    private static JSONObject session(Backend b, String userId) throws JSONException {
        b.setCurrentUser(userId);
        String account = ensureAccount(b, userId);
        String token = b.newToken();
        b.tokens.put(token, userId);
        return new JSONObject().put("user_id", userId).put("access_token", token).put("account_id", account);
    }

    // ---------------------------------------------------------------- operations

    static Object login(Backend b, Backend.Req r) throws JSONException {
        String type = r.str("type");
        String userId;
        if ("token".equals(type)) {
            userId = r.str("token") == null ? null : b.tokens.get(r.str("token"));
            if (userId == null) throw new Backend.Failure(Backend.WRONG_PASSWORD, "invalid token");
        } else if ("client".equals(type)) {
            userId = clientLogin(b, r);
        } else {
            userId = userByAddress(b, null, r.str("email"), r.str("phone_number"));
            checkPassword(b, userId, r.str("password"));
            checkSecondFactor(b, userId, r);
        }
        checkBilling(b, userId);
        return session(b, userId);
    }

    /**
     * In an org that asks for two factors, a password login from a device the user has not
     * trusted needs the code last sent to the user's e-mail or phone (2087 with the user's
     * addresses until it comes; a wrong code is a bad request). remember_device trusts the device.
     */
    private static void checkSecondFactor(Backend b, String userId, Backend.Req r) throws JSONException {
        Map<String, Object> user = b.obj(userId).props;
        String device = userId + "/" + r.str("device_id");
        if (!Boolean.TRUE.equals(b.obj((String) user.get("org_id")).props.get("two_factor"))
                || b.trustedDevices.contains(device)) {
            return;
        }
        String code = r.str("verification_code");
        if (code == null) {
            JSONObject who = new JSONObject().put("user_id", userId).put("email", user.get("email"))
                    .put("phone_number", user.get("phone_number"));
            throw new Backend.Failure(Backend.VERIFICATION_NEEDED, "verification code needed", who);
        }
        String address = code.equals(b.codes.get(String.valueOf(user.get("email")))) ? String.valueOf(user.get("email"))
                : String.valueOf(user.get("phone_number"));
        checkCode(b, address, code);
        b.codes.remove(address);
        if (r.bool("remember_device")) b.trustedDevices.add(device);
    }

    private static String clientLogin(Backend b, Backend.Req r) {
        for (Map.Entry<String, Backend.Obj> e : b.objects.entrySet()) {
            Object client = e.getValue().props.get("client");
            if (!(client instanceof JSONObject)) continue;
            JSONObject c = (JSONObject) client;
            if (!c.optString("client_id").equals(r.str("client_id"))) continue;
            if (r.str("org_id") != null && !r.str("org_id").equals(e.getKey())) continue;
            if (!c.optString("secret").equals(r.str("secret"))) {
                throw new Backend.Failure(Backend.WRONG_PASSWORD, "wrong secret");
            }
            for (Map.Entry<String, Backend.Obj> u : b.objects.entrySet()) {
                Map<String, Object> p = u.getValue().props;
                if ("user".equals(p.get("_kind")) && e.getKey().equals(p.get("org_id"))
                        && String.valueOf(p.get("unique_id")).equals(r.str("unique_id"))) {
                    return u.getKey();
                }
            }
            throw new Backend.Failure(Backend.NOT_FOUND, "no user " + r.str("unique_id"));
        }
        throw new Backend.Failure(Backend.NOT_FOUND, "no client " + r.str("client_id"));
    }

    static Object register(Backend b, Backend.Req r, boolean withCode) throws JSONException {
        String orgId = orgOf(b, r);
        String invitation = r.str("invitation_token");
        if (orgId == null && invitation != null) orgId = b.tokens.get("invite:" + invitation);
        if (orgId == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no org for the registration");
        String email = r.str("email");
        String phone = r.str("phone_number");
        if (email == null && phone == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no e-mail or phone number");
        if (!usersByAddress(b, orgId, email, phone).isEmpty()) {
            throw new Backend.Failure(Backend.CONFLICT, "already registered");
        }
        if (withCode && r.str("verification_code") != null) {
            checkCode(b, email != null ? email : phone, r.str("verification_code"));
        }
        String password = r.str("passcode");
        if (password == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no password");
        JSONObject u = new JSONObject().put("first_name", r.str("first_name")).put("last_name", r.str("last_name"));
        if (email != null) u.put("email", email);
        if (phone != null) u.put("phone_number", phone);
        if (r.str("title") != null) u.put("title", r.str("title"));
        if (r.str("timezone") != null) u.put("timezone", r.str("timezone"));
        boolean internal = !withCode || r.bool("is_internal_user");
        u.put("role", internal ? "member" : "client");
        String userId = Seed.createUser(b, orgId, "U_" + b.newToken().substring(0, 8), u, password);
        String token = b.newToken();
        b.tokens.put(token, userId);
        return new JSONObject().put("access_token", token).put("user_id", userId);
    }

    static Object sendCode(Backend b, Backend.Req r, boolean local) {
        String address = r.str("email") != null ? r.str("email") : r.str("phone_number");
        if (address == null && r.str("user_id") != null) {
            Map<String, Object> p = b.obj(r.str("user_id")).props;
            address = (String) (p.get("email") != null ? p.get("email") : p.get("phone_number"));
        }
        if (address == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no e-mail or phone number");
        String action = r.str("action");
        if (local && "login".equals(action)) { // a reset goes to any address: one with no account may sign up
            String orgId = orgOf(b, r);
            userByAddress(b, orgId, r.str("email"), r.str("phone_number") != null ? r.str("phone_number") : address);
        }
        String code = b.newCode();
        b.codes.put(address, code);
        b.outbox.add(new String[]{address, code});
        return null;
    }

    static Object verifyCode(Backend b, Backend.Req r) throws JSONException {
        String address = r.str("email") != null ? r.str("email") : r.str("phone_number");
        checkCode(b, address, r.str("verification_code"));
        List<String> users = usersByAddress(b, orgOf(b, r), r.str("email"), r.str("phone_number"));
        if (users.isEmpty()) return new JSONObject();
        String userId = users.get(0);
        return new JSONObject().put("group_id", b.obj(userId).props.get("org_id")).put("group_user_id", userId);
    }

    static Object resetPassword(Backend b, Backend.Req r) {
        String password = r.str("password");
        if (password == null) throw new Backend.Failure(Backend.BAD_REQUEST, "no password");
        String userId;
        if (r.str("token") != null) {
            userId = b.tokens.get(r.str("token"));
            if (userId == null) throw new Backend.Failure(Backend.NOT_FOUND, "unknown token");
            checkPasswordRule(b, userId, password);
        } else {
            String address = r.str("email") != null ? r.str("email") : r.str("phone_number");
            userId = userByAddress(b, orgOf(b, r), r.str("email"), r.str("phone_number"));
            checkCode(b, address, r.str("verification_code"));
            checkPasswordRule(b, userId, password);
            b.codes.remove(address);
        }
        b.passwords.put(userId, password);
        return null;
    }

    static Object decodeToken(Backend b, Backend.Req r) throws JSONException {
        String userId = r.str("token") == null ? null : b.tokens.get(r.str("token"));
        if (userId == null) throw new Backend.Failure(Backend.NOT_FOUND, "unknown token");
        Map<String, Object> p = b.obj(userId).props;
        return new JSONObject().put("group_id", p.get("org_id")).put("group_user_id", userId).put("email", p.get("email"));
    }

    static Object ssoOptions(Backend b, Backend.Req r) throws JSONException {
        String orgId = orgOf(b, r);
        Object idps = orgId == null ? null : b.obj(orgId).props.get("idps");
        return new JSONObject().put("idps", idps instanceof JSONArray ? idps : new JSONArray());
    }

    /** A portal's user signed in with e-mail and password: the return link (target) with the user and an access token. */
    static String ssoSignIn(Backend b, String startSsoUrl, String email, String password) {
        Uri page = Uri.parse(startSsoUrl);
        String userId = userByAddress(b, orgByDomain(b, page.getHost()), email, null);
        checkPassword(b, userId, password);
        String token = b.newToken();
        b.tokens.put(token, userId);
        return page.getQueryParameter("target") + "&email=" + Uri.encode(email) + "&access_token=" + token;
    }

    static Object lookupOrgs(Backend b, Backend.Req r) {
        String address = r.str("email") != null ? r.str("email") : r.str("phone_number");
        if (r.str("verification_code") != null) checkCode(b, address, r.str("verification_code"));
        JSONArray orgs = new JSONArray();
        for (String userId : usersByAddress(b, null, r.str("email"), r.str("phone_number"))) {
            String orgId = (String) b.obj(userId).props.get("org_id");
            String appId = r.str("app_id");
            if (appId != null && !String.valueOf(b.obj(orgId).props.get("webapps")).contains("\"" + appId + "\"")) continue;
            orgs.put(orgId);
        }
        return orgs;
    }

    static Object passwordRule(Backend b, Backend.Req r) throws JSONException {
        return new JSONObject().put("rule", passwordRule(b, orgOf(b, r)));
    }

    /** An org's password rule; empty (any password) for no org or an org with none. */
    private static JSONObject passwordRule(Backend b, String orgId) {
        Object rule = orgId == null ? null : b.obj(orgId).props.get("password_rule");
        return rule instanceof JSONObject ? (JSONObject) rule : new JSONObject();
    }

    static Object contactUs(Backend b, Backend.Req r) {
        if (r.str("email") == null || r.str("message") == null) {
            throw new Backend.Failure(Backend.BAD_REQUEST, "e-mail and message are needed");
        }
        String orgId = orgOf(b, r);
        String support = orgId == null ? "support" : String.valueOf(b.obj(orgId).props.get("support_email"));
        b.outbox.add(new String[]{support, r.str("email") + ": " + r.str("message")});
        return null;
    }

    // ---------------------------------------------------------------- accounts

    /** The account of a user on this device, made when missing; its id is the e-mail or phone. */
    static String ensureAccount(Backend b, String userId) {
        Map<String, Object> user = b.obj(userId).props;
        String id = (String) (user.get("email") != null ? user.get("email") : user.get("phone_number"));
        Backend.Obj account = b.objects.get(id);
        if (account == null) {
            account = b.newObj(id);
            account.props.put("_kind", "account");
            account.props.put("created_time", b.now());
            b.accounts.add(id);
        }
        String orgId = (String) user.get("org_id");
        account.props.put("user_id", userId);
        account.props.put("org_id", orgId);
        account.props.put("user_type", user.get("user_type"));
        account.props.put("domain", b.obj(orgId).props.get("domain"));
        account.props.put("email", user.get("email"));
        account.props.put("phone_number", user.get("phone_number"));
        account.props.put("user_type", user.get("user_type"));
        account.props.put("status", "LOGGED_IN");
        return id;
    }

    static Backend.Obj account(Backend b, Backend.Req r) {
        String id = r.str("account_id");
        Backend.Obj account = id == null ? null : b.objects.get(id);
        if (account == null || !"account".equals(account.props.get("_kind"))) {
            throw new Backend.Failure(Backend.NOT_FOUND, "no account " + id);
        }
        return account;
    }

    static Object addAccount(Backend b, Backend.Req r) throws JSONException {
        String orgId = orgByDomain(b, r.has("domain") ? r.str("domain") : "");
        String userId;
        if (r.str("access_token") != null) {
            userId = b.tokens.get(r.str("access_token"));
            if (userId == null) throw new Backend.Failure(Backend.WRONG_PASSWORD, "invalid token");
        } else {
            userId = userByAddress(b, orgId, r.str("email"), r.str("phone_number"));
            checkPassword(b, userId, r.str("password"));
        }
        Map<String, Object> user = b.obj(userId).props;
        Backend.Obj existing = b.objects.get(user.get("email") != null ? user.get("email") : user.get("phone_number"));
        if (existing != null && "LOGGED_IN".equals(existing.props.get("status"))) {
            throw new Backend.Failure(Backend.ALREADY_LOGGED_IN, "already signed in");
        }
        checkBilling(b, userId);
        return new JSONObject().put("account_id", ensureAccount(b, userId));
    }

    static Object listAccounts(Backend b) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : b.accounts) list.put(new JSONObject().put("id", id));
        return new JSONObject().put("accounts", list);
    }

    static Object logoutAccount(Backend b, Backend.Req r) {
        Backend.Obj account = account(b, r);
        account.props.put("status", "LOGGED_OUT");
        account.props.put("keep_device_token", r.bool("keep_device_token"));
        if (String.valueOf(account.props.get("user_id")).equals(b.getCurrentUserId())) b.setCurrentUser(null);
        return null;
    }

    static Object deleteAccount(Backend b, Backend.Req r) {
        Backend.Obj account = account(b, r);
        String id = String.valueOf(account.props.get("id"));
        if (String.valueOf(account.props.get("user_id")).equals(b.getCurrentUserId())) b.setCurrentUser(null);
        b.objects.remove(id);
        b.accounts.remove(id);
        return null;
    }

    static Object accountStatus(Backend b, Backend.Req r) throws JSONException {
        return new JSONObject().put("status", account(b, r).props.get("status"));
    }

    static Object orgByAccount(Backend b, Backend.Req r) throws JSONException {
        String orgId = String.valueOf(account(b, r).props.get("org_id"));
        b.obj(orgId);
        return new JSONObject().put("org_id", orgId);
    }

    static Object appConfig(Backend b, Backend.Req r) throws JSONException {
        String webappId = r.str("webapp_id");
        for (Backend.Obj o : b.objects.values()) {
            Object apps = o.props.get("webapps");
            if (!(apps instanceof JSONArray)) continue;
            JSONArray array = (JSONArray) apps;
            for (int i = 0; i < array.length(); i++) {
                JSONObject app = array.getJSONObject(i);
                if (app.optString("webapp_id").equals(webappId)) return new JSONObject(app.toString());
            }
        }
        throw new Backend.Failure(Backend.NOT_FOUND, "no web app " + webappId);
    }

    /** The account's user becomes the signed-in one; a logged-out account's session expired (408). */
    static Object switchAccount(Backend b, Backend.Req r) {
        Backend.Obj account = account(b, r);
        if (!"LOGGED_IN".equals(account.props.get("status"))) throw new Backend.Failure(408, "session expired");
        b.setCurrentUser(String.valueOf(account.props.get("user_id")));
        return null;
    }
}
