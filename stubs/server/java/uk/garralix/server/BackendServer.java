// Stand-in for the app's backend server, which can't be had here: a small in-memory server on the
// JDK's HTTP server that answers every path the app calls, under /user-service/ (the app's host)
// and /avm/ (the update host), in the JSON shapes the app's models read.
package uk.garralix.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The backend replacement. Sessions: a sign-in answers a token (in data and as a Set-Cookie); the
 * app sends it back as the cookie shoptoken=TOKEN, and calls that need a session answer 401
 * without a valid one. No account starts subscribed and no valid voucher is seeded; the bank page
 * and the Bazaar check never grant anything. Test code alone may add vouchers or grant days.
 */
public class BackendServer {
    private static final String APP = "/user-service/";
    private static final String AVM = "/avm/";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final List<String> VOUCHER_STATES = Arrays.asList("EXPIRED", "USED", "INVALID", "VALID", "BLOCKED");
    private static final List<String> FEELINGS = Arrays.asList("SAD", "HAPPY", "EXCITED", "ANNOYED", "UNKNOWN");
    private static final List<String> PROFILE_FIELDS = Arrays.asList("firstName", "lastName", "email", "nationalNo",
            "personalImage", "idCardImage", "address", "postalCode", "province", "city");
    private static final List<String> SIGNED_IN = Arrays.asList("logout", "account/my-information",
            "account/update-my-profile", "account/change-password", "account/getMyDashboard",
            "comment/save", "subscription/voucher", "subscription/bazar");
    private static final String EMAIL = "^[\\w.+-]*[\\w.-]@([\\w-]+\\.)+[\\w]+[\\w]$";
    private static final String PHONE = "^\\+?[0-9]{7,15}$";
    private static final Map<String, List<String>> NO_FIELDS = Collections.emptyMap();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalogue catalogue = new Catalogue();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Voucher> vouchers = new HashMap<>();
    private final Map<String, Map<String, String>> links = new LinkedHashMap<>();
    private final Map<String, Integer> faults = new HashMap<>();
    private Map<String, String> lastLink;
    private int sequence = 1000;

    private static final class Account {
        String id, username, password, cellPhone, nodeCode, fcmToken, subscriptionId, subMediaType;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Set<String> identities = new LinkedHashSet<>();
        Boolean allowShowMobile;
        long subscriptionCreated, expireDate;
    }

    private static final class Comment {
        String id, item, username, text, feeling;
        long createdOn, seq;
    }

    private static final class Voucher {
        int days;
        String status;
    }

    private static final class Req {
        String method, body, token;
        String[] path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        boolean wrongMethod;

        String q(String key) {
            return query.get(key);
        }

        /** A field of an application/x-www-form-urlencoded body. */
        String f(String key) {
            return form.get(key);
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        seed();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** The app's host: http://127.0.0.1:PORT/user-service/ */
    public String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + APP;
    }

    /** The update host: http://127.0.0.1:PORT/avm/ */
    public String avmHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + AVM;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server alone: port from the first argument or 8080; prints both hosts, then blocks. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("host " + server.host());
        System.out.println("avmHost " + server.avmHost());
        new CountDownLatch(1).await();
    }

    // ---- for test code only

    /** Adds or replaces a voucher; status is a VoucherSubscription name. Redeeming a VALID one grants its days. */
    public synchronized void addVoucher(String code, int days, String status) {
        if (!VOUCHER_STATES.contains(status) || days < 0) {
            throw new IllegalArgumentException("bad voucher " + code + " " + days + " " + status);
        }
        Voucher v = new Voucher();
        v.days = days;
        v.status = status;
        vouchers.put(code, v);
    }

