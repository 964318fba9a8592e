/*
 * State of the server stand-in (see StandInServer), not the real service: accounts, guests, login tokens,
 * emails, orders, game-role bindings and share tokens kept in memory, and the answer of each route
 * computed from them with the ret codes the client knows (com.garnetix.network.NetworkCode).
 */
package com.garnetix.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps and nextId are only touched under this object's lock: every method that reads or
 * changes them is synchronized or is called only from one that is. The volatile switches are read
 * without the lock.
 */
public final class ServerState {
    /** Update check switch: null means up to date, else the data answered with ret 1. */
    public volatile JSONObject update;
    /** Maintenance switch: null means off, else the text of the maintenance screen. */
    public volatile String maintenance;
    /** The currency and region the server has for its users (get_additional_userinfos). */
    public volatile String currency = "USD", region = "US";

    /**
     * The app key ends each sign that /framework/login computes.
     */
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    /**
     * Accounts by user id; every account enters this map when it is made. byName, byEmail,
     * guestByUdid and byTp point into the same Account objects and have to be kept in step when a
     * name, email, device or platform user changes.
     */
    private final Map<String, Account> users = new HashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> guestByUdid = new HashMap<>();
    private final Map<String, Account> byTp = new HashMap<>();
    /**
     * Maps a login token to its user id. Entries are added by session and never removed, so a
     * user's earlier tokens stay valid after a new login.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Holds both kinds of order by id: "GX" ids from create_order and "RO" ids from
     * /framework/order. Each value is the request's fields plus a "status".
     */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    /**
     * Maps a framework user id (r_pid) to the sign of its latest /framework/login;
     * /framework/order only accepts user ids found here.
     */
    private final Map<String, String> frameworkLogins = new HashMap<>();
    /**
     * Holds every pingback in arrival order, each tagged with its route, including those on
     * unknown routes.
     */
    private final List<Map<String, String>> pings = new ArrayList<>();
    /**
     * Accounts and both order kinds draw from this one counter, so ids interleave. For example, a
     * first account gets "100000" and an order made right after it gets "GX100001".
     */
    private int nextId = 100000;

    /**
     * tpName and tpUid start empty rather than null, because session, loginTp and friendList call
     * isEmpty and equals on them. email, guestPassword and shareToken stay null until set.
     */
    private static final class Account {
        String userId, username, passwordMd5, guestPassword, email, displayName, userType;
        String tpName = "", tpUid = "", shareToken;
        final JSONArray roles = new JSONArray();
    }

