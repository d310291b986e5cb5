// Stands in for the app's backend (api.example, api.restaurant-app.example, the takeout promotion PHP) and the
// directions lookup: an HTTP server on 127.0.0.1, reached as the JVM's HTTP proxy and through Tunnel as its HTTPS
// proxy, that answers from Store's records.
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import static standin.backend.Store.all;
import static standin.backend.Store.arr;
import static standin.backend.Store.find;
import static standin.backend.Store.list;
import static standin.backend.Store.o;
import static standin.backend.Store.set;

public class Backend {
    private interface Handler {
        Object run(Req r) throws Exception;
    }

    private static final class Req {
        final String path;
        final Map<String, String> p;
        final Map<String, byte[]> files = new HashMap<>();
        JSONObject user;

        Req(String path, Map<String, String> p) {
            this.path = path;
            this.p = p;
        }

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    private static final class Reject extends Exception {
        Reject(String message) {
            super(message);
        }
    }

    private static final String BASE = "http://api.example/", W = "/webservice/", A = "/app/webservice/";
    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    private final Store s;
    private final HttpServer server;
    private Tunnel tunnel;
    private final Map<String, Handler> routes = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(Backend::daemon);
    private final Random random = new Random();
    private volatile boolean approvePayments;
    private volatile long acceptDelayMs;
    private final Map<String, String> queries = new java.util.concurrent.ConcurrentHashMap<>();
    private final PubSub pubsub = new PubSub();

