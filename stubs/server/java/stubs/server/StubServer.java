// Replacement for the app's backend server (the real one can't be had): a small in-memory server
// written from the client's calls under /x1371/, plus the OSS object storage (/oss/) and WeChat's
// two web calls (/sns/). Replies are { "code": 0, "msg": "", "data": {...} }; the caller is known
// from its JSESSIONID cookie.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    static final String API = "/x1371/";
    private static final Pattern QR_PATH = Pattern.compile("/x1371/qrcode/(user|circle)/(\\d+)\\.png");

    final Store store = new Store();
    final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    private final Map<String, String> objectTypes = new HashMap<String, String>();

    interface Handler {
        JsonObject handle(Call call) throws Fail;
    }

    private static class Route {
        final String method;
        final boolean raw;
        final Handler handler;

        Route(String method, boolean raw, Handler handler) {
            this.method = method;
            this.raw = raw;
            this.handler = handler;
        }
    }

    /** An error answered as code != 0 with a readable msg. */
    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** State kept per JSESSIONID: the signed-in user and the SMS codes sent from this session. */
    static class Session {
        final String id;
        Long userId;
        final Map<String, String> codes = new HashMap<String, String>();
        String codePhone;
        String verifiedPhone;

        Session(String id) {
            this.id = id;
        }
    }

    /** One request as the handlers see it. */
    class Call {
        final Session session;
        final Map<String, String> query;
        private final String body;
        private JsonObject json;

        Call(Session session, Map<String, String> query, String body) {
            this.session = session;
            this.query = query;
            this.body = body;
        }

        String param(String name) {
            return query.get(name);
        }

        String need(String name) throws Fail {
            String value = query.get(name);
            if (isBlank(value)) {
                throw new Fail(1002, "缺少参数: " + name);
            }
            return value.trim();
        }

        long longParam(String name) throws Fail {
            return toLong(name, need(name));
        }

        long longParam(String name, long def) throws Fail {
            String value = query.get(name);
            return isBlank(value) ? def : toLong(name, value.trim());
        }

        JsonObject body() throws Fail {
            if (json == null) {
                try {
                    JsonElement e = new JsonParser().parse(body.isEmpty() ? "{}" : body);
                    json = e.isJsonObject() ? e.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    json = null;
                }
                if (json == null) {
                    throw new Fail(1002, "请求数据格式错误");
                }
            }
            return json;
        }

        boolean has(String key) throws Fail {
            JsonElement e = body().get(key);
            return e != null && !e.isJsonNull();
        }

        String bodyStr(String key) throws Fail {
            JsonElement e = body().get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long bodyLong(String key, long def) throws Fail {
            String value = bodyStr(key);
            return isBlank(value) ? def : toLong(key, value.trim());
        }

        long bodyLong(String key) throws Fail {
            String value = bodyStr(key);
            if (isBlank(value)) {
                throw new Fail(1002, "缺少参数: " + key);
            }
            return toLong(key, value.trim());
        }

        /** The array under key, or null when absent or not an array (the client sends "" for none). */
        JsonArray bodyArray(String key) throws Fail {
            JsonElement e = body().get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
        }

        Store.User me() throws Fail {
            Store.User user = session.userId == null ? null : store.users.get(session.userId);
            if (user == null) {
                throw new Fail(1001, "请先登录");
            }
            return user;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        new AccountRoutes(this).register();
        new CircleRoutes(this).register();
        new FeedRoutes(this).register();
        new FriendRoutes(this).register();
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone, or null (there is no SMS: the code is printed). */
    public synchronized String lastAuthCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Offers a new Android release to version/fetch. */
    public synchronized void publishVersion(int code, String name) {
        store.versionCode = code;
        store.versionName = name;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    /** Registers an /x1371/ call answered in the envelope. */
    void route(String method, String path, Handler handler) {
        routes.put(API + path, new Route(method, false, handler));
    }

    /** Registers a call whose JSON is sent as it is (WeChat's web calls). */
    void rawRoute(String method, String path, Handler handler) {
        routes.put(path, new Route(method, true, handler));
    }

    synchronized void sendSms(Session session, String phone, String code) {
        session.codes.put(phone, code);
        session.codePhone = phone;
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
    }

    synchronized String putObject(String path, byte[] data, String type) {
        objects.put(path, data);
        objectTypes.put(path, type);
        return baseUrl() + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/oss/")) {
                serveObject(ex, method, path, body);
                return;
            }
            Matcher qr = QR_PATH.matcher(path);
            if (qr.matches() && "GET".equals(method)) {
                serveQrCode(ex, qr.group(1), Long.parseLong(qr.group(2)));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, envelope(404, "接口不存在: " + path, new JsonObject()));
                return;
            }
            if (!route.method.equals(method)) {
                send(ex, 405, envelope(405, "请求方式不支持: " + method, new JsonObject()));
                return;
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8);
            JsonObject reply;
            synchronized (this) {
                Session session = session(ex);
                try {
                    JsonObject data = route.handler.handle(new Call(session, query, text));
                    reply = route.raw ? data : envelope(0, "", data);
                } catch (Fail f) {
                    reply = envelope(f.code, f.getMessage(), new JsonObject());
                }
            }
            send(ex, 200, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, envelope(500, "服务器内部错误", new JsonObject()));
        } finally {
            ex.close();
        }
    }

    private Session session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && "JSESSIONID".equals(kv[0]) && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        Session session = new Session(hex(randomBytes(16)));
        sessions.put(session.id, session);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/; HttpOnly");
        return session;
    }

    /**
     * Objects are answered for PUT and GET only, and no request signature or Authorization header
     * is checked here, whereas OSS also verifies signed requests for buckets that are not public.
     */
    private void serveObject(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        if ("PUT".equals(method)) {
            if (path.split("/").length < 4) {
                send(ex, 400, "text/plain", "bucket and key are needed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            putObject(path, body, type == null ? "application/octet-stream" : type);
            // A successful PUT is answered with 200, an empty body and no ETag header, whereas
            // OSS's PutObject returns the stored object's ETag in its response headers.
            send(ex, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(method)) {
            byte[] data;
            String type;
            synchronized (this) {
                data = objects.get(path);
                type = objectTypes.get(path);
            }
            if (data == null) {
                // A missing key is answered with the plain-text body NoSuchKey, whereas OSS
                // answers 404 with an XML error document whose Code element is NoSuchKey.
                send(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, data);
            }
        } else {
            // Every method other than PUT and GET, including HEAD and DELETE, gets an empty 405
            // here, whereas OSS serves HEAD (object metadata) and DELETE (object removal) on the
            // same object path.
            send(ex, 405, "text/plain", new byte[0]);
        }
    }

    private void serveQrCode(HttpExchange ex, String kind, long id) throws IOException {
        boolean known;
        synchronized (this) {
            known = "user".equals(kind) ? store.users.containsKey(id) : store.circles.containsKey(id);
        }
        if (!known) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "image/png", qrPng("jihequan://" + kind + "/" + id));
    }

    String qrUrl(String kind, long id) {
        return baseUrl() + API + "qrcode/" + kind + "/" + id + ".png";
    }

    // ---- views shared by the route files ----

    JsonObject userJson(Store.User u) {
        return obj("id", u.id, "userId", u.id, "name", u.name, "avatar", u.avatar, "phone", u.phone,
                "sex", u.sex, "qrcodeUrl", qrUrl("user", u.id), "emchatKey", "user_" + u.id,
                "password", u.chatPassword, "avatarHistory", u.avatarHistory, "roles", "USER",
                "ideaCount", store.ideaCount(u.id), "signature", u.signature,
                "receiveSysPush", u.receiveSysPush, "openInfo", u.openInfo);
    }

    JsonObject circleJson(Store.Circle c, long viewer) {
        Store.Member m = c.members.get(viewer);
        boolean admin = store.isAdmin(c, viewer);
        return obj("circleId", c.id, "name", c.name, "icon", c.icon, "summary", c.summary,
                "userCount", c.members.size(), "type", c.type, "deleted", false,
                "currentUserIsJoin", store.joinState(c, viewer), "currentUserIsCreator", c.creatorId == viewer,
                "currentUserIsAdmin", admin, "sort", m == null ? 0 : m.seq, "groupId", c.groupId,
                "parentId", c.parentId, "joinRule", c.joinRule, "joinPassword", admin ? c.joinPassword : null,
                "createRule", c.createRule);
    }

    Store.Circle circle(long id) throws Fail {
        Store.Circle c = store.circles.get(id);
        if (c == null) {
            throw new Fail(1004, "圈子不存在");
        }
        return c;
    }

    Store.User user(long id) throws Fail {
        Store.User u = store.users.get(id);
        if (u == null) {
            throw new Fail(1004, "用户不存在");
        }
        return u;
    }

    /** data.PageContent as the paged lists are read: pageData plus the paging it came from. */
    static JsonObject page(List<JsonObject> all, long pageNum, long pageSize) {
        JsonArray items = new JsonArray();
        int from = pageSize <= 0 ? 0 : (int) Math.min(all.size(), (Math.max(pageNum, 1) - 1) * pageSize);
        int to = pageSize <= 0 ? all.size() : (int) Math.min(all.size(), from + pageSize);
        for (JsonObject item : all.subList(from, to)) {
            items.add(item);
        }
        return obj("PageContent", obj("pageData", items, "pageNum", pageNum, "pageSize", pageSize,
                "total", all.size()));
    }

    // ---- helpers ----
    /** The content items the client sends ({type, value, length}), without the empty ones. */
    static JsonArray items(JsonArray in) {
        JsonArray out = new JsonArray();
        if (in == null) {
            return out;
        }
        for (JsonElement e : in) {
            if (e.isJsonObject()) {
                String type = str(e.getAsJsonObject(), "type");
                String value = str(e.getAsJsonObject(), "value");
                String length = str(e.getAsJsonObject(), "length");
                if (!isBlank(type) && !isBlank(value)) {
                    out.add(obj("type", type, "value", value, "length", length == null ? "" : length));
                }
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }


    static JsonObject envelope(int code, String msg, JsonObject data) {
        return obj("code", code, "msg", msg, "data", data);
    }

    /** A JSON object from key/value pairs; values may be null, String, Number, Boolean or JsonElement. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String key = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) {
                o.add(key, JsonNull.INSTANCE);
            } else if (v instanceof JsonElement) {
                o.add(key, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(key, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(key, (Boolean) v);
            } else {
                o.addProperty(key, v.toString());
            }
        }
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(item);
        }
        return a;
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String normalTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String isoTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date(millis));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private static long toLong(String name, String value) throws Fail {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Fail(1002, "参数格式错误: " + name);
        }
    }

    /** Query values may come %-encoded or as raw UTF-8 bytes (the client does not always encode). */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null) {
            return map;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            map.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        boolean latin = true;
        for (int i = 0; i < s.length(); i++) {
            latin &= s.charAt(i) <= 0xff;
        }
        byte[] in = s.getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            int b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && Character.digit(in[i + 1], 16) >= 0
                    && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static byte[] qrPng(String text) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return png(image);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain square of one colour (used as a made-up WeChat head image). */
    static byte[] solidPng(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