    ServerState(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Wraps the checked JSONException so that callers building error answers need not declare it.
     */
    static JSONObject error(int ret) {
        try {
            return new JSONObject().put("ret", ret);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("ret", 0).put("data", data);
    }

    /**
     * A parameter counts as missing when it is absent, null or only whitespace; the check stops at
     * the first missing name.
     */
    private static boolean missing(Map<String, String> p, String... names) {
        for (String name : names) {
            String value = p.get(name);
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    synchronized JSONObject api(String path, Map<String, String> p) throws Exception {
        // The route is the last path segment, e.g. "/api/pingback/open" gives "open". Pingbacks
        // are recorded before the route is checked, so an unknown pingback route is stored yet
        // answered with -17.
        String route = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/api/pingback/")) {
            Map<String, String> ping = new HashMap<>(p);
            ping.put("route", route);
            pings.add(ping);
            JSONObject data = new JSONObject();
            if (route.equals("open")) {
                // Only the open pingback carries the maintenance state: vacation 1 with the
                // switch's text, or 0 with "" when the switch is null.
                data.put("maintain", new JSONObject().put("vacation", maintenance == null ? 0 : 1)
                        .put("text", maintenance == null ? "" : maintenance));
            }
            return route.matches("open|install_referrer|error_report") ? ok(data) : error(-17);
        }
        switch (path) {
            case "/api/usercenter/login": return login(p);
            case "/api/usercenter/guest_login": return guestLogin(p);
            case "/api/usercenter/register": return register(p);
            case "/api/usercenter/guest_upgrade": return guestUpgrade(p);
            case "/api/usercenter/bind_email": return bindEmail(p);
            case "/api/usercenter/password_reset":
                if (missing(p, "email")) return error(-5);
                // Answers only whether the email is known to some account.
                return byEmail.containsKey(p.get("email")) ? ok(new JSONObject().put("email", p.get("email"))) : error(-118);
            case "/api/usercenter/logintp": return loginTp(p);
            case "/api/usercenter/login_with_token":
                Account account = byToken(p);
                // Reuses the token that was sent instead of issuing a new one.
                return account == null ? error(-16) : ok(session(account, p.get("login_token")));
            case "/api/usercenter/pre_login":
                if (missing(p, "type")) return error(-5);
                // query_string is echoed even when it is absent; only type is required.
                return ok(new JSONObject().put("type", p.get("type")).put("query_string", p.get("query_string")));
            case "/api/usercenter/get_additional_userinfos":
            case "/api/usercenter/set_game_info":
            case "/api/share/put_token_info": return userInfo(route, p);
            case "/api/thirdpart/friend_list": return friendList(p);
            case "/api/pay/create_order": return createOrder(p);
            case "/api/pay/update_order": return updateOrder(p);
            case "/api/server/check_update":
                // The switch is read once into a local, so the null check and the answer use the
                // same value even if a test changes it in between.
                JSONObject newer = update;
                return newer == null ? ok(new JSONObject()) : new JSONObject().put("ret", 1).put("data", newer);
            default: return error(-17);
        }
    }

    /**
     * The password field is compared, exactly as sent, with the stored MD5 hex. A client therefore
     * logs in with the MD5 of the password that register or guest_login hashed.
     */
    private JSONObject login(Map<String, String> p) throws Exception {
        if (missing(p, "username", "password")) return error(-5);
        Account a = byName.get(p.get("username"));
        if (a == null) return error(-103);
        if (!a.passwordMd5.equals(p.get("password"))) return error(-104);
        return ok(session(a, null));
    }

    /**
     * There is one guest account per udid: a repeated call returns the same account and plain
     * password with a fresh token. A new guest might get user id "100000", username "guest100000"
     * and a 12-character hex password, whose MD5 becomes its login password.
     */
    private JSONObject guestLogin(Map<String, String> p) throws Exception {
        if (missing(p, "udid")) return error(-5);
        Account a = guestByUdid.get(p.get("udid"));
        if (a == null) {
            a = newAccount("garnetix_guest");
            a.username = "guest" + a.userId;
            a.displayName = a.username;
            a.guestPassword = newSecret().substring(0, 12);
            a.passwordMd5 = md5Hex(a.guestPassword);
            byName.put(a.username, a);
            guestByUdid.put(p.get("udid"), a);
        }
        return ok(session(a, null).put("username", a.username).put("password", a.guestPassword));
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        if (missing(p, "username", "password")) return error(-5);
        if (byName.containsKey(p.get("username"))) return error(-107);
        // email is optional, but when given it must not belong to another account (-117).
        if (!missing(p, "email") && byEmail.containsKey(p.get("email"))) return error(-117);
        Account a = newAccount("garnetix");
        setCredentials(a, p);
        // Registering issues no login token; the client logs in afterwards.
        return ok(new JSONObject().put("user_id", a.userId));
    }

    /**
     * Needs the guest's own user_id and login_token. The old guest name and the udid link are
     * dropped, so the next guest_login on that device makes a new guest. The user id and earlier
     * tokens stay.
     */
    private JSONObject guestUpgrade(Map<String, String> p) throws Exception {
        if (missing(p, "username", "password")) return error(-5);
        Account a = byToken(p);
        if (a == null) return error(-16);
        if (!"garnetix_guest".equals(a.userType)) return error(-8001);
        if (byName.containsKey(p.get("username"))) return error(-107);
        if (!missing(p, "email") && byEmail.containsKey(p.get("email"))) return error(-117);
        byName.remove(a.username);
        guestByUdid.values().remove(a);
        a.userType = "garnetix";
        a.guestPassword = null;
        setCredentials(a, p);
        return ok(session(a, null));
    }

    private JSONObject bindEmail(Map<String, String> p) throws Exception {
        if (missing(p, "email")) return error(-5);
        Account a;
        // Without a type, the account is found by username and password (MD5 hex as sent, as in
        // login). With any type, it is found by user_id and login_token.
        if (p.get("type") == null) {
            a = byName.get(p.get("username"));
            if (a == null) return error(-103);
            if (!a.passwordMd5.equals(p.get("password"))) return error(-104);
        } else if ((a = byToken(p)) == null) {
            return error(-16);
        }
        // An account keeps its first email: binding again gives -120, even for the same address.
        if (a.email != null) return error(-120);
        if (byEmail.containsKey(p.get("email"))) return error(-117);
        a.email = p.get("email");
        byEmail.put(a.email, a);
        return ok(new JSONObject().put("email", a.email));
    }

    private JSONObject loginTp(Map<String, String> p) throws Exception {
        if (missing(p, "tp_name", "access_token")) return error(-5);
        // no third platform to ask: the access token stands for the platform user
        String tpUid = StandInServer.sha256Hex(p.get("tp_name") + ":" + p.get("access_token")).substring(0, 16);
        // The platform user id is the first 16 hex characters of SHA-256 of
        // "tp_name:access_token", so the same pair always maps to the same platform user.
        Account owner = byTp.get(p.get("tp_name") + ":" + tpUid);
        Account a = owner;
        // When user_id and login_token are given, the platform user is bound to that logged-in
        // account. This gives -28003 if another account owns the platform user, or -30002 if the
        // account is bound to a different one. Otherwise the owner logs in, or a new account is
        // made with user type tp_name and a display name of tp_name plus the id's first six
        // characters.
        if (!missing(p, "user_id", "login_token")) {
            a = byToken(p);
            if (a == null) return error(-16);
            if (owner != null && owner != a) return error(-28003);
            if (!a.tpUid.isEmpty() && !a.tpUid.equals(tpUid)) return error(-30002);
        } else if (a == null) {
            a = newAccount(p.get("tp_name"));
            a.displayName = p.get("tp_name") + " " + tpUid.substring(0, 6);
        }
        a.tpName = p.get("tp_name");
        a.tpUid = tpUid;
        // Rebinding the same pair overwrites the same key, so byTp keeps one owner per platform
        // user.
        byTp.put(a.tpName + ":" + tpUid, a);
        return ok(session(a, null));
    }

    private JSONObject userInfo(String route, Map<String, String> p) throws Exception {
        // The account is looked up by user_id alone, with no login token. The route picks the
        // branch, and set_game_info takes the last one.
        Account a = users.get(p.get("user_id"));
        if (a == null) return error(-103);
        if (route.equals("get_additional_userinfos")) {
            return ok(new JSONObject().put("user_id", a.userId).put("currency", currency).put("region", region));
        }
        if (route.equals("put_token_info")) {
            if (missing(p, "share_token")) return error(-5);
            a.shareToken = p.get("share_token");
            return ok(new JSONObject().put("share_token", a.shareToken));
        }
        if (missing(p, "game_server_id", "game_user_id")) return error(-5);
        // Walks backwards so that removing an index does not shift entries still to be checked. A
        // role with the same server and game user id is replaced and moves to the end with its new
        // name.
        for (int i = a.roles.length() - 1; i >= 0; i--) {
            JSONObject role = a.roles.getJSONObject(i);
            if (role.getString("game_server_id").equals(p.get("game_server_id"))
                    && role.getString("game_user_id").equals(p.get("game_user_id"))) {
                a.roles.remove(i);
            }
        }
        a.roles.put(new JSONObject().put("game_server_id", p.get("game_server_id"))
                .put("game_user_id", p.get("game_user_id")).put("game_user_name", p.get("game_user_name")));
        // Answers with the whole role list, not only the role just set.
        return ok(new JSONObject().put("roles", a.roles));
    }

    private JSONObject friendList(Map<String, String> p) throws Exception {
        if (missing(p, "type", "access_token")) return error(-5);
        // type names the platform (a tp_name). The caller's own platform id is derived as in
        // loginTp and left out, so the list holds every other account bound to that platform, in
        // map order.
        String self = StandInServer.sha256Hex(p.get("type") + ":" + p.get("access_token")).substring(0, 16);
        JSONArray friends = new JSONArray();
        for (Account a : users.values()) {
            if (a.tpName.equals(p.get("type")) && !a.tpUid.equals(self)) {
                friends.put(new JSONObject().put("tp_uid", a.tpUid).put("display_name", a.displayName));
            }
        }
        return ok(new JSONObject().put("friends", friends));
    }

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        // Needs a valid user_id and login_token. extra_data must be JSON text; otherwise the parse
        // throws, which StandInServer answers with -5.
        if (missing(p, "product_id", "amount", "payment_type")) return error(-5);
        if (byToken(p) == null) return error(-16);
        String orderId = "GX" + (nextId++);
        Map<String, String> order = new HashMap<>(p);
        // Status "0" marks an unpaid order; update_order and /framework/notify move it on.
        order.put("status", "0");
        orders.put(orderId, order);
        JSONObject extra = p.get("extra_data") == null ? new JSONObject() : new JSONObject(p.get("extra_data"));
        return ok(new JSONObject().put("garnetix_order_id", orderId).put("extra_data", extra));
    }

    private JSONObject updateOrder(Map<String, String> p) throws Exception {
        if (missing(p, "garnetix_order_id", "status")) return error(-5);
        Map<String, String> order = orders.get(p.get("garnetix_order_id"));
        if (order == null) return error(-19032);
        // Any status is stored as given, and only "3" needs a receipt. The receipt must be JSON
        // whose developerPayload equals the order id, e.g. {"developerPayload":"GX100001"} for
        // order GX100001.
        if (p.get("status").equals("3")) {
            // the store's receipt must name this order as its developer payload
            String receipt = p.get("platform_reciept");
            if (receipt == null || !p.get("garnetix_order_id").equals(new JSONObject(receipt).optString("developerPayload"))) {
                return error(-19033);
            }
        }
        order.put("status", p.get("status"));
        return ok(new JSONObject().put("garnetix_order_id", p.get("garnetix_order_id")).put("status", p.get("status")));
    }

    /**
     * The plugin framework's routes: /framework/login, /framework/order and /framework/notify (form fields,
     * JSON answer). A notify (the debug channel's simulated payment: Order_Id, Product_Price) pays an unpaid
     * order of /framework/order at its price: {"status":"success"}, else {"status":"fail","isError":"false","msg":[..]}.
     */
    synchronized JSONObject framework(String path, Map<String, String> p) throws Exception {
        if (path.equals("/framework/login")) {
            // r_token must be a login token that the api issued for user id r_pid. login_time is
            // in seconds, and the sign is the SHA-256 hex of r_sdkserver_name + r_pid + login_time
            // + app key. A second login replaces the stored sign.
            if (missing(p, "r_sdkserver_name", "r_pid", "r_token")) return fail("missing parameters");
            if (!p.get("r_pid").equals(tokens.get(p.get("r_token")))) return fail("token invalid");
            String loginTime = String.valueOf(System.currentTimeMillis() / 1000);
            String prefix = p.get("r_sdkserver_name");
            String sign = StandInServer.sha256Hex(prefix + p.get("r_pid") + loginTime + appKey);
            frameworkLogins.put(p.get("r_pid"), sign);
            return new JSONObject().put("status", "ok").put("data", new JSONObject().put("pid", p.get("r_pid"))
                    .put("pid_prefix", prefix).put("user_type", p.containsKey("r_userType") ? p.get("r_userType") : "")
                    .put("sign", sign).put("login_time", loginTime)
                    .put("custom_data", p.containsKey("r_customData") ? p.get("r_customData") : ""));
        }
        if (path.equals("/framework/order")) {
            if (missing(p, "user_id", "product_id", "price")) return fail("missing parameters");
            if (!frameworkLogins.containsKey(p.get("user_id"))) return fail("user not logged in");
            String orderId = "RO" + (nextId++);
            // Orders made here keep the price field that /framework/notify checks. An order
            // without one, such as a create_order order that sent none, is reported there as not
            // found.
            Map<String, String> order = new HashMap<>(p);
            order.put("status", "0");
            orders.put(orderId, order);
            return new JSONObject().put("status", "ok").put("data", new JSONObject().put("order_id", orderId)
                    .put("platform_product_id", p.get("product_id")));
        }
        if (path.equals("/framework/notify")) {
            Map<String, String> order = orders.get(p.get("Order_Id"));
            // The first failing check names the problem: an unknown or priceless order, a status
            // other than "0", or a price text that differs at all (e.g. "0.99" against "0.990").
            String problem = order == null || !order.containsKey("price") ? "order not found"
                    : !"0".equals(order.get("status")) ? "order already paid"
                    : !order.get("price").equals(p.get("Product_Price")) ? "price does not match the order" : null;
            if (problem != null) {
                // fail has already put msg as a string; this put replaces it with a one-element
                // array.
                return fail(problem).put("isError", "false").put("msg", new JSONArray().put(problem));
            }
            // Status "3" is the same paid mark that update_order sets.
            order.put("status", "3");
            return new JSONObject().put("status", "success");
        }
        return fail("unknown route");
    }

    /** An order as the stand-in holds it (the fields it was created with, and its status); null if unknown. */
    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> order = orders.get(orderId);
        // Returns a copy, so changes made by the caller do not reach the stored order.
        return order == null ? null : new HashMap<>(order);
    }

    /** The web pay page of PaymentActivity for one order. */
    synchronized String payPage(String sid) {
        // An unknown or absent sid gives the not-found text. Order fields are escaped, and every
        // page ends with the back link.
        Map<String, String> order = orders.get(sid);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><body>");
        if (order == null) {
            page.append("<p>Order not found.</p>");
        } else {
            page.append("<p>Order ").append(escape(sid)).append(": ").append(escape(order.get("product_name")))
                    .append(", ").append(escape(order.get("amount"))).append(' ').append(escape(order.get("currency")))
                    .append("</p><p><a href=\"movgasdk://pay_success\">Pay</a></p>")
                    .append("<p><a href=\"movgasdk://pay_fail\">Decline</a></p>");
        }
        return page.append("<p><a href=\"movgasdk://back_to_app\">Back to the game</a></p></body></html>").toString();
    }

    /** The game roles bound to a user (set_game_info), as the stand-in holds them. */
    public synchronized JSONArray roles(String userId) {
        Account a = users.get(userId);
        // An unknown user gives a new empty array.
        return a == null ? new JSONArray() : a.roles;
    }

    /** The pingbacks received on one route (open, install_referrer, error_report), oldest first. */
    public synchronized List<Map<String, String>> pings(String route) {
        // Copies the matching entries in arrival order; an unknown route gives an empty list.
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> ping : pings) {
            if (route.equals(ping.get("route"))) {
                found.add(ping);
            }
        }
        return found;
    }

