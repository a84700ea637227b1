/**
 * Stand-in of the maker's live servers (live room gate, IM, video/replay service), on 127.0.0.1, for tests and local
 * runs; not on the app's class path. start() serves it on a free port and sets the setting the SDK reads
 * (system property melsanor.live.server = 127.0.0.1:port) on each call (a test sandbox has its own). Data comes from live-seed.json
 * beside this file: partners and their signing keys, auth tokens, rooms with their live stream or recording, pages,
 * traces, scrolls, the courseware a live room's teacher can show, and chat history. Platform parameters must carry
 * sign = md5(partnerId|liveId|userId|ts|key).
 * Routes: POST /auth; websocket /gate (login by platform parameters or auth token, room info, the current page,
 * heartbeat with user count, the room's goods; a second login of the same user kicks the first); websocket / (IM: login, chat stored and echoed to the room, heartbeat, logout);
 * /h/get_live_message_history; POST /video/{login,thirdLogin,heartbeat,getpage,getincrmsg,getfullmsg,
 * thirdGetFullMsg,getmedia,thirdGetMedia}; GET /video/media/* (media files, Range), GET /ppt/* (page images, a tenth
 * of the page's size);
 * POST /stream/report. A live stream's time is the server's clock (epoch ms, the timeline of the signal sequences);
 * teach() plays a live room's teacher.
 */
package livestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public final class LiveServer extends Dispatcher {
    public static final String SETTING = "melsanor.live.server";
    private static final File SEED = new File("stubs/server/livestub/live-seed.json");
    private static LiveServer running;

    private final MockWebServer server = new MockWebServer();
    private final JsonObject seed;
    private final Map<Long, JsonObject> rooms = new HashMap<>();
    private final Map<Long, List<JsonObject>> history = new HashMap<>();
    private final Map<Long, List<ImSocket>> imSockets = new HashMap<>();
    private final Map<Long, Integer> liveUsers = new HashMap<>();
    /** liveId:userId -> the gate socket logged in as that user */
    private final Map<String, WebSocket> gateLogins = new HashMap<>();
    /** video tokens and auth sessions -> the user they were issued to (with liveId) */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private String base;

    private LiveServer(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            long liveId = room.get("liveId").getAsLong();
            rooms.put(liveId, room);
            List<JsonObject> messages = new ArrayList<>();
            for (JsonElement m : room.getAsJsonArray("history")) messages.add(m.getAsJsonObject());
            history.put(liveId, messages);
        }
        server.setDispatcher(this);
    }

    /** The running server, started on first use. */
    public static synchronized LiveServer start() throws IOException {
        if (running == null) {
            LiveServer live = new LiveServer(JsonParser.parseString(
                    new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            live.server.start(InetAddress.getByName("127.0.0.1"), 0);
            live.base = "127.0.0.1:" + live.server.getPort();
            running = live;
        }
        System.setProperty(SETTING, running.base);
        return running;
    }

    public String hostPort() {
        return base;
    }

    /**
     * Plays the teacher of a live room: sends the room's gate a page turn (10008; the signal names the iCoursewareId
     * and iPageId of a page of the room's courseware, which becomes the room's current page), a scroll (10021), a
     * stroke (10006) or an erase (10007), stamped with the stream's current time, to every student logged in to it.
     */
    public synchronized void teach(long liveId, int eType, String signal) {
        JsonObject room = rooms.get(liveId);
        JsonObject data = JsonParser.parseString(signal).getAsJsonObject();
        long now = streamTime();
        if (eType == 10008) {
            for (JsonElement e : room.getAsJsonArray("courseware")) {
                JsonObject page = e.getAsJsonObject();
                if (page.get("iCoursewareId").equals(data.get("iCoursewareId")) && page.get("iPageId").equals(data.get("iPageId"))) {
                    data = page.deepCopy();
                }
            }
            data.addProperty("lSequence", now);
            room.getAsJsonArray("pages").add(data);
            data = pageAt(room, now);
        } else {
            data.addProperty("lSequence", now);
        }
        for (Map.Entry<String, WebSocket> login : gateLogins.entrySet()) {
            if (login.getKey().startsWith(liveId + ":")) send(login.getValue(), eType, data);
        }
    }

    /** The sign a partner's backend gives the app for these platform parameters. */
    public String sign(int partnerId, long liveId, String userId, int ts) {
        return md5(partnerId + "|" + liveId + "|" + userId + "|" + ts + "|" + partnerKey(partnerId));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(path.equals("/gate") ? new LiveSocket() : new ImSocket());
        }
        if (path.startsWith("/video/media/")) return media(path.substring("/video/media/".length()), request.getHeader("Range"));
        if (path.startsWith("/ppt/")) return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(pageImage(path)));
        if (path.equals("/h/get_live_message_history")) {
            return json(chatHistory(Long.parseLong(url.queryParameter("live_id")),
                    Long.parseLong(url.queryParameter("ts_lower_bound")), Long.parseLong(url.queryParameter("ts_upper_bound"))));
        }
        JsonObject body = request.getBodySize() > 0
                ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : new JsonObject();
        synchronized (this) {
            switch (path) {
                case "/auth": return json(auth(body));
                case "/video/login": return json(videoLogin(tokens.get(str(body, "sToken")), null, false));
                case "/video/thirdLogin": return json(platformVideoLogin(body));
                case "/video/heartbeat": return json(videoHeartbeat(body));
                case "/video/getpage": return json(getPage(body));
                case "/video/getincrmsg": return json(getIncrement(body));
                case "/video/getfullmsg": return json(fullMessage(tokens.get(str(body, "courseId")), 0));
                case "/video/thirdGetFullMsg": return json(fullMessage(body.getAsJsonObject("platform"), platformError(body.getAsJsonObject("platform"))));
                case "/video/getmedia": return json(mediaUrls(tokens.get(str(body, "courseId")), 0));
                case "/video/thirdGetMedia": return json(mediaUrls(body.getAsJsonObject("platform"), platformError(body.getAsJsonObject("platform"))));
                case "/stream/report": return json(new JsonObject());
                default: return new MockResponse().setResponseCode(404);
            }
        }
    }

    // ---- HTTP ----

    private JsonObject auth(JsonObject req) {
        JsonObject res = new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("tokens")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("token").getAsString().equals(str(req, "token")) && t.get("liveId").getAsString().equals(str(req, "liveId"))) {
                String session = "as-" + UUID.randomUUID();
                tokens.put(session, t);
                res.addProperty("rs", 0);
                res.addProperty("addr", "//" + base + "/gate");
                res.addProperty("token", session);
                return res;
            }
        }
        res.addProperty("rs", 40004);
        res.addProperty("error", "token 无效");
        return res;
    }

    private JsonObject platformVideoLogin(JsonObject req) {
        JsonObject platform = req.getAsJsonObject("platform");
        int code = platformError(platform);
        if (code != 0) return error(code);
        JsonObject user = platform.deepCopy();
        // A pseudo live plays the recording of its resource.
        if (req.has("pseudo")) user.addProperty("liveId", req.getAsJsonObject("pseudo").get("iResourceId").getAsLong());
        return videoLogin(user, "vt-" + UUID.randomUUID(), true);
    }

    private JsonObject videoLogin(JsonObject user, String token, boolean thirdParty) {
        if (user == null) return error(40004);
        JsonObject room = rooms.get(user.get("liveId").getAsLong());
        if (room == null) return error(2);
        if (!room.has("recording")) return error(10027);
        JsonObject res = new JsonObject();
        res.addProperty("iCode", 0);
        res.addProperty("iUserId", user.get("userId").getAsString().hashCode() & 0xffff);
        res.addProperty("ended", false);
        res.add("roomInfo", roomInfo(room));
        res.add("videoPlayUrls", playbackUrls(room));
        res.add("promotes", new JsonArray());
        if (thirdParty) {
            tokens.put(token, user);
            res.addProperty("token", token);
        }
        return res;
    }

    private JsonObject videoHeartbeat(JsonObject req) {
        if (!tokens.containsKey(str(req, "token"))) return error(40004);
        JsonObject beat = new JsonObject();
        beat.addProperty("lTimestamp", System.currentTimeMillis());
        beat.addProperty("iUserCount", 1);
        JsonObject res = new JsonObject();
        res.add("heartBeat", beat);
        return res;
    }

    private JsonObject getPage(JsonObject req) {
        if (!tokens.containsKey(str(req, "token"))) return error(40004);
        JsonObject res = new JsonObject();
        JsonObject page = pageAt(rooms.get(req.get("iRoomId").getAsLong()), req.get("lSequence").getAsLong());
        if (page != null) res.add("page", page);
        return res;
    }

    private JsonObject getIncrement(JsonObject req) {
        if (!tokens.containsKey(str(req, "token"))) return error(40004);
        long from = req.get("lSequence").getAsLong();
        JsonObject res = new JsonObject();
        res.add("sequenceMap", signals(rooms.get(req.get("iRoomId").getAsLong()), from, from + req.get("iDuration").getAsLong() * 1000));
        return res;
    }

    private JsonObject fullMessage(JsonObject user, int code) {
        if (user == null) code = 40004;
        if (code != 0) return error(code);
        JsonObject room = rooms.get(user.get("liveId").getAsLong());
        if (!room.has("recording")) return error(10027);
        JsonObject res = new JsonObject();
        res.add("roomInfo", roomInfo(room));
        res.add("videoPlayUrls", playbackUrls(room));
        res.add("sequenceMap", signals(room, Long.MIN_VALUE, Long.MAX_VALUE));
        return res;
    }

    private JsonObject mediaUrls(JsonObject user, int code) {
        if (user == null) code = 40004;
        if (code != 0) return error(code);
        JsonObject room = rooms.get(user.get("liveId").getAsLong());
        JsonArray urls = new JsonArray();
        if (room.has("recording")) {
            JsonObject rec = room.getAsJsonObject("recording");
            JsonObject url = new JsonObject();
            url.addProperty("sUrl", mediaUrl(rec));
            url.addProperty("lFileSize", rec.get("size").getAsLong());
            url.addProperty("eMediaType", 1);
            urls.add(url);
        }
        JsonObject res = new JsonObject();
        res.add("mediaPlayUrls", urls);
        return res;
    }

    private synchronized JsonObject chatHistory(long liveId, long lower, long upper) {
        JsonObject res = new JsonObject();
        List<JsonObject> messages = history.get(liveId);
        if (messages == null) {
            res.addProperty("result", 3);
            res.addProperty("reason", "直播间不存在");
            return res;
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : messages) {
            long ts = m.get("message_ts").getAsLong();
            if (ts >= lower && ts < upper) list.add(m);
        }
        res.addProperty("result", 0);
        res.add("message_list", list);
        return res;
    }

    /**
     * Media file: a "MEDIA duration= width= height=" head line (a live stream's also with start=, the stream's time
     * where what is served starts), then filler up to its size; Range honoured.
     */
    private MockResponse media(String file, String range) {
        JsonObject media = null;
        String clock = "";
        for (JsonObject room : rooms.values()) {
            for (String key : new String[]{"stream", "recording"}) {
                if (room.has(key) && room.getAsJsonObject(key).get("file").getAsString().equals(file)) {
                    media = room.getAsJsonObject(key);
                    if (key.equals("stream")) clock = " start=" + streamTime();
                }
            }
        }
        if (media == null) return new MockResponse().setResponseCode(404);
        byte[] head = ("MEDIA duration=" + media.get("duration").getAsLong() + " width=640 height=360" + clock + "\n").getBytes(StandardCharsets.US_ASCII);
        int size = media.get("size").getAsInt();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = i < head.length ? head[i] : (byte) ('a' + i % 26);
        if (range == null || !range.startsWith("bytes=")) return new MockResponse().setBody(new Buffer().write(data));
        String[] bounds = range.substring(6).split("-", -1);
        int start = Integer.parseInt(bounds[0]);
        int end = bounds[1].isEmpty() ? size - 1 : Math.min(size - 1, Integer.parseInt(bounds[1]));
        if (start >= size) return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + size);
        return new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes " + start + "-" + end + "/" + size)
                .setBody(new Buffer().write(data, start, end - start + 1));
    }

    // ---- websockets ----

    /** Live room gate: ClientMsgBody {eType, bytes} both ways. */
    private final class LiveSocket extends WebSocketListener {
        private long liveId;

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
            JsonObject data = JsonParser.parseString(msg.get("bytes").getAsString()).getAsJsonObject();
            synchronized (LiveServer.this) {
                switch (msg.get("eType").getAsInt()) {
                    case 23: login(ws, data, platformError(data)); break;
                    case 9: login(ws, tokens.get(str(data, "sToken")), tokens.containsKey(str(data, "sToken")) ? 0 : 40004); break;
                    case 3:
                        JsonObject beat = new JsonObject();
                        beat.addProperty("lTimestamp", System.currentTimeMillis());
                        beat.addProperty("iUserCount", liveUsers.containsKey(liveId) ? liveUsers.get(liveId) : 0);
                        send(ws, 10005, beat);
                        break;
                    default: break;
                }
            }
        }

        private void login(WebSocket ws, JsonObject user, int code) {
            JsonObject res = new JsonObject();
            res.addProperty("iCode", code);
            if (code != 0) {
                send(ws, 10001, res);
                return;
            }
            liveId = user.get("liveId").getAsLong();
            liveUsers.put(liveId, (liveUsers.containsKey(liveId) ? liveUsers.get(liveId) : 0) + 1);
            WebSocket earlier = gateLogins.put(liveId + ":" + user.get("userId").getAsString(), ws);
            if (earlier != null && earlier != ws) {
                JsonObject kick = new JsonObject();
                kick.addProperty("iCode", 10008);
                kick.addProperty("sError", "账号已在其他设备登录");
                kick.addProperty("operation", 3);
                send(earlier, 10010, kick);
            }
            JsonObject room = rooms.get(liveId);
            res.addProperty("iUserId", user.get("userId").getAsString().hashCode() & 0xffff);
            res.addProperty("sToken", "lt-" + UUID.randomUUID());
            res.add("roomInfo", roomInfo(room));
            send(ws, 10001, res);
            JsonObject page = pageAt(room, Long.MAX_VALUE);
            if (page != null) send(ws, 10008, page);
            if (room.has("promotes")) send(ws, 10026, room.getAsJsonObject("promotes"));
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            left();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            left();
        }

        private void left() {
            synchronized (LiveServer.this) {
                if (liveUsers.containsKey(liveId)) liveUsers.put(liveId, liveUsers.get(liveId) - 1);
            }
        }
    }

    /** A gate message: ClientMsgBody {eType, bytes}. */
    private static void send(WebSocket ws, int eType, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("eType", eType);
        msg.addProperty("bytes", data.toString());
        ws.send(msg.toString());
    }

    /** IM: {cmd, data} requests, {cmd, result, data} answers and notices. */
    private final class ImSocket extends WebSocketListener {
        private WebSocket ws;
        private long liveId;
        private String userToken;
        private JsonObject user;

        @Override
        public void onOpen(WebSocket ws, Response response) {
            this.ws = ws;
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
            JsonObject data = msg.has("data") ? msg.getAsJsonObject("data") : new JsonObject();
            synchronized (LiveServer.this) {
                switch (msg.get("cmd").getAsInt()) {
                    case 80: login(data); break;
                    case 1: reply(1, 0, null); break;
                    case 4: sendMessage(data); break;
                    case 3: ws.close(1000, null); break;
                    default: reply(msg.get("cmd").getAsInt(), 2, null); break;
                }
            }
        }

        private void login(JsonObject platform) {
            int code = platformError(platform);
            if (code != 0) {
                reply(2, code == 40007 ? 15 : code == 40008 ? 16 : 3, null);
                return;
            }
            user = platform;
            liveId = platform.get("liveId").getAsLong();
            userToken = "it-" + UUID.randomUUID();
            if (!imSockets.containsKey(liveId)) imSockets.put(liveId, new ArrayList<ImSocket>());
            imSockets.get(liveId).add(this);
            JsonArray recent = new JsonArray();
            for (JsonObject m : history.get(liveId)) recent.add(imMessage(m));
            JsonObject res = new JsonObject();
            res.addProperty("userToken", userToken);
            res.addProperty("portrait", str(user, "userAvatar"));
            res.add("messageData", recent);
            reply(2, 0, res);
        }

        private void sendMessage(JsonObject req) {
            if (userToken == null || !userToken.equals(str(req, "userToken"))) {
                reply(4, 2, null);
                return;
            }
            String text = str(req, "msgData");
            if (text.trim().isEmpty() || text.length() > 200) {
                reply(4, 13, null);
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("user_name", str(user, "userName"));
            record.addProperty("user_portrait", str(user, "userAvatar"));
            record.addProperty("message_content", text);
            record.addProperty("user_identity", user.has("userRole") ? user.get("userRole").getAsInt() : 1);
            record.addProperty("message_ts", System.currentTimeMillis() / 1000);
            history.get(liveId).add(record);
            JsonObject sent = imMessage(record);
            sent.addProperty("msgType", String.valueOf(record.get("user_identity").getAsInt()));
            reply(4, 0, sent);
            for (ImSocket other : imSockets.get(liveId)) {
                if (other != this) other.reply(5, 0, imMessage(record));
            }
        }

        private void reply(int cmd, int result, JsonObject data) {
            JsonObject msg = new JsonObject();
            msg.addProperty("cmd", cmd);
            msg.addProperty("result", result);
            if (data != null) msg.add("data", data);
            ws.send(msg.toString());
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            left();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            left();
        }

        private void left() {
            synchronized (LiveServer.this) {
                if (imSockets.containsKey(liveId)) imSockets.get(liveId).remove(this);
            }
        }
    }

    // ---- data ----

    /** 0 when the platform parameters name a known partner, carry its sign and name a room; else the error code. */
    private int platformError(JsonObject p) {
        if (p == null || !p.has("partnerId") || partnerKey(p.get("partnerId").getAsInt()) == null) return 40008;
        if (!sign(p.get("partnerId").getAsInt(), p.get("liveId").getAsLong(), str(p, "userId"), p.get("ts").getAsInt()).equals(str(p, "sign"))) return 40007;
        return rooms.containsKey(p.get("liveId").getAsLong()) ? 0 : 2;
    }

    private String partnerKey(int partnerId) {
        for (JsonElement e : seed.getAsJsonArray("partners")) {
            if (e.getAsJsonObject().get("partnerId").getAsInt() == partnerId) return e.getAsJsonObject().get("key").getAsString();
        }
        return null;
    }

    private static JsonObject error(int code) {
        String text = code == 2 ? "找不到房间" : code == 40007 ? "第三方签名校验错误" : code == 40008 ? "第三方合作方id不存在"
                : code == 10027 ? "点播视频还未生成" : "登录信息已失效";
        JsonObject err = new JsonObject();
        err.addProperty("iCode", code);
        err.addProperty("sError", text);
        err.addProperty("operation", 1);
        JsonObject res = new JsonObject();
        res.addProperty("iCode", code);
        res.add("err", err);
        return res;
    }

    private JsonObject roomInfo(JsonObject room) {
        long liveId = room.get("liveId").getAsLong();
        JsonObject info = new JsonObject();
        info.addProperty("iRoomId", liveId);
        info.addProperty("iStatus", room.get("status").getAsInt());
        info.addProperty("iImId", liveId);
        JsonObject first = pageAt(room, Long.MAX_VALUE);
        if (room.has("recording")) first = pageAt(room, room.getAsJsonObject("recording").get("lSequence").getAsLong());
        if (first != null) info.add("page", first);
        JsonArray pull = new JsonArray();
        if (room.has("stream")) {
            JsonObject url = new JsonObject();
            url.addProperty("sUrl", mediaUrl(room.getAsJsonObject("stream")));
            url.addProperty("eUrlType", 1);
            pull.add(url);
        }
        info.add("streamPullUrls", pull);
        return info;
    }

    private JsonArray playbackUrls(JsonObject room) {
        JsonObject rec = room.getAsJsonObject("recording");
        double seconds = rec.get("duration").getAsLong() / 1000.0;
        JsonObject part = new JsonObject();
        part.addProperty("iStart", 0);
        part.addProperty("iDuration", seconds);
        part.add("lSequence", rec.get("lSequence"));
        JsonArray parts = new JsonArray();
        parts.add(part);
        JsonObject url = new JsonObject();
        url.addProperty("sUrl", mediaUrl(rec));
        url.addProperty("iDuration", seconds);
        url.add("lSequence", rec.get("lSequence"));
        url.add("sequenceInfos", parts);
        JsonArray urls = new JsonArray();
        urls.add(url);
        return urls;
    }

    /** The last page shown at or before sequence, with its image url made absolute. */
    private JsonObject pageAt(JsonObject room, long sequence) {
        JsonObject found = null;
        for (JsonElement e : room.getAsJsonArray("pages")) {
            if (e.getAsJsonObject().get("lSequence").getAsLong() <= sequence) found = e.getAsJsonObject();
        }
        if (found == null) return null;
        JsonObject page = found.deepCopy();
        page.addProperty("sUrl", "http://" + base + "/" + found.get("sUrl").getAsString());
        return page;
    }

    /** Page (10008), trace (10006) and scroll (10021) signals with lSequence in (from, to], by sequence. */
    private JsonObject signals(JsonObject room, long from, long to) {
        Map<Long, JsonArray> bySequence = new java.util.TreeMap<>();
        for (String kind : new String[]{"pages", "traces", "scrolls"}) {
            if (!room.has(kind)) continue;
            for (JsonElement e : room.getAsJsonArray(kind)) {
                long sequence = e.getAsJsonObject().get("lSequence").getAsLong();
                if (sequence <= from || sequence > to) continue;
                JsonObject item = kind.equals("pages") ? pageAt(room, sequence) : e.getAsJsonObject();
                JsonObject body = new JsonObject();
                body.addProperty("eType", kind.equals("pages") ? 10008 : kind.equals("traces") ? 10006 : 10021);
                body.addProperty("bytes", item.toString());
                if (!bySequence.containsKey(sequence)) bySequence.put(sequence, new JsonArray());
                bySequence.get(sequence).add(body);
            }
        }
        return new Gson().toJsonTree(bySequence).getAsJsonObject();
    }

    private JsonObject imMessage(JsonObject record) {
        JsonObject m = new JsonObject();
        m.add("name", record.get("user_name"));
        m.add("msgData", record.get("message_content"));
        m.add("portrait", record.get("user_portrait"));
        m.add("userIdentity", record.get("user_identity"));
        return m;
    }

    /** The live streams' clock: epoch milliseconds. */
    private static long streamTime() {
        return System.currentTimeMillis();
    }

    private String mediaUrl(JsonObject media) {
        return "http://" + base + "/video/media/" + media.get("file").getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static String md5(String s) {
        return ByteString.encodeUtf8(s).md5().hex();
    }

    /** The image of the page at this path: a tenth of its iWidth x iHeight (16x9 for a page not in the seed). */
    private synchronized byte[] pageImage(String path) {
        for (JsonObject room : rooms.values()) {
            for (JsonElement e : room.getAsJsonArray("pages")) {
                JsonObject page = e.getAsJsonObject();
                if (path.equals("/" + page.get("sUrl").getAsString())) {
                    return png(path, page.get("iWidth").getAsInt() / 10, page.get("iHeight").getAsInt() / 10);
                }
            }
        }
        return png(path, 16, 9);
    }

    /** A width x height PNG of one colour taken from the name. */
    private static byte[] png(String name, int width, int height) {
        int rgb = name.hashCode() & 0xffffff;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