    /** Extends the account's subscription by days from its expiry, or from now when it has none running. */
    public synchronized void grantDays(String username, int days) {
        Account a = find(username);
        if (a == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        grant(a, days, a.subMediaType);
    }

    /** Changes the release record check-app-update answers from. */
    public synchronized void setRelease(int latestVersion, int minVersion, String fileName) {
        catalogue.lastVersionCode = latestVersion;
        catalogue.minVersionCode = minVersion;
        catalogue.appFile = fileName;
    }

    /** Answers the next call to path on the app's host (e.g. "account/my-information") with code and no envelope, as a failing server would; never 502. */
    public synchronized void failNext(String path, int code) {
        if (code == 502 || code < 400) {
            throw new IllegalArgumentException("bad fault " + code);
        }
        faults.put(path, code);
    }

    /** An item's comments, newest first; each has id, comment, feeling, username, firstName, createdOn. */
    public synchronized List<Map<String, String>> comments(String itemId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Comment c : newestFirst(comments)) {
            if (c.item.equals(itemId)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id", c.id);
                m.put("comment", c.text);
                m.put("feeling", c.feeling);
                m.put("username", c.username);
                m.put("firstName", accounts.get(c.username).profile.get("firstName"));
                m.put("createdOn", String.valueOf(c.createdOn));
                out.add(m);
            }
        }
        return out;
    }

