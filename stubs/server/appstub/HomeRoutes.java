/**
 * AppServer's routes for the home, study and my tabs: the classes a user bought or enrolled in, the series
 * and training-camp homes, ranking, calendars, system messages, goods and orders (created unpaid; their pay
 * URL is a cashier answer saying so), coupons, watch history, invoices, registration info and the profile.
 * Data from home-seed.json, held in memory per user; course days there count from today.
 */
package appstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import appstub.AppServer.Call;
import appstub.AppServer.Fail;

final class HomeRoutes {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM月dd日");
    private static final Gson GSON = new Gson();
    private final AppServer server;
    private final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    /** series by their class (stu) id */
    private final Map<Integer, JsonObject> series = new HashMap<>();
    private final Map<Integer, JsonObject> terms = new LinkedHashMap<>();
    private final Map<String, JsonObject> universities = new HashMap<>();
    private final JsonArray banners;
    /** userId -> that user's data */
    private final JsonObject users;
    private int orderCount;

    private HomeRoutes(AppServer server, JsonObject seed) {
        this.server = server;
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            courses.put(num(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("series")) {
            series.put(num(e.getAsJsonObject(), "stuId"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("terms")) {
            terms.put(num(e.getAsJsonObject(), "termId"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("universities")) {
            universities.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        banners = seed.getAsJsonArray("banners");
        users = seed.getAsJsonObject("users");
        for (Map.Entry<String, JsonElement> user : users.entrySet()) {
            JsonArray orders = new JsonArray();
            for (JsonElement e : user.getValue().getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                orders.add(order(str(o, "orderId"), num(o, "type"), num(o, "ref"), str(o, "name"), str(o, "price"), num(o, "status"), str(o, "at")));
            }
            user.getValue().getAsJsonObject().add("orders", orders);
        }
    }

    static void install(AppServer server) {
        HomeRoutes h = new HomeRoutes(server, AppServer.seed("home-seed.json"));
        server.route("user/user/purchased", h::purchased);
        server.route("message/list", h::messages);
        server.route("home/unread-message", h::unread);
        server.route("message/clear", h::clearMessages);
        server.route("banner/index", h::banners);
        server.route("training-term/enroll", h::enroll);
        server.route("series/home", h::seriesHome);
        server.route("series/app-home", h::seriesAppHome);
        server.route("training-term/detail", h::termDetail);
        server.route("training-term/info", h::termInfo);
        server.route("training-term/top10", h::ranking);
        server.route("training-term/consultant", h::consultant);
        server.route("home/multiple-course", h::multipleCourse);
        server.route("courses/courses", h::calendar);
        server.route("apply-order/university-info", h::universityInfo);
        server.route("apply-order/pay-info", h::payInfo);
        server.route("training-order/agreement", h::agreement);
        server.route("apply-order/submit", h::submitOrder);
        server.route("series-order/order", h::seriesOrder);
        server.route("pay/cashier", h::cashier);
        server.route("user/info", h::userInfo);
        server.route("user/avatar", h::avatar);
        server.route("user/modify", h::modify);
        server.route("user/user/cancel-account", h::cancelAccount);
        server.route("user-center/coupon-list", h::coupons);
        server.route("user-center/order-list", h::orders);
        server.route("history/index", h::history);
        server.route("invoice/invoice/create", h::createInvoice);
        server.route("invoice/invoice/list", h::invoices);
        server.route("user-center/apply-list", h::applyList);
    }

    // ---- home and study ----

    /** The user's classes: type 1 a training-camp term (id = termId), type 2 a series (stuId). */
    private Object purchased(Call call) throws Fail {
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(call).getAsJsonArray("purchased")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("name", num(p, "type") == 1 ? str(terms.get(num(p, "id")), "name") : str(series.get(num(p, "stuId")), "title"));
            p.addProperty("overdue_date", LocalDate.now().plusYears(1).toString());
            p.addProperty("updated_at", LocalDate.now().toString());
            list.add(p);
        }
        return list;
    }

    /** GET page: the user's system messages, newest first, five a page. */
    private Object messages(Call call) throws Fail {
        JsonArray rows = new JsonArray();
        for (JsonElement e : mine(call).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject params = obj("ctype", m.has("ctype") ? num(m, "ctype") : 0, "projectId", str(m, "projectId"),
                    "cid", m.has("cid") ? num(m, "cid") : 0, "campId", str(m, "campId"));
            rows.add(obj("title", str(m, "title"), "content", str(m, "content"), "created_at", day(m) + " 09:00",
                    "message_type", m.get("message_type"), "params", obj("url", "", "params", params)));
        }
        return page(rows, number(call, "page", 1), 5, "list");
    }

    private Object unread(Call call) throws Fail {
        int n = 0;
        for (JsonElement e : mine(call).getAsJsonArray("messages")) {
            n += e.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        return obj("messageNum", n);
    }

    /** Marks all the user's messages read. */
    private Object clearMessages(Call call) throws Fail {
        for (JsonElement e : mine(call).getAsJsonArray("messages")) {
            e.getAsJsonObject().addProperty("read", true);
        }
        return "";
    }

    /** The no-class home: banners and the camps on offer, with the user's enrolment. */
    private Object banners(Call call) throws Fail {
        return obj("bannerList", banners, "campList", camps(mine(call)));
    }

    /** GET termId: enrols the user in a camp on offer, once. */
    private Object enroll(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject term = terms.get(number(call, "termId", 0));
        if (term == null || !term.get("onOffer").getAsBoolean()) {
            throw new Fail(1, "训练营不存在");
        }
        if (termIds(mine, true).contains(num(term, "termId"))) {
            throw new Fail(1, "您已预约过该训练营");
        }
        mine.getAsJsonArray("enrolled").add(term.get("termId"));
        term.addProperty("enrollNum", num(term, "enrollNum") + 1);
        return obj("enrollNum", term.get("enrollNum"));
    }

    /** GET stuId, subjectId (0 all): a bought series' home, its chapters filtered by subject. */
    private Object seriesHome(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject s = ownSeries(mine, call);
        int subject = number(call, "subjectId", 0);
        JsonArray subjects = new JsonArray();
        JsonArray groups = new JsonArray();
        JsonArray today = new JsonArray();
        subjects.add(subjectItem(obj("id", 0, "name", "全部科目"), s, subject));
        int count = 0;
        for (JsonElement e : s.getAsJsonArray("subjects")) {
            JsonObject sub = e.getAsJsonObject();
            subjects.add(subjectItem(sub, s, subject));
            if (subject != 0 && subject != num(sub, "id")) {
                continue;
            }
            Map<String, JsonArray> chapters = new LinkedHashMap<>();
            for (JsonObject c : seriesCourses(s)) {
                if (c.get("subject").equals(sub.get("id"))) {
                    chapters.computeIfAbsent(str(c, "chapter"), k -> new JsonArray()).add(obj("id", c.get("id"), "idx", c.get("idx"),
                            "course_name", str(c, "name"), "teacher_name", str(c, "teacher"), "time", time(c), "course_status", c.get("status"),
                            "assignment_id", c.get("assignment"), "start_time", start(c).atZone(ZoneId.systemDefault()).toEpochSecond(),
                            "hasMaterials", c.get("materials")));
                    count++;
                    if (num(c, "day") == 0) {
                        today.add(obj("id", c.get("id"), "course_name", str(c, "name"), "teacher_name", str(c, "teacher"),
                                "time", time(c), "course_status", c.get("status")));
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> ch : chapters.entrySet()) {
                list.add(obj("title", ch.getKey(), "courses", ch.getValue()));
            }
            groups.add(obj("title", sub.get("name"), "list", list));
        }
        int[] study = study(mine, c -> num(c, "type") == 2 && c.get("stuId").equals(s.get("stuId")) && (subject == 0 || num(c, "subject") == subject), -10000);
        return obj("name", str(s, "name"), "title", str(s, "title"), "poster", str(s, "poster"),
                "expireAt", LocalDate.now().plusYears(1).toString(), "updateTime", LocalDateTime.now().format(STAMP),
                "stat", obj("studyDays", study[0], "studyCourseNum", study[1], "len", study[2]), "subjectList", subjects,
                "batch", obj("courseNum", count, "num", count, "todayList", today, "list", groups));
    }

    /** GET stuId: a bought series' home page: its banners, today's lessons and the camps on offer. */
    private Object seriesAppHome(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject s = ownSeries(mine, call);
        JsonArray list = new JsonArray();
        for (JsonObject c : seriesCourses(s)) {
            if (num(c, "day") == 0) {
                list.add(obj("id", str(c, "id"), "assignment_id", str(c, "assignment"), "course_name", str(c, "name"),
                        "course_status", c.get("status"), "course_type", "2",
                        "duration", String.valueOf(Duration.between(LocalTime.parse(str(c, "start")), LocalTime.parse(str(c, "end"))).toMinutes()),
                        "start_time", str(c, "start"), "end_time", str(c, "end"), "hasMaterials", c.get("materials"), "round_id", "",
                        "teacher_name", str(c, "teacher"), "time", time(c)));
            }
        }
        return obj("bannerList", s.get("banners"), "courseList", list, "campList", camps(mine));
    }

    /** GET termId: a camp term's lessons, one a day, with the user's study and rank. */
    private Object termDetail(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject term = term(call);
        int id = num(term, "termId");
        JsonArray list = new JsonArray();
        for (JsonObject c : termCourses(id)) {
            list.add(obj("index", c.get("index"), "id", c.get("id"), "course_name", str(c, "name"), "teacher_name", str(c, "teacher"),
                    "day", day(c).format(MONTH_DAY), "start_time", str(c, "start"), "end_time", str(c, "end"),
                    "course_status", c.get("status"), "poster", str(term, "poster")));
        }
        int[] study = study(mine, c -> num(c, "type") == 1 && num(c, "termId") == id, -10000);
        return obj("updateTime", LocalDateTime.now().format(STAMP), "camp", obj("name", term.get("name")),
                "day", Math.max(1, Math.min(list.size(), 1 - num(term, "firstDay"))), "num", list.size(),
                "studyDays", study[0], "studyCourseNum", study[1], "studyLength", String.valueOf(study[2]),
                "rankNo", str(own(ranked(id, true), call), "rank"), "hasAssignments", term.get("hasAssignments"), "list", list);
    }

    /** GET campId, termId: a camp term as goods. */
    private Object termInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject term = term(call);
        String camp = call.param("campId");
        if (camp != null && !camp.isEmpty() && !camp.equals(str(term, "campId"))) {
            throw new Fail(1, "训练营不存在");
        }
        return goods(term.get("name"), term.get("poster"), term.get("price"), term.get("intro"), termIds(mine, false).contains(num(term, "termId")));
    }

    /** GET termId, total (0 this week, 1 all time), page: study minutes ranked, ten a page, and the user's own line. */
    private Object ranking(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonArray rows = ranked(num(term(call), "termId"), "1".equals(call.param("total")));
        JsonObject self = own(rows, call);
        self.add("nickname", mine.get("nickname"));
        self.add("avatar", mine.get("avatar"));
        JsonObject answer = page(rows, number(call, "page", 1), 10, "list");
        answer.addProperty("updateTime", LocalDateTime.now().format(STAMP));
        answer.add("myInfo", self);
        return answer;
    }

    private Object consultant(Call call) throws Fail {
        mine(call);
        return obj("consultant", term(call).get("consultant"));
    }

    /** The user's classes, and this week's lessons of them (Monday to Sunday). */
    private Object multipleCourse(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonArray classes = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            if (num(e.getAsJsonObject(), "type") == 2) {
                classes.add(classRow(series.get(num(e.getAsJsonObject(), "stuId")), null));
            }
        }
        for (int termId : termIds(mine, true)) {
            classes.add(classRow(null, terms.get(termId)));
        }
        JsonArray days = new JsonArray();
        for (int i = 0; i < 7; i++) {
            days.add(calendarDay(mine, LocalDate.now().with(DayOfWeek.MONDAY).plusDays(i)));
        }
        return obj("courseList", classes, "calendarList", days);
    }

    /** GET startTime, endTime (yyyy-MM-dd; both empty: this month): the user's lessons day by day. */
    private Object calendar(Call call) throws Fail {
        JsonObject mine = mine(call);
        LocalDate from = LocalDate.now().withDayOfMonth(1);
        LocalDate to = from.plusMonths(1).minusDays(1);
        if (call.param("startTime") != null && !call.param("startTime").isEmpty()) {
            from = date(call.param("startTime"));
            to = date(call.param("endTime"));
        }
        if (to.isBefore(from)) {
            throw new Fail(1, "结束日期不能早于开始日期");
        }
        JsonArray list = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            JsonObject day = calendarDay(mine, d);
            day.addProperty("day", String.valueOf(d.getDayOfMonth()));
            list.add(day);
        }
        return obj("list", list);
    }

    // ---- goods and orders ----

    private Object universityInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject u = university(call);
        return goods(u.get("name"), u.get("img"), u.get("price"), u.get("intro"), bought(mine, 1, num(u, "id")));
    }

    /** GET universityId: what the order will be: price, the user's coupons that apply, the regions. */
    private Object payInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject u = university(call);
        JsonArray coupons = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (applies(c, u)) {
                coupons.add(obj("couponValue", c.get("couponValue"), "couponNumber", c.get("couponNumber"), "validEnd", c.get("validEnd"),
                        "limitedCategory", obj("itemNames", c.get("itemNames"))));
            }
        }
        return obj("goodsName", u.get("name"), "goodsImg", u.get("img"), "price", u.get("price"), "isBuy", bought(mine, 1, num(u, "id")) ? 1 : 0,
                "itemNo", u.get("itemNo"), "account", masked(call.user()), "couponList", coupons, "regionList", u.get("regions"));
    }

    /** GET goodsId (item number), province (a region name): the agreement for this user, goods and region. */
    private Object agreement(Call call) throws Fail {
        mine(call);
        JsonObject user = call.user();
        String itemNo = call.require("goodsId");
        JsonObject u = null;
        for (JsonObject x : universities.values()) {
            u = itemNo.equals(str(x, "itemNo")) ? x : u;
        }
        if (u == null) {
            throw new Fail(1, "商品不存在");
        }
        region(u, "name", call.param("province"));
        return obj("agreement", "<h3>网络培训服务协议</h3><p>甲方（学员）：" + str(user, "nickname") + "，账号 " + masked(user)
                + "</p><p>乙方为甲方提供「" + str(u, "name") + "」服务，报考地区：" + call.param("province") + "，服务费 ¥" + str(u, "price")
                + "。</p><p>甲方付款后服务开始；付款前本协议不生效。</p>");
    }

    /** GET regionId, orderId (pay an unpaid one again), universityId, couponNumber, couponAmount: an unpaid order. */
    private Object submitOrder(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject u = university(call);
        int id = num(u, "id");
        if (bought(mine, 1, id)) {
            throw new Fail(1, "您已购买过该商品");
        }
        region(u, "value", call.param("regionId"));
        double price = Double.parseDouble(str(u, "price"));
        String number = call.param("couponNumber");
        if (number != null && !number.isEmpty()) {
            JsonObject coupon = null;
            for (JsonElement e : mine.getAsJsonArray("coupons")) {
                coupon = number.equals(str(e.getAsJsonObject(), "couponNumber")) && applies(e.getAsJsonObject(), u) ? e.getAsJsonObject() : coupon;
            }
            if (coupon == null) {
                throw new Fail(1, "优惠券不可用");
            }
            if (!str(coupon, "couponValue").equals(call.param("couponAmount"))) {
                throw new Fail(1, "优惠金额不符");
            }
            price = Math.max(0, price - num(coupon, "couponValue"));
        }
        String amount = String.format("%.2f", price);
        JsonObject order;
        String orderId = call.param("orderId");
        if (orderId != null && !orderId.isEmpty()) {
            order = ownOrder(mine, orderId);
            if (num(order, "type") != 1 || num(order, "ref") != id) {
                throw new Fail(1, "订单与商品不符");
            }
            if (num(order, "status") != 1) {
                throw new Fail(1, "订单无需支付");
            }
            order.addProperty("price", amount);
        } else {
            order = newOrder(mine, 1, id, str(u, "name"), amount);
        }
        return obj("order", obj("amount", amount, "order_id", order.get("orderId"), "status", "1"), "payment", payment(order));
    }

    /** POST seriesId, provinceId: an unpaid order for a series the user has not bought. */
    private Object seriesOrder(Call call) throws Fail {
        JsonObject mine = mine(call);
        String seriesId = call.require("seriesId");
        call.require("provinceId");
        for (JsonObject s : series.values()) {
            if (seriesId.equals(str(s, "seriesId"))) {
                if (bought(mine, 4, num(s, "stuId"))) {
                    throw new Fail(1, "您已购买过该系列课");
                }
                return obj("payment", payment(newOrder(mine, 4, num(s, "stuId"), str(s, "title"), str(s, "price"))));
            }
        }
        throw new Fail(1, "系列课不存在");
    }

    /** GET orderId: the cashier page of an order. No payment is taken here, so an unpaid order stays unpaid. */
    private Object cashier(Call call) throws Fail {
        String orderId = call.require("orderId");
        for (Map.Entry<String, JsonElement> user : users.entrySet()) {
            for (JsonElement e : user.getValue().getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (orderId.equals(str(o, "orderId"))) {
                    boolean unpaid = num(o, "status") == 1;
                    return obj("orderId", o.get("orderId"), "name", o.get("name"), "price", o.get("price"), "payStatus", unpaid ? "UNPAID" : "CLOSED",
                            "msg", unpaid ? "本地服务不收款，订单仍待支付" : "该订单无需支付");
                }
            }
        }
        throw new Fail(1, "订单不存在");
    }

    // ---- my tab ----

    /** The profile, and whether the invoice entry (a paid order) and the registration entry show. */
    private Object userInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject user = call.user();
        boolean paid = false;
        for (JsonElement e : mine.getAsJsonArray("orders")) {
            paid |= num(e.getAsJsonObject(), "status") == 2;
        }
        return obj("userInfo", obj("check", 0, "id", user.get("userId"), "name", user.get("nickname"), "sex", user.get("sex"),
                "canShowRegistrationInfo", mine.getAsJsonArray("applyList").size() > 0 ? 1 : 0, "canShowBill", paid ? 1 : 0,
                "tel", masked(user), "avatar", user.get("avatar")));
    }

    /** POST multipart file: stores the picture; user/modify makes it the avatar. */
    private Object avatar(Call call) throws Fail {
        mine(call);
        return obj("src", call.saveUpload("file"), "title", call.param("file"));
    }

    /** POST name, avatar: a new nickname (not empty) and avatar. */
    private Object modify(Call call) throws Fail {
        mine(call);
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.isEmpty()) {
            throw new Fail(1, "昵称不允许为空");
        }
        call.user().addProperty("nickname", name);
        if (call.param("avatar") != null) {
            call.user().addProperty("avatar", call.param("avatar"));
        }
        return "修改成功";
    }

