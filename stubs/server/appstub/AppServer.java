/**
 * Stand-in of the app's backend (index.php?r=<route>), on 127.0.0.1, for tests and local runs; not on the
 * app's class path. Answers the envelope {code, msg, data}, code 0 = success. Its data lives in memory,
 * seeded from app-seed.json beside this file. The common parameters the app's interceptor adds to every
 * request (platform, v, uuid, registrationid, userId, sessionKey) are read like any other parameter, and
 * call.user() checks the session. One handler per route: route(path, handler), see the constructor.
 * start() serves on a free port and points the app at it (system property kandian.api.base); main() serves
 * on port 8800 (or the first argument), the app's default base URL.
 */
package appstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AppServer {
    public static final String SETTING = "kandian.api.base";
    private static final File SEED = new File("stubs/server/appstub/app-seed.json");
    private static final int SMS_LOGIN = 2;
    private static final int SMS_RESET = 3;
    private static AppServer running;

    /** Answers one route: returns the data of a success, or throws Fail. */
    public interface Handler {
        Object handle(Call call) throws Fail;
    }

    /** Answers a request outside index.php (a file, a page, another host's route): see path(). */
    public interface PathHandler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** A non-zero code with its message. */
    public static final class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its query and form parameters, and the files of a multipart body. */
    public final class Call {
        private final Map<String, String> params;
        private final Map<String, byte[]> files = new HashMap<>();

        Call(Map<String, String> params) {
            this.params = params;
        }

        /** Stores the uploaded file of the part and returns the URL it is served under. */
        public String saveUpload(String part) throws Fail {
            byte[] bytes = files.get(part);
            if (bytes == null || bytes.length == 0) {
                throw new Fail(1, "请选择文件");
            }
            String name = UUID.randomUUID().toString().replace("-", "") + "-" + params.get(part);
            uploads.put(name, bytes);
            return base + "upload/" + name;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String require(String name) throws Fail {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Fail(1, "缺少参数 " + name);
            }
            return value;
        }

        /** The user of the session the common parameters name, or null. */
        public JsonObject userOrNull() {
            String userId = sessions.get(String.valueOf(param("sessionKey")));
            return userId != null && userId.equals(param("userId")) ? usersById.get(userId) : null;
        }

        /** The user of the session the common parameters name. */
        public JsonObject user() throws Fail {
            JsonObject user = userOrNull();
            if (user == null) {
                throw new Fail(401, "登录已过期，请重新登录");
            }
            return user;
        }
    }

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, PathHandler> paths = new HashMap<>();
    private final Map<String, JsonObject> usersByTel = new HashMap<>();
    private final Map<String, JsonObject> usersById = new HashMap<>();
    /** sessionKey -> userId */
    private final Map<String, String> sessions = new HashMap<>();
    /** sms type + tel -> the code last sent */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** device uuid -> userId of its last report ("" before login) */
    private final Map<String, String> devices = new HashMap<>();
    /** uploaded files by name, served under /upload/ */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final String base;

    private AppServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            usersByTel.put(user.get("tel").getAsString(), user);
            usersById.put(user.get("userId").getAsString(), user);
        }
        route("login/sms", this::sms);
        route("login/login", this::login);
        route("login/out", this::logout);
        route("user/reset", this::reset);
        route("user/device", this::device);
        route("app-version/info", this::appVersion);
        // the other routes, one class a part of the app: XxxRoutes.install(this)
        HomeRoutes.install(this);
        QbankRoutes.install(this);
        ForumRoutes.install(this);
        ImRoutes.install(this);
        CourseRoutes.install(this);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The running server, started on first use on a free port; the app's base URL points at it. */
    public static synchronized AppServer start() throws IOException {
        if (running == null) {
            running = new AppServer(0);
        }
        // set at each start: another test sandbox (e.g. native graphics) runs a server of its own
        System.setProperty(SETTING, running.base);
        // the vendor live SDK's host (its room route is one of CourseRoutes')
        System.setProperty("zalrerex.host", running.base + CourseRoutes.VENDOR_PATH);
        return running;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        System.out.println("[app-stub] serving " + server.base);
    }

    /** The server's own address, ending in "/". */
    public String base() {
        return base;
    }

    /** A seed file beside this one (a part's own data). */
    public static JsonObject seed(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(SEED.getParentFile(), name).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Serves the paths under prefix (e.g. "/media/"); the longest matching prefix answers. */
    public synchronized void path(String prefix, PathHandler handler) {
        paths.put(prefix, handler);
    }

    /** The SMS code last sent to tel for the type (2 login, 3 reset), as a person reads it from the log. */
    public synchronized String smsCode(String tel, int type) {
        return smsCodes.get(type + ":" + tel);
    }

    /** The user id the device (uuid) last reported under ("" before login), or null if it never reported. */
    public synchronized String deviceUser(String uuid) {
        return devices.get(uuid);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
            byte[] file = uploads.get(path.substring(8));
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
            return;
        }
        String prefix = "";
        for (String p : paths.keySet()) {
            if (path.startsWith(p) && p.length() > prefix.length()) prefix = p;
        }
        if (!prefix.isEmpty()) {
            paths.get(prefix).handle(exchange);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        Call call = new Call(params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parts(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9), call);
        }
        Handler handler = routes.get(String.valueOf(params.get("r")));
        JsonObject answer = new JsonObject();
        int status = 200;
        if (!exchange.getRequestURI().getPath().equals("/index.php") || handler == null) {
            status = 404;
            answer.addProperty("code", 404);
            answer.addProperty("msg", "no such route: " + params.get("r"));
        } else {
            try {
                Object data = handler.handle(call);
                answer.addProperty("code", 0);
                answer.addProperty("msg", "success");
                answer.add("data", gson.toJsonTree(data));
            } catch (Fail fail) {
                answer.addProperty("code", fail.code);
                answer.addProperty("msg", fail.getMessage());
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- routes ----

    /** GET tel, type: sends (prints and holds) a fresh 4-digit code to a known phone. */
    private Object sms(Call call) throws Fail {
        String tel = tel(call.require("tel"));
        int type = Integer.parseInt(call.require("type"));
        if (type != SMS_LOGIN && type != SMS_RESET) {
            throw new Fail(1, "短信类型错误");
        }
        knownUser(tel);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(type + ":" + tel, code);
        System.out.println("[app-stub] sms code " + code + " to " + tel + " (type " + type + ")");
        return "验证码已发送";
    }

    /** POST tel, type (sms: authCode, pwd: pwd): a new session for the user. */
    private Object login(Call call) throws Fail {
        String tel = tel(call.require("tel"));
        JsonObject user;
        if ("pwd".equals(call.param("type"))) {
            user = usersByTel.get(tel);
            if (user == null || !user.get("pwd").getAsString().equals(call.param("pwd"))) {
                throw new Fail(1, "手机号或密码错误");
            }
        } else {
            useCode(SMS_LOGIN, tel, call.param("authCode"));
            user = knownUser(tel);
        }
        if (user.has("cancelled")) {
            throw new Fail(1, "账号已注销");
        }
        String sessionKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionKey, user.get("userId").getAsString());
        JsonObject info = new JsonObject();
        info.add("userId", user.get("userId"));
        info.addProperty("sessionKey", sessionKey);
        info.add("nickname", user.get("nickname"));
        info.add("avatar", user.get("avatar"));
        info.add("sex", user.get("sex"));
        info.addProperty("fullTel", tel);
        info.addProperty("tel", tel.substring(0, 3) + "****" + tel.substring(7));
        info.add("courses", user.get("courses"));
        return info;
    }

    private Object logout(Call call) throws Fail {
        call.user();
        sessions.remove(call.param("sessionKey"));
        return new JsonObject();
    }

    /** POST tel, authCode (an SMS code of type 3), pwd: sets a new password. */
    private Object reset(Call call) throws Fail {
        String tel = tel(call.require("tel"));
        String pwd = call.require("pwd");
        useCode(SMS_RESET, tel, call.param("authCode"));
        knownUser(tel).addProperty("pwd", pwd);
        return new JsonObject();
    }

    /** POST: records the reporting device (uuid) and its user, if logged in. */
    private Object device(Call call) throws Fail {
        JsonObject user = call.userOrNull();
        devices.put(call.require("uuid"), user == null ? "" : user.get("userId").getAsString());
        return "";
    }

    /** GET (v: the app's version): the latest version, hasNew 1 when it is newer than v. */
    private Object appVersion(Call call) {
        JsonObject latest = seed.getAsJsonObject("appVersion").deepCopy();
        latest.addProperty("url", base + "app/kandian-" + latest.get("version").getAsString() + ".apk");
        boolean newer = compareVersions(latest.get("version").getAsString(), String.valueOf(call.param("v"))) > 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("hasNew", newer ? 1 : 0);
        answer.addProperty("msg", newer ? "发现新版本" : "已是最新版本");
        answer.add("info", latest);
        return answer;
    }

    // ---- helpers ----

    private JsonObject knownUser(String tel) throws Fail {
        JsonObject user = usersByTel.get(tel);
        if (user == null) {
            throw new Fail(1, "该手机号未注册");
        }
        return user;
    }

    /** A code is good once, for the phone and type it was sent for. */
    private void useCode(int type, String tel, String code) throws Fail {
        String sent = smsCodes.get(type + ":" + tel);
        if (sent == null || !sent.equals(code)) {
            throw new Fail(1, "验证码错误");
        }
        smsCodes.remove(type + ":" + tel);
    }

    /** The phone as digits, so "138 0000 0001" and "13800000001" are one phone. */
    private static String tel(String raw) throws Fail {
        String tel = raw.replaceAll("\\D", "");
        if (!tel.matches("1\\d{10}")) {
            throw new Fail(1, "请输入正确的手机号");
        }
        return tel;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A multipart body: a part with a filename goes to call.files (its name in params), the others to params. */
    private static void parts(byte[] body, String boundary, Call call) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + boundary.replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(mark))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find()) {
                continue;
            }
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (file.find()) {
                call.params.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                call.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                call.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