    /**
     * An account's fields (id, username, cellPhone, nodeCode, fcmToken, the profile
     * fields such as firstName, lastName, email, province, city, and subStatus, expireDate,
     * subMediaType), or null when no account has that username, email or cell phone.
     */
    public synchronized Map<String, String> account(String username) {
        Account a = find(username);
        if (a == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>(a.profile);
        m.put("id", a.id);
        m.put("username", a.username);
        m.put("cellPhone", a.cellPhone);
        m.put("nodeCode", a.nodeCode);
        m.put("fcmToken", a.fcmToken);
        m.put("subStatus", String.valueOf(subscribed(a)));
        m.put("expireDate", a.subscriptionId == null ? null : String.valueOf(a.expireDate));
        m.put("subMediaType", a.subMediaType);
        return m;
    }

    /** The FCM token the account's last login sent, or null. */
    public synchronized String fcmToken(String username) {
        Account a = find(username);
        return a == null ? null : a.fcmToken;
    }

    /** The last link url/get-token stored (token, url, item, goods, lat, lng, mobileId, username), or null. */
    public synchronized Map<String, String> lastLink() {
        return lastLink == null ? null : new LinkedHashMap<>(lastLink);
    }

    /** A voucher's current status, or null when there is no such voucher. */
    public synchronized String voucherStatus(String code) {
        Voucher v = vouchers.get(code);
        return v == null ? null : v.status;
    }

    // ---- seed

    private void seed() {
        long now = System.currentTimeMillis();
        for (JsonElement e : catalogue.seed.getAsJsonArray("accounts")) {
            JsonObject s = e.getAsJsonObject();
            Account a = newAccount(Json.str(s, "username"));
            a.password = hash(Json.str(s, "password"));
            a.cellPhone = Json.str(s, "cellPhone");
            for (String f : PROFILE_FIELDS) {
                if (Json.str(s, f) != null) {
                    a.profile.put(f, Json.str(s, f));
                }
            }
        }
        JsonArray seeded = catalogue.seed.getAsJsonArray("comments");
        for (int i = 0; i < seeded.size(); i++) {
            JsonObject s = seeded.get(i).getAsJsonObject();
            addComment(Json.str(s, "item"), Json.str(s, "username"), Json.str(s, "comment"), Json.str(s, "feeling"),
                    now - (seeded.size() - i) * 60000L);
        }
    }

    private Account newAccount(String username) {
        Account a = new Account();
        int n = ++sequence;
        a.id = "ACC-" + n;
        a.nodeCode = String.valueOf(n);
        a.username = username;
        accounts.put(username, a);
        return a;
    }

    private Comment addComment(String item, String username, String text, String feeling, long createdOn) {
        Comment c = new Comment();
        c.seq = ++sequence;
        c.id = "CMT-" + c.seq;
        c.item = item;
        c.username = username;
        c.text = text;
        c.feeling = feeling;
        c.createdOn = createdOn;
        comments.add(c);
        return c;
    }

    // ---- HTTP

    private void exchange(HttpExchange ex) {
        Reply reply;
        try {
            Req r = request(ex);
            String raw = ex.getRequestURI().getRawPath();
            synchronized (this) {
                if (raw.startsWith(APP)) {
                    r.path = segments(raw.substring(APP.length()));
                    reply = app(r);
                } else if (raw.startsWith(AVM)) {
                    r.path = segments(raw.substring(AVM.length()));
                    reply = avm(r);
                } else {
                    reply = text(404, "Not found");
                }
            }
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException | ClassCastException e) {
            reply = json(400, Json.obj("status", "INVALID_DATA", "errors", Collections.singletonList(String.valueOf(e.getMessage()))));
        } catch (Throwable t) {
            reply = json(500, Json.obj("status", "SERVER_ERROR", "errors", Collections.singletonList(String.valueOf(t))));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            if (reply.type != null) {
                ex.getResponseHeaders().set("Content-Type", reply.type);
            }
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        fields(ex.getRequestURI().getRawQuery(), r.query);
        for (String cookie : String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())).split(";")) {
            if (cookie.trim().startsWith("shoptoken=") && r.token == null) {
                r.token = cookie.trim().substring("shoptoken=".length());
            }
        }
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        r.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
        if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            fields(r.body, r.form);
        }
        return r;
    }

    /** Reads name=value pairs joined by & (a query or a form body); the first of a name wins. */
    private static void fields(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!into.containsKey(key)) {
                into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String[] segments(String rawPath) {
        String[] parts = rawPath.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        return parts;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The {} parts of pattern when the path and method match it; null otherwise. */
    private static String[] match(Req r, String method, String pattern) {
        String[] want = pattern.split("/", -1);
        if (want.length != r.path.length) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("{}")) {
                params.add(r.path[i]);
            } else if (!want[i].equals(r.path[i])) {
                return null;
            }
        }
        if (!r.method.equals(method)) {
            r.wrongMethod = true;
            return null;
        }
        return params.toArray(new String[0]);
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int code, String title, String message) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + message + "</p></body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(Object data) {
        return json(200, Json.obj("data", data, "status", "SUCCESS"));
    }

    /** A refusal the app reads from the envelope: HTTP 200, status ERROR, no data unless given. */
    private static Reply refused(String error, Object data) {
        return json(200, Json.obj("data", data, "status", "ERROR", "errors", Collections.singletonList(error)));
    }

    /** A rejected request: HTTP 400 with the error codes (and per field, when given). */
    private static Reply rejected(String status, Map<String, List<String>> fields, String... errors) {
        List<String> all = new ArrayList<>(Arrays.asList(errors));
        for (List<String> codes : fields.values()) {
            all.addAll(codes);
        }
        return json(400, Json.obj("status", status, "errors", all,
                "filedErrors", fields.isEmpty() ? null : Json.GSON.toJsonTree(fields)));
    }

    private static Reply unauthenticated() {
        return json(401, Json.obj("status", "UNAUTHENTICATED", "errors", Collections.singletonList("UNAUTHENTICATED")));
    }

    private static Reply invalid(String name, String code) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        field(fields, name, code);
        return rejected("INVALID_DATA", fields);
    }

    private static void field(Map<String, List<String>> fields, String name, String code) {
        fields.computeIfAbsent(name, k -> new ArrayList<>()).add(code);
    }

    // ---- routes

    private Reply app(Req r) throws IOException {
        Account me = r.token == null || !sessions.containsKey(r.token) ? null : accounts.get(sessions.get(r.token));
        String key = String.join("/", r.path);
        if (faults.containsKey(key)) {
            return text(faults.remove(key), "Server error");
        }
        if (me == null && SIGNED_IN.contains(key)) {
            return unauthenticated();
        }
        String[] p;
        // sign-in
        if (match(r, "POST", "login") != null) {
            Account a = find(r.f("username"));
            if (a == null || a.password == null || !a.password.equals(hash(r.f("password")))) {
                return unauthenticated();
            }
            if (r.f("fcmToken") != null && !r.f("fcmToken").isEmpty()) {
                a.fcmToken = r.f("fcmToken");
            }
            return signIn(a);
        }
        if (match(r, "POST", "google-login") != null) {
            return social(r.body, "google");
        }
        if (match(r, "POST", "facebook-login") != null) {
            return social(r.body, "facebook");
        }
        if (match(r, "POST", "account/registerByEmail") != null) {
            return registerByEmail(Json.parseObject(r.body));
        }
        if (match(r, "POST", "logout") != null) {
            sessions.remove(r.token);
            Reply reply = json(200, Json.obj("status", "SUCCESS"));
            reply.headers.put("Set-Cookie", "shoptoken=; Path=/; Max-Age=0");
            return reply;
        }
        // account
        if (match(r, "GET", "account/my-information") != null) {
            return ok(accountJson(me, r.token));
        }
        if (match(r, "POST", "account/update-my-profile") != null) {
            return updateProfile(me, Json.parseObject(r.body), r.token);
        }
        if (match(r, "POST", "account/change-password") != null) {
            if (me.password == null || !me.password.equals(hash(r.f("currentPassword")))) {
                return rejected("ERROR", NO_FIELDS, "WRONG_PASSWORD");
            }
            if (r.f("newPassword") == null || r.f("newPassword").length() < 6) {
                return invalid("newPassword", "SHORT_PASSWORD");
            }
            me.password = hash(r.f("newPassword"));
            return json(200, Json.obj("status", "SUCCESS"));
        }
        if (match(r, "GET", "account/getMyDashboard") != null) {
            return ok(dashboardJson(me));
        }
        // push links
        if (match(r, "GET", "url/get-token") != null) {
            Map<String, String> link = new LinkedHashMap<>();
            link.put("token", token(12));
            for (String k : Arrays.asList("url", "item", "goods", "lat", "lng", "mobileId")) {
                link.put(k, r.q(k));
            }
            link.put("username", me == null ? null : me.username);
            links.put(link.get("token"), link);
            lastLink = link;
            return ok(link.get("token"));
        }
        if ((p = match(r, "GET", "url/clix/{}")) != null) {
            Map<String, String> link = links.get(p[0]);
            if (link == null) {
                return html(404, "Link not found", "No link has this token.");
            }
            if (link.get("url") == null || link.get("url").isEmpty()) {
                return html(404, "Link has no target", "This link was stored without a url.");
            }
            Reply reply = new Reply(302, null, new byte[0]);
            reply.headers.put("Location", link.get("url"));
            return reply;
        }
        // catalogue
        if ((p = match(r, "GET", "vitrine/get-vitrin/{}")) != null) {
            JsonObject vitrin = catalogue.vitrin(p[0], userType(r));
            return vitrin == null ? json(404, Json.obj("status", "ERROR", "errors", Collections.singletonList("CATEGORY_NOT_FOUND")))
                    : json(200, vitrin);
        }
        if (match(r, "GET", "vitrine/get-city-vitrin") != null) {
            JsonObject city = catalogue.nearestCity(number(r, "lat"), number(r, "lng"));
            JsonObject out = new JsonObject();
            if (city != null) {
                List<JsonObject> found = catalogue.publishedItems(i -> Json.strings(i, "cities").contains(Json.str(city, "id")));
                if (!found.isEmpty()) {
                    out = Json.obj("id", Json.str(city, "id"), "name", Json.str(city, "name"), "items", Json.array(found));
                }
            }
            return json(200, out);
        }
        if (match(r, "GET", "city/my-city") != null) {
            JsonObject city = catalogue.nearestCity(number(r, "lat"), number(r, "lng"));
            return ok(Json.obj("city", city == null ? null : catalogue.cityJson(city)));
        }
        if (match(r, "POST", "category/search-by-user-type") != null) {
            final String userType = userType(r);
            List<JsonObject> visible = new ArrayList<>();
            for (JsonObject c : catalogue.categories.values()) {
                if (catalogue.visible(c, userType)) {
                    visible.add(c);
                }
            }
            List<JsonObject> page = new Search(Json.parseObject(r.body)).apply(visible, c -> {
                Map<String, String> f = new HashMap<>();
                for (String k : Arrays.asList("id", "name", "parent", "pictureId")) {
                    f.put(k, Json.str(c, k));
                }
                return f;
            }, (a, b) -> 0);
            JsonArray out = new JsonArray();
            for (JsonObject c : page) {
                out.add(catalogue.categoryJson(c, userType));
            }
            return ok(out);
        }
        if ((p = match(r, "GET", "item/getItem/{}")) != null || (p = match(r, "GET", "item/{}")) != null) {
            if (!catalogue.published(p[0])) {
                // item/{id} opens an item by id (a link or a push): the app reads a missing one from an empty body.
                return r.path.length == 2 ? json(404, Json.obj("status", "ERROR", "errors", Collections.singletonList("ITEM_NOT_FOUND")))
                        : refused("ITEM_NOT_FOUND", null);
            }
            catalogue.countView(p[0]);
            return ok(catalogue.itemJson(p[0]));
        }
        if ((p = match(r, "POST", "item/related-items/{}")) != null) {
            return catalogue.published(p[0]) ? ok(Json.array(catalogue.related(p[0])))
                    : refused("ITEM_NOT_FOUND", new JsonArray());
        }
        // comments
        if (match(r, "POST", "comment/save") != null) {
            JsonObject dto = Json.parseObject(r.body);
            String text = Json.str(dto, "comment");
            String feeling = Json.str(dto, "feeling") == null ? "UNKNOWN" : Json.str(dto, "feeling");
            Map<String, List<String>> fields = new LinkedHashMap<>();
            if (text == null || text.trim().isEmpty()) {
                field(fields, "comment", "EMPTY_COMMENT");
            }
            if (!FEELINGS.contains(feeling)) {
                field(fields, "feeling", "UNKNOWN_FEELING");
            }
            if (!fields.isEmpty()) {
                return rejected("INVALID_DATA", fields);
            }
            if (!catalogue.published(Json.str(dto, "item"))) {
                return refused("ITEM_NOT_FOUND", null);
            }
            Comment c = addComment(Json.str(dto, "item"), me.username, text.trim(), feeling, System.currentTimeMillis());
            return ok(commentJson(c));
        }
        if (match(r, "POST", "comment/search") != null) {
            Search search = new Search(Json.parseObject(r.body));
            List<Comment> page = search.apply(comments, c -> {
                Map<String, String> f = new HashMap<>();
                f.put("id", c.id);
                f.put("item", c.item);
                f.put("comment", c.text);
                f.put("feeling", c.feeling);
                f.put("createdOn", String.valueOf(c.createdOn));
                f.put("customer", accounts.get(c.username).id);
                return f;
            }, (a, b) -> a.createdOn != b.createdOn ? Long.compare(b.createdOn, a.createdOn) : Long.compare(b.seq, a.seq));
            JsonArray data = new JsonArray();
            for (Comment c : page) {
                data.add(commentJson(c));
            }
            return json(200, Json.obj("data", data, "status", "SUCCESS", "pagination", Json.obj("page", search.page)));
        }
        // files
        if ((p = match(r, "GET", "static/get-file-info/{}")) != null) {
            JsonObject file = catalogue.fileJson(p[0], host());
            return file == null ? refused("FILE_NOT_FOUND", null) : ok(file);
        }
        if ((p = match(r, "GET", "static/public/{}")) != null) {
            byte[] bytes = catalogue.fileBytes(p[0]);
            return bytes == null ? text(404, "No such file") : new Reply(200, catalogue.contentType(p[0]), bytes);
        }
        // subscriptions
        if (match(r, "GET", "subscription/price-list") != null) {
            return ok(catalogue.seed.getAsJsonArray("plans"));
        }
        if (match(r, "GET", "subscription/voucher") != null) {
            Voucher v = r.q("code") == null ? null : vouchers.get(r.q("code").trim());
            if (v == null) {
                return ok("INVALID");
            }
            String answer = v.status;
            if ("VALID".equals(v.status)) {
                grant(me, v.days, "VOUCHER");
                v.status = "USED";
            }
            return ok(answer);
        }
        if (match(r, "GET", "subscription/bazar") != null) {
            // The store's purchase check can't be reached from here, so no purchase is ever verified.
            return ok(false);
        }
        if ((p = match(r, "GET", "subscription/bank/{}/{}")) != null) {
            return bankPage(p[0], p[1]);
        }
        // tracker
        if (match(r, "POST", "tracker/v1/set-ad-info") != null) {
            return ok(adInfo(me, Json.parseObject(r.body)));
        }
        return r.wrongMethod ? text(405, "Method not allowed") : text(404, "Not found");
    }

    private Reply avm(Req r) throws IOException {
        String[] p;
        if ((p = match(r, "GET", "item/check-app-update/{}/{}")) != null) {
            int version = Integer.parseInt(p[1]);
            if (!p[0].equals(catalogue.applicationId)) {
                return refused("UNKNOWN_APPLICATION", null);
            }
            // The app reads newVersionAvailable first and only then forceUpdate, so a forced
            // update (below the minimum) is sent with newVersionAvailable false.
            boolean forced = version < catalogue.minVersionCode;
            boolean newer = !forced && version < catalogue.lastVersionCode;
            return ok(Json.obj("id", catalogue.applicationId, "name", catalogue.applicationId,
                    "lastVersionCode", catalogue.lastVersionCode, "forceUpdate", forced,
                    "newVersionAvailable", newer, "appFile", catalogue.appFile));
        }
        if ((p = match(r, "GET", "static/general-file/{}")) != null) {
            if (!p[0].equals(catalogue.appFile)) {
                return text(404, "No such file");
            }
            return new Reply(200, Media.contentType("apk"), catalogue.fileBytes("APK-1"));
        }
        return r.wrongMethod ? text(405, "Method not allowed") : text(404, "Not found");
    }

    // ---- accounts

    private Account first(Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    /** The account a sign-in name names: its username, email or cell phone. */
    private Account find(String name) {
        String n = trim(name);
        return n == null ? null : first(a -> a.username.equalsIgnoreCase(n) || n.equalsIgnoreCase(a.profile.get("email"))
                || n.equals(a.cellPhone));
    }

    private Account byPhone(String cellPhone) {
        return cellPhone == null ? null : first(a -> cellPhone.equals(a.cellPhone));
    }

    private Account byNode(String nodeCode) {
        return nodeCode == null ? null : first(a -> a.nodeCode.equals(nodeCode));
    }

    private Reply signIn(Account a) {
        String token = token(32);
        sessions.put(token, a.username);
        Reply reply = ok(token);
        reply.headers.put("Set-Cookie", "shoptoken=" + token + "; Path=/");
        return reply;
    }

    /** The provider's token names the account: found by that identity, or by it as an email, or made anew. */
    private Reply social(String body, String provider) {
        String token = body == null ? "" : body.trim();
        if (token.isEmpty()) {
            return unauthenticated();
        }
        String identity = provider + ":" + token;
        boolean email = token.matches(EMAIL);
        Account found = first(a -> a.identities.contains(identity));
        if (found == null && email) {
            found = find(token);
        }
        if (found == null) {
            found = newAccount(email ? token : provider + "-" + hash(token).substring(0, 12));
            if (email) {
                found.profile.put("email", token);
            }
        }
        found.identities.add(identity);
        return signIn(found);
    }

    private Reply registerByEmail(JsonObject dto) {
        String email = trim(Json.str(dto, "email"));
        String password = Json.str(dto, "password");
        String phone = trim(Json.str(dto, "cellPhone"));
        Map<String, List<String>> fields = new LinkedHashMap<>();
        if (email == null || !email.matches(EMAIL)) {
            field(fields, "email", "INVALID_EMAIL");
        } else if (find(email) != null) {
            field(fields, "email", "DUPLICATE_EMAIL");
        }
        if (password == null || password.length() < 6) {
            field(fields, "password", "SHORT_PASSWORD");
        }
        if (phone != null && !phone.matches(PHONE)) {
            field(fields, "cellPhone", "INVALID_CELLPHONE");
        } else if (phone != null && byPhone(phone) != null) {
            field(fields, "cellPhone", "DUPLICATE_CELLPHONE");
        }
        if (!fields.isEmpty()) {
            return rejected("INVALID_DATA", fields);
        }
        Account a = newAccount(email);
        a.password = hash(password);
        a.cellPhone = phone;
        a.profile.put("email", email);
        putIfSet(a.profile, "firstName", trim(Json.str(dto, "firstName")));
        putIfSet(a.profile, "lastName", trim(Json.str(dto, "lastName")));
        return ok(a.username);
    }

    private Reply updateProfile(Account me, JsonObject dto, String token) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        String email = trim(Json.str(dto, "email"));
        if (email != null && !email.matches(EMAIL)) {
            field(fields, "email", "INVALID_EMAIL");
        } else if (email != null && find(email) != null && find(email) != me) {
            field(fields, "email", "DUPLICATE_EMAIL");
        }
        String nationalNo = trim(Json.str(dto, "nationalNo"));
        if (nationalNo != null && !nationalNo.matches("[0-9]{10}")) {
            field(fields, "nationalNo", "INVALID_NATIONAL_NO");
        }
        if (!fields.isEmpty()) {
            return rejected("INVALID_DATA", fields);
        }
        for (String f : PROFILE_FIELDS) {
            if (Json.str(dto, f) != null) {
                me.profile.put(f, Json.str(dto, f).trim());
            }
        }
        if (Json.str(dto, "allowShowMobile") != null) {
            me.allowShowMobile = Boolean.valueOf(Json.str(dto, "allowShowMobile"));
        }
        return ok(accountJson(me, token));
    }

    private void grant(Account a, int days, String media) {
        long now = System.currentTimeMillis();
        if (a.subscriptionId == null) {
            a.subscriptionId = "SUB-" + a.id.substring(4);
            a.subscriptionCreated = now;
        }
        a.expireDate = Math.max(now, a.expireDate) + days * DAY;
        a.subMediaType = media;
    }

    private static boolean subscribed(Account a) {
        return a.subscriptionId != null && a.expireDate > System.currentTimeMillis();
    }

    private static int daysLeft(Account a) {
        long left = a.subscriptionId == null ? 0 : a.expireDate - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private static String fullName(Account a) {
        String name = (nz(a.profile.get("firstName")) + " " + nz(a.profile.get("lastName"))).trim();
        return name.isEmpty() ? a.username : name;
    }

    /** ShopAccountProfileModel; the profile counts as complete once every field a verification needs is filled. */
    private static JsonObject profileJson(Account a) {
        JsonObject o = Json.obj("id", "PRF-" + a.id.substring(4));
        for (Map.Entry<String, String> e : a.profile.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        boolean complete = true;
        for (String f : Arrays.asList("firstName", "lastName", "nationalNo", "address", "postalCode", "province", "city")) {
            complete &= !nz(a.profile.get(f)).isEmpty();
        }
        o.addProperty("profileStatus", complete ? "COMPLETED_NOT_VERIFIED" : "NOT_COMPLETED");
        if (a.allowShowMobile != null) {
            o.addProperty("allowShowMobile", a.allowShowMobile);
        }
        return o;
    }

    /** AccountModel; profileModel is always there, subscription once the account has had one. */
    private JsonObject accountJson(Account a, String token) {
        JsonObject subscription = a.subscriptionId == null ? null : Json.obj("id", a.subscriptionId,
                "active", subscribed(a), "createdOn", a.subscriptionCreated, "expireDate", a.expireDate,
                "subMediaType", a.subMediaType);
        return Json.obj("id", a.id, "name", fullName(a), "cellPhone", a.cellPhone, "creditAmount", 0,
                "nodeCode", a.nodeCode, "profileModel", profileJson(a), "sessionID", token,
                "subStatus", subscribed(a), "subscription", subscription, "username", a.username);
    }

    private JsonObject dashboardJson(Account a) {
        return Json.obj("id", a.id, "name", fullName(a), "bonus", 0, "cellPhone", a.cellPhone, "directIncome", 0,
                "firstName", a.profile.get("firstName"), "lastName", a.profile.get("lastName"), "nodeCode", a.nodeCode,
                "teamMembers", 0, "totalPaid", 0, "personalImage", a.profile.get("personalImage"),
                "subscriptionRemainedDates", daysLeft(a), "marketingStatus", subscribed(a));
    }

    private JsonObject commentJson(Comment c) {
        Account a = accounts.get(c.username);
        return Json.obj("id", c.id, "comment", c.text, "customer", Json.obj("id", "PRF-" + a.id.substring(4),
                "firstName", a.profile.get("firstName"), "lastName", a.profile.get("lastName"),
                "personalImage", a.profile.get("personalImage")));
    }

    // ---- subscriptions, tracker

    private Reply bankPage(String day, String user) {
        JsonObject plan = null;
        for (JsonElement e : catalogue.seed.getAsJsonArray("plans")) {
            JsonObject x = e.getAsJsonObject();
            plan = "BANK".equals(Json.str(x, "type")) && day.equals(Json.str(x, "day")) ? x : plan;
        }
        if (plan == null) {
            return html(404, "No such plan", "There is no bank plan of " + day + " days.");
        }
        Account a = find(user);
        return html(200, "Bank payment", "Plan: " + Json.str(plan, "title") + " (" + day + " days, $" + Json.str(plan, "price")
                + ") for " + (a == null ? "no signed-in account" : a.username) + ". The bank's payment gateway can't be "
                + "reached from here: nothing was charged and no subscription was granted.");
    }

    /** Answers a report of an ad view or install with the code the app shows; a valid one is accepted for processing. */
    private String adInfo(Account me, JsonObject dto) {
        if (me == null) {
            return "NOT_LOGIN";
        }
        if (!catalogue.published(Json.str(dto, "itemID"))) {
            return "INVALID_ITEM";
        }
        String userCode = trim(Json.str(dto, "userCode"));
        if (userCode != null && byNode(userCode) == null) {
            return "INVALID_USER_CODE";
        }
        JsonObject city = null;
        try {
            city = catalogue.nearestCity(Double.parseDouble(Json.str(dto, "latitude")), Double.parseDouble(Json.str(dto, "longitude")));
        } catch (NullPointerException | NumberFormatException noPlace) {
            // no usable coordinates
        }
        if (city == null) {
            return "NOT_FOUND_CITY";
        }
        return "IN_PROCESS";
    }

    // ---- small helpers

    private static String userType(Req r) {
        String t = r.q("userType");
        if (t != null && !t.equals("CHILD") && !t.equals("PARENT")) {
            throw new IllegalArgumentException("unknown userType " + t);
        }
        return t;
    }

    private static double number(Req r, String key) {
        if (r.q(key) == null) {
            throw new IllegalArgumentException("missing " + key);
        }
        return Double.parseDouble(r.q(key));
    }

    private List<Comment> newestFirst(List<Comment> list) {
        List<Comment> out = new ArrayList<>(list);
        out.sort((a, b) -> a.createdOn != b.createdOn ? Long.compare(b.createdOn, a.createdOn) : Long.compare(b.seq, a.seq));
        return out;
    }

    private String token(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