    /** Deletes the user's data here; the account's later calls are refused. */
    private Object cancelAccount(Call call) throws Fail {
        mine(call);
        users.remove(str(call.user(), "userId"));
        call.user().addProperty("cancelled", true);
        return "";
    }

    /** GET status ("" all, ACTIVE, USED). */
    private Object coupons(Call call) throws Fail {
        String status = call.param("status") == null ? "" : call.param("status");
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(call).getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (status.isEmpty() || status.equals(str(c, "couponStatus"))) {
                c.add("limitedCategory", obj("itemNames", c.remove("itemNames"), "secondCategoryNames", new JsonArray()));
                c.addProperty("couponStatusDescrib", "ACTIVE".equals(str(c, "couponStatus")) ? "可使用" : "已使用");
                list.add(c);
            }
        }
        return obj("hasMore", 0, "paginationList", list);
    }

    /** GET page, status (0 all, 1 unpaid, 2 paid, 4 expired): ten a page, newest first. */
    private Object orders(Call call) throws Fail {
        int status = number(call, "status", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : mine(call).getAsJsonArray("orders")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            if (status == 0 || num(row, "status") == status) {
                row.addProperty("paymentUrl", num(row, "status") == 1 ? str(payment(row), "paymentUrl") : "");
                rows.add(row);
            }
        }
        return page(rows, number(call, "page", 1), 10, "paginationList");
    }

    /** GET page: what the user watched today (page 1) and earlier, five a page. */
    private Object history(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonArray today = new JsonArray();
        JsonArray earlier = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject c = courses.get(num(h, "course"));
            int seconds = num(h, "progress");
            (num(h, "day") == 0 ? today : earlier).add(obj("id", str(h, "course"), "course_id", str(c, "id"), "course_name", str(c, "name"),
                    "course_type", str(c, "type"), "teacher_name", str(c, "teacher"),
                    "last_progress", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                    "updated_at", day(h).toString(), "stuId", stuId(mine, c), "show_progress", num(c, "status") == 1 ? 0 : 1));
        }
        int page = number(call, "page", 1);
        JsonObject answer = page(earlier, page, 5, "list");
        answer.add("today", page == 1 ? today : new JsonArray());
        return answer;
    }

    /** POST type (1 company: title and an 18-character tax number; 2 person), email, ...: a request, not yet issued. */
    private Object createInvoice(Call call) throws Fail {
        JsonObject mine = mine(call);
        int type = number(call, "type", 0);
        if (type != 1 && type != 2) {
            throw new Fail(1, "请选择发票类型");
        }
        if (type == 1 && (call.param("company") == null || call.param("company").trim().isEmpty())) {
            throw new Fail(1, "请填写发票抬头");
        }
        if (type == 1 && (call.param("taxNo") == null || !call.param("taxNo").matches("[A-Z0-9]{18}"))) {
            throw new Fail(1, "请填写18位纳税人识别号");
        }
        JsonObject invoice = obj("email", call.require("email"), "apply_date", LocalDateTime.now().format(STAMP), "invoice_image", "",
                "status", 0, "status_name", "申请中", "type", type);
        for (String name : new String[]{"company", "taxNo", "company_address_tel", "company_bank", "mark"}) {
            invoice.addProperty(name, call.param(name));
        }
        JsonArray list = new JsonArray();
        list.add(invoice);
        list.addAll(mine.getAsJsonArray("invoices"));
        mine.add("invoices", list);
        return obj("success", true);
    }

    /** GET userId, sessionKey: the user's invoice requests, newest first. */
    private Object invoices(Call call) throws Fail {
        return obj("code", 0, "data", mine(call).getAsJsonArray("invoices"), "success", true);
    }

    private Object applyList(Call call) throws Fail {
        return obj("applyList", mine(call).getAsJsonArray("applyList"));
    }

    // ---- helpers ----

    /** The session user's data (their name kept for rankings); a cancelled account is refused. */
    private JsonObject mine(Call call) throws Fail {
        JsonObject user = call.user();
        if (user.has("cancelled")) {
            throw new Fail(401, "账号已注销");
        }
        String id = str(user, "userId");
        if (!users.has(id)) {
            users.add(id, JsonParser.parseString("{purchased:[],enrolled:[],orders:[],coupons:[],history:[],invoices:[],applyList:[],messages:[]}"));
        }
        JsonObject mine = users.getAsJsonObject(id);
        mine.add("nickname", user.get("nickname"));
        mine.add("avatar", user.get("avatar"));
        return mine;
    }

    private JsonObject ownSeries(JsonObject mine, Call call) throws Fail {
        int stuId = number(call, "stuId", 0);
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            if (num(e.getAsJsonObject(), "type") == 2 && num(e.getAsJsonObject(), "stuId") == stuId) {
                return series.get(stuId);
            }
        }
        throw new Fail(1, "您还没有购买该系列课");
    }

    private JsonObject term(Call call) throws Fail {
        JsonObject term = terms.get(number(call, "termId", 0));
        if (term == null) {
            throw new Fail(1, "训练营不存在");
        }
        return term;
    }

    private JsonObject university(Call call) throws Fail {
        JsonObject u = universities.get(call.require("universityId"));
        if (u == null) {
            throw new Fail(1, "商品不存在");
        }
        return u;
    }

    /** Fails unless value is the given field of one of the goods' regions. */
    private static void region(JsonObject u, String field, String value) throws Fail {
        for (JsonElement e : u.getAsJsonArray("regions")) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return;
            }
        }
        throw new Fail(1, "请选择报考地区");
    }

    private static boolean applies(JsonObject coupon, JsonObject goods) {
        JsonArray names = coupon.getAsJsonArray("itemNames");
        return "ACTIVE".equals(str(coupon, "couponStatus")) && (names.contains(new JsonPrimitive("全部课程")) || names.contains(goods.get("name")));
    }

    private static boolean bought(JsonObject mine, int type, int ref) {
        for (JsonElement e : mine.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "type") == type && num(o, "status") == 2 && num(o, "ref") == ref) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject ownOrder(JsonObject mine, String orderId) throws Fail {
        for (JsonElement e : mine.getAsJsonArray("orders")) {
            if (orderId.equals(str(e.getAsJsonObject(), "orderId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(1, "订单不存在");
    }

    private JsonObject newOrder(JsonObject mine, int type, int ref, String name, String price) {
        String id = "KD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", ++orderCount % 1000);
        JsonArray list = new JsonArray();
        list.add(order(id, type, ref, name, price, 1, LocalDateTime.now().format(STAMP)));
        list.addAll(mine.getAsJsonArray("orders"));
        mine.add("orders", list);
        return list.get(0).getAsJsonObject();
    }

    /** An order row; type 1 registration (ref: university), 2 camp (term), 3 deposit (course), 4 series (stuId). */
    private JsonObject order(String id, int type, int ref, String name, String price, int status, String at) {
        JsonObject term = type == 2 ? terms.get(ref) : null;
        JsonObject s = type == 4 ? series.get(ref) : null;
        return obj("orderId", id, "type", type, "ref", ref, "name", name, "price", price, "status", status, "poster", "",
                "createdAt", at, "updatedAt", at, "paiedAt", status == 1 ? "" : at,
                "serviceEndAt", status == 2 || status == 4 ? LocalDate.parse(at.substring(0, 10)).plusYears(1).toString() : "",
                "seriesId", s == null ? "" : str(s, "seriesId"), "stuId", s == null ? 0 : ref,
                "trainingCampId", term == null ? 0 : num(term, "campId"), "trainingCampTermId", term == null ? 0 : ref);
    }

    private JsonObject payment(JsonObject order) {
        return obj("paymentUrl", server.base() + "index.php?r=pay/cashier&orderId=" + str(order, "orderId"));
    }

    private static JsonObject goods(JsonElement name, JsonElement img, JsonElement price, JsonElement intro, boolean bought) {
        return obj("goodsName", name, "goodsImg", img, "price", price, "costIntro", intro, "isBuy", bought ? 1 : 0);
    }

    /** The camps on offer, each with its lessons and whether the user enrolled. */
    private JsonArray camps(JsonObject mine) {
        Set<Integer> enrolled = termIds(mine, true);
        JsonArray list = new JsonArray();
        for (JsonObject term : terms.values()) {
            if (!term.get("onOffer").getAsBoolean()) {
                continue;
            }
            JsonArray lessons = new JsonArray();
            for (JsonObject c : termCourses(num(term, "termId"))) {
                lessons.add(obj("courseId", str(c, "id"), "courseName", str(c, "name"), "courseStatus", c.get("status"),
                        "courseSummary", "第" + num(c, "index") + "天", "courseTime", time(c), "courseType", "1", "teacherName", str(c, "teacher"),
                        "teacherTitle", "主讲老师", "teacherAvatar", "", "img1", "", "img2", "", "img3", "", "img4", ""));
            }
            list.add(obj("campId", str(term, "campId"), "campName", term.get("name"), "courses", lessons, "enrollNum", term.get("enrollNum"),
                    "hasEnroll", enrolled.contains(num(term, "termId")) ? 1 : 0, "poster", term.get("poster"), "termId", term.get("termId")));
        }
        return list;
    }

    /** The terms the user bought, and with withEnrolled those they enrolled in. */
    private static Set<Integer> termIds(JsonObject mine, boolean withEnrolled) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : mine.getAsJsonArray("enrolled")) {
            if (withEnrolled) {
                ids.add(e.getAsInt());
            }
        }
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            if (num(e.getAsJsonObject(), "type") == 1) {
                ids.add(num(e.getAsJsonObject(), "id"));
            }
        }
        return ids;
    }

    private List<JsonObject> termCourses(int termId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            if (num(c, "type") == 1 && num(c, "termId") == termId) {
                list.add(c);
            }
        }
        return list;
    }

    private List<JsonObject> seriesCourses(JsonObject s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            if (num(c, "type") == 2 && c.get("stuId").equals(s.get("stuId"))) {
                list.add(c);
            }
        }
        return list;
    }

    /** The class id the player opens a lesson with: its series' stuId or the bought term's; "" for a lesson of none. */
    private static String stuId(JsonObject mine, JsonObject c) {
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            JsonObject p = e.getAsJsonObject();
            if (num(c, "type") == 2 ? num(p, "type") == 2 && p.get("stuId").equals(c.get("stuId"))
                    : num(p, "type") == 1 && p.get("id").equals(c.get("termId"))) {
                return str(p, "stuId");
            }
        }
        return "";
    }

    /** One calendar day of the user's lessons (of bought series and terms, and enrolled camps). */
    private JsonObject calendarDay(JsonObject mine, LocalDate date) {
        Set<Integer> termIds = termIds(mine, true);
        JsonArray list = new JsonArray();
        for (JsonObject c : courses.values()) {
            boolean camp = num(c, "type") == 1;
            if (day(c).equals(date) && (camp ? termIds.contains(num(c, "termId")) : !stuId(mine, c).isEmpty())) {
                String stuId = stuId(mine, c);
                list.add(obj("id", c.get("id"), "title", str(c, "name"), "type", c.get("type"), "days", camp ? num(c, "index") : 0,
                        "unitIndex", camp ? 0 : num(c, "idx"), "courseStatus", c.get("status"), "startTime", str(c, "start"),
                        "endTime", str(c, "end"), "oriStart", start(c).format(STAMP), "stuId", stuId.isEmpty() ? null : stuId));
            }
        }
        return obj("date", date.toString(), "today", date.equals(LocalDate.now()) ? 1 : 0, "num", list.size(), "courses", list);
    }

    /** A class of the course calendar home: a series (s) or a camp term. */
    private JsonObject classRow(JsonObject s, JsonObject term) {
        List<JsonObject> lessons = s != null ? seriesCourses(s) : termCourses(num(term, "termId"));
        lessons.sort((a, b) -> num(a, "day") - num(b, "day"));
        return obj("type", s != null ? 2 : 1, "name", s != null ? s.get("title") : term.get("name"),
                "teacherName", str(lessons.get(0), "teacher"), "teacherAvatar", "", "tutorName", s != null ? str(s, "tutor") : "", "tutorAvatar", "",
                "startTime", day(lessons.get(0)).toString(), "endTime", day(lessons.get(lessons.size() - 1)).toString(), "courseNum", lessons.size(),
                "seriesBatchId", s != null ? str(s, "stuId") : "", "trainingCampId", s != null ? 0 : num(term, "campId"),
                "trainingCampTermId", s != null ? 0 : num(term, "termId"));
    }

    private static JsonObject subjectItem(JsonObject subject, JsonObject s, int selected) {
        return obj("id", subject.get("id"), "name", subject.get("name"), "overdue_date", "", "selected", num(subject, "id") == selected,
                "stuId", s.get("stuId"), "type", 2, "updated_at", "");
    }

    /** {study days, lessons, minutes} of the user's history in the lessons matching, watched since the day given. */
    private int[] study(JsonObject mine, Predicate<JsonObject> lessons, int since) {
        Set<Integer> days = new HashSet<>();
        Set<Integer> seen = new HashSet<>();
        int seconds = 0;
        for (JsonElement e : mine.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            if (lessons.test(courses.get(num(h, "course"))) && num(h, "day") >= since) {
                days.add(num(h, "day"));
                seen.add(num(h, "course"));
                seconds += num(h, "progress");
            }
        }
        return new int[]{days.size(), seen.size(), seconds / 60};
    }

    /** The term's ranking by study minutes (all time, or the last seven days): the seeded learners and every user with history in it. */
    private JsonArray ranked(int termId, boolean total) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : terms.get(termId).getAsJsonArray("learners")) {
            JsonObject l = e.getAsJsonObject();
            rows.add(obj("nickname", l.get("nickname"), "avatar", "", "time_length", str(l, total ? "total" : "week")));
        }
        for (Map.Entry<String, JsonElement> u : users.entrySet()) {
            JsonObject data = u.getValue().getAsJsonObject();
            int minutes = study(data, c -> num(c, "type") == 1 && num(c, "termId") == termId, total ? -10000 : -6)[2];
            if (minutes > 0) {
                rows.add(obj("nickname", data.get("nickname"), "avatar", data.get("avatar"), "time_length", String.valueOf(minutes), "userId", u.getKey()));
            }
        }
        rows.sort((a, b) -> num(b, "time_length") - num(a, "time_length"));
        JsonArray ranked = new JsonArray();
        for (JsonObject row : rows) {
            row.addProperty("rank", String.valueOf(ranked.size() + 1));
            ranked.add(row);
        }
        return ranked;
    }

    /** The session user's row of a ranking, or a row "未上榜". */
    private static JsonObject own(JsonArray rows, Call call) throws Fail {
        for (JsonElement e : rows) {
            if (str(call.user(), "userId").equals(str(e.getAsJsonObject(), "userId"))) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return obj("rank", "未上榜", "time_length", "0");
    }

    /** Page (from 1) of rows, size a page, under key, with hasMore 1 while rows are left. */
    private static JsonObject page(JsonArray rows, int page, int size, String key) {
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * size;
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            list.add(rows.get(i));
        }
        return obj(key, list, "hasMore", rows.size() > from + size ? 1 : 0);
    }

    private static int number(Call call, String name, int absent) throws Fail {
        String value = call.param(name);
        try {
            return value == null || value.isEmpty() ? absent : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误 " + name);
        }
    }

    /** yyyy-MM-dd, a day past the month's end meaning its last day (the calendar asks for day 31). */
    private static LocalDate date(String text) throws Fail {
        String[] parts = text == null ? new String[0] : text.split("-");
        try {
            LocalDate first = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 1);
            return first.withDayOfMonth(Math.min(Integer.parseInt(parts[2]), first.lengthOfMonth()));
        } catch (RuntimeException e) {
            throw new Fail(1, "日期格式错误");
        }
    }

    private static LocalDate day(JsonObject o) {
        return LocalDate.now().plusDays(num(o, "day"));
    }

    private static LocalDateTime start(JsonObject c) {
        return day(c).atTime(LocalTime.parse(str(c, "start")));
    }

    /** e.g. "06月01日 19:00-20:30" */
    private static String time(JsonObject c) {
        return day(c).format(MONTH_DAY) + " " + str(c, "start") + "-" + str(c, "end");
    }

    private static String masked(JsonObject user) {
        String tel = str(user, "tel");
        return tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
    }

    /** A JSON object of name, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static int num(JsonObject o, String name) {
        return o.get(name).getAsInt();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