    /** The file behind an update's download_url: 300 KB of text made from its path. */
    public static String download(String path) {
        StringBuilder file = new StringBuilder();
        // Appends the path and a newline until there are at least 307200 characters (300 × 1024),
        // so the result can pass that by up to one line. It is static and reads no state, so it
        // takes no lock.
        while (file.length() < 300 * 1024) {
            file.append(path).append('\n');
        }
        return file.toString();
    }

    /** The share token a user last put (put_token_info), as the stand-in holds it. */
    public synchronized String shareToken(String userId) {
        Account a = users.get(userId);
        return a == null ? null : a.shareToken;
    }

    /** The sign /framework/login last computed for a user id; null if that user never logged in there. */
    public synchronized String frameworkSign(String userId) {
        return frameworkLogins.get(userId);
    }

    /**
     * Framework routes answer in this status/msg form rather than the ret form of error.
     */
    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "fail").put("msg", msg);
    }

    private static String escape(String text) {
        // Only &, < and > are replaced, which is enough for text placed between tags as payPage
        // does; null becomes "".
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The token must be known and its user id must equal the user_id sent; otherwise this gives
     * null, which routes answer with -16.
     */
    private Account byToken(Map<String, String> p) {
        String userId = tokens.get(p.get("login_token"));
        return userId != null && userId.equals(p.get("user_id")) ? users.get(userId) : null;
    }

    private Account newAccount(String userType) {
        Account a = new Account();
        // Each new account takes the next id and enters users at once; the caller fills in the
        // other lookups.
        a.userId = String.valueOf(nextId++);
        a.userType = userType;
        users.put(a.userId, a);
        return a;
    }

    /**
     * The password is stored as the MD5 hex of the field as sent; the email is indexed only when
     * present.
     */
    private void setCredentials(Account a, Map<String, String> p) throws Exception {
        a.username = p.get("username");
        a.displayName = a.username;
        a.passwordMd5 = md5Hex(p.get("password"));
        byName.put(a.username, a);
        if (!missing(p, "email")) {
            a.email = p.get("email");
            byEmail.put(a.email, a);
        }
    }

    /**
     * A null token issues a fresh 32-hex-character token and records it; a given token is reused
     * unchanged. binding_arr holds tpName, or is empty when there is no binding.
     */
    private JSONObject session(Account a, String token) throws Exception {
        if (token == null) {
            token = newSecret();
            tokens.put(token, a.userId);
        }
        JSONArray bindings = new JSONArray();
        if (!a.tpName.isEmpty()) {
            bindings.put(a.tpName);
        }
        return new JSONObject().put("user_id", a.userId).put("display_name", a.displayName)
                .put("login_token", token).put("user_type", a.userType).put("binding_arr", bindings)
                .put("extra_data", new JSONObject().put("tp_name", a.tpName).put("tp_uid", a.tpUid));
    }

    /**
     * Produces 16 random bytes as 32 lowercase hex characters; guest_login keeps only the first
     * 12.
     */
    private String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The text is encoded as UTF-8 before hashing, giving 32 lowercase hex characters.
     */
    private static String md5Hex(String in) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(in.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
