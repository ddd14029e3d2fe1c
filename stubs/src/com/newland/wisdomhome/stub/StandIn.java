/*
 * Each request goes through handle: read merges query and form fields into one map and keeps
 * either a JSON body or multipart parts, then, holding the instance lock, handle sends /iot/ paths
 * to iot and every other path to the routes table by exact match, checking the method and, for
 * routes marked auth, looking up the Bearer token to find the User. A Refusal becomes the {code,
 * msg, data} reply with its own HTTP status. Users exist only after /smartHome/auth/register, each
 * with a fresh Home built from the seed text, and all users, tokens and homes live in memory until
 * stop. One RabbitMQ connection is opened on first use and reused, with a new channel for each
 * publish.
 */
package com.newland.wisdomhome.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the smart-home server, the IoT cloud and the weather service; not the real servers.
 * One JDK HttpServer on the loopback answers:
 * <ul>
 * <li>the smart-home server's paths under /smartHome (envelope {code, msg, data}; code 200 is ok),
 * with users, tokens and one home per user ({@link Home}) seeded from stubs/seed.json;</li>
 * <li>the IoT cloud under /iot (envelope {Status, Msg, ResultObj}; Status 0 is ok), whose URL,
 * token and project id /smartHome/param/getConf hands out;</li>
 * <li>the weather service's GET /weather_mini?city=, also on port 80 when that port can be bound;</li>
 * <li>POST /stub/alarm (phone, text, posName, eventType), standing for a sensor event: it publishes
 * the text to the RabbitMQ queue "SmartHome"+phone (127.0.0.1:5673) and adds it to that user's
 * alarm history.</li>
 * </ul>
 * Tests start it in-process with {@link #start(int, boolean)}; {@link #main} starts it standalone.
 * The seed file is the system property standin.seed, or else stubs/seed.json found from the working
 * directory or from the class files' location.
 */
public final class StandIn {

    /** A refusal that the client shows: envelope code (not 200) and msg, sent with the given HTTP status. */
    static final class Refusal extends RuntimeException {
        final int code, http;
        Refusal(int code, String msg) { this(code, 200, msg); }
        Refusal(int code, int http, String msg) { super(msg); this.code = code; this.http = http; }
    }

    /** A reply that is not JSON (the avatar image). */
    private record Raw(String type, byte[] bytes) {}

    private record Req(String method, String path, Map<String, String> params, JsonObject json,
                       Map<String, byte[]> parts, HttpExchange ex) {
        String need(String name) {
            String v = params.get(name);
            if (v == null || v.isEmpty()) throw new Refusal(400, "缺少参数：" + name);
            return v;
        }
        String status() {
            String s = need("status");
            if (!s.equals("0") && !s.equals("1")) throw new Refusal(400, "status 应为 0 或 1");
            return s;
        }
        JsonObject body() {
            if (json == null) throw new Refusal(400, "请求体应为 JSON");
            return json;
        }
    }

    private interface Route { Object call(Req r, User u) throws Exception; }
    private record Entry(String method, boolean auth, Route route) {}

    static final class User {
        String phone, password, question, answer, avatar = "";
        byte[] avatarBytes;
        Home home;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String MQ_HOST = "127.0.0.1";
    static final int MQ_PORT = 5673;

    private final String seedText;
    private final Home.Seed seed;
    private final String accessToken = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Entry> routes = new LinkedHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server, weatherServer;
    private Connection mq;

    private StandIn(String seedText) {
        this.seedText = seedText;
        this.seed = GSON.fromJson(seedText, Home.Seed.class);
        routes();
    }

    /** Starts on the loopback at port (0 = a free port); with weatherOn80 it also listens on port 80 if it can. */
    public static StandIn start(int port, boolean weatherOn80) throws IOException {
        StandIn s = new StandIn(Files.readString(seedPath(), StandardCharsets.UTF_8));
        s.server = s.listen(port);
        log("listening on http://127.0.0.1:" + s.port());
        if (weatherOn80 && port != 80) {
            try {
                s.weatherServer = s.listen(80);
                log("weather also on http://127.0.0.1:80");
            } catch (IOException e) {
                log("port 80 not bound (" + e + "); the weather is only on port " + s.port());
            }
        }
        return s;
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        return http;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        if (weatherServer != null) weatherServer.stop(0);
        pool.shutdownNow();
        synchronized (this) {
            try { if (mq != null && mq.isOpen()) mq.close(); } catch (Exception ignored) { }
        }
    }

    /** Standalone start: port from args[0] (default 8083), plus port 80 for the weather if it can be bound. */
    public static void main(String[] args) throws IOException {
        StandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8083, true);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }

    private static Path seedPath() {
        List<Path> tries = new ArrayList<>();
        String prop = System.getProperty("standin.seed");
        if (prop != null) tries.add(Paths.get(prop));
        tries.add(Paths.get("stubs", "seed.json"));
        tries.add(Paths.get("seed.json"));
        try {   // from target/test-classes (or any class folder two levels under the project)
            Path classes = Paths.get(StandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            tries.add(classes.resolve("../../stubs/seed.json").normalize());
        } catch (Exception ignored) { }
        for (Path p : tries) if (Files.isRegularFile(p)) return p;
        throw new IllegalStateException("seed file not found; tried " + tries + " (set -Dstandin.seed=...)");
    }

    private static void log(String s) {
        System.out.println("[stand-in] " + s);
    }

    // ---- the routes ----

    private void add(String method, String path, boolean auth, Route r) { routes.put(path, new Entry(method, auth, r)); }

    private void routes() {
        add("GET", "/smartHome/param/getConf", false, (r, u) -> ok(Home.map("rmqIp", MQ_HOST, "accessToken", accessToken,
                "projectId", seed.projectId, "nleUrl", "http://" + host(r) + "/iot")));
        add("GET", "/smartHome/img/showAvatar", false, (r, u) -> {
            String name = r.need("avatar");
            for (User x : users.values()) if (name.equals(x.avatar) && x.avatarBytes != null) return new Raw("image/png", x.avatarBytes);
            throw new Refusal(404, 404, "头像不存在：" + name);
        });
        add("POST", "/smartHome/auth/register", false, (r, u) -> {
            JsonObject b = r.body();
            String phone = Home.str(b, "phone"), pwd = Home.str(b, "password"), q = Home.str(b, "question"), a = Home.str(b, "answer");
            if (empty(phone) || empty(pwd) || empty(q) || empty(a)) throw new Refusal(400, "请填写手机号、密码、密保问题和答案");
            if (users.containsKey(phone)) throw new Refusal(400, "该手机号已注册");
            User x = new User();
            x.phone = phone; x.password = pwd; x.question = q; x.answer = a;
            x.home = new Home(GSON, seedText);
            users.put(phone, x);
            return ok(signIn(x));
        });
        add("POST", "/smartHome/auth/login", false, (r, u) -> {
            JsonObject b = r.body();
            User x = users.get(Home.str(b, "phone"));
            if (x == null) throw new Refusal(400, "用户不存在");
            if (!x.password.equals(Home.str(b, "password"))) throw new Refusal(400, "密码错误");
            return ok(signIn(x));
        });
        add("POST", "/smartHome/auth/resetPwd", false, (r, u) -> {
            JsonObject b = r.body();
            User x = users.get(Home.str(b, "phone"));
            String pwd = Home.str(b, "newPwd");
            if (x == null) throw new Refusal(400, "用户不存在");
            if (empty(pwd)) throw new Refusal(400, "新密码不能为空");
            if (!x.question.equals(Home.str(b, "question")) || !x.answer.equals(Home.str(b, "answer")))
                throw new Refusal(400, "密保问题或答案错误");
            x.password = pwd;
            return ok(null);
        });
        add("POST", "/stub/alarm", false, (r, u) -> {
            User x = users.get(r.need("phone"));
            if (x == null) throw new Refusal(400, "用户不存在：" + r.params.get("phone"));
            Home.Alarm a = raise(x, r.need("text"), r.params.get("posName"), r.params.get("eventType"));
            return a == null ? fail(500, "报警已记入历史，但未能发布到消息队列") : ok(a);
        });
        add("GET", "/weather_mini", false, (r, u) -> {
            List<Map<String, String>> f = seed.forecast.get(r.params.getOrDefault("city", ""));
            if (f == null) return Home.map("status", 1002, "desc", "invalid-citykey");
            return Home.map("data", Home.map("city", r.params.get("city"), "forecast", f), "status", 1000, "desc", "OK");
        });

        add("POST", "/smartHome/img/updateAvatar", true, (r, u) -> {
            byte[] file = r.parts == null ? null : r.parts.get("file");
            if (file == null || file.length == 0) throw new Refusal(400, "缺少文件 file");
            u.avatarBytes = file;
            u.avatar = u.phone + ".png";
            return ok(null);
        });
        add("GET", "/smartHome/device/getDeviceCount", true, (r, u) -> ok(u.home.deviceCount()));
        add("POST", "/smartHome/device/getGroup", true, (r, u) -> ok(u.home.groups(r.need("groupCode"))));
        add("POST", "/smartHome/device/getDeviceType", true, (r, u) -> ok(u.home.deviceTypes(r.need("groupCode"))));
        add("POST", "/smartHome/device/save", true, (r, u) -> ok(u.home.save(r.need("gatewayId"), r.need("deviceTypeCode"),
                r.need("pos"), r.need("deviceTag"), r.params.get("deviceName"))));
        add("POST", "/smartHome/device/getDeviceList", true, (r, u) -> ok(u.home.deviceList(r.need("pos"))));
        add("POST", "/smartHome/device/unbind", true, (r, u) -> { u.home.unbind(r.need("deviceIds")); return ok(null); });
        add("POST", "/smartHome/device/changePos", true, (r, u) -> { u.home.changePos(r.need("deviceId"), r.need("pos")); return ok(null); });
        add("POST", "/smartHome/device/changeStatus", true, (r, u) -> { u.home.changeStatus(r.need("deviceIds"), r.status()); return ok(null); });
        add("GET", "/smartHome/safe/strategy/getAll", true, (r, u) -> ok(u.home.safety));
        add("POST", "/smartHome/safe/strategy/update", true, (r, u) -> { u.home.updateSafety(r.body()); return ok(null); });
        add("POST", "/smartHome/historyError/select", true, (r, u) -> ok(u.home.selectAlarms(r.body())));
        add("GET", "/smartHome/device/usage/overview", true, (r, u) -> ok(u.home.usageOverview()));
        add("POST", "/smartHome/device/usage/month", true, (r, u) -> ok(u.home.usageMonth(r.need("typeCode"))));
        add("POST", "/smartHome/device/usage/year", true, (r, u) -> ok(u.home.usageYear(r.need("typeCode"))));
        add("GET", "/smartHome/scene/strategy/getScenes", true, (r, u) -> ok(u.home.sceneStates()));
        add("POST", "/smartHome/scene/strategy/changeSceneStatus", true, (r, u) -> ok(Home.map("sceneCode", r.need("sceneCode"),
                "status", u.home.toggleScene(r.need("sceneCode")))));
        add("POST", "/smartHome/scene/strategy/getStrategyList", true, (r, u) -> ok(u.home.sceneRows(r.need("sceneCode"))));
        add("POST", "/smartHome/scene/strategy/changeStrategyStatus", true, (r, u) -> { u.home.changeSceneRow(r.need("id"), r.status()); return ok(null); });
        add("POST", "/smartHome/env/change/overview", true, (r, u) -> ok(u.home.envOverview(r.need("posCode"))));
        add("POST", "/smartHome/env/change/day", true, (r, u) -> ok(u.home.envSeries(r.need("posCode"), true)));
        add("POST", "/smartHome/env/change/month", true, (r, u) -> ok(u.home.envSeries(r.need("posCode"), false)));
        add("POST", "/smartHome/device/strategy/overview", true, (r, u) -> ok(u.home.strategyOverview(r.need("posCode"))));
        add("POST", "/smartHome/device/strategy/getLightList", true, (r, u) -> ok(u.home.lightList(r.need("posCode"))));
        add("POST", "/smartHome/device/strategy/changeStatus", true, (r, u) -> {
            u.home.switchType(r.need("posCode"), r.need("typeCode"), r.status());
            return ok(null);
        });
        add("POST", "/smartHome/device/strategy/save", true, (r, u) -> ok(u.home.saveStrategy(r.body())));
        add("POST", "/smartHome/device/strategy/get", true, (r, u) -> ok(u.home.getStrategy(r.need("posCode"), r.need("typeCode"))));
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static Map<String, Object> ok(Object data) { return Home.map("code", 200, "msg", "success", "data", data); }

    private static Map<String, Object> fail(int code, String msg) { return Home.map("code", code, "msg", msg, "data", null); }

    private static String host(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "127.0.0.1:" + r.ex.getLocalAddress().getPort();
    }

    /** Issues a fresh token and declares the user's queue (a broker that is down is only logged). */
    private Map<String, Object> signIn(User x) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, x);
        try (Channel ch = channel()) {
            declareQueue(ch, x);
        } catch (Exception e) {
            log("queue SmartHome" + x.phone + " not declared: " + e);
        }
        return Home.map("access_token", token, "avatar", x.avatar);
    }

    /** Adds an alarm to the user's history and publishes its text; null when publishing failed. */
    private Home.Alarm raise(User x, String text, String posName, String eventType) {
        Home.Alarm a = x.home.addAlarm(text, posName, eventType);
        try (Channel ch = channel()) {
            ch.basicPublish("", declareQueue(ch, x), null, text.getBytes(StandardCharsets.UTF_8));
            return a;
        } catch (Exception e) {
            log("alarm for " + x.phone + " not published: " + e);
            return null;
        }
    }

    /** Declares the user's queue "SmartHome"+phone, which the app consumes, and returns its name. */
    private static String declareQueue(Channel ch, User x) throws IOException {
        String q = "SmartHome" + x.phone;
        ch.queueDeclare(q, false, false, false, null);
        return q;
    }

    private Channel channel() throws Exception {
        if (mq == null || !mq.isOpen()) {
            ConnectionFactory f = new ConnectionFactory();
            f.setHost(MQ_HOST);
            f.setPort(MQ_PORT);
            f.setUsername("guest");
            f.setPassword("guest");
            f.setConnectionTimeout(3000);
            mq = f.newConnection("stand-in");
        }
        return mq.createChannel();
    }

    // ---- the IoT cloud ----

    private Object iot(Req r) {
        if (!accessToken.equals(r.ex.getRequestHeaders().getFirst("AccessToken"))) return cloud(1, "AccessToken 无效或缺失", null);
        if (r.path.equals("/iot/Devices")) {
            String key = r.params.get("ProjectKeyWord");
            List<Object> page = new ArrayList<>();
            if (empty(key) || key.equals(seed.projectId)) for (Home.Gateway g : seed.gateways) page.add(gateway(g));
            return cloud(0, null, Home.map("PageCount", 1, "PageSize", Math.max(page.size(), 1), "RecordCount", page.size(),
                    "PageIndex", 1, "PageSet", page));
        }
        if (r.path.startsWith("/iot/Devices/")) {
            String id = r.path.substring("/iot/Devices/".length());
            Home.Gateway g = seed.gateway(id);
            if (g == null) return cloud(1, "设备不存在：" + id, null);
            Map<String, Object> res = gateway(g);
            List<Object> sensors = new ArrayList<>();
            for (List<String> s : g.Sensors) sensors.add(Home.map("ApiTag", s.get(0), "Name", s.get(1), "DeviceID", g.DeviceID));
            res.put("Sensors", sensors);
            return cloud(0, null, res);
        }
        throw new Refusal(404, 404, "没有这个接口：" + r.path);
    }

    private Map<String, Object> gateway(Home.Gateway g) {
        return Home.map("DeviceID", g.DeviceID, "Name", g.Name, "Tag", g.Tag, "ProjectID", Integer.parseInt(seed.projectId),
                "Protocol", "TCP", "IsOnline", true, "IsShare", false, "IsTrans", false);
    }

    private static Map<String, Object> cloud(int status, String msg, Object result) {
        return Home.map("Status", status, "StatusCode", status, "Msg", msg, "ErrorObj", null, "ResultObj", result);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int http = 200;
        try {
            Req r = read(ex);
            synchronized (this) {
                if (r.path.startsWith("/iot/")) out = iot(r);
                else {
                    Entry e = routes.get(r.path);
                    if (e == null) throw new Refusal(404, 404, "没有这个接口：" + r.path);
                    if (!e.method.equals(r.method)) throw new Refusal(405, 405, r.path + " 只接受 " + e.method);
                    out = e.route.call(r, e.auth ? user(r) : null);
                }
            }
        } catch (Refusal e) {
            out = fail(e.code, e.getMessage());
            http = e.http;
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException | JsonParseException e) {
            out = fail(400, "参数格式错误：" + e.getMessage());
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            out = fail(500, "服务器错误：" + e);
            http = 500;
        }
        byte[] bytes = out instanceof Raw raw ? raw.bytes : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof Raw raw ? raw.type : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(http, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private User user(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Authorization");
        User u = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7).trim()) : null;
        if (u == null) throw new Refusal(401, h == null ? "未登录：缺少 Authorization" : "令牌无效，请重新登录");
        return u;
    }

    private static Req read(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = rawType.toLowerCase();
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        JsonObject json = null;
        Map<String, byte[]> parts = null;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            parts = parseMultipart(body, rawType.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
        } else if (body.length > 0 && (type.contains("json") || new String(body, StandardCharsets.UTF_8).trim().startsWith("{"))) {
            try {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refusal(400, "请求体不是 JSON 对象");
            }
        }
        return new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), params, json, parts, ex);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body by their name. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;   // the CRLF before the next delimiter
            Matcher m = PART_NAME.matcher(head);
            if (m.find() && dataEnd >= headEnd + 4) {
                String name = m.group(1);
                byte[] data = new byte[dataEnd - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                parts.put(name, data);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