    private Backend(Store store, int port) throws IOException {
        s = store;
        acceptDelayMs = Long.parseLong(s.cfg.optString("acceptDelayMs", "0"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
        server.createContext("/", this::handle);
        routes();
    }

    public static Backend start(int port) throws Exception {
        Backend b = new Backend(Store.load(), port);
        b.server.start();
        b.tunnel = new Tunnel(b.port());
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + b.port() + ", https proxy on " + b.tunnel);
    }

    public static void useAsProxy(Backend b) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.port()));
        b.tunnel.useAsProxy();
    }

    /** The last verification code created for the user with this id, phone, pending phone or email. */
    public String verificationCode(String phoneOrUserId) {
        synchronized (s) {
            for (JSONObject u : s.users) {
                if (u.optString("id").equals(phoneOrUserId) || u.optString("phone").equals(phoneOrUserId)
                        || u.optString("pending_phone").equals(phoneOrUserId) || u.optString("email").equalsIgnoreCase(phoneOrUserId)) {
                    return u.optString("code", null);
                }
            }
            return null;
        }
    }

    public void approvePayments(boolean approve) {
        approvePayments = approve;
    }

    /** The version list_version advertises (seed: config.version). */
    public void advertiseVersion(String version) {
        synchronized (s) {
            set(s.cfg, "version", version);
        }
    }

    /** Delay before a placed order is accepted by the (simulated) venue. */
    public void acceptDelay(long millis) {
        acceptDelayMs = millis;
    }

    /** Operator call: sets an order's status (e.g. Closed) and notifies its channels; returns once their subscribers have it. */
    public void setOrderStatus(String orderId, String status) {
        JSONObject ord;
        synchronized (s) {
            ord = find(s.orders, "id", orderId);
            if (ord == null) {
                return;
            }
            set(ord, "status", status);
        }
        publish(ord, status, 5000);
    }

    /** Whether the pub/sub client with this uuid has fetched every message on its channels. */
    public boolean delivered(String pubsubUuid) {
        return pubsub.delivered(pubsubUuid);
    }

    /** The push token the user's last log-in or verification sent (device_token). */
    public String deviceToken(String email) {
        synchronized (s) {
            return byEmail(email).optString("device_token");
        }
    }

    /** Operator call: records the chat account of the user with this email (sent on login as quickblox_*). */
    public void setChatAccount(String email, String chatId, String login, String password, boolean multipleChats) {
        synchronized (s) {
            set(byEmail(email), "quickblox_id", chatId, "quickblox_email", login, "quickblox_password", password,
                    "isMultipleChatUser", multipleChats ? "Yes" : "No");
        }
    }

    /** Operator call: sets a restaurant's hours of one kind (working, bar, takeout): "Closed" or "h:mm AM-h:mm PM[, ...]". */
    public void setHours(String restaurantId, String kind, String hours) {
        synchronized (s) {
            set(rest(restaurantId).optJSONObject("hours"), kind, hours);
        }
    }

    /** Operator call: turns a restaurant's service (takeout, dinein, bar, appointment) on or off. */
    public void setService(String restaurantId, String service, boolean on) {
        synchronized (s) {
            set(rest(restaurantId), service, on ? "Yes" : "No");
        }
    }

    /** Operator call: turns a restaurant's chat on with its staff's chat user id (quickBloxID), or off with "". */
    public void setRestaurantChat(String restaurantId, String chatId) {
        synchronized (s) {
            set(rest(restaurantId), "chat", chatId.isEmpty() ? "No" : "Yes", "chat_id", chatId);
        }
    }

    /** Operator call: sets an appointment's status (Confirmed, Not Available, Cancelled). */
    public void setAppointmentStatus(String appointmentId, String status) {
        synchronized (s) {
            JSONObject a = find(s.appointments, "id", appointmentId);
            if (a != null) {
                set(a, "status", status);
            }
        }
    }

    /** The card_number sent with the last payment that was taken from the user with this email, or null. */
    public String lastPaymentCard(String email) {
        synchronized (s) {
            String id = uid(byEmail(email));
            for (int k = s.payments.size() - 1; k >= 0; k--) {
                if (s.payments.get(k).optString("user").equals(id)) {
                    return s.payments.get(k).optString("last4");
                }
            }
            return null;
        }
    }

    /** The query string of the last request to this service (e.g. "user_login"), as a server log shows it, or null. */
    public String lastQuery(String service) {
        return queries.get(service);
    }

    /** The message of the last support ticket, or null. */
    public String lastSupportMessage() {
        synchronized (s) {
            for (int k = s.tickets.size() - 1; k >= 0; k--) {
                if ("Support".equals(s.tickets.get(k).optString("type"))) {
                    return s.tickets.get(k).optString("message");
                }
            }
            return null;
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend-standin");
        t.setDaemon(true);
        return t;
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange x) throws IOException {
        if (pubsub.handle(x)) {
            return;
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            URI u = x.getRequestURI();
            String path = u.getRawPath() == null ? "/" : u.getRawPath();
            if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (s) {
                    img = s.images.get(path.substring(8));
                }
                body = img != null ? img : PNG;
                type = img != null ? "image/jpeg" : "image/png";
            } else if (path.startsWith("/pages/")) {
                body = ("<html><body><h1>" + path.substring(7) + "</h1><p>" + s.settings.optString("app_name")
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                queries.put(path.substring(path.lastIndexOf('/') + 1), String.valueOf(u.getRawQuery()));
                Req r = new Req(path, query(u.getRawQuery(), path.endsWith("check_hotel_qrcode") || path.endsWith("hotel_restaurant_list_iphone")));
                if ("POST".equalsIgnoreCase(x.getRequestMethod())) {
                    readBody(x, r);
                }
                body = dispatch(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = fail("Server error.").getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private String dispatch(Req r) throws Exception {
        Handler h = routes.get(r.path);
        if (h == null) {
            return fail("Unknown service " + r.path + ".");
        }
        synchronized (s) {
            JSONObject t = s.tokens.get(r.p("access_token"));
            if (t != null && "1".equals(t.optString("retired")) && !r.path.endsWith("get_white_label_listing")) {
                return o("settings", o("success", "100", "message", "You are logged in on another device.")).toString();
            }
            r.user = user(t != null ? t.optString("user") : r.p("user_id"));
            try {
                return String.valueOf(h.run(r));
            } catch (Reject e) {
                return refuse(e.getMessage());
            }
        }
    }

    /** Splits on '&' and the first '='; percent-decodes; '+' is a space only where the app used URLEncoder. */
    private static Map<String, String> query(String raw, boolean plusIsSpace) {
        Map<String, String> m = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int e = part.indexOf('=');
            if (!part.isEmpty()) {
                m.put(decode(e < 0 ? part : part.substring(0, e), plusIsSpace), e < 0 ? "" : decode(part.substring(e + 1), plusIsSpace));
            }
        }
        return m;
    }

    private static String decode(String v, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '%' && i + 2 < v.length() && isHex(v.charAt(i + 1)) && isHex(v.charAt(i + 2))) {
                out.write(Integer.parseInt(v.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else if (c < 256) {
                out.write(c);
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** Reads a multipart/form-data or url-encoded body into the request's fields and files. */
    private static void readBody(HttpExchange x, Req r) throws IOException {
        byte[] raw = x.getRequestBody().readAllBytes();
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            r.p.putAll(query(text, true));
            return;
        }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- envelope and small helpers

    private static String env(String code, String message, Object data) {
        JSONObject o = o("settings", o("success", code, "message", message));
        return (data == null ? o : set(o, "data", data)).toString();
    }

    private static String ok(Object data) {
        return env("1", "Success.", data);
    }

    private static String okm(String message, Object data) {
        return env("1", message, data);
    }

    private static String fail(String message) {
        return env("0", message, new JSONArray());
    }

    private static String refuse(String message) {
        return env("0", message, arr(o("error_message", message)));
    }

    private static double d(String v) {
        try {
            return Double.parseDouble(v.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int i(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : money(v);
    }

    private static String img(String name) {
        return BASE + "images/" + (name.isEmpty() ? "noimage" : name) + ".png";
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String kind(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        return l.contains("take") ? "takeout" : l.contains("bar") ? "bar" : l.contains("room") ? "room" : "dinein";
    }

    private static <T> T latest(List<T> l, Predicate<T> f) {
        for (int k = l.size() - 1; k >= 0; k--) {
            if (f.test(l.get(k))) {
                return l.get(k);
            }
        }
        return null;
    }

    private static boolean isOpen(JSONObject order) {
        return isOpen(order.optString("status"));
    }

    private static boolean isOpen(String status) {
        return Arrays.asList("Pending", "Accepted", "BillRequested").contains(status);
    }

    private JSONObject user(String id) {
        return id.isEmpty() ? null : find(s.users, "id", id);
    }

    private static JSONObject me(Req r) throws Reject {
        if (r.user == null) {
            throw new Reject("Please log in again.");
        }
        return r.user;
    }

    private static String uid(JSONObject u) {
        return u.optString("id");
    }

    private JSONObject byEmail(String email) {
        for (JSONObject u : s.users) {
            if (u.optString("email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static String gender(String g) {
        String l = g.trim().toLowerCase(Locale.ROOT);
        return l.startsWith("f") ? "Female" : l.startsWith("m") ? "Male" : "";
    }

    private String newCode(JSONObject u) {
        String code = String.format("%04d", random.nextInt(10000));
        set(u, "code", code);
        System.out.println("[backend] verification code for user " + uid(u) + ": " + code);
        return code;
    }

    private String issueToken(JSONObject u, String deviceId) {
        for (JSONObject t : s.tokens.values()) {
            if (t.optString("user").equals(uid(u))) {
                set(t, "retired", "1");
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, o("user", uid(u), "device_id", deviceId, "issued", now(), "retired", "0"));
        return token;
    }

    private static JSONObject profile(JSONObject u) {
        return o("u_users_id", uid(u), "u_name", u.optString("name"), "u_email", u.optString("email"), "u_phone_no", u.optString("phone"),
                "u_d_o_b", u.optString("dob", "0000-00-00"), "u_gender", u.optString("gender"), "u_status", u.optString("status"),
                "u_user_status", u.optString("user_status"), "u_forgot_password_status", u.optString("forgot", "0"));
    }

    // ---------------------------------------------------------------- restaurants, hours, distance

    private JSONObject rest(String id) {
        return id.isEmpty() ? null : find(s.restaurants, "id", id);
    }

    /** The restaurant named by the first given parameter that names one, else the caller's current restaurant. */
    private JSONObject restOf(Req r, String... keys) {
        for (String k : keys) {
            JSONObject rs = rest(r.p(k));
            if (rs != null) {
                return rs;
            }
        }
        return r.user == null ? null : rest(r.user.optString("cur_rest"));
    }

    private JSONObject favourite(String userId, String restId) {
        return latest(s.favourites, f -> f.optString("user").equals(userId) && f.optString("restaurant").equals(restId));
    }

    private String genericQr(JSONObject rs) {
        return s.cfg("genericPrefix") + "-" + rs.optString("generic_qr");
    }

    private ZonedDateTime now(JSONObject rs) {
        String z = rs.optString("time_zone", s.cfg("timeZone"));
        return ZonedDateTime.now(z.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(z));
    }

    private static JSONArray slots(JSONObject rs, String kind, String day) {
        JSONObject hours = rs.optJSONObject("hours");
        Object h = hours == null ? null : hours.opt(kind);
        String v = h instanceof JSONObject ? ((JSONObject) h).optString(day, "Closed") : h == null ? "Closed" : h.toString();
        JSONArray a = new JSONArray();
        for (String slot : v.split(",")) {
            String[] se = slot.trim().split("-");
            a.put(se.length == 2 ? o("restaurant_hours_type", kind, "day", day, "start_time", se[0].trim(), "end_time", se[1].trim(), "status", "open")
                    : o("restaurant_hours_type", kind, "day", day, "start_time", "Closed", "end_time", "", "status", "close"));
        }
        return a;
    }

    private static int minutes(String hm) {
        String[] p = hm.trim().split(" ");
        String[] x = p[0].split(":");
        return (i(x[0]) % 12 + (p.length > 1 && p[1].equalsIgnoreCase("PM") ? 12 : 0)) * 60 + (x.length > 1 ? i(x[1]) : 0);
    }

    private boolean open(JSONObject rs, String kind) {
        ZonedDateTime now = now(rs);
        int t = now.getHour() * 60 + now.getMinute();
        JSONArray a = slots(rs, kind, now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
        for (int k = 0; k < a.length(); k++) {
            JSONObject e = a.optJSONObject(k);
            if ("open".equals(e.optString("status"))) {
                int st = minutes(e.optString("start_time")), en = minutes(e.optString("end_time"));
                if (st <= en ? t >= st && t <= en : t >= st || t <= en) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject week(JSONObject rs, String kind) {
        JSONObject w = new JSONObject();
        for (String day : DAYS) {
            set(w, "get_" + day.toLowerCase(Locale.ROOT), slots(rs, kind, day));
        }
        return w;
    }

    /** Miles from the caller's lat/long to the restaurant; -1 when the caller's position is unknown. */
    private static double miles(Req r, JSONObject rs) {
        try {
            double la = Double.parseDouble(r.p("lat")), lo = Double.parseDouble(r.p("long"));
            return la == 0 && lo == 0 ? -1 : miles(la, lo, Double.parseDouble(rs.optString("lat")), Double.parseDouble(rs.optString("lng")));
        } catch (Exception e) {
            return -1;
        }
    }

    private static double miles(double latA, double lngA, double latB, double lngB) {
        double la = Math.toRadians(latA), lo = Math.toRadians(lngA), lb = Math.toRadians(latB), mb = Math.toRadians(lngB);
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin((mb - lo) / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    private static String dist(Req r, JSONObject rs) {
        double m = rs == null ? -1 : miles(r, rs);
        return m < 0 ? "" : String.format(Locale.US, "%.1f mi", m);
    }

    private static String firstImage(JSONObject rs) {
        JSONArray a = rs.optJSONArray("images");
        return img(a == null || a.length() == 0 ? "" : a.optString(0));
    }

    private JSONObject feedRow(Req r, JSONObject rs, JSONObject fav) {
        JSONArray promos = new JSONArray();
        for (JSONObject p : all(s.promotions, "restaurant", rs.optString("id"))) {
            if (active(p)) {
                promos.put(o("r_description", p.optString("description"), "r_end_date", p.optString("end"), "r_image", img(p.optString("image")),
                        "r_restaurantpromotions_id", p.optString("id"), "r_title", p.optString("title"), "p_promotion_type", p.optString("type")));
            }
        }
        JSONObject row = o("r_restaurant_name", rs.optString("name"), "r_restaurantmaster_id", rs.optString("id"),
                "restaurant_status", open(rs, "working") ? "Open" : "Closed", "a_averagecheck_id", rs.optString("price_level"),
                "restaurant_generic_qrcode", genericQr(rs), "distance", dist(r, rs), "r2_image", firstImage(rs), "select_promotions", promos);
        return fav == null ? set(row, "all_type_rest", arr(o("all_type_str", rs.optString("cuisine"))))
                : set(row, "u_userfavorites_id", fav.optString("id"), "all_type", rs.optString("cuisine"));
    }

    // ---------------------------------------------------------------- promotions

    private static boolean active(JSONObject p) {
        String today = LocalDate.now().toString();
        return p.optString("start").compareTo(today) <= 0 && p.optString("end", "9999").compareTo(today) >= 0;
    }

    private static boolean forKind(JSONObject p, String kind) {
        String a = p.optString("applicable_for").trim();
        for (String part : a.split(",")) {
            if (a.isEmpty() || kind(part.trim()).equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject userPromo(String userId, String promoId) {
        return latest(s.userPromos, up -> up.optString("user").equals(userId) && up.optString("promotion").equals(promoId));
    }

    private JSONObject userPromoOrNew(String userId, JSONObject p) {
        JSONObject up = userPromo(userId, p.optString("id"));
        if (up == null) {
            s.userPromos.add(up = o("id", s.id(), "user", userId, "promotion", p.optString("id"), "status", "received", "read", "Yes"));
        }
        return up;
    }

    private boolean usedUp(String userId, JSONObject p) {
        JSONObject up = userPromo(userId, p.optString("id"));
        int limit = "Multiple".equalsIgnoreCase(p.optString("redemption")) ? i(p.optString("redeem_limit")) : 1;
        return limit > 0 && up != null && i(up.optString("used")) >= limit;
    }

    private static double rowTotal(JSONObject line) {
        double mods = 0;
        for (JSONObject m : list(line, "mods")) {
            mods += d(m.optString("price"));
        }
        return i(line.optString("qty")) * (d(line.optString("unit")) + mods);
    }

    private static double deduction(JSONObject p, JSONArray lines) {
        double sub = 0, v = d(p.optString("discount")), ded = 0;
        for (int k = 0; k < lines.length(); k++) {
            sub += rowTotal(lines.optJSONObject(k));
        }
        if (sub <= 0 || sub < d(p.optString("min_order"))) {
            return 0;
        }
        String t = p.optString("detail");
        if (t.equals("pDiscountOnFB")) {
            return Math.round(sub * v) / 100.0;
        }
        if (t.equals("dDiscountOnFB")) {
            return Math.min(v, sub);
        }
        Map<String, String> listed = new HashMap<>();
        JSONArray pi = p.optJSONArray("items");
        for (int k = 0; pi != null && k < pi.length(); k++) {
            listed.put(pi.optJSONArray(k).optString(0), pi.optJSONArray(k).optString(1));
        }
        double free = 0;
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = lines.optJSONObject(k);
            if (!listed.containsKey(l.optString("item"))) {
                continue;
            }
            double unit = d(l.optString("unit"));
            int q = i(l.optString("qty"));
            switch (t) {
                case "pDiscountOnMI": ded += q * unit * v / 100; break;
                case "dDiscountOnMI": ded += q * Math.min(v, unit); break;
                case "SpPricing": ded += q * Math.max(0, unit - d(listed.get(l.optString("item")))); break;
                case "TwoForOne": ded += (q / 2) * unit; break;
                case "ThreeForOne": ded += (q / 3) * unit; break;
                case "Freebies": free = Math.max(free, unit); break;
                default: break;
            }
        }
        return Math.min(sub, Math.round((ded + free) * 100) / 100.0);
    }

    /** The promotion to apply: the preferred one if it gives a deduction, else the one with the largest deduction. */
    private JSONObject best(String userId, String restId, String kind, JSONArray lines, String prefer) {
        JSONObject best = null;
        double bd = 0;
        for (JSONObject p : s.promotions) {
            String pr = p.optString("restaurant");
            if (!active(p) || !(pr.equals(restId) || pr.equals("0")) || !forKind(p, kind) || usedUp(userId, p)) {
                continue;
            }
            double dd = deduction(p, lines);
            if (dd > 0 && p.optString("id").equals(prefer)) {
                return p;
            }
            if (dd > bd) {
                bd = dd;
                best = p;
            }
        }
        return best;
    }

    private JSONObject promo47(JSONObject p) {
        return o("r_restaurantpromotions_id", p.optString("id"), "r_restaurantmaster_id", p.optString("restaurant"), "r_title", p.optString("title"),
                "r_description", p.optString("description"), "r_start_date", p.optString("start"), "r_end_date", p.optString("end"),
                "r_promotiontypemaster_id", p.optString("type_id"), "r_type", p.optString("type"), "r_image", img(p.optString("image")));
    }

    // ---------------------------------------------------------------- carts and orders

    private JSONObject cartOf(JSONObject u, String id) {
        JSONObject c = find(s.carts, "id", id);
        return c != null && c.optString("user").equals(uid(u)) ? c : null;
    }

    private JSONObject orderOf(JSONObject u, String id) {
        JSONObject o = find(s.orders, "id", id);
        return o != null && (u == null || o.optString("user").equals(uid(u))) ? o : null;
    }

    private JSONObject lineJson(JSONObject line, boolean cart, JSONObject u) {
        JSONObject it = s.items.get(line.optString("item"));
        String pf = cart ? "u_" : "o_";
        JSONArray mods = new JSONArray();
        double modPrice = 0;
        for (JSONObject m : list(line, "mods")) {
            modPrice += d(m.optString("price"));
            mods.put(o(cart ? "u_usercartmodifierdetails_id" : "o_ordersmodifierdetails_id", m.optString("id"), pf + "menuitemmodifiers_id", m.optString("group"),
                    pf + "menuitemmodifiersoption_id", m.optString("option"), pf + "price", m.optString("price"), pf + "is_free", m.optString("free"),
                    "m_option_text", m.optString("text")));
        }
        double unit = d(line.optString("unit"));
        int recs = 0;
        for (String key : s.recommendations) {
            recs += key.endsWith(":" + line.optString("item")) ? 1 : 0;
        }
        return o(cart ? "u_usercartdetails_id" : "o_ordersdetails_id", line.optString("id"), pf + "restaurantmenumaster_id", line.optString("item"),
                pf + "item_qty", line.optString("qty"), pf + "item_price", cart ? money(unit) : num(unit),
                pf + "total_modifiers", mods.length(), pf + "total_modifiers_price", money(modPrice), pf + "row_total", money(rowTotal(line)),
                pf + "is_from_redeem", line.optString("redeem", "0"), pf + "tax_amount", "0.00", pf + "deduction_amount", "0.00",
                pf + "restaurantpromotions_id", "0", pf + "usergift_id", "0", "r_custom_type", it.optString("custom", "No"),
                "u_custome_menu_name", line.optString("name"), "total_recommendations", recs,
                "is_recommended", s.recommendations.contains(uid(u) + ":" + line.optString("item")) ? "1" : "0",
                cart ? "menu_name" : "r_name", it.optString("name"), "select_modifiers", mods);
    }

    /** The E25/E29 summary of a cart or an order. */
    private JSONObject summary(JSONObject c, boolean cart) {
        JSONArray lines = c.optJSONArray("lines");
        double gross = 0;
        int qty = 0;
        for (int k = 0; k < lines.length(); k++) {
            gross += rowTotal(lines.optJSONObject(k));
            qty += i(lines.optJSONObject(k).optString("qty"));
        }
        JSONObject p = find(s.promotions, "id", c.optString("promo"));
        double ded = p == null ? 0 : deduction(p, lines);
        p = ded > 0 ? p : null;
        JSONObject max = best(c.optString("user"), c.optString("restaurant"), c.optString("kind"), lines, "");
        JSONObject o = cart ? o("u_usercart_id", c.optString("id"), "u_order_type", c.optString("label"), "u_status", c.optString("status"),
                "u_total_cart_item", qty, "u_total_cart_amount", money(gross - ded), "u_total_deduction_amount", money(ded), "u_total_tax", "0.00",
                "u_userstripecustomer_id", user(c.optString("user")).optString("cust_id"))
                : o("o_orders_id", c.optString("id"), "o_order_type", c.optString("label"), "o_status", c.optString("status"),
                "o_total_ordered_item", qty, "o_total_order_amount", money(gross - ded), "o_total_deduction_amount", money(ded),
                "o_total_real_discount", money(ded), "o_total_tax", "0.00", "o_final_tax", "0.00");
        return set(o, "gift_deduction", "0.00", "promo_deduction", money(ded), "max_promotion", money(max == null ? 0 : deduction(max, lines)),
                "r_promotion_code", p == null ? "0" : p.optString("id"), "r_title", p == null ? "" : p.optString("title"),
                "r_promotion_detail_type", p == null ? "" : p.optString("detail"), "p_promotion_master_type", p == null ? "" : p.optString("type"));
    }

    private void accept(JSONObject ord) {
        Runnable acc = () -> {
            synchronized (s) {
                if ("Pending".equals(ord.optString("status"))) {
                    set(ord, "status", "Accepted");
                } else if (!isOpen(ord)) {
                    return; // a tab closed or completed meanwhile is not accepted any more
                }
            }
            publish(ord, "ORDER_ACCEPTED", 0);
        };
        if (acceptDelayMs <= 0) {
            set(ord, "status", "Pending".equals(ord.optString("status")) ? "Accepted" : ord.optString("status"));
            timer.execute(() -> publish(ord, "ORDER_ACCEPTED", 0));
        } else {
            timer.schedule(acc, acceptDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Publishes on the order's channels as the app names them (venue_table_order, user_venue_order, user_venueName_order),
     * then waits up to awaitMs for their subscribers to fetch it.
     */
    private void publish(JSONObject ord, String message, long awaitMs) {
        String u = ord.optString("user"), r = ord.optString("restaurant"), o = ord.optString("id"), name, key;
        synchronized (s) {
            JSONObject rs = rest(r);
            name = rs == null ? "" : rs.optString("name");
            key = s.cfg.optString("pubsubKey");
        }
        for (String ch : new String[]{r + "_" + ord.optString("table") + "_" + o, u + "_" + r + "_" + o, u + "_" + name + "_" + o}) {
            String channel = ch.replace(' ', '_');
            pubsub.awaitDelivery(key, channel, pubsub.publish(key, channel, null, message), awaitMs);
        }
    }

    // ---------------------------------------------------------------- cards

    private JSONObject defaultCard(JSONObject u) {
        return cardOf(u, u.optString("default_card"));
    }

    private JSONObject cardOf(JSONObject u, String id) {
        JSONObject c = find(s.cards, "card_id", id);
        return c != null && c.optString("user").equals(uid(u)) ? c : null;
    }

    private static int month(String m) {
        String l = m.trim().toLowerCase(Locale.ROOT);
        for (int k = 0; k < 12 && l.length() >= 3; k++) {
            if (l.startsWith(MONTHS[k])) {
                return k + 1;
            }
        }
        return i(l);
    }

    private static int year(String y) {
        int v = i(y);
        return v > 0 && v < 100 ? 2000 + v : v;
    }

    private static boolean expired(int m, int y) {
        LocalDate t = LocalDate.now();
        return m < 1 || m > 12 || y * 12 + m < t.getYear() * 12 + t.getMonthValue();
    }

    private static String brand(String n) {
        String[][] p = {{"34", "American Express"}, {"37", "American Express"}, {"35", "JCB"}, {"60", "Discover"}, {"62", "Discover"},
                {"64", "Discover"}, {"65", "Discover"}, {"30", "Diners Club"}, {"36", "Diners Club"}, {"38", "Diners Club"},
                {"39", "Diners Club"}, {"4", "Visa"}, {"5", "MasterCard"}};
        for (String[] e : p) {
            if (n.startsWith(e[0])) {
                return e[1];
            }
        }
        return "Unknown";
    }

    /** Plain digits, or the app's encoding: RNCryptor v3 data, Base64, with URL characters replaced by e_Oxx. */
    private String cardDigits(String enc) throws Exception {
        if (enc.matches("\\d{12,19}")) {
            return enc;
        }
        byte[] d = Base64.getDecoder().decode(enc.replace("e_O2B", "+").replace("e_O2F", "/").replace("e_O3D", "=").replaceAll("\\s", ""));
        int n = d.length;
        char[] pw = s.cfg("cardPassword").toCharArray();
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] ek = f.generateSecret(new PBEKeySpec(pw, Arrays.copyOfRange(d, 2, 10), 10000, 256)).getEncoded();
        byte[] hk = f.generateSecret(new PBEKeySpec(pw, Arrays.copyOfRange(d, 10, 18), 10000, 256)).getEncoded();
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hk, "HmacSHA256"));
        mac.update(d, 0, n - 32);
        if (d[0] != 3 || !MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(d, n - 32, n))) {
            throw new Reject("Invalid card number.");
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ek, "AES"), new IvParameterSpec(Arrays.copyOfRange(d, 18, 34)));
        return new String(c.doFinal(d, 34, n - 66), StandardCharsets.UTF_8).replaceAll("\\D", "");
    }

    private JSONObject cardState(JSONObject u) {
        JSONObject c = defaultCard(u);
        return c == null ? o("error_message", "Please add Card from Payment")
                : o("error_message", "", "default_card", c.optString("card_id"), "last4", c.optString("last4"), "exp_month", c.optString("month"),
                "exp_year", c.optString("year"));
    }

    private JSONArray cardList(JSONObject u) {
        JSONArray a = new JSONArray();
        for (JSONObject c : all(s.cards, "user", uid(u))) {
            a.put(o("card_id", c.optString("card_id"), "last4", c.optString("last4"), "brand", c.optString("brand"), "p_expiration_month", c.optString("month"),
                    "exp_year", c.optString("year"), "name", c.optString("name"), "cvc_check", "pass", "p_zip_code", c.optString("zip"),
                    "p_country_id", c.optString("country")));
        }
        return a;
    }

    private JSONObject fees(JSONObject rs) {
        JSONObject f = rs.optJSONObject("fees") == null ? new JSONObject() : rs.optJSONObject("fees");
        String ap = f.optString("app_pct", "0"), ac = f.optString("app_cent", "0"), rp = f.optString("rest_pct", "0"), rc = f.optString("rest_cent", "0");
        return o("r_app_feepercentage", ap, "r_app_fee_cent", ac, "r_restaurant_fee_percentage", rp, "r_restaurant_fee_cent", rc,
                "r_app_fee_percentage_hotel", ap, "r_app_fee_cent_hotel", ac, "r_restaurant_fee_percentage_hotel", rp, "r_restaurant_fee_cent_hotel", rc);
    }

    // ---------------------------------------------------------------- directions

    private static void encode(long v, StringBuilder b) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            b.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        b.append((char) (v + 63));
    }

    private static JSONObject latLng(double lat, double lng) throws Exception {
        return new JSONObject().put("lat", lat).put("lng", lng);
    }

    /**
     * Only "lat,lng" pairs are read, and text that does not parse gives NOT_FOUND, whereas the
     * Google Directions API also geocodes addresses. The route is always one step with empty
     * addresses. Its polyline holds just the two end points, so it is a straight line rather than
     * the road-following route the real API returns.
     */
    private static String directions(Req r) throws Exception {
        String[] a = r.p("origin").split(","), b = r.p("destination").split(",");
        double la, lo, lb, mb;
        try {
            la = Double.parseDouble(a[0]);
            lo = Double.parseDouble(a[1]);
            lb = Double.parseDouble(b[0]);
            mb = Double.parseDouble(b[1]);
        } catch (Exception e) {
            return new JSONObject().put("status", "NOT_FOUND").put("routes", new JSONArray()).toString();
        }
        StringBuilder pts = new StringBuilder();
        encode(Math.round(la * 1e5), pts);
        encode(Math.round(lo * 1e5), pts);
        encode(Math.round(lb * 1e5) - Math.round(la * 1e5), pts);
        encode(Math.round(mb * 1e5) - Math.round(lo * 1e5), pts);
        // The distance is the great-circle distance, not a road distance as Google gives. For
        // example, 10000 m gives the texts "10.0 km" and "14 mins" (10000 / 667 in integer
        // division) and a duration value of 899 seconds.
        long meters = Math.round(miles(la, lo, lb, mb) * 1609.344);
        JSONObject dist = new JSONObject().put("text", String.format(Locale.US, "%.1f km", meters / 1000.0)).put("value", meters);
        JSONObject dur = new JSONObject().put("text", Math.max(1, meters / 667) + " mins").put("value", meters * 60 / 667);
        JSONObject step = new JSONObject().put("distance", dist).put("duration", dur).put("start_location", latLng(la, lo))
                .put("end_location", latLng(lb, mb)).put("polyline", new JSONObject().put("points", pts.toString()))
                .put("html_instructions", "Head to the destination").put("travel_mode", "DRIVING");
        JSONObject leg = new JSONObject().put("distance", dist).put("duration", dur).put("start_location", latLng(la, lo))
                .put("end_location", latLng(lb, mb)).put("start_address", "").put("end_address", "").put("steps", arr(step));
        return new JSONObject().put("status", "OK").put("routes", arr(new JSONObject().put("summary", "Direct").put("legs", arr(leg))
                .put("overview_polyline", new JSONObject().put("points", pts.toString())))).toString();
    }

    // ---------------------------------------------------------------- routing table

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    private void routes() {
        on("/maps/api/directions/json", Backend::directions);

        // A. Start-up
        on(W + "list_version", r -> ok(arr(o("v_version_number", s.cfg("version")))));
        on(W + "get_white_label_listing", r -> ok(arr(s.settings)));

        // B. Account
        on(W + "user_registration", r -> {
            String email = r.p("email").trim();
            if (email.isEmpty() || r.p("password").isEmpty()) {
                return fail("Email and password are required.");
            }
            if (byEmail(email) != null) {
                return fail("Email already registered.");
            }
            JSONObject u = o("id", s.id(), "name", r.p("name"), "email", email, "password", r.p("password"), "phone", r.p("phone_number").trim(),
                    "country_code", r.p("country_code"), "dob", r.p("birthday").isEmpty() ? "0000-00-00" : r.p("birthday"),
                    "gender", gender(r.p("gender")), "lat", r.p("lat"), "long", r.p("long"), "status", "Notverified", "city", "", "state", "");
            s.users.add(u);
            newCode(u);
            return okm("Registration successful. Please verify your phone number.", arr(o("u_users_id", uid(u), "u_status", "Notverified",
                    "cust_id", "", "quickblox_id", "", "quickblox_email", "", "quickblox_password", "")));
        });
        on(W + "verify_phone_number", r -> {
            JSONObject u = r.user;
            if (u == null || u.optString("code").isEmpty() || !u.optString("code").equals(r.p("verification_code").trim())) {
                return fail("Invalid verification code.");
            }
            set(u, "status", "Active", "device_token", r.p("device_token"));
            if (!u.optString("pending_phone").isEmpty()) {
                set(u, "phone", u.optString("pending_phone"), "pending_phone", "");
            }
            String token = issueToken(u, r.p("device_id"));
            return okm("Phone number verified.", o("user_verification", arr(o("u_users_id", uid(u))),
                    "generate_access_token", arr(o("access_token", token)), "select_user", arr(profile(u))));
        });
        on(W + "resend_verification_code", r -> {
            JSONObject u = me(r);
            String phone = r.p("phone_no").trim();
            if (!phone.isEmpty() && !phone.equals(u.optString("phone"))) {
                set(u, "pending_phone", phone);
            }
            newCode(u);
            return okm("A new verification code has been sent.", arr(o()));
        });
        on(W + "change_mobile_number", r -> {
            JSONObject u = me(r);
            String m = r.p("mobile_number").trim();
            if (m.isEmpty()) {
                return fail("Please enter a mobile number.");
            }
            for (JSONObject other : s.users) {
                if (other != u && other.optString("phone").equals(m)) {
                    return fail("This mobile number is already registered.");
                }
            }
            set(u, "pending_phone", m);
            newCode(u);
            return okm("A verification code has been sent to your new number.", arr(o()));
        });
        on(W + "user_login", r -> {
            JSONObject u = byEmail(r.p("email").trim());
            if (u == null || !u.optString("password").equals(r.p("password"))) {
                return fail("Invalid email or password.");
            }
            String token = issueToken(u, r.p("device_id"));
            set(u, "device_token", r.p("device_token"));
            if ("Notverified".equals(u.optString("status"))) {
                newCode(u);
            }
            JSONObject ord = latest(s.orders, x -> x.optString("user").equals(uid(u)) && isOpen(x) && !"takeout".equals(x.optString("kind")));
            JSONObject cart = latest(s.carts, x -> x.optString("user").equals(uid(u)) && "active".equals(x.optString("status"))
                    && !"takeout".equals(x.optString("kind")));
            JSONObject rs = rest(ord != null ? ord.optString("restaurant") : u.optString("sess_rest"));
            JSONObject data = set(profile(u), "cust_id", u.optString("cust_id"), "pre_order_id", ord == null ? "" : ord.optString("id"),
                    "user_cart_id", cart == null ? "0" : cart.optString("id"), "restaurant_id", rs == null ? "" : rs.optString("id"),
                    "restaurant_name", rs == null ? "" : rs.optString("name"), "restaurant_qrcode", u.optString("sess_qr"),
                    "table_id", ord != null ? ord.optString("table") : u.optString("sess_table"), "qrcode_type", u.optString("sess_qrtype"),
                    "table_name", u.optString("sess_tname"), "quickblox_id", u.optString("quickblox_id"), "quickblox_email",
                    u.optString("quickblox_email"), "quickblox_password", u.optString("quickblox_password"),
                    "isMultipleChatUser", u.optString("isMultipleChatUser", "No"));
            return okm("Login successful.", o("check_username_and_pass", arr(data), "generate_access_token", arr(o("access_token", token))));
        });
        on(W + "forget_password", r -> {
            JSONObject u = byEmail(r.p("email").trim());
            if (u == null) {
                return fail("Email not registered.");
            }
            String temp = "Reset" + String.format("%04d", random.nextInt(10000));
            set(u, "password", temp, "forgot", "1");
            System.out.println("[backend] temporary password for " + u.optString("email") + ": " + temp);
            return okm("A temporary password has been sent to your email.", arr());
        });
        on(W + "user_change_password", r -> {
            JSONObject u = me(r);
            if (!u.optString("password").equals(r.p("old_password"))) {
                return fail("Current password is incorrect.");
            }
            set(u, "password", r.p("new_password"), "forgot", "0");
            return okm("Password changed successfully.", arr());
        });
        on(W + "home_screen", r -> {
            JSONObject u = me(r);
            String id = uid(u);
            int inboxUnread = 0, promoUnread = 0, rewards = 0;
            for (JSONObject m : all(s.inbox, "user", id)) {
                inboxUnread += "Yes".equals(m.optString("read")) ? 0 : 1;
            }
            for (JSONObject up : all(s.userPromos, "user", id)) {
                JSONObject p = find(s.promotions, "id", up.optString("promotion"));
                promoUnread += "Yes".equals(up.optString("read")) ? 0 : 1;
                rewards += p != null && active(p) ? 1 : 0;
            }
            return ok(arr(set(profile(u), "u_image", u.optString("image"), "u_city", u.optString("city"), "u_state", u.optString("state"),
                    "user_promotion_unread", promoUnread, "user_inbox", inboxUnread, "rewards", rewards, "gifts", "0",
                    "user_fav_restaurant", all(s.favourites, "user", id).size())));
        });
        on(W + "edit_user", r -> {
            JSONObject u = me(r);
            String email = r.p("email").trim();
            JSONObject other = email.isEmpty() ? null : byEmail(email);
            if (other != null && other != u) {
                return fail("Email already registered.");
            }
            set(u, "name", r.p("name").isEmpty() ? u.optString("name") : r.p("name"), "dob", r.p("dob").isEmpty() ? u.optString("dob") : r.p("dob"),
                    "gender", gender(r.p("gender")), "phone", r.p("phone_numbre").trim().isEmpty() ? u.optString("phone") : r.p("phone_numbre").trim(),
                    "email", email.isEmpty() ? u.optString("email") : email);
            byte[] image = r.files.get("image");
            if (image != null) {
                String key = "u" + uid(u) + "_" + s.id() + ".jpg";
                s.images.put(key, image);
                set(u, "image", BASE + "images/" + key);
            }
            return okm("Profile updated successfully.", arr(o("u_image", u.optString("image"))));
        });
        on(W + "country_list", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : s.countries) {
                a.put(o("country_id", c.optString("country_id"), "country", c.optString("country"), "country_code", c.optString("country_code"),
                        "country_phone_code", "+" + c.optString("country_code"), "country_image", img(c.optString("image_name").replace(".png", "")),
                        "image_name", c.optString("image_name")));
            }
            return ok(a);
        });

        // C. Feed, restaurant, favourites
        on(W + "feed_listing_front", r -> {
            List<JSONObject> l = new ArrayList<>(s.restaurants);
            l.removeIf(rs -> "No".equals(rs.optString("active")));
            l.sort(Comparator.comparingDouble(rs -> miles(r, rs) < 0 ? Double.MAX_VALUE : miles(r, rs)));
            JSONArray a = new JSONArray();
            for (JSONObject rs : l) {
                a.put(feedRow(r, rs, null));
            }
            return ok(a);
        });
        on(W + "user_favourite_restaurant", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject f : all(s.favourites, "user", uid(me(r)))) {
                JSONObject rs = rest(f.optString("restaurant"));
                if (rs != null) {
                    a.put(feedRow(r, rs, f));
                }
            }
            return ok(a);
        });
        on(W + "favourite_restaurant", r -> {
            JSONObject u = me(r), rs = restOf(r, "restaurant_id");
            if (rs == null) {
                return fail("Restaurant not found.");
            }
            if (favourite(uid(u), rs.optString("id")) == null) {
                s.favourites.add(o("id", s.id(), "user", uid(u), "restaurant", rs.optString("id")));
            }
            return okm("Added to your favourites.", arr());
        });
        on(W + "unfavourite_restaurant", r -> {
            JSONObject u = me(r);
            s.favourites.removeIf(f -> f.optString("user").equals(uid(u)) && f.optString("restaurant").equals(r.p("restaurant_id")));
            return okm("Removed from your favourites.", arr(o()));
        });
        on(W + "get_restaurant_profile_user", r -> {
            JSONObject rs = restOf(r, "restaurant_id");
            if (rs == null) {
                return fail("Restaurant not found.");
            }
            String id = rs.optString("id");
            boolean fav = false;
            if (r.user != null) {
                set(r.user, "cur_rest", id);
                fav = favourite(uid(r.user), id) != null;
            }
            int store = 0;
            for (JSONObject p : all(s.promotions, "restaurant", id)) {
                store += active(p) ? 1 : 0;
            }
            ZonedDateTime now = now(rs);
            JSONObject det = o("restaurant_name", rs.optString("name"), "logo", img(rs.optString("logo")), "website", rs.optString("website"),
                    "ambience", rs.optString("ambience"), "attiremaster_id", rs.optString("attire"), "parkingtypemaster_id", rs.optString("parking"),
                    "address", rs.optString("address"), "city", rs.optString("city"), "zipcode", rs.optString("zip"), "state", rs.optString("state"),
                    "country", rs.optString("country"), "about_us", rs.optString("about"), "r2_image", firstImage(rs),
                    "r_popular_nights", rs.optString("popular_nights"), "latitude", rs.optString("lat"), "longitude", rs.optString("lng"),
                    "profile_contact_no", rs.optString("phone"), "country_code", rs.optString("country_code"), "restaurant_generic_qrcode", genericQr(rs),
                    "average_checks", rs.optString("price_level"), "is_fav", fav ? "Yes" : "No", "reward_store", store,
                    "server_current_time", now.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)),
                    "server_current_day", now.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                    "takeout_on", rs.optString("takeout", "No"), "isAppointment_on", rs.optString("appointment", "No"), "isChat_on", rs.optString("chat", "No"),
                    "isDinein_on", rs.optString("dinein", "No"), "restaurant_status", open(rs, "working") ? "Open" : "Closed",
                    "restaurant_type_status", open(rs, "takeout") ? "Open" : "Closed", "quickBloxID", rs.optString("chat_id"),
                    "cuisine_type_id", rs.optString("cuisine_type_id"), "restaurant_type_id", rs.optString("restaurant_type_id"),
                    "night_life_type_id", rs.optString("night_life_type_id"));
            JSONArray images = new JSONArray(), amenities = new JSONArray();
            JSONArray ri = rs.optJSONArray("images"), ra = rs.optJSONArray("amenities");
            for (int k = 0; ri != null && k < ri.length(); k++) {
                images.put(o("image", img(ri.optString(k))));
            }
            for (int k = 0; ra != null && k < ra.length(); k++) {
                amenities.put(o("a_image", img("amenity_" + ra.optString(k).toLowerCase(Locale.ROOT).replace(' ', '_')), "a_amenitites", ra.optString(k)));
            }
            return ok(o("get_restaurant_details", arr(det), "get_rest_images", images, "get_amenities", amenities,
                    "working", week(rs, "working"), "bar", week(rs, "bar"), "takeout", week(rs, "takeout")));
        });

        // D. Scanning
        on(W + "scan_table_id", r -> {
            String code = r.p("qrcode").trim(), tableName = r.p("table_name").trim();
            JSONObject t = code.isEmpty() ? null : find(s.tables, "qr", code), rs = null;
            if (t != null) {
                rs = rest(t.optString("restaurant"));
            } else {
                for (JSONObject x : s.restaurants) {
                    if (!code.isEmpty() && (code.equalsIgnoreCase(x.optString("generic_qr")) || code.equalsIgnoreCase(genericQr(x)) || code.equals(x.optString("id")))) {
                        rs = x;
                    }
                }
                if (rs == null) {
                    return fail("Fail. Invalid QR code.");
                }
                if (tableName.isEmpty()) {
                    return fail("Fail. Please enter your table number.");
                }
                String rid = rs.optString("id");
                t = latest(s.tables, x -> x.optString("restaurant").equals(rid) && x.optString("name").equalsIgnoreCase(tableName));
                if (t == null) {
                    t = o("id", s.id(), "restaurant", rid, "name", tableName, "qr", "", "kind", "dinein");
                    s.tables.add(t);
                }
            }
            String kind = t.optString("kind");
            String status = open(rs, "bar".equals(kind) ? "bar" : "working") ? "Open" : s.cfg("closedNow");
            String hotelId = "room".equals(kind) ? t.optString("hotel") : "0";
            JSONObject hotel = find(s.hotels, "id", hotelId);
            if (r.user != null) {
                // a new visit starts with an empty cart: without an open order, the lines never sent are dropped
                String uid = uid(r.user);
                if (latest(s.orders, x -> x.optString("user").equals(uid) && isOpen(x)) == null) {
                    for (JSONObject c : all(s.carts, "user", uid)) {
                        if ("active".equals(c.optString("status"))) {
                            set(c, "lines", new JSONArray());
                        }
                    }
                }
                set(r.user, "cur_rest", rs.optString("id"), "sess_rest", rs.optString("id"), "sess_table", t.optString("id"), "sess_qr", code,
                        "sess_qrtype", r.p("qrcode_type"), "sess_tname", tableName, "sess_hotel", hotelId);
            }
            return ok(arr(o("restsaurant_status", status, "restaurant_name", rs.optString("name"), "restaurant_master_id", rs.optString("id"),
                    "r1_type", "bar".equals(kind) ? "Bar" : "room".equals(kind) ? "Room" : s.cfg("dineInLabel"),
                    "r_restauranttables_id", "dinein".equals(kind) ? t.optString("id") : "0", "restaurant_type_status", status,
                    "r_hotelmaster_id", hotelId, "hotel_name", hotel == null ? "" : hotel.optString("name"),
                    "dine_in_on", "dinein".equals(kind) && "Yes".equals(rs.optString("dinein")) ? "Yes" : "No",
                    "bar_on", "bar".equals(kind) && "Yes".equals(rs.optString("bar")) ? "Yes" : "No", "hotel_on", "room".equals(kind) ? "Yes" : "No")));
        });
        on(A + "check_hotel_qrcode", r -> {
            JSONObject h = hotel(r.p("hotel_unique_id"));
            return h == null ? fail("Fail. Invalid hotel code.") : ok(arr(o("h_address", h.optString("address"), "h_hotelmaster_id", h.optString("id"),
                    "h_hotel_name", h.optString("name"), "h_phone_no", h.optString("phone"))));
        });
        on(A + "hotel_restaurant_list_iphone", r -> {
            JSONObject h = hotel(r.p("hotel_id"));
            if (h == null) {
                return fail("Fail. Invalid hotel code.");
            }
            JSONArray a = new JSONArray(), links = h.optJSONArray("links");
            for (int k = 0; links != null && k < links.length(); k++) {
                JSONObject rs = rest(links.optJSONArray(k).optString(1));
                if (rs != null) {
                    a.put(o("h_hotelrestaurant_id", links.optJSONArray(k).optString(0), "r_restaurantmaster_id", rs.optString("id"),
                            "r_restaurant_name", rs.optString("name"), "r2_image", firstImage(rs), "restaurant_type", rs.optString("cuisine"),
                            "a_averagecheck_id", rs.optString("price_level"), "distance", dist(r, rs)));
                }
            }
            return ok(a);
        });

        // E. Menu and cart
        on("/webservice/get_menu_items_front", r -> {
            JSONObject rs = restOf(r, "restaurant_id");
            if (rs == null) {
                return fail("No menu found for this restaurant.");
            }
            String kind = kind(r.p("type"));
            boolean all = "1".equals(r.p("is_all"));
            JSONObject data = o("restaurant_setting", arr(o("r_setting_name", s.cfg("removeMenuHeaderSetting"),
                    "r_setting_value", rs.optString("remove_menu_header", "No"))));
            for (String k : new String[]{"food", "drink", "dessert"}) {
                JSONArray cats = new JSONArray();
                for (JSONObject c : all(list(rs, "menu"), "kind", k)) {
                    JSONArray items = new JSONArray();
                    for (JSONObject it : list(c, "items")) {
                        if (!"No".equals(it.optString("available")) && (all || it.optString("offered", "dinein,takeout,bar,room").contains(kind))) {
                            JSONArray size = it.optJSONArray("sizes").optJSONArray(0);
                            items.put(o("r1_restaurantmaster_id", rs.optString("id"), "r_custom_type", it.optString("custom", "No"),
                                    "menu_image", img("item_" + it.optString("id")), "menu_name", it.optString("name"),
                                    "r_description", it.optString("description"), "type", it.optString("type"), "menu_master_id", it.optString("id"),
                                    "m_menuitemsize_id", size.optString(0), "menu_price", size.optString(2)));
                        }
                    }
                    cats.put(o("cat_id", c.optString("id"), "cat_name", c.optString("name"), "get_" + k + "_items", items));
                }
                set(data, "get_categories_" + k, cats);
            }
            return ok(data);
        });
        on(A + "menu_master_detail_front", r -> {
            JSONObject it = s.items.get(r.p("menu_master_id"));
            if (it == null) {
                return fail("Menu item not found.");
            }
            JSONArray sizes = new JSONArray(), groups = new JSONArray(), sz = it.optJSONArray("sizes");
            for (int k = 0; k < sz.length(); k++) {
                sizes.put(o("size_type", sz.optJSONArray(k).optString(1), "price", sz.optJSONArray(k).optString(2), "m_menuitemsize_id", sz.optJSONArray(k).optString(0)));
            }
            for (JSONObject g : list(it, "groups")) {
                JSONArray opts = new JSONArray(), go = g.optJSONArray("options");
                for (int k = 0; k < go.length(); k++) {
                    opts.put(o("option_id", go.optJSONArray(k).optString(0), "option_text", go.optJSONArray(k).optString(1), "price", go.optJSONArray(k).optString(2)));
                }
                groups.put(o("menuitemmodifiers_id", g.optString("id"), "modifier_question", g.optString("question"), "optional_choice", g.optString("forced"),
                        "multioptional_choice", g.optString("multi"), "total_option", go.length(), "no_choices", g.optString("choices"),
                        "no_free_choices", g.optString("free"), "get_modifier_options", opts));
            }
            JSONObject rs = rest(it.optString("restaurant"));
            return ok(o("get_menu_master", arr(o("restaurantmaster_id", it.optString("restaurant"), "menumaster_id", it.optString("id"),
                    "name", it.optString("name"), "description", it.optString("description"), "type", it.optString("type"), "tags", it.optString("tags"),
                    "cuisine_type", rs.optString("cuisine"), "spice_level", it.optString("spice", "0"), "image", img("item_" + it.optString("id")),
                    "r_size_type", sz.length() > 1 ? "Multiple" : "Single", "r_preference_type_id", "", "naturepreference_type", "")),
                    "get_sizes", sizes, "get_modifier", groups));
        });
        on(A + "add_menu_to_cart", r -> {
            JSONObject u = me(r), it = s.items.get(r.p("menu_master_id"));
            if (it == null) {
                return fail("Menu item not found.");
            }
            JSONObject pre = orderOf(u, r.p("pre_order_id"));
            if (pre != null && "Completed".equals(pre.optString("status"))) {
                return env("101", "This order is already completed.", arr(o()));
            }
            if (pre != null && "Closed".equals(pre.optString("status"))) {
                return fail("Your venue has closed your tab.");
            }
            int qty = i(r.p("quantity"));
            if (qty < 1) {
                return fail("Please choose a quantity.");
            }
            JSONArray sizes = it.optJSONArray("sizes"), size = sizes.optJSONArray(0);
            for (int k = 0; k < sizes.length(); k++) {
                size = sizes.optJSONArray(k).optString(0).equals(r.p("menu_size_id")) ? sizes.optJSONArray(k) : size;
            }
            boolean custom = "Yes".equalsIgnoreCase(it.optString("custom"));
            JSONArray mods = new JSONArray();
            if (!r.p("modifier_json").isEmpty()) {
                JSONArray sel = new JSONArray(r.p("modifier_json")).optJSONObject(0).optJSONArray("modifier_option");
                for (int k = 0; sel != null && k < sel.length(); k++) {
                    JSONObject m = sel.optJSONObject(k), g = find(list(it, "groups"), "id", m.optString("menu_item_modifier_id"));
                    JSONArray opt = null, go = g == null ? new JSONArray() : g.optJSONArray("options");
                    for (int j = 0; j < go.length(); j++) {
                        opt = go.optJSONArray(j).optString(0).equals(m.optString("modifier_option_id")) ? go.optJSONArray(j) : opt;
                    }
                    if (opt == null) {
                        return fail("Invalid option selected.");
                    }
                    double price = m.has("price") ? d(m.optString("price")) : d(opt.optString(2));
                    mods.put(o("id", s.id(), "group", g.optString("id"), "option", opt.optString(0), "price", money(price),
                            "free", price == 0 && d(opt.optString(2)) > 0 ? "1" : "0", "text", opt.optString(1)));
                }
            }
            String label = r.p("order_type");
            String kind = label.isEmpty() && "0".equals(r.p("table_id")) ? "takeout" : kind(label);
            String rid = it.optString("restaurant");
            JSONObject c = cartOf(u, r.p("cart_id"));
            if (c == null || !"active".equals(c.optString("status")) || !c.optString("restaurant").equals(rid)) {
                c = latest(s.carts, x -> x.optString("user").equals(uid(u)) && "active".equals(x.optString("status"))
                        && x.optString("restaurant").equals(rid) && x.optString("kind").equals(kind));
            }
            if (c == null) {
                c = o("id", s.id(), "user", uid(u), "restaurant", rid, "kind", kind, "label", label, "status", "active", "promo", "", "lines", new JSONArray());
            }
            for (String[] kv : new String[][]{{"table_id", "table"}, {"table_name", "table_name"}, {"hotel_id", "hotel"}, {"hotel_room_no", "room"}}) {
                if (!r.p(kv[0]).isEmpty()) {
                    set(c, kv[1], r.p(kv[0]));
                }
            }
            c.optJSONArray("lines").put(o("id", s.id(), "item", it.optString("id"), "size", size.optString(0), "qty", qty,
                    "unit", num(custom ? d(r.p("item_price")) : d(size.optString(2))), "name", r.p("custom_menu_name"), "comment", r.p("comment"),
                    "redeem", "0", "mods", mods));
            s.carts.remove(c);
            s.carts.add(c);
            return okm("Item added to your cart.", arr(o("usercart_id", c.optString("id"))));
        });
        on(A + "mycart_listing", r -> {
            JSONObject u = me(r), c = cartOf(u, r.p("user_cart_id"));
            if (c == null || !"active".equals(c.optString("status"))) {
                c = latest(s.carts, x -> x.optString("user").equals(uid(u)) && "active".equals(x.optString("status")));
            }
            JSONArray lines = new JSONArray();
            for (JSONObject l : c == null ? new ArrayList<JSONObject>() : list(c, "lines")) {
                lines.put(lineJson(l, true, u));
            }
            return ok(o("usercart_details", lines, "select_user_cart", lines.length() == 0 ? arr() : arr(summary(c, true))));
        });
        on(W + "delete_mycart_item", r -> {
            JSONObject u = me(r);
            for (JSONObject c : all(s.carts, "user", uid(u))) {
                JSONArray lines = c.optJSONArray("lines");
                for (int k = 0; "active".equals(c.optString("status")) && k < lines.length(); k++) {
                    if (lines.optJSONObject(k).optString("id").equals(r.p("usercart_detail_id"))) {
                        lines.remove(k);
                        return okm("Item removed from your cart.", arr());
                    }
                }
            }
            return fail("Item not found in your cart.");
        });
        on("/app/qr_code/apply_max_promotion_takeout.php", r -> {
            JSONObject c = find(s.carts, "id", r.p("user_cart_id"));
            if (c == null || !"active".equals(c.optString("status")) || (r.user != null && !c.optString("user").equals(uid(r.user)))) {
                return o("true", "1", "success", "0", "message", "Cart not found.");
            }
            JSONObject b = best(c.optString("user"), c.optString("restaurant"), c.optString("kind"), c.optJSONArray("lines"), r.p("app_promo_id"));
            set(c, "promo", b == null ? "" : b.optString("id"));
            return o("true", "1", "success", "1", "message", b == null ? "No promotion applies to this cart." : "Promotion applied.");
        });

        // F. Tab, service, payment
        on(W + "my_order", r -> {
            JSONObject u = me(r), c = cartOf(u, r.p("user_cart_id"));
            if (c != null && "ordered".equals(c.optString("status"))) {
                JSONObject done = orderOf(u, c.optString("order"));
                if (done != null && isOpen(done)) {
                    return ok(arr(o("orders_id", done.optString("id"))));
                }
            }
            boolean takeout = "1".equals(r.p("is_takeout"));
            if (c == null || !"active".equals(c.optString("status"))) {
                c = latest(s.carts, x -> x.optString("user").equals(uid(u)) && "active".equals(x.optString("status"))
                        && "takeout".equals(x.optString("kind")) == takeout);
            }
            if (c == null || c.optJSONArray("lines").length() == 0) {
                return fail("Your cart is empty.");
            }
            JSONObject cart = c, pre = orderOf(u, r.p("pre_order_id"));
            if (pre != null && "Completed".equals(pre.optString("status"))) {
                return fail("This order is already completed.");
            }
            JSONObject ord = pre != null && isOpen(pre) && pre.optString("restaurant").equals(c.optString("restaurant")) ? pre
                    : latest(s.orders, x -> x.optString("user").equals(uid(u)) && isOpen(x) && x.optString("restaurant").equals(cart.optString("restaurant"))
                    && x.optString("kind").equals(cart.optString("kind")));
            if (ord == null) {
                ord = o("id", s.id(), "user", uid(u), "restaurant", c.optString("restaurant"), "kind", c.optString("kind"), "label", c.optString("label"),
                        "status", "Pending", "lines", new JSONArray(), "promo", "", "table", "0", "created", now());
                s.orders.add(ord);
            }
            for (String k : new String[]{"table", "table_name", "hotel", "room", "promo"}) {
                if (!c.optString(k).isEmpty()) {
                    set(ord, k, c.optString(k));
                }
            }
            for (JSONObject l : list(c, "lines")) {
                ord.optJSONArray("lines").put(l);
            }
            set(c, "status", "ordered", "order", ord.optString("id"));
            accept(ord);
            return okm("Your order has been placed.", arr(o("orders_id", ord.optString("id"))));
        });
        on(A + "myorder_listing", r -> {
            JSONObject ord = tabOrder(r);
            if (ord == null) {
                return fail("There is no order yet.");
            }
            if (isOpen(ord)) {
                JSONObject b = best(ord.optString("user"), ord.optString("restaurant"), ord.optString("kind"), ord.optJSONArray("lines"), r.p("app_promo_id"));
                set(ord, "promo", b == null ? "" : b.optString("id"));
            }
            JSONObject owner = user(ord.optString("user"));
            JSONArray lines = new JSONArray();
            for (JSONObject l : list(ord, "lines")) {
                lines.put(lineJson(l, false, owner));
            }
            return ok(o("order_details", lines, "select_my_order", arr(summary(ord, false))));
        });
        on(W + "check_order_status", r -> {
            JSONObject ord = orderOf(null, r.p("order_id"));
            if (ord == null && r.user != null) {
                ord = latest(s.orders, x -> x.optString("user").equals(uid(r.user)));
            }
            String st = ord == null ? "" : ord.optString("status");
            return isOpen(st) ? ok(arr(o("o_status", "1"))) : "Completed".equals(st) ? ok(arr(o("o_status", "0")))
                    : env("0", "Your venue has closed your tab.", arr(o()));
        });
        on(W + "check_order_completed", r -> {
            String st = tab(r);
            return "Pending".equals(st) ? env("0", "Please wait for the venue to confirm your order.", arr(o("is_pending", "1")))
                    : "Completed".equals(st) ? env("101", "This order is already completed.", arr(o()))
                    : isOpen(st) ? ok(arr(o())) : env("0", "Your venue has closed your tab.", arr(o()));
        });
        on(W + "confirm_order", r -> {
            String st = tab(r);
            if ("Pending".equals(st)) {
                return env("0", "Please wait for the venue to confirm your order.", arr(o("is_pending", "1")));
            }
            if (!isOpen(st)) {
                return env("0", "This tab is already closed.", arr(o()));
            }
            set(tabOrder(r), "status", "BillRequested", "bill_requested", now());
            return okm("You can now pay your bill.", arr(o()));
        });
        on(A + "call_server", r -> {
            String st = tab(r);
            if ("Completed".equals(st)) {
                return env("101", "This order is already completed.", arr());
            }
            if (!isOpen(st) || "Pending".equals(st)) {
                return fail("Pending".equals(st) ? "Please wait for the venue to confirm your order." : "Your venue has closed your tab.");
            }
            s.tickets.add(o("id", s.id(), "type", r.p("notification_type"), "user", uid(me(r)), "restaurant", r.p("restaurant_id"),
                    "table", r.p("table_name").isEmpty() ? r.p("table_id") : r.p("table_name"), "order", tabOrder(r).optString("id"), "time", now()));
            return okm("Your server has been notified.", arr());
        });
        on(W + "user_recommend_menu", r -> {
            s.recommendations.add(uid(me(r)) + ":" + r.p("menu_master_id"));
            return okm("Thanks for your recommendation.", arr());
        });
        on(W + "remove_recommend_menu", r -> {
            s.recommendations.remove(uid(me(r)) + ":" + r.p("menu_master_id"));
            return okm("Recommendation removed.", arr());
        });
        on(A + "get_restaurant_fees", r -> {
            JSONObject rs = restOf(r, "restaurant_id");
            return rs == null ? fail("Restaurant not found.") : ok(arr(fees(rs)));
        });
        on(A + "get_fees_and_stripe_details", r -> {
            JSONObject u = me(r), rs = restOf(r, "restaurant_id");
            if (rs == null) {
                return fail("Restaurant not found.");
            }
            return ok(o("get_restaurant_fees", arr(fees(rs)), "list_cards", cardList(u), "stripe_get_cust", arr(cardState(u))));
        });
        on(A + "mobile_user_payment", r -> {
            JSONObject u = me(r), ord = orderOf(u, r.p("order_id"));
            if (ord == null) {
                ord = latest(s.orders, x -> x.optString("user").equals(uid(u)) && isOpen(x) && x.optString("restaurant").equals(r.p("restaurant_id")));
            }
            JSONObject fromCart = cartOf(u, r.p("cart_id"));
            if (ord == null && fromCart != null) {
                ord = orderOf(u, fromCart.optString("order"));
            }
            JSONObject card = defaultCard(u);
            String error = ord == null ? "Order not found." : !isOpen(ord) ? "This order is already closed." : card == null ? "Please add Card from Payment"
                    : expired(i(card.optString("month")), i(card.optString("year"))) ? "Your card has expired."
                    : !approvePayments ? "Payment was not approved." : "";
            if (!error.isEmpty()) {
                return refuse(error);
            }
            String oid = ord.optString("id");
            s.payments.add(o("id", s.id(), "order", oid, "user", uid(u), "card", card.optString("card_id"), "card_type", r.p("card_type"),
                    "last4", r.p("card_number"), "total", r.p("order_total"), "tip", r.p("tip"), "tax_fee", r.p("updated_tax"),
                    "service_fee", r.p("iphone_application_fees"), "amount", r.p("payment_amount"), "time", now()));
            set(ord, "status", "Completed", "paid", now());
            for (JSONObject c : all(s.carts, "user", uid(u))) {
                if (c.optString("order").equals(oid) || c == fromCart) {
                    set(c, "status", "closed");
                }
            }
            set(u, "sess_rest", "", "sess_table", "", "sess_qr", "", "sess_qrtype", "", "sess_tname", "", "sess_hotel", "");
            JSONObject p = find(s.promotions, "id", ord.optString("promo"));
            if (p != null) {
                JSONObject up = userPromoOrNew(uid(u), p);
                set(up, "used", i(up.optString("used")) + 1);
                set(p, "total_redeemed", i(p.optString("total_redeemed")) + 1);
            }
            JSONObject rs = rest(ord.optString("restaurant"));
            s.inbox.add(o("id", s.id(), "user", uid(u), "restaurant", ord.optString("restaurant"), "type", "Receipt",
                    "title", "Receipt from " + (rs == null ? "" : rs.optString("name")), "description", "Payment received. Thank you.",
                    "receipt", oid, "total", money(d(r.p("payment_amount"))), "added", now(), "read", "No"));
            return okm("Payment successful.", arr(o("error_message", "")));
        });

        // G. Cards
        Handler saveCard = r -> {
            JSONObject u = me(r);
            String digits;
            try {
                digits = cardDigits(r.p("card_number"));
            } catch (Exception e) {
                digits = "";
            }
            int m = month(r.p("exp_month")), y = year(r.p("exp_year"));
            String err = digits.length() < 12 ? "Invalid card number." : expired(m, y) ? "Your card has expired or the expiry date is invalid."
                    : !r.p("cvc").matches("\\d{3,4}") ? "Invalid security code." : r.p("zip_code").trim().isEmpty() ? "Please enter your zip code." : "";
            if (!err.isEmpty()) {
                return refuse(err);
            }
            if (u.optString("cust_id").isEmpty()) {
                set(u, "cust_id", "cus_" + s.id());
            }
            JSONObject c = o("card_id", "card_" + s.id(), "user", uid(u), "last4", digits.substring(digits.length() - 4), "brand", brand(digits),
                    "month", m, "year", y, "zip", r.p("zip_code").trim(), "country", r.p("country"), "name", r.p("name").isEmpty() ? u.optString("name") : r.p("name"));
            s.cards.add(c);
            if (defaultCard(u) == null) {
                set(u, "default_card", c.optString("card_id"));
            }
            return okm("Your card has been saved.", arr(o("error_message", "", "card_id", c.optString("card_id"), "cust_id", u.optString("cust_id"))));
        };
        on(A + "stripe_create_customer", saveCard);
        on(A + "save_user_card_stripe", saveCard);
        on(W + "stripe_view_card_detail", r -> {
            JSONObject c = cardOf(me(r), r.p("card_id"));
            if (c == null) {
                return refuse("Card not found.");
            }
            JSONObject country = find(s.countries, "country_id", c.optString("country"));
            return ok(arr(o("card_number", c.optString("last4"), "brand", c.optString("brand"), "exp_month", c.optString("month"),
                    "exp_year", c.optString("year"), "error_message", "", "zipcode", c.optString("zip"),
                    "country", country == null ? c.optString("country") : country.optString("country"))));
        });
        on(W + "stripe_change_default_card", r -> {
            JSONObject u = me(r), c = cardOf(u, r.p("card_id"));
            if (c == null) {
                return refuse("Card not found.");
            }
            set(u, "default_card", c.optString("card_id"));
            return okm("Default card changed.", arr(o("error_message", "")));
        });
        on(A + "stripe_customer_list", r -> ok(arr(cardState(me(r)))));
        on(A + "stripe_list_cards", r -> ok(cardList(me(r))));
        on(W + "stripe_update_card", r -> {
            JSONObject c = cardOf(me(r), r.p("card_id"));
            int m = month(r.p("exp_month")), y = year(r.p("exp_year"));
            if (c == null || expired(m, y)) {
                return refuse(c == null ? "Card not found." : "Your card has expired or the expiry date is invalid.");
            }
            set(c, "month", m, "year", y);
            if (!r.p("address_zip").trim().isEmpty()) {
                set(c, "zip", r.p("address_zip").trim());
            }
            JSONObject country = find(s.countries, "country", r.p("address_country"));
            if (!r.p("address_country").isEmpty()) {
                set(c, "country", country == null ? r.p("address_country") : country.optString("country_id"));
            }
            return okm("Your card has been updated.", arr(o("error_message", "")));
        });
        on(W + "stripe_delete_card", r -> {
            JSONObject u = me(r), c = cardOf(u, r.p("card_id"));
            if (c == null) {
                return refuse("Card not found.");
            }
            s.cards.remove(c);
            if (c.optString("card_id").equals(u.optString("default_card"))) {
                JSONObject next = latest(s.cards, x -> x.optString("user").equals(uid(u)));
                set(u, "default_card", next == null ? "" : next.optString("card_id"));
            }
            return okm("Your card has been deleted.", arr(o("error_message", "")));
        });

        // H. Promotions and rewards
        on("/webservice/reward_store_feed", r -> {
            JSONObject rs = restOf(r, "restaurant_id");
            JSONArray general = new JSONArray(), own = new JSONArray();
            for (JSONObject p : s.promotions) {
                if (active(p) && "0".equals(p.optString("restaurant"))) {
                    general.put(promo47(p));
                } else if (active(p) && rs != null && p.optString("restaurant").equals(rs.optString("id"))) {
                    own.put(promo47(p));
                }
            }
            return ok(o("restaurant_promotion_general", general, "restaurant_promotion", own));
        });
        on("/webservice/redeem_user_list", r -> {
            JSONObject u = me(r), rs = restOf(r, "restaurant_id");
            String kind = kind(r.p("type"));
            JSONArray general = new JSONArray(), own = new JSONArray();
            for (JSONObject p : s.promotions) {
                if (active(p) && forKind(p, kind) && !usedUp(uid(u), p) && "0".equals(p.optString("restaurant"))) {
                    general.put(promo47(p));
                }
            }
            for (JSONObject up : all(s.userPromos, "user", uid(u))) {
                JSONObject p = find(s.promotions, "id", up.optString("promotion"));
                if (p != null && rs != null && active(p) && forKind(p, kind) && !usedUp(uid(u), p) && p.optString("restaurant").equals(rs.optString("id"))) {
                    own.put(set(promo47(p), "u_userpromotions_id", up.optString("id")));
                }
            }
            return ok(o("restaurant_promotion_general", general, "restaurant_promotion", own));
        });
        on(W + "promotion_detail_front", r -> {
            JSONObject p = find(s.promotions, "id", r.p("promotion_id"));
            JSONObject byUp = find(s.userPromos, "id", r.p("promotion_id"));
            p = p == null && byUp != null ? find(s.promotions, "id", byUp.optString("promotion")) : p;
            if (p == null) {
                return fail("Promotion not found.");
            }
            JSONObject up = r.user == null ? null : userPromo(uid(r.user), p.optString("id"));
            if (up != null) {
                set(up, "read", "Yes");
            }
            JSONArray menu = new JSONArray(), pi = p.optJSONArray("items");
            for (int k = 0; pi != null && k < pi.length(); k++) {
                JSONObject it = s.items.get(pi.optJSONArray(k).optString(0));
                menu.put(o("r_promotionmenuitem_id", String.valueOf(k + 1), "r_restaurantmenumaster_id", pi.optJSONArray(k).optString(0),
                        "r_restaurantpromotions_id", p.optString("id"), "r_sp_price", pi.optJSONArray(k).optString(1),
                        "r1_name", it == null ? "" : it.optString("name"), "m_type", it == null ? "" : it.optString("type")));
            }
            return ok(o("select_promotion", arr(o("r_restaurantpromotions_id_1", p.optString("id"), "r_restaurantmaster_id", p.optString("restaurant"),
                    "r_title", p.optString("title"), "r_description", p.optString("description"), "r_promotiontypemaster_id", p.optString("type_id"),
                    "r_image", img(p.optString("image")), "r_start_date", p.optString("start"), "r_end_date", p.optString("end"),
                    "r_applicable_for", p.optString("applicable_for"), "r_discount_value", p.optString("discount"), "r_fine_print", p.optString("fine_print"),
                    "r_redeem_limit", p.optString("redeem_limit"), "r_promotion_detail_type", p.optString("detail"),
                    "r_redeemption_option", p.optString("redemption"), "user_promotion_saved", up != null && "saved".equals(up.optString("status")) ? "Yes" : "No",
                    "r_minimumorder_amount", p.optString("min_order", "0"), "r_promotion_code", p.optString("id"), "r_total_redeem_amount", "0",
                    "r_total_redeem", p.optString("total_redeemed", "0"), "r_type", p.optString("type"))), "select_applicable_menu", menu));
        });
        on("/webservice/save_my_reward", r -> {
            JSONObject u = me(r), up = find(all(s.userPromos, "user", uid(u)), "id", r.p("user_promotion_id"));
            if (up == null) {
                JSONObject p = find(s.promotions, "id", r.p("restaurant_promotion_id"));
                if (p == null) {
                    return fail("Promotion not found.");
                }
                up = userPromoOrNew(uid(u), p);
            }
            if ("saved".equals(up.optString("status"))) {
                return fail("Reward already saved.");
            }
            set(up, "status", "saved");
            return okm("Reward saved.", arr(o("u_userpromotions_id", up.optString("id"))));
        });
        on("/webservice/user_received_rewards", r -> rewards(r, false));
        on("/webservice/user_saved_rewards", r -> rewards(r, true));

        // I. Appointments, feedback, support, inbox
        on(W + "save_appointment", r -> {
            JSONObject u = me(r), rs = restOf(r, "restaurant_id");
            if (rs == null) {
                return fail("Please choose a restaurant first.");
            }
            if (!r.p("date").matches("\\d{4}-\\d{2}-\\d{2}") || !r.p("time").matches("\\d{1,2}:\\d{2}")) {
                return fail("Please choose a date and time.");
            }
            String id = s.id();
            s.appointments.add(o("id", id, "user", uid(u), "restaurant", rs.optString("id"), "date", r.p("date"), "time", r.p("time") + ":00",
                    "note", r.p("message"), "status", "Pending", "added", now()));
            s.inbox.add(o("id", id, "user", uid(u), "restaurant", rs.optString("id"), "type", "Appointment", "title", "Appointment at " + rs.optString("name"),
                    "description", r.p("message"), "added", now(), "read", "No", "appointment", id));
            return okm("Your appointment request has been sent.", arr());
        });
        on(W + "update_appointment", r -> {
            JSONObject u = me(r);
            List<JSONObject> mine = all(s.appointments, "user", uid(u));
            JSONObject a = find(mine, "id", r.p("usersinbox_id"));
            a = a == null ? find(mine, "id", r.p("status")) : a;
            if (a == null) {
                return fail("Appointment not found.");
            }
            set(a, "date", r.p("date"), "time", r.p("time") + ":00", "note", r.p("message"), "status", "Pending", "modified", now());
            return okm("Your appointment has been updated.", arr());
        });
        on(A + "appointment_listing", r -> {
            JSONObject u = me(r), rs = restOf(r, "restaurant_id");
            JSONArray a = new JSONArray();
            for (int k = s.appointments.size() - 1; k >= 0; k--) {
                JSONObject x = s.appointments.get(k);
                if (x.optString("user").equals(uid(u)) && (rs == null || x.optString("restaurant").equals(rs.optString("id")))) {
                    a.put(o("userinbox_id", x.optString("id"), "date", x.optString("date"), "time", x.optString("time"), "description", x.optString("note"),
                            "appointment_status", x.optString("status")));
                }
            }
            return ok(a);
        });
        on(W + "add_restaurant_feedback", r -> {
            JSONObject u = me(r), rs = restOf(r, "restaurant_id");
            JSONObject f = o("id", s.id(), "type", "Feedback", "user", uid(u), "restaurant", rs == null ? "" : rs.optString("id"), "order", r.p("order_id"),
                    "rate_food", r.p("rate_food"), "rate_service", r.p("rate_service"), "rate_ambience", r.p("rate_ambience"), "message", r.p("message"), "time", now());
            s.tickets.add(f);
            return okm("Thank you for your feedback.", arr(o("feedback_id", f.optString("id"))));
        });
        on(W + "support", r -> {
            if (r.p("message").trim().isEmpty()) {
                return fail("Please enter a message.");
            }
            JSONObject t = o("id", s.id(), "type", "Support", "user", uid(me(r)), "message", r.p("message"), "time", now());
            s.tickets.add(t);
            return okm("Your message has been sent.", arr(o("support_id", t.optString("id"))));
        });
        on(W + "user_inbox", r -> {
            JSONArray a = new JSONArray();
            List<JSONObject> mine = all(s.inbox, "user", uid(me(r)));
            for (int k = mine.size() - 1; k >= 0; k--) {
                JSONObject m = mine.get(k), rs = rest(m.optString("restaurant")), ap = find(s.appointments, "id", m.optString("appointment"));
                a.put(o("u_userinbox_id", m.optString("id"), "u_users_id", m.optString("user"), "u_title", m.optString("title"),
                        "u_description", m.optString("description"), "u_receipt_id", m.optString("receipt"), "u_type", m.optString("type"),
                        "u_added_date", m.optString("added"), "u1_text", m.optString("text"), "u_order_total", m.optString("total", "0.00"),
                        "u_is_read", m.optString("read", "No"), "r_restaurant_name", rs == null ? "" : rs.optString("name"),
                        "u_restaurantmaster_id", m.optString("restaurant"), "r1_logo", rs == null ? img("") : img(rs.optString("logo")),
                        "appointment_date", ap == null ? "" : ap.optString("date"), "appointment_time", ap == null ? "" : ap.optString("time"),
                        "appointment_status", ap == null ? "" : ap.optString("status"),
                        "u_modified_date", ap != null && ap.has("modified") ? ap.optString("modified") : m.optString("added")));
            }
            return ok(a);
        });
        on(W + "change_userinbox_status", r -> markRead(s.inbox, uid(me(r))));
        on(W + "read_user_promotion", r -> markRead(s.userPromos, uid(me(r))));
    }

    private JSONObject hotel(String code) {
        String c = code.trim(), prefix = s.cfg("hotelPrefix") + "-";
        c = c.toUpperCase(Locale.ROOT).startsWith(prefix.toUpperCase(Locale.ROOT)) ? c.substring(prefix.length()) : c;
        for (JSONObject h : s.hotels) {
            if (h.optString("code").equalsIgnoreCase(c) || h.optString("id").equals(c)) {
                return h;
            }
        }
        return null;
    }

    /** The order named by order_id, else the caller's open order (E29, E31-E33). */
    private JSONObject tabOrder(Req r) {
        JSONObject ord = orderOf(r.user, r.p("order_id"));
        return ord != null || r.user == null ? ord : latest(s.orders, x -> x.optString("user").equals(uid(r.user)) && isOpen(x));
    }

    private String tab(Req r) {
        JSONObject ord = tabOrder(r);
        return ord == null ? "" : ord.optString("status");
    }

    private String rewards(Req r, boolean savedOnly) throws Reject {
        JSONObject u = me(r);
        JSONArray a = new JSONArray();
        for (JSONObject up : all(s.userPromos, "user", uid(u))) {
            JSONObject p = find(s.promotions, "id", up.optString("promotion"));
            if (p == null || !active(p) || (savedOnly && !"saved".equals(up.optString("status")))) {
                continue;
            }
            JSONObject rs = rest(p.optString("restaurant"));
            String cuisine = rs == null ? "" : rs.optString("cuisine");
            a.put(o("u_userpromotions_id", up.optString("id"), "u_users_id", uid(u), "u_restaurantpromotions_id", p.optString("id"),
                    "u_status", up.optString("status"), "u_promotion_status", usedUp(uid(u), p) ? "Used" : "Active", "r_title", p.optString("title"),
                    "r_description", p.optString("description"), "r_start_date", p.optString("start"), "r_end_date", p.optString("end"),
                    "r1_restaurant_name", rs == null ? s.settings.optString("app_name") : rs.optString("name"), "r1_owner_name", "",
                    "r1_city", rs == null ? "" : rs.optString("city"), "r1_address", rs == null ? "" : rs.optString("address"),
                    "r1_state_id", rs == null ? "" : rs.optString("state"), "r1_country_id", rs == null ? "" : rs.optString("country"),
                    "r1_zipcode", rs == null ? "" : rs.optString("zip"), "distance", dist(r, rs),
                    "restaurant_status", rs != null && open(rs, "working") ? "Open" : "Closed", "a_averagecheck_id", rs == null ? "" : rs.optString("price_level"),
                    "a_average_check", rs == null ? "" : rs.optString("price_level"), "r_type", p.optString("type"), "r_restaurantmaster_id", p.optString("restaurant"),
                    "r_image", img(p.optString("image")), "restaurant_type", cuisine, "cuisine_type", cuisine, "nightlife_type", "",
                    "p_promotion_type", p.optString("type"), "all_type", cuisine, "r_redeem_limit", p.optString("redeem_limit")));
        }
        return ok(a);
    }

    private static String markRead(List<JSONObject> l, String userId) {
        int n = 0;
        for (JSONObject x : all(l, "user", userId)) {
            n += "Yes".equals(x.optString("read")) ? 0 : 1;
            set(x, "read", "Yes");
        }
        return ok(arr(o("affected_rows", n)));
    }
}
