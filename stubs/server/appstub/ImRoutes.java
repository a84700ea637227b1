/**
 * The backend stand-in's IM routes (im/kefu/*), data from im-seed.json: the session user's IM login (staff from the
 * seed with role 2 or 3, anyone else a student, role 1, whose account is the user id), notices paged by the last id,
 * the staff's address book of the students in their class groups (paged by the last uid, searched by keyword) with
 * their own remarks, a student's info, kicks and bans in those groups, and the teachers' auto-answer messages. The IM
 * cloud itself is IMHost in the app's process: the accounts and groups (and, into a fresh IM, the seed's history)
 * are imported on an IM login, auto-answers, kicks and bans are told to it, as the backend's IM REST calls would be.
 */
package appstub;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ImRoutes {
    static final JsonObject SEED = AppServer.seed("im-seed.json");
    private static final int STUDENT = 1;
    private static final int HEAD_TEACHER = 3;
    private static final int STUDENT_PAGE = 5;
    private static final int SIG_DAYS = 7;

    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final JsonObject remarks = SEED.getAsJsonObject("remarks").deepCopy();
    private final List<JsonObject> notices = new ArrayList<>();

    private ImRoutes() {
        for (JsonElement e : SEED.getAsJsonArray("students")) students.put(e.getAsJsonObject().get("uid").getAsString(), e.getAsJsonObject());
        for (JsonElement e : SEED.getAsJsonArray("groups").deepCopy()) groups.put(e.getAsJsonObject().get("imGroupId").getAsString(), e.getAsJsonObject());
        for (JsonElement e : SEED.getAsJsonArray("notices")) notices.add(e.getAsJsonObject());
        notices.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
    }

    static void install(AppServer server) {
        ImRoutes im = new ImRoutes();
        server.route("im/kefu/sig", call -> im.sig(call.user()));
        server.route("im/kefu/notice-list", im::noticeList);
        server.route("im/kefu/notice-info", im::noticeInfo);
        server.route("im/kefu/student-list", im::studentList);
        server.route("im/kefu/user-info", im::userInfo);
        server.route("im/kefu/member-delete", im::memberDelete);
        server.route("im/kefu/member-forbid", im::memberForbid);
        server.route("im/kefu/user-remark", im::userRemark);
        server.route("im/kefu/default-msg", im::defaultMsg);
    }

    /** The user's IM account and role: a staff entry of the seed, else a student under the user id. */
    static JsonObject account(JsonObject user) {
        for (JsonElement e : SEED.getAsJsonArray("staff")) {
            if (e.getAsJsonObject().get("userId").equals(user.get("userId"))) return e.getAsJsonObject().deepCopy();
        }
        JsonObject student = new JsonObject();
        student.addProperty("imAccount", user.get("userId").getAsString());
        student.addProperty("role", STUDENT);
        return student;
    }

    /** IM login data: account, role, sdkAppId and a sig (account, expiry and their HMAC under the app's secret). */
    static JsonObject login(JsonObject user) {
        JsonObject login = account(user);
        String account = login.get("imAccount").getAsString();
        long expire = System.currentTimeMillis() / 1000 + SIG_DAYS * 86400L;
        String signed = account + ":" + expire + ":" + hmac(SEED.get("secret").getAsString(), SEED.get("sdkAppId") + ":" + account + ":" + expire);
        login.remove("userId");
        login.addProperty("sig", Base64.getUrlEncoder().withoutPadding().encodeToString(signed.getBytes(StandardCharsets.UTF_8)));
        login.add("sdkAppId", SEED.get("sdkAppId"));
        return login;
    }

    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- routes ----

    /** The IM login; the accounts, groups and their history are in the IM first, as the backend imports them there. */
    private Object sig(JsonObject user) {
        JsonObject login = login(user);
        List<JsonObject> now = new ArrayList<>();
        for (JsonObject g : groups.values()) now.add(g.deepCopy());
        toIm(() -> importIm(now));
        return login;
    }

    /** What the backend put into the IM: profiles, its groups as it holds them now (members, bans), and (in a fresh IM) the seeded history. */
    private void importIm(List<JsonObject> groupsNow) {
        for (JsonObject s : students.values()) IMHost.addUser(s.get("uid").getAsString(), s.get("name").getAsString(), s.get("avatar").getAsString(), "");
        for (JsonElement e : SEED.getAsJsonArray("teachers")) {
            JsonObject t = e.getAsJsonObject();
            IMHost.addUser(t.get("imAccount").getAsString(), t.get("name").getAsString(), t.get("avatar").getAsString(), t.get("sku").getAsString());
        }
        boolean fresh = false;
        for (JsonObject g : groupsNow) {
            List<String> members = new ArrayList<>();
            for (JsonElement m : g.getAsJsonArray("staff")) members.add(m.getAsString());
            for (JsonElement m : g.getAsJsonArray("members")) members.add(m.getAsString());
            String id = g.get("imGroupId").getAsString();
            if (!IMHost.addGroup(id, g.get("name").getAsString(), "", members.toArray(new String[0]))) continue;
            fresh = true;
            for (JsonElement m : g.getAsJsonArray("forbidden")) IMHost.muteGroupMember(id, m.getAsString(), true);
        }
        if (!fresh) return;
        for (JsonElement e : SEED.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            V2TIMMessage text = V2TIMManager.getMessageManager().createTextMessage(h.get("text").getAsString());
            if (h.has("group")) IMHost.receiveGroupMessage(h.get("from").getAsString(), h.get("group").getAsString(), text);
            else IMHost.receiveC2CMessage(h.get("from").getAsString(), h.get("to").getAsString(), text);
        }
    }

    /** GET noticeId (the last one shown, none for the first page), pageSize: the next notices, newest first. */
    private Object noticeList(AppServer.Call call) throws AppServer.Fail {
        call.user();
        int size = number(call.require("pageSize"));
        int from = call.param("noticeId") == null ? 0 : notices.indexOf(notice(call.param("noticeId"))) + 1;
        JsonArray page = new JsonArray();
        for (JsonObject n : notices.subList(from, Math.min(notices.size(), from + size))) {
            JsonObject row = n.deepCopy();
            row.addProperty("content", n.get("content").getAsString().replaceAll("<[^>]*>", ""));
            row.addProperty("miniPath", "");
            page.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("hasMore", from + size < notices.size() ? 1 : 0);
        answer.add("noticeList", page);
        return answer;
    }

    private Object noticeInfo(AppServer.Call call) throws AppServer.Fail {
        call.user();
        JsonObject answer = new JsonObject();
        answer.add("noticeInfo", notice(call.require("noticeId")));
        return answer;
    }

    /** GET lastId (the last uid shown), keyword (name, uid or remark): the staff's students, by uid. */
    private Object studentList(AppServer.Call call) throws AppServer.Fail {
        String staff = staff(call).get("imAccount").getAsString();
        String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim();
        String lastId = call.param("lastId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : students.values()) {
            String uid = s.get("uid").getAsString();
            boolean after = lastId == null || Long.parseLong(uid) > number(lastId);
            if (after && taught(staff, uid) && (uid.contains(keyword) || s.get("name").getAsString().contains(keyword) || remark(staff, uid).contains(keyword))) {
                found.add(s);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("uid").getAsLong(), b.get("uid").getAsLong()));
        JsonArray page = new JsonArray();
        for (JsonObject s : found.subList(0, Math.min(STUDENT_PAGE, found.size()))) {
            JsonObject row = new JsonObject();
            row.add("uid", s.get("uid"));
            row.add("imAccount", s.get("uid"));
            row.add("name", s.get("name"));
            row.add("avatar", s.get("avatar"));
            row.addProperty("remark", remark(staff, s.get("uid").getAsString()));
            page.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("hasMore", found.size() > STUDENT_PAGE ? 1 : 0);
        answer.add("studentList", page);
        return answer;
    }

    /** GET imAccount, imGroupId: a student of the staff; isForbid 0/1 in that group, -1 without one. */
    private Object userInfo(AppServer.Call call) throws AppServer.Fail {
        String staff = staff(call).get("imAccount").getAsString();
        JsonObject student = student(staff, call.require("imAccount"));
        String uid = student.get("uid").getAsString();
        int forbid = -1;
        if (call.param("imGroupId") != null && !call.param("imGroupId").isEmpty()) {
            JsonObject group = group(staff, call.param("imGroupId"));
            if (has(group, "members", uid)) forbid = has(group, "forbidden", uid) ? 1 : 0;
        }
        JsonObject info = new JsonObject();
        info.addProperty("uid", uid);
        info.addProperty("imAccount", uid);
        info.add("name", student.get("name"));
        info.add("avatar", student.get("avatar"));
        info.add("entId", student.get("entId"));
        info.addProperty("remark", remark(staff, uid));
        info.addProperty("isForbid", forbid);
        info.add("seriesList", student.get("series"));
        return info;
    }

    /** GET imAccount, imGroupId: takes the student out of the group, in the IM too. */
    private Object memberDelete(AppServer.Call call) throws AppServer.Fail {
        String staff = staff(call).get("imAccount").getAsString();
        String uid = student(staff, call.require("imAccount")).get("uid").getAsString();
        JsonObject group = member(staff, call.require("imGroupId"), uid);
        group.getAsJsonArray("members").remove(new JsonPrimitive(uid));
        group.getAsJsonArray("forbidden").remove(new JsonPrimitive(uid));
        String groupId = group.get("imGroupId").getAsString();
        toIm(() -> IMHost.kickGroupMember(groupId, staff, uid));
        return new JsonObject();
    }

    /** GET imAccount, imGroupId, status: 0 forbids the student to speak in the group, 1 lets them speak again. */
    private Object memberForbid(AppServer.Call call) throws AppServer.Fail {
        String staff = staff(call).get("imAccount").getAsString();
        String uid = student(staff, call.require("imAccount")).get("uid").getAsString();
        JsonArray forbidden = member(staff, call.require("imGroupId"), uid).getAsJsonArray("forbidden");
        String status = call.require("status");
        if (!status.equals("0") && !status.equals("1")) {
            throw new AppServer.Fail(1, "禁言状态错误");
        }
        forbidden.remove(new JsonPrimitive(uid));
        if (status.equals("0")) forbidden.add(uid);
        String groupId = call.require("imGroupId");
        toIm(() -> IMHost.muteGroupMember(groupId, uid, status.equals("0")));
        return new JsonObject();
    }

    /** POST uid, remark: the head teacher's own remark on a student. */
    private Object userRemark(AppServer.Call call) throws AppServer.Fail {
        JsonObject staff = staff(call);
        if (staff.get("role").getAsInt() != HEAD_TEACHER) {
            throw new AppServer.Fail(1, "只有班主任可以修改备注");
        }
        String account = staff.get("imAccount").getAsString();
        String uid = student(account, call.require("uid")).get("uid").getAsString();
        if (!remarks.has(account)) remarks.add(account, new JsonObject());
        remarks.getAsJsonObject(account).addProperty(uid, call.param("remark") == null ? "" : call.param("remark").trim());
        return new JsonObject();
    }

    /** POST imAccount (the teacher whose chat the user opened): the teacher's auto-answers reach the user in the IM. */
    private Object defaultMsg(AppServer.Call call) throws AppServer.Fail {
        String me = account(call.user()).get("imAccount").getAsString();
        String teacher = call.require("imAccount");
        JsonArray answers = SEED.getAsJsonObject("autoAnswers").getAsJsonArray(teacher);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", answers != null);
        if (answers == null) return answer;
        for (JsonElement a : answers) {
            byte[] data = a.toString().getBytes(StandardCharsets.UTF_8);
            toIm(() -> IMHost.receiveC2CMessage(teacher, me, V2TIMManager.getMessageManager().createCustomMessage(data)));
        }
        return answer;
    }

    // ---- helpers ----

    /** Tells the IM cloud (IMHost) on the app's main thread; a server run alone (main) has no app and no IM beside it. */
    private static void toIm(Runnable change) {
        try {
            if (Looper.getMainLooper() != null) new Handler(Looper.getMainLooper()).post(change);
        } catch (LinkageError e) {
            System.out.println("[app-stub] no IM in this process");
        }
    }

    private JsonObject notice(String noticeId) throws AppServer.Fail {
        for (JsonObject n : notices) {
            if (n.get("noticeId").getAsString().equals(noticeId)) return n;
        }
        throw new AppServer.Fail(1, "公告不存在");
    }

    /** The session user's IM account, when it is staff. */
    private static JsonObject staff(AppServer.Call call) throws AppServer.Fail {
        JsonObject account = account(call.user());
        if (account.get("role").getAsInt() == STUDENT) {
            throw new AppServer.Fail(1, "没有权限");
        }
        return account;
    }

    /** A student in one of the staff's groups. */
    private JsonObject student(String staff, String uid) throws AppServer.Fail {
        if (!students.containsKey(uid) || !taught(staff, uid)) {
            throw new AppServer.Fail(1, "该学员不在你的班级");
        }
        return students.get(uid);
    }

    private boolean taught(String staff, String uid) {
        for (JsonObject g : groups.values()) {
            if (has(g, "staff", staff) && has(g, "members", uid)) return true;
        }
        return false;
    }

    private JsonObject group(String staff, String imGroupId) throws AppServer.Fail {
        JsonObject group = groups.get(imGroupId);
        if (group == null || !has(group, "staff", staff)) {
            throw new AppServer.Fail(1, "群组不存在");
        }
        return group;
    }

    /** The group, when the student is in it. */
    private JsonObject member(String staff, String imGroupId, String uid) throws AppServer.Fail {
        JsonObject group = group(staff, imGroupId);
        if (!has(group, "members", uid)) {
            throw new AppServer.Fail(1, "该学员不在群内");
        }
        return group;
    }

    private String remark(String staff, String uid) {
        JsonObject mine = remarks.getAsJsonObject(staff);
        return mine != null && mine.has(uid) ? mine.get(uid).getAsString() : "";
    }

    private static boolean has(JsonObject group, String list, String id) {
        return group.getAsJsonArray(list).contains(new JsonPrimitive(id));
    }

    private static int number(String raw) throws AppServer.Fail {
        try {
            int n = Integer.parseInt(raw);
            if (n > 0) return n;
        } catch (NumberFormatException e) {
            // below
        }
        throw new AppServer.Fail(1, "参数错误");
    }
}
