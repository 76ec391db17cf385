// Stand-in for the SDK's own servers, which can't be reached here: the config file (meta-data
// uniupayurl), the account server (meta-data uniusdkapi, then the config's androidserverapi) and
// the bill server (meta-data uniuftp). One in-memory HTTP server on 127.0.0.1:18080 (the port the
// manifest's meta-data names) does their work from what it is sent: it signs guests in by device,
// third-party users by type and id, registers accounts, binds users to accounts, changes passwords,
// checks signs, tokens and passwords, removes users, and checks and records bill reports. Its
// answers allow any origin, as the account page (a file:// page) posts to it. Apps, products, the bill salt, seed accounts and the refusal messages
// come from stubs/sdkserver/data.json (read relative to the project root).
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class SdkServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    public static final String DATA_FILE = "stubs/sdkserver/data.json";

    /** Refusal codes; the client shows the message of any Code of 10000 or more. */
    static final int BAD_SIGN = 10001, UNKNOWN_APP = 10002, MISSING = 10003, BAD_PASSWORD = 10004,
            NO_USER = 10005, BAD_TYPE = 10006, NAME_TAKEN = 10007;
    static final String GUEST = "50", ACCOUNT = "1", FACEBOOK = "4", GOOGLE = "5";
    /** The fields PayMgr reports, signature last. */
    static final String[] BILL_FIELDS = {"packageName", "ggProductId", "thridOrderId", "token",
            "cpOrder", "cpProductId", "cpProductName", "accountId", "amount", "serverId",
            "serverName", "roleId", "paymentDate", "extString", "deviceId", "mpid", "signature"};

    /** One path's work: the request's fields and its "language" header in, the answer body out. */
    public interface Handler {
        String answer(Map<String, String> fields, String language) throws Exception;
    }

    /** Path → handler; a new server call is one more line here. */
    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/config", (f, lang) -> config());
        ROUTES.put("/account/Guest/GuestLogin", SdkServer::guestLogin);
        ROUTES.put("/account/Login", SdkServer::login);
        ROUTES.put("/account/thirdlogin", SdkServer::thirdLogin);
        ROUTES.put("/account/Security/removeuser", SdkServer::removeUser);
        ROUTES.put("/account/Register", SdkServer::register);
        ROUTES.put("/account/Security/bind", SdkServer::bind);
        ROUTES.put("/account/Security/changepassword", SdkServer::changePassword);
        ROUTES.put("/bill/pay", SdkServer::pay);
    }

    /** A user as the account server keeps it. */
    static final class User {
        String uid, name, token, type, password = "", email = "", changedPassword, bindType;
    }

    private static HttpServer server;
    private static JsonObject data;
    /** Users by UId, and by their login key (type + ":" + device id, third-party id or name). */
    static final Map<String, User> users = new HashMap<>();
    static final Map<String, User> logins = new HashMap<>();
    /** Bill reports by purchase token: each is recorded once. */
    static final Map<String, Map<String, String>> purchases = new LinkedHashMap<>();
    private static int nextUid;

    private SdkServer() {
    }

    /** Starts the server with its data file and no users yet; does nothing when it already runs. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear();
        logins.clear();
        purchases.clear();
        nextUid = 100001;
        for (JsonElement seed : data.getAsJsonArray("accounts")) {
            JsonObject account = seed.getAsJsonObject();
            User user = newUser(ACCOUNT, account.get("UserName").getAsString());
            user.name = account.get("UserName").getAsString();
            user.password = account.get("Password").getAsString();
            user.changedPassword = "1";
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", SdkServer::serve);
        server.start();
    }

    /** Stops the server; its users and bill records go with it. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bill reports recorded so far (one per purchase token), in the order they came. */
    public static synchronized List<Map<String, String>> billReports() {
        return new ArrayList<>(purchases.values());
    }

    /** The bill server signs with this salt from now on (until start() reads data.json again). */
    public static synchronized void setBillSalt(String salt) {
        data.addProperty("billSalt", salt);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        if ("OPTIONS".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Access-Control-Allow-Methods", "GET, POST");
            exchange.getResponseHeaders().set("Access-Control-Allow-Headers", "Content-Type, language");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        int status = 200;
        String body;
        try {
            Handler handler = ROUTES.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                status = 404;
                body = "{\"message\":\"no such path\"}";
            } else {
                Map<String, String> fields = fields(exchange);
                String language = exchange.getRequestHeaders().getFirst("language");
                synchronized (SdkServer.class) {
                    body = handler.answer(fields, language == null ? "1" : language);
                }
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"message\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The fields of a JSON body, a form body or a query string. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            return fields;
        }
        if (text.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery();
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * The config file: the account server's address, the Facebook page and the products. The maps
     * are URL-encoded, then the whole body once more, as DDianleSDK.getSDKApi decodes twice.
     */
    static String config() throws Exception {
        List<Map<String, String>> payMap = new ArrayList<>(), amountMap = new ArrayList<>(), subs = new ArrayList<>();
        for (JsonElement p : data.getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            payMap.add(map("uniugoodsid", string(product, "uniugoodsid"), "googleid", string(product, "googleid")));
            amountMap.add(map("googleid", string(product, "googleid"), "googleamount", string(product, "googleamount")));
        }
        for (JsonElement s : data.getAsJsonArray("subscriptions")) {
            JsonObject sub = s.getAsJsonObject();
            Map<String, String> entry = map("productid", string(sub, "productid"), "googleid", string(sub, "googleid"));
            entry.put("amount", string(sub, "amount"));
            subs.add(entry);
        }
        Gson gson = new Gson();
        Map<String, String> config = map("androidserverapi", BASE + "account/", "facebookPath", string(data, "facebookPath"));
        config.put("googlePayMap", URLEncoder.encode(gson.toJson(payMap), "UTF-8"));
        config.put("googleAmountMap", URLEncoder.encode(gson.toJson(amountMap), "UTF-8"));
        config.put("googleSubscribeList", URLEncoder.encode(gson.toJson(subs), "UTF-8"));
        return URLEncoder.encode(gson.toJson(config), "UTF-8");
    }

    /** Guest/GuestLogin: Sign = MD5(AppId + app key + DeviceId + "50"); one guest per device. */
    static String guestLogin(Map<String, String> f, String lang) throws Exception {
        String refused = missing(f, lang, "AppId", "DeviceId", "Sign", "UserType");
        if (refused != null) return refused;
        String key = appKey(f.get("AppId"));
        if (key == null) return refusal(UNKNOWN_APP, lang);
        if (!GUEST.equals(f.get("UserType"))) return refusal(BAD_TYPE, lang);
        if (!md5(f.get("AppId") + key + f.get("DeviceId") + GUEST).equals(f.get("Sign"))) {
            return refusal(BAD_SIGN, lang);
        }
        User user = logins.get(GUEST + ":" + f.get("DeviceId"));
        if (user == null) {
            user = newUser(GUEST, f.get("DeviceId"));
            user.name = "guest" + user.uid;
            user.changedPassword = "0";
            user.bindType = "0";
        }
        return signedIn(user);
    }

    /** Login: Password is the MD5 hex of the password, Sign = MD5(AppId + app key + UserName + Password). */
    static String login(Map<String, String> f, String lang) throws Exception {
        String refused = missing(f, lang, "AppId", "UserName", "Password", "Sign");
        if (refused == null) refused = badSign(f, lang, f.get("UserName") + f.get("Password"));
        if (refused != null) return refused;
        User user = logins.get(ACCOUNT + ":" + f.get("UserName"));
        if (user == null || !user.password.equalsIgnoreCase(f.get("Password"))) {
            return refusal(BAD_PASSWORD, lang);
        }
        return signedIn(user);
    }

    /** thirdlogin: Facebook (AppId is the Facebook app id) or Google; one user per type and UId. */
    static String thirdLogin(Map<String, String> f, String lang) throws Exception {
        String refused = missing(f, lang, "AppId", "UId", "AccessToken", "UserType");
        if (refused != null) return refused;
        String type = f.get("UserType");
        if (!FACEBOOK.equals(type) && !GOOGLE.equals(type)) return refusal(BAD_TYPE, lang);
        boolean knownApp = FACEBOOK.equals(type) ? data.getAsJsonObject("facebookApps").has(f.get("AppId"))
                : appKey(f.get("AppId")) != null;
        if (!knownApp) return refusal(UNKNOWN_APP, lang);
        User user = logins.get(type + ":" + f.get("UId"));
        if (user == null) {
            user = newUser(type, f.get("UId"));
            user.name = (FACEBOOK.equals(type) ? "fb" : "gg") + user.uid;
        }
        if (f.get("Email") != null && !f.get("Email").isEmpty()) {
            user.email = f.get("Email");
        }
        return signedIn(user);
    }

    /** Security/removeuser: removes the user when UId, UserType and the current Token match. */
    static String removeUser(Map<String, String> f, String lang) {
        User user = users.get(f.get("UId"));
        if (user == null || !user.token.equals(f.get("Token")) || !user.type.equals(f.get("UserType"))) {
            return refusal(NO_USER, lang);
        }
        users.remove(user.uid);
        logins.values().remove(user);
        return answer(0, "OK");
    }

    /** Register: a new account, signed as Login is; a taken name is refused. */
    static String register(Map<String, String> f, String lang) throws Exception {
        String refused = missing(f, lang, "AppId", "UserName", "Password", "Sign");
        if (refused == null) refused = badSign(f, lang, f.get("UserName") + f.get("Password"));
        if (refused != null) return refused;
        if (logins.containsKey(ACCOUNT + ":" + f.get("UserName"))) return refusal(NAME_TAKEN, lang);
        User user = newUser(ACCOUNT, f.get("UserName"));
        user.name = f.get("UserName");
        user.password = f.get("Password");
        return signedIn(user);
    }

    /**
     * Security/bind: the signed-in guest or third-party user (UId + Token) becomes the account
     * UserName / Password (signed as Login is); its session goes on.
     */
    static String bind(Map<String, String> f, String lang) throws Exception {
        String refused = missing(f, lang, "AppId", "UId", "Token", "UserName", "Password", "Sign");
        if (refused == null) refused = badSign(f, lang, f.get("UserName") + f.get("Password"));
        if (refused != null) return refused;
        User user = session(f);
        if (user == null) return refusal(NO_USER, lang);
        if (ACCOUNT.equals(user.type)) return refusal(BAD_TYPE, lang);
        if (logins.containsKey(ACCOUNT + ":" + f.get("UserName"))) return refusal(NAME_TAKEN, lang);
        logins.values().remove(user);
        logins.put(ACCOUNT + ":" + f.get("UserName"), user);
        user.type = ACCOUNT;
        user.name = f.get("UserName");
        user.password = f.get("Password");
        user.changedPassword = "1";
        user.bindType = "1";
        return userAnswer(user);
    }

    /**
     * Security/changepassword: the signed-in account's OldPassword must match; Sign = MD5(AppId +
     * app key + UserName + NewPassword); its session goes on.
     */
    static String changePassword(Map<String, String> f, String lang) throws Exception {
        String refused = missing(f, lang, "AppId", "UId", "Token", "UserName", "OldPassword", "NewPassword", "Sign");
        if (refused == null) refused = badSign(f, lang, f.get("UserName") + f.get("NewPassword"));
        if (refused != null) return refused;
        User user = session(f);
        if (user == null || !user.name.equals(f.get("UserName"))) return refusal(NO_USER, lang);
        if (!ACCOUNT.equals(user.type)) return refusal(BAD_TYPE, lang);
        if (!user.password.equalsIgnoreCase(f.get("OldPassword"))) return refusal(BAD_PASSWORD, lang);
        user.password = f.get("NewPassword");
        user.changedPassword = "1";
        return userAnswer(user);
    }

    /**
     * pay: every PayMgr field present, signature = lower-case MD5 of the other values sorted by key
     * plus the salt; the purchase token is recorded once (a repeated report answers 0 again).
     */
    static String pay(Map<String, String> f, String lang) throws Exception {
        for (String name : BILL_FIELDS) {
            if (f.get(name) == null || ("token".equals(name) && f.get(name).isEmpty())) {
                return "{\"result\":" + MISSING + ",\"message\":" + new Gson().toJson(message(MISSING, lang) + ": " + name) + "}";
            }
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (!"signature".equals(e.getKey())) signed.append(e.getValue());
        }
        if (!md5(signed + string(data, "billSalt")).equals(f.get("signature"))) {
            return "{\"result\":" + BAD_SIGN + ",\"message\":" + new Gson().toJson(message(BAD_SIGN, lang)) + "}";
        }
        purchases.putIfAbsent(f.get("token"), new HashMap<>(f));
        return "{\"result\":0,\"message\":\"OK\"}";
    }

    private static User newUser(String type, String loginId) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.type = type;
        user.changedPassword = "1";
        user.bindType = "1";
        users.put(user.uid, user);
        logins.put(type + ":" + loginId, user);
        return user;
    }

    /** A fresh session token, and the user's answer. */
    private static String signedIn(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return userAnswer(user);
    }

    /** The user whose UId and current Token were sent, or null. */
    private static User session(Map<String, String> f) {
        User user = users.get(f.get("UId"));
        return user != null && user.token != null && user.token.equals(f.get("Token")) ? user : null;
    }

    /** A refusal unless AppId is known and Sign = MD5(AppId + app key + signed); else null. */
    private static String badSign(Map<String, String> f, String lang, String signed) throws Exception {
        String key = appKey(f.get("AppId"));
        if (key == null) return refusal(UNKNOWN_APP, lang);
        return md5(f.get("AppId") + key + signed).equals(f.get("Sign")) ? null : refusal(BAD_SIGN, lang);
    }

    /** The user as the account server answers a login. */
    private static String userAnswer(User user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("UId", user.uid);
        answer.put("UserName", user.name);
        answer.put("Token", user.token);
        answer.put("UserType", user.type);
        answer.put("ChangedPassword", user.changedPassword);
        answer.put("BindType", user.bindType);
        answer.put("Code", 0);
        answer.put("Message", "OK");
        return new Gson().toJson(answer);
    }

    private static String missing(Map<String, String> f, String lang, String... names) {
        for (String name : names) {
            if (f.get(name) == null || f.get(name).isEmpty()) {
                return answer(MISSING, message(MISSING, lang) + ": " + name);
            }
        }
        return null;
    }

    private static String refusal(int code, String lang) {
        return answer(code, message(code, lang));
    }

    private static String answer(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Code", code);
        answer.put("Message", message);
        return new Gson().toJson(answer);
    }

    /** The message for code in the request's language, English when that language has none. */
    private static String message(int code, String lang) {
        JsonObject messages = data.getAsJsonObject("messages");
        JsonObject own = messages.has(lang) ? messages.getAsJsonObject(lang) : messages.getAsJsonObject("1");
        return string(own, String.valueOf(code));
    }

    private static String appKey(String appId) {
        JsonObject apps = data.getAsJsonObject("apps");
        return apps.has(appId) ? apps.get(appId).getAsString() : null;
    }

    private static String string(JsonObject object, String name) {
        return object.get(name).getAsString();
    }

    private static Map<String, String> map(String k1, String v1, String k2, String v2) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
