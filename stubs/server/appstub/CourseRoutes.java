/**
 * The backend stand-in's course and live routes, data from course-seed.json: entering a course (the player's
 * CourseEnterBean for the session user: media URLs of this server, the live-room IM login, the maker's live SDK
 * parameters signed with the partner key of livestub/live-seed.json, the vendor SDK's room token), ratings, the
 * live-room deposit (orders stay unpaid), play logs (the last replay position comes back as lassProgress), click
 * events, in-class answers graded against the stored key, and handouts. It also serves the files and pages those
 * answers point at: /media/ (media with a "MEDIA duration=" head line), /material/ on a socket of its own (handouts), both with Range;
 * /zalrerex/room?token= (the vendor host's room, as HttpApi reads it); /live/ (quiz, activity and pay pages).
 */
package appstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

final class CourseRoutes {
    static final JsonObject SEED = AppServer.seed("course-seed.json");
    static final String VENDOR_PATH = "zalrerex/";

    private final AppServer server;
    private final JsonObject live = SEED.getAsJsonObject("live");
    private String partnerKey;
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, JsonObject> media = new HashMap<>();
    /** userId:courseId -> the rating */
    private final Map<String, JsonObject> ratings = new HashMap<>();
    /** userId:courseId -> the last replay position logged (s) */
    private final Map<String, Integer> progress = new HashMap<>();
    private final List<JsonObject> playLogs = new ArrayList<>();
    private final List<JsonObject> clicks = new ArrayList<>();
    /** vendor room token -> {courseId, userId, nickname} */
    private final Map<String, JsonObject> vendorTokens = new HashMap<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private ServerSocket handouts;
    /** userId:questionId -> the graded answer */
    private final Map<String, JsonObject> answers = new HashMap<>();

    private CourseRoutes(AppServer server) {
        this.server = server;
        for (JsonElement e : AppServer.seed("../livestub/live-seed.json").getAsJsonArray("partners")) {
            if (e.getAsJsonObject().get("partnerId").equals(live.get("partnerId"))) partnerKey = e.getAsJsonObject().get("key").getAsString();
        }
        for (JsonElement e : SEED.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            courses.put(c.get("courseId").getAsString(), c);
            JsonObject m = c.has("media") ? c.getAsJsonObject("media") : c.has("vendor") ? c.getAsJsonObject("vendor").getAsJsonObject("media") : null;
            if (m != null) media.put(m.get("file").getAsString(), m);
        }
        for (JsonElement e : SEED.getAsJsonArray("evaluations")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            ratings.put(r.remove("userId").getAsString() + ":" + r.remove("courseId").getAsString(), r);
        }
    }

    static void install(AppServer server) {
        CourseRoutes c = new CourseRoutes(server);
        server.route("courses/enter", c::enter);
        server.route("training-course/enter", c::enter);
        server.route("courses/evaluate", c::evaluate);
        server.route("training-order/deposit-info", c::depositInfo);
        server.route("training-order/create-deposit", c::createDeposit);
        server.route("course-log/log", c::log);
        server.route("click-event/click-event", c::click);
        server.route("exam/tmp-question/answer", c::answer);
        server.route("series/material", c::material);
        server.path("/media/", c::media);
        server.path("/" + VENDOR_PATH + "room", c::vendorRoom);
        server.path("/live/", c::page);
    }

    // ---- routes ----

    /** GET courseId (stuId): the course as its player reads it, for the session user. */
    private Object enter(AppServer.Call call) throws AppServer.Fail {
        JsonObject user = call.user();
        JsonObject course = course(call.require("courseId"));
        String courseId = course.get("courseId").getAsString();
        String userId = user.get("userId").getAsString();
        String key = userId + ":" + courseId;
        JsonObject bean = SEED.getAsJsonObject("defaults").deepCopy();
        course.entrySet().forEach(e -> bean.add(e.getKey(), e.getValue().deepCopy()));
        bean.remove("media");
        bean.remove("vendor");
        bean.addProperty("courseId", courseId);
        bean.add("shuidiId", user.get("userId"));
        bean.addProperty("lassProgress", progress.getOrDefault(key, 0));
        bean.addProperty("isEvaluate", ratings.containsKey(key) ? 1 : 0);
        bean.add("evaluate", ratings.containsKey(key) ? ratings.get(key) : rating("0", new JsonArray(), ""));
        bean.add("evaluateTags", SEED.get("evaluateTags"));
        int sourceType = course.get("sourceType").getAsInt();
        if (course.has("media")) {
            JsonObject urls = new JsonObject();
            String url = server.base() + "media/" + course.getAsJsonObject("media").get("file").getAsString();
            for (String quality : new String[]{"original", "hd", "sd", "smooth"}) urls.addProperty(quality, url);
            if (course.get("courseStatus").getAsInt() == 1) bean.add("liveChannel", urls);
            else bean.add("url", one(urls));
        }
        if (sourceType == 1 && course.get("courseType").getAsInt() == 2) {
            JsonObject im = ImRoutes.login(user);
            bean.add("imAccount", im.get("imAccount"));
            bean.add("sig", im.get("sig"));
            bean.add("sdkAppId", im.get("sdkAppId"));
            bean.add("imNickname", user.get("nickname"));
            bean.add("imAvatar", user.get("avatar"));
            bean.addProperty("imRoomId", "live-" + courseId);
        } else if (sourceType == 2) {
            bean.add("liveData", liveData(user, bean.remove("roomId").getAsLong()));
        } else if (sourceType != 1) {
            bean.addProperty("tfToken", vendorToken(user, courseId));
        }
        if (course.has("classexamId")) bean.addProperty("h5JumpUrl", server.base() + "live/classexam");
        if (course.has("activityId")) bean.addProperty("activityUrl", server.base() + "live/activity?id=" + course.get("activityId").getAsString());
        JsonObject deposit = SEED.getAsJsonObject("deposits").getAsJsonObject(courseId);
        if (deposit != null) bean.add("depositId", deposit.get("depositId"));
        return bean;
    }

    /** The maker's live SDK login: sign = md5(partnerId|liveId|userId|ts|partner key), as the live server checks it. */
    private JsonObject liveData(JsonObject user, long roomId) {
        int partnerId = live.get("partnerId").getAsInt();
        String userId = user.get("userId").getAsString();
        int ts = (int) (System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("sign", md5(partnerId + "|" + roomId + "|" + userId + "|" + ts + "|" + partnerKey));
        data.addProperty("partnerId", partnerId);
        data.addProperty("roomId", roomId);
        data.addProperty("userId", userId);
        data.add("userName", user.get("nickname"));
        data.add("userRole", live.get("userRole"));
        data.add("userAvatar", user.get("avatar"));
        data.addProperty("ts", ts);
        return data;
    }

    /** The user's token for the course's vendor room (the same each time; /zalrerex/room knows it). */
    private String vendorToken(JsonObject user, String courseId) {
        String userId = user.get("userId").getAsString();
        String token = "tf" + ImRoutes.hmac(SEED.get("vendorSecret").getAsString(), userId + ":" + courseId).substring(0, 24);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("courseId", courseId);
        ticket.addProperty("userId", userId);
        ticket.add("nickname", user.get("nickname"));
        vendorTokens.put(token, ticket);
        return token;
    }

    /** POST stuId (the user's shuidiId), courseId, type, star 1-5, comment (5+ characters below 4 stars), tags "a,b,". */
    private Object evaluate(AppServer.Call call) throws AppServer.Fail {
        String key = own(call, "stuId") + ":" + course(call.require("courseId")).get("courseId").getAsString();
        if (ratings.containsKey(key)) {
            throw new AppServer.Fail(1, "已经评价过此课程");
        }
        int star = integer(call.require("star"));
        if (star < 1 || star > 5) {
            throw new AppServer.Fail(1, "请选择评分");
        }
        String comment = call.param("comment") == null ? "" : call.param("comment");
        if (star < 4 && comment.length() < 5) {
            throw new AppServer.Fail(1, "评论内容不能少于5个字符");
        }
        JsonArray labels = new JsonArray();
        for (JsonElement t : SEED.getAsJsonArray("evaluateTags")) {
            if (t.getAsJsonObject().get("star").getAsString().equals(String.valueOf(star))) labels = t.getAsJsonObject().getAsJsonArray("labels");
        }
        JsonArray tags = new JsonArray();
        for (String tag : call.param("tags") == null ? new String[0] : call.param("tags").split(",")) {
            if (tag.isEmpty()) continue;
            if (!labels.contains(new com.google.gson.JsonPrimitive(tag))) {
                throw new AppServer.Fail(1, "评价标签错误");
            }
            tags.add(tag);
        }
        JsonObject rating = rating(String.valueOf(star), tags, comment);
        rating.addProperty("type", integer(call.require("type")));
        ratings.put(key, rating);
        return new JsonObject();
    }

    private static JsonObject rating(String star, JsonArray tags, String comment) {
        JsonObject r = new JsonObject();
        r.addProperty("star", star);
        r.add("tags", tags);
        r.addProperty("comment", comment);
        return r;
    }

    /** GET courseId: the deposit offer of the course's live room. */
    private Object depositInfo(AppServer.Call call) throws AppServer.Fail {
        call.user();
        JsonObject offer = deposit(call.require("courseId")).deepCopy();
        offer.remove("depositId");
        return offer;
    }

    /** GET courseId, source (1 goods page, 2 live room), amount (the deposit's price), tradeType: the user's unpaid deposit order and its pay page. */
    private Object createDeposit(AppServer.Call call) throws AppServer.Fail {
        String userId = call.user().get("userId").getAsString();
        String courseId = call.require("courseId");
        JsonObject offer = deposit(courseId);
        if (!amount(call.require("amount")).equals(amount(offer.get("price").getAsString()))) {
            throw new AppServer.Fail(1, "定金金额错误");
        }
        if (offer.get("showForge").getAsInt() == 1 && offer.get("currentNum").getAsInt() == 0) {
            throw new AppServer.Fail(1, "当前剩余名额为0");
        }
        JsonObject order = null;
        for (JsonObject o : orders.values()) {
            if (o.get("userId").getAsString().equals(userId) && o.get("courseId").getAsString().equals(courseId)) order = o;
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("orderNo", "DJ" + System.currentTimeMillis() + orders.size());
            order.addProperty("userId", userId);
            order.addProperty("courseId", courseId);
            order.add("amount", offer.get("price"));
            order.addProperty("source", call.require("source"));
            order.addProperty("tradeType", call.require("tradeType"));
            order.addProperty("status", "unpaid");
            orders.put(order.get("orderNo").getAsString(), order);
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("paymentUrl", server.base() + "live/pay/" + order.get("orderNo").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("orderNo", order.get("orderNo"));
        answer.add("payment", payment);
        return answer;
    }

    /** GET shuidiId, courseId, currentTime (s), isLive, type, leaveRoom, stuId: stored; a replay's position is kept. */
    private Object log(AppServer.Call call) throws AppServer.Fail {
        String userId = own(call, "shuidiId");
        String courseId = course(call.require("courseId")).get("courseId").getAsString();
        int seconds = integer(call.require("currentTime"));
        if (seconds < 0) {
            throw new AppServer.Fail(1, "参数错误");
        }
        JsonObject entry = new JsonObject();
        for (String name : new String[]{"courseId", "currentTime", "isLive", "type", "leaveRoom", "stuId"}) entry.addProperty(name, call.param(name));
        entry.addProperty("userId", userId);
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        playLogs.add(entry);
        if ("0".equals(call.param("isLive"))) progress.put(userId + ":" + courseId, seconds);
        return new JsonObject();
    }

    /** GET page, event, parameter: one click, stored with its user (if logged in). */
    private Object click(AppServer.Call call) throws AppServer.Fail {
        JsonObject user = call.userOrNull();
        JsonObject entry = new JsonObject();
        entry.addProperty("page", call.require("page"));
        entry.addProperty("event", call.require("event"));
        entry.addProperty("parameter", call.param("parameter"));
        entry.add("userId", user == null ? null : user.get("userId"));
        entry.addProperty("time", System.currentTimeMillis() / 1000);
        clicks.add(entry);
        return new JsonObject();
    }

    /** POST questionId, answer (option letters, e.g. "AC"): one answer a user, graded against the key. */
    private Object answer(AppServer.Call call) throws AppServer.Fail {
        String userId = call.user().get("userId").getAsString();
        JsonObject question = null;
        for (JsonElement q : SEED.getAsJsonArray("tmpQuestions")) {
            if (q.getAsJsonObject().get("id").getAsString().equals(call.require("questionId"))) question = q.getAsJsonObject();
        }
        if (question == null) {
            throw new AppServer.Fail(1, "题目不存在");
        }
        String key = userId + ":" + question.get("id").getAsString();
        if (answers.containsKey(key)) {
            throw new AppServer.Fail(1, "已经提交过答案");
        }
        char[] given = call.require("answer").toCharArray();
        Arrays.sort(given);
        String options = "ABCDEFGHIJ".substring(0, question.get("optionCount").getAsInt());
        boolean single = question.get("type").getAsInt() == 1;
        if (!new String(given).matches("[" + options + "]+") || (single && given.length > 1) || new String(given).matches(".*(.)\\1.*")) {
            throw new AppServer.Fail(1, "答案格式错误");
        }
        JsonObject graded = new JsonObject();
        graded.addProperty("success", true);
        graded.addProperty("answer", new String(given));
        graded.add("rightAnswer", question.get("rightAnswer"));
        graded.addProperty("right", new String(given).equals(question.get("rightAnswer").getAsString()));
        answers.put(key, graded);
        return graded;
    }

    /** GET courseId, stuId (the class): the course's handouts, served under /material/. */
    private Object material(AppServer.Call call) throws AppServer.Fail {
        call.user();
        JsonObject course = course(call.require("courseId"));
        JsonObject defaults = SEED.getAsJsonObject("defaults");
        JsonObject answer = new JsonObject();
        answer.addProperty("stuId", String.valueOf(integer(call.require("stuId"))));
        JsonObject round = new JsonObject();
        round.add("id", (course.has("roundId") ? course : defaults).get("roundId"));
        round.add("name", (course.has("moduleName") ? course : defaults).get("moduleName"));
        answer.add("round", round);
        JsonObject info = new JsonObject();
        info.addProperty("id", course.get("courseId").getAsString());
        info.add("title", course.get("title"));
        answer.add("course", info);
        JsonObject pack = new JsonObject();
        pack.add("name", (course.has("campName") ? course : defaults).get("campName"));
        answer.add("package", pack);
        JsonArray list = new JsonArray();
        JsonArray files = SEED.getAsJsonObject("materials").getAsJsonArray(course.get("courseId").getAsString());
        for (JsonElement f : files == null ? new JsonArray() : files) {
            JsonObject file = f.getAsJsonObject().deepCopy();
            file.addProperty("url", handoutBase() + file.get("id").getAsString() + ".pdf");
            list.add(file);
        }
        answer.add("list", list);
        return answer;
    }

    // ---- files and pages ----

    private void media(HttpExchange exchange) throws IOException {
        JsonObject m = media.get(exchange.getRequestURI().getPath().substring("/media/".length()));
        if (m == null) {
            send(exchange, 404, "text/plain", "no such media".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] head = ("MEDIA duration=" + m.get("duration").getAsLong() + " width=640 height=360\n").getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[m.get("size").getAsInt()];
        for (int i = 0; i < data.length; i++) data[i] = i < head.length ? head[i] : (byte) ('a' + i % 26);
        file(exchange, exchange.getRequestURI().getPath().endsWith(".flv") ? "video/x-flv" : "video/mp4", data);
    }

    /**
     * Handouts over a plain socket, their headers spelled as web servers spell them: HttpServer writes
     * "Content-length", which Aria looks up as "Content-Length" in the JDK's case-sensitive header map.
     */
    private synchronized String handoutBase() {
        if (handouts == null) {
            try {
                handouts = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Thread accept = new Thread(() -> {
                while (true) {
                    try (Socket socket = handouts.accept()) {
                        handout(socket);
                    } catch (IOException | RuntimeException e) {
                        // the next request
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        return "http://127.0.0.1:" + handouts.getLocalPort() + "/material/";
    }

    /** A handout (GET, Range): a one-page PDF that names itself in a comment line. */
    private void handout(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        // The request line's method is never read, so a HEAD request still gets the whole PDF
        // body, whereas an HTTP server answers HEAD with headers only; every request header other
        // than Range is read and dropped.
        String path = in.readLine().split(" ")[1];
        String range = null;
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            if (line.toLowerCase().startsWith("range: bytes=")) range = line.substring(13).trim();
        }
        byte[] data = pdf(path.substring(path.lastIndexOf('/') + 1).replace(".pdf", ""));
        String head = data == null ? "404 Not Found" : "200 OK";
        int start = 0, end = data == null ? -1 : data.length - 1;
        if (data != null && range != null) {
            // Only "start-end" and "start-" ranges are read here. With a suffix range such as
            // "bytes=-500", the empty start makes Integer.parseInt throw, and the accept loop
            // drops the exception and closes the socket with no reply. A start past the end still
            // gets a 206 head instead of a 416. An HTTP server would send the last 500 bytes, or
            // answer 416.
            String[] bounds = range.split("-", -1);
            start = Integer.parseInt(bounds[0]);
            if (bounds.length == 2 && !bounds[1].isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1]));
            head = "206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + data.length;
        }
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + head + "\r\nContent-Type: application/pdf\r\nAccept-Ranges: bytes\r\nContent-Length: "
                + (end - start + 1) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (data != null) out.write(data, start, end - start + 1);
        out.flush();
    }

    private static byte[] pdf(String id) {
        String name = null;
        for (Map.Entry<String, JsonElement> course : SEED.getAsJsonObject("materials").entrySet()) {
            for (JsonElement f : course.getValue().getAsJsonArray()) {
                if (f.getAsJsonObject().get("id").getAsString().equals(id)) name = f.getAsJsonObject().get("file_name").getAsString();
            }
        }
        if (name == null) return null;
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%" + name + "\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.UTF_8).length);
            pdf.append(i + 1).append(" 0 obj").append(objects[i]).append("endobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.UTF_8).length;
        pdf.append("xref\n0 4\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer<</Size 4/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The vendor host's room of a token, as HttpApi.getRoomInfo reads it (plain JSON, no envelope). */
    private void vendorRoom(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        JsonObject ticket = vendorTokens.get(query.startsWith("token=") ? query.substring(6) : "");
        if (ticket == null) {
            send(exchange, 404, "application/json", "{\"error\":\"token 无效\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject course = courses.get(ticket.get("courseId").getAsString());
        JsonObject vendor = course.has("vendor") ? course.getAsJsonObject("vendor") : null;
        JsonObject room = new JsonObject();
        room.add("title", course.get("title"));
        if (vendor != null) room.addProperty("url", server.base() + "media/" + vendor.getAsJsonObject("media").get("file").getAsString());
        JsonObject user = new JsonObject();
        user.add("xid", ticket.get("userId"));
        user.add("nickname", ticket.get("nickname"));
        room.add("user", user);
        room.add("chat", vendor != null ? vendor.get("chat") : new JsonArray());
        send(exchange, 200, "application/json; charset=utf-8", room.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** /live/classexam (the quiz, for a logged-in user), /live/activity?id=, /live/pay/<orderNo>. */
    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String title = null;
        List<String> lines = new ArrayList<>();
        if (path.equals("/live/classexam")) {
            JsonObject exam = SEED.getAsJsonObject("classexams").getAsJsonObject(String.valueOf(query.get("paperId")));
            if (exam != null && server.new Call(query).userOrNull() != null) {
                title = exam.get("title").getAsString();
                for (JsonElement q : exam.getAsJsonArray("questions")) lines.add(q.getAsString());
            }
        } else if (path.equals("/live/activity")) {
            JsonObject activity = SEED.getAsJsonObject("activities").getAsJsonObject(String.valueOf(query.get("id")));
            if (activity != null) {
                title = activity.get("title").getAsString();
                for (JsonElement item : activity.getAsJsonArray("items")) lines.add(item.getAsString());
            }
        } else if (path.startsWith("/live/pay/") && orders.containsKey(path.substring(10))) {
            JsonObject order = orders.get(path.substring(10));
            title = "收银台";
            lines.add("订单号：" + order.get("orderNo").getAsString());
            lines.add("定金：¥" + order.get("amount").getAsString());
            lines.add("状态：待支付（本地服务不收款，订单保持未支付）");
        }
        if (title == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<p>页面不存在或登录已过期</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
        for (String line : lines) html.append("<p>").append(line).append("</p>");
        send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes as a file host sends them: HEAD gives the length only, one Range gives 206 (416 past the end). */
    private static void file(HttpExchange exchange, String type, byte[] data) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0, end = data.length - 1, status = 200;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            // Only one range is understood. A list such as "bytes=0-1,4-5" splits into "0", "1,4"
            // and "5", and Integer.parseInt throws on "1,4"; a reversed range such as "bytes=5-2"
            // makes Arrays.copyOfRange throw. An HTTP server would send several parts or the whole
            // file for the first, and the whole file for the second.
            String[] bounds = range.substring(6).split("-", -1);
            start = bounds[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(bounds[1])) : Integer.parseInt(bounds[0]);
            if (!bounds[0].isEmpty() && !bounds[1].isEmpty()) end = Math.min(end, Integer.parseInt(bounds[1]));
            if (start >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(exchange, 416, type, new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        send(exchange, status, type, Arrays.copyOfRange(data, start, end + 1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- helpers ----

    private JsonObject course(String courseId) throws AppServer.Fail {
        JsonObject course = courses.get(courseId);
        if (course == null) {
            throw new AppServer.Fail(1, "课程不存在");
        }
        return course;
    }

    private static JsonObject deposit(String courseId) throws AppServer.Fail {
        JsonObject offer = SEED.getAsJsonObject("deposits").getAsJsonObject(courseId);
        if (offer == null) {
            throw new AppServer.Fail(1, "该课程没有定金活动");
        }
        return offer;
    }

    /** The session user's id, which the parameter (the app's shuidiId) must name. */
    private static String own(AppServer.Call call, String param) throws AppServer.Fail {
        String userId = call.user().get("userId").getAsString();
        if (!userId.equals(call.param(param))) {
            throw new AppServer.Fail(1, "学员信息错误");
        }
        return userId;
    }

    private static JsonArray one(JsonObject item) {
        JsonArray list = new JsonArray();
        list.add(item);
        return list;
    }

    private static int integer(String raw) throws AppServer.Fail {
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            throw new AppServer.Fail(1, "参数错误");
        }
    }

    private static BigDecimal amount(String raw) throws AppServer.Fail {
        try {
            return new BigDecimal(raw.trim()).stripTrailingZeros();
        } catch (NumberFormatException e) {
            throw new AppServer.Fail(1, "定金金额错误");
        }
    }

    private static String md5(String s) {
        return ByteString.encodeUtf8(s).md5().hex();
    }
}
