/**
 * AppServer's routes for the home, study and my tabs: the classes a user bought or enrolled in, the series
 * and training-camp homes, ranking, calendars, system messages, goods and orders (created unpaid; their pay
 * URL is a cashier answer saying so), coupons, watch history, invoices, registration info and the profile.
 * Data from home-seed.json, held in memory per user; course days there count from today.
 */
package appstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appstub.AppServer.Call;
import appstub.AppServer.Fail;

final class HomeRoutes {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM月dd日");
    private static final String EMPTY_USER = "{purchased:[],enrolled:[],orders:[],coupons:[],history:[],invoices:[],applyList:[],messages:[]}";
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
            courses.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("series")) {
            series.put(e.getAsJsonObject().get("stuId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("terms")) {
            terms.put(e.getAsJsonObject().get("termId").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("universities")) {
            universities.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        banners = seed.getAsJsonArray("banners");
        users = seed.getAsJsonObject("users");
        for (Map.Entry<String, JsonElement> user : users.entrySet()) {
            JsonArray orders = new JsonArray();
            for (JsonElement e : user.getValue().getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                orders.add(order(o.get("orderId").getAsString(), o.get("type").getAsInt(), o.get("ref").getAsInt(),
                        str(o, "name"), str(o, "price"), o.get("status").getAsInt(), str(o, "at")));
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
        server.route("training-order/create-deposit", h::depositOrder);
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
            boolean camp = p.get("type").getAsInt() == 1;
            p.addProperty("name", camp ? str(terms.get(p.get("id").getAsInt()), "name") : str(series.get(p.get("stuId").getAsInt()), "title"));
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
            JsonObject params = new JsonObject();
            params.addProperty("ctype", m.has("ctype") ? m.get("ctype").getAsInt() : 0);
            params.addProperty("projectId", str(m, "projectId"));
            params.addProperty("cid", m.has("cid") ? m.get("cid").getAsInt() : 0);
            params.addProperty("campId", str(m, "campId"));
            JsonObject link = new JsonObject();
            link.addProperty("url", "");
            link.add("params", params);
            JsonObject row = new JsonObject();
            row.addProperty("title", str(m, "title"));
            row.addProperty("content", str(m, "content"));
            row.addProperty("created_at", day(m) + " 09:00");
            row.add("message_type", m.get("message_type"));
            row.add("params", link);
            rows.add(row);
        }
        return page(rows, number(call, "page", 1), 5, "list");
    }

    private Object unread(Call call) throws Fail {
        int n = 0;
        for (JsonElement e : mine(call).getAsJsonArray("messages")) {
            n += e.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("messageNum", n);
        return answer;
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
        JsonObject answer = new JsonObject();
        answer.add("bannerList", banners);
        answer.add("campList", camps(mine(call)));
        return answer;
    }

    /** GET termId: enrols the user in a camp on offer, once. */
    private Object enroll(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject term = terms.get(number(call, "termId", 0));
        if (term == null || !term.get("onOffer").getAsBoolean()) {
            throw new Fail(1, "训练营不存在");
        }
        if (enrolled(mine).contains(term.get("termId").getAsInt())) {
            throw new Fail(1, "您已预约过该训练营");
        }
        mine.getAsJsonArray("enrolled").add(term.get("termId"));
        term.addProperty("enrollNum", term.get("enrollNum").getAsInt() + 1);
        JsonObject answer = new JsonObject();
        answer.add("enrollNum", term.get("enrollNum"));
        return answer;
    }

    /** GET stuId, subjectId (0 all): a bought series' home, its chapters filtered by subject. */
    private Object seriesHome(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject s = ownSeries(mine, call);
        int subject = number(call, "subjectId", 0);
        JsonArray subjects = new JsonArray();
        JsonArray groups = new JsonArray();
        JsonArray today = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("id", 0);
        all.addProperty("name", "全部科目");
        subjects.add(subjectItem(all, s, subject));
        int count = 0;
        for (JsonElement e : s.getAsJsonArray("subjects")) {
            JsonObject sub = e.getAsJsonObject();
            subjects.add(subjectItem(sub, s, subject));
            if (subject != 0 && subject != sub.get("id").getAsInt()) {
                continue;
            }
            Map<String, JsonArray> chapters = new LinkedHashMap<>();
            for (JsonObject c : courses.values()) {
                if (c.get("type").getAsInt() == 2 && c.get("stuId").equals(s.get("stuId")) && c.get("subject").equals(sub.get("id"))) {
                    chapters.computeIfAbsent(str(c, "chapter"), k -> new JsonArray()).add(seriesCourse(c));
                    count++;
                    if (c.get("day").getAsInt() == 0) {
                        JsonObject t = new JsonObject();
                        t.add("id", c.get("id"));
                        t.addProperty("course_name", str(c, "name"));
                        t.addProperty("teacher_name", str(c, "teacher"));
                        t.addProperty("time", time(c));
                        t.add("course_status", c.get("status"));
                        today.add(t);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> ch : chapters.entrySet()) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("title", ch.getKey());
                chapter.add("courses", ch.getValue());
                list.add(chapter);
            }
            JsonObject group = new JsonObject();
            group.add("title", sub.get("name"));
            group.add("list", list);
            groups.add(group);
        }
        JsonObject batch = new JsonObject();
        batch.addProperty("courseNum", count);
        batch.addProperty("num", count);
        batch.add("todayList", today);
        batch.add("list", groups);
        int[] study = study(mine, c -> c.get("type").getAsInt() == 2 && c.get("stuId").equals(s.get("stuId")), -10000);
        JsonObject stat = new JsonObject();
        stat.addProperty("studyDays", study[0]);
        stat.addProperty("studyCourseNum", study[1]);
        stat.addProperty("len", study[2]);
        JsonObject answer = new JsonObject();
        answer.addProperty("name", str(s, "name"));
        answer.addProperty("title", str(s, "title"));
        answer.addProperty("poster", str(s, "poster"));
        answer.addProperty("expireAt", LocalDate.now().plusYears(1).toString());
        answer.addProperty("updateTime", LocalDateTime.now().format(STAMP));
        answer.add("stat", stat);
        answer.add("subjectList", subjects);
        answer.add("batch", batch);
        return answer;
    }

    /** GET stuId: a bought series' home page: its banners, today's lessons and the camps on offer. */
    private Object seriesAppHome(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject s = ownSeries(mine, call);
        JsonArray list = new JsonArray();
        for (JsonObject c : courses.values()) {
            if (c.get("type").getAsInt() == 2 && c.get("stuId").equals(s.get("stuId")) && c.get("day").getAsInt() == 0) {
                JsonObject row = new JsonObject();
                row.addProperty("id", c.get("id").getAsString());
                row.addProperty("assignment_id", c.get("assignment").getAsString());
                row.addProperty("course_name", str(c, "name"));
                row.add("course_status", c.get("status"));
                row.addProperty("course_type", "2");
                row.addProperty("duration", String.valueOf(java.time.Duration.between(LocalTime.parse(str(c, "start")), LocalTime.parse(str(c, "end"))).toMinutes()));
                row.addProperty("start_time", str(c, "start"));
                row.addProperty("end_time", str(c, "end"));
                row.add("hasMaterials", c.get("materials"));
                row.addProperty("round_id", "");
                row.addProperty("teacher_name", str(c, "teacher"));
                row.addProperty("time", time(c));
                list.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("bannerList", s.get("banners"));
        answer.add("courseList", list);
        answer.add("campList", camps(mine));
        return answer;
    }

    /** GET termId: a camp term's lessons, one a day, with the user's study and rank. */
    private Object termDetail(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject term = term(call);
        int id = term.get("termId").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject c : termCourses(id)) {
            JsonObject row = new JsonObject();
            row.add("index", c.get("index"));
            row.add("id", c.get("id"));
            row.addProperty("course_name", str(c, "name"));
            row.addProperty("teacher_name", str(c, "teacher"));
            row.addProperty("day", day(c).format(MONTH_DAY));
            row.addProperty("start_time", str(c, "start"));
            row.addProperty("end_time", str(c, "end"));
            row.add("course_status", c.get("status"));
            row.addProperty("poster", str(term, "poster"));
            list.add(row);
        }
        int[] study = study(mine, c -> c.get("type").getAsInt() == 1 && c.get("termId").getAsInt() == id, -10000);
        JsonObject camp = new JsonObject();
        camp.add("name", term.get("name"));
        JsonObject answer = new JsonObject();
        answer.addProperty("updateTime", LocalDateTime.now().format(STAMP));
        answer.add("camp", camp);
        answer.addProperty("day", Math.max(1, Math.min(list.size(), 1 - term.get("firstDay").getAsInt())));
        answer.addProperty("num", list.size());
        answer.addProperty("studyDays", study[0]);
        answer.addProperty("studyCourseNum", study[1]);
        answer.addProperty("studyLength", String.valueOf(study[2]));
        answer.addProperty("rankNo", str(own(ranked(id, true), call), "rank"));
        answer.add("hasAssignments", term.get("hasAssignments"));
        answer.add("list", list);
        return answer;
    }

    /** GET campId, termId: a camp term as goods. */
    private Object termInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject term = term(call);
        String camp = call.param("campId");
        if (camp != null && !camp.isEmpty() && !camp.equals(term.get("campId").getAsString())) {
            throw new Fail(1, "训练营不存在");
        }
        return goods(str(term, "name"), str(term, "poster"), str(term, "price"), str(term, "intro"),
                termIds(mine, false).contains(term.get("termId").getAsInt()));
    }

    /** GET termId, total (0 this week, 1 all time), page: study minutes ranked, ten a page, and the user's own line. */
    private Object ranking(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonArray rows = ranked(term(call).get("termId").getAsInt(), "1".equals(call.param("total")));
        JsonObject self = own(rows, call);
        self.addProperty("nickname", str(mine, "nickname"));
        self.addProperty("avatar", str(mine, "avatar"));
        JsonObject answer = page(rows, number(call, "page", 1), 10, "list");
        answer.addProperty("updateTime", LocalDateTime.now().format(STAMP));
        answer.add("myInfo", self);
        return answer;
    }

    private Object consultant(Call call) throws Fail {
        mine(call);
        JsonObject answer = new JsonObject();
        answer.add("consultant", term(call).get("consultant"));
        return answer;
    }

    /** The user's classes, and this week's lessons of them (Monday to Sunday). */
    private Object multipleCourse(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonArray classes = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("type").getAsInt() == 2) {
                classes.add(classRow(series.get(p.get("stuId").getAsInt()), null));
            }
        }
        for (int termId : termIds(mine, true)) {
            classes.add(classRow(null, terms.get(termId)));
        }
        JsonArray days = new JsonArray();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            days.add(calendarDay(mine, monday.plusDays(i)));
        }
        JsonObject answer = new JsonObject();
        answer.add("courseList", classes);
        answer.add("calendarList", days);
        return answer;
    }

    /** GET startTime, endTime (yyyy-MM-dd; both empty: this month): the user's lessons day by day. */
    private Object calendar(Call call) throws Fail {
        JsonObject mine = mine(call);
        String start = call.param("startTime");
        String end = call.param("endTime");
        LocalDate from = LocalDate.now().withDayOfMonth(1);
        LocalDate to = from.plusMonths(1).minusDays(1);
        if (start != null && !start.isEmpty()) {
            from = date(start);
            to = date(end);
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
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    // ---- goods and orders ----

    private Object universityInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject u = university(call);
        return goods(str(u, "name"), str(u, "img"), str(u, "price"), str(u, "intro"), bought(mine, 1, u.get("id").getAsInt()));
    }

    /** GET universityId: what the order will be: price, the user's coupons that apply, the regions. */
    private Object payInfo(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject u = university(call);
        JsonArray coupons = new JsonArray();
        for (JsonElement e : mine.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (applies(c, u)) {
                JsonObject names = new JsonObject();
                names.add("itemNames", c.get("itemNames"));
                JsonObject row = new JsonObject();
                row.add("couponValue", c.get("couponValue"));
                row.add("couponNumber", c.get("couponNumber"));
                row.add("validEnd", c.get("validEnd"));
                row.add("limitedCategory", names);
                coupons.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("goodsName", str(u, "name"));
        answer.addProperty("goodsImg", str(u, "img"));
        answer.addProperty("price", str(u, "price"));
        answer.addProperty("isBuy", bought(mine, 1, u.get("id").getAsInt()) ? 1 : 0);
        answer.addProperty("itemNo", str(u, "itemNo"));
        answer.addProperty("account", masked(call.user()));
        answer.add("couponList", coupons);
        answer.add("regionList", u.get("regions"));
        return answer;
    }

    /** GET goodsId (item number), province (a region name): the agreement for this user, goods and region. */
    private Object agreement(Call call) throws Fail {
        JsonObject user = call.user();
        mine(call);
        String itemNo = call.require("goodsId");
        JsonObject u = null;
        for (JsonObject x : universities.values()) {
            u = itemNo.equals(str(x, "itemNo")) ? x : u;
        }
        if (u == null) {
            throw new Fail(1, "商品不存在");
        }
        region(u, "name", call.param("province"));
        JsonObject answer = new JsonObject();
        answer.addProperty("agreement", "<h3>网络培训服务协议</h3><p>甲方（学员）：" + str(user, "nickname") + "，账号 " + masked(user)
                + "</p><p>乙方为甲方提供「" + str(u, "name") + "」服务，报考地区：" + call.param("province") + "，服务费 ¥" + str(u, "price")
                + "。</p><p>甲方付款后服务开始；付款前本协议不生效。</p>");
        return answer;
    }

    /** GET regionId, orderId (pay an unpaid one again), universityId, couponNumber, couponAmount: an unpaid order. */
    private Object submitOrder(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject u = university(call);
        int id = u.get("id").getAsInt();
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
            if (!coupon.get("couponValue").getAsString().equals(call.param("couponAmount"))) {
                throw new Fail(1, "优惠金额不符");
            }
            price = Math.max(0, price - coupon.get("couponValue").getAsDouble());
        }
        String amount = String.format("%.2f", price);
        JsonObject order = null;
        String orderId = call.param("orderId");
        if (orderId != null && !orderId.isEmpty()) {
            order = ownOrder(mine, orderId);
            if (order.get("type").getAsInt() != 1 || order.get("ref").getAsInt() != id) {
                throw new Fail(1, "订单与商品不符");
            }
            if (order.get("status").getAsInt() != 1) {
                throw new Fail(1, "订单无需支付");
            }
            order.addProperty("price", amount);
        } else {
            order = newOrder(mine, 1, id, str(u, "name"), amount);
        }
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.add("order_id", order.get("orderId"));
        o.addProperty("status", "1");
        JsonObject answer = new JsonObject();
        answer.add("order", o);
        answer.add("payment", payment(order));
        return answer;
    }

    /** POST seriesId, provinceId: an unpaid order for a series the user has not bought. */
    private Object seriesOrder(Call call) throws Fail {
        JsonObject mine = mine(call);
        String seriesId = call.require("seriesId");
        call.require("provinceId");
        for (JsonObject s : series.values()) {
            if (seriesId.equals(s.get("seriesId").getAsString())) {
                if (bought(mine, 4, s.get("stuId").getAsInt())) {
                    throw new Fail(1, "您已购买过该系列课");
                }
                JsonObject answer = new JsonObject();
                answer.add("payment", payment(newOrder(mine, 4, s.get("stuId").getAsInt(), str(s, "title"), str(s, "price"))));
                return answer;
            }
        }
        throw new Fail(1, "系列课不存在");
    }

    /** GET courseId, source, amount, tradeType: an unpaid deposit order for a course. */
    private Object depositOrder(Call call) throws Fail {
        JsonObject mine = mine(call);
        JsonObject course = courses.get(number(call, "courseId", 0));
        if (course == null) {
            throw new Fail(1, "课程不存在");
        }
        double amount;
        try {
            amount = Double.parseDouble(call.require("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Fail(1, "定金金额错误");
        }
        JsonObject answer = new JsonObject();
        answer.add("payment", payment(newOrder(mine, 3, course.get("id").getAsInt(), "定金：" + str(course, "name"), String.format("%.2f", amount))));
        return answer;
    }

    /** GET orderId: the cashier page of an order. No payment is taken here, so an unpaid order stays unpaid. */
    private Object cashier(Call call) throws Fail {
        String orderId = call.require("orderId");
        for (Map.Entry<String, JsonElement> user : users.entrySet()) {
            for (JsonElement e : user.getValue().getAsJsonObject().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (orderId.equals(str(o, "orderId"))) {
                    boolean unpaid = o.get("status").getAsInt() == 1;
                    JsonObject answer = new JsonObject();
                    answer.add("orderId", o.get("orderId"));
                    answer.add("name", o.get("name"));
                    answer.add("price", o.get("price"));
                    answer.addProperty("payStatus", unpaid ? "UNPAID" : "CLOSED");
                    answer.addProperty("msg", unpaid ? "本地服务不收款，订单仍待支付" : "该订单无需支付");
                    return answer;
                }
            }
        }
        throw new Fail(1, "订单不存在");
    }

    // ---- my tab ----

    /** The profile, and whether the invoice entry (a paid order) and the registration entry show. */
    private Object userInfo(Call call) throws Fail {
        JsonObject user = call.user();
        JsonObject mine = mine(call);
        boolean paid = false;
        for (JsonElement e : mine.getAsJsonArray("orders")) {
            paid |= e.getAsJsonObject().get("status").getAsInt() == 2;
        }
        JsonObject info = new JsonObject();
        info.addProperty("check", 0);
        info.add("id", user.get("userId"));
        info.add("name", user.get("nickname"));
        info.add("sex", user.get("sex"));
        info.addProperty("canShowRegistrationInfo", mine.getAsJsonArray("applyList").size() > 0 ? 1 : 0);
        info.addProperty("canShowBill", paid ? 1 : 0);
        info.addProperty("tel", masked(user));
        info.add("avatar", user.get("avatar"));
        JsonObject answer = new JsonObject();
        answer.add("userInfo", info);
        return answer;
    }

    /** POST multipart file: stores the picture; user/modify makes it the avatar. */
    private Object avatar(Call call) throws Fail {
        mine(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("src", call.saveUpload("file"));
        answer.addProperty("title", call.param("file"));
        return answer;
    }

    /** POST name, avatar: a new nickname (not empty) and avatar. */
    private Object modify(Call call) throws Fail {
        JsonObject user = call.user();
        mine(call);
        String name = call.param("name") == null ? "" : call.param("name").trim();
        if (name.isEmpty()) {
            throw new Fail(1, "昵称不允许为空");
        }
        user.addProperty("nickname", name);
        if (call.param("avatar") != null) {
            user.addProperty("avatar", call.param("avatar"));
        }
        return "修改成功";
    }

    /** Deletes the user's data here; the account's later calls are refused. */
    private Object cancelAccount(Call call) throws Fail {
        JsonObject user = call.user();
        mine(call);
        users.remove(user.get("userId").getAsString());
        user.addProperty("cancelled", true);
        return "";
    }

    /** GET status ("" all, ACTIVE, USED). */
    private Object coupons(Call call) throws Fail {
        String status = call.param("status") == null ? "" : call.param("status");
        JsonArray list = new JsonArray();
        for (JsonElement e : mine(call).getAsJsonArray("coupons")) {
            if (status.isEmpty() || status.equals(str(e.getAsJsonObject(), "couponStatus"))) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                JsonObject names = new JsonObject();
                names.add("itemNames", c.remove("itemNames"));
                names.add("secondCategoryNames", new JsonArray());
                c.add("limitedCategory", names);
                c.addProperty("couponStatusDescrib", "ACTIVE".equals(str(c, "couponStatus")) ? "可使用" : "已使用");
                list.add(c);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("hasMore", 0);
        answer.add("paginationList", list);
        return answer;
    }

    /** GET page, status (0 all, 1 unpaid, 2 paid, 4 expired): ten a page, newest first. */
    private Object orders(Call call) throws Fail {
        int status = number(call, "status", 0);
        JsonArray rows = new JsonArray();
        for (JsonElement e : mine(call).getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (status == 0 || o.get("status").getAsInt() == status) {
                JsonObject row = o.deepCopy();
                row.addProperty("paymentUrl", o.get("status").getAsInt() == 1 ? str(payment(o), "paymentUrl") : "");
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
            JsonObject c = courses.get(h.get("course").getAsInt());
            int seconds = h.get("progress").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("id", h.get("course").getAsString());
            row.addProperty("course_id", c.get("id").getAsString());
            row.addProperty("course_name", str(c, "name"));
            row.addProperty("course_type", c.get("type").getAsString());
            row.addProperty("teacher_name", str(c, "teacher"));
            row.addProperty("last_progress", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            row.addProperty("updated_at", day(h).toString());
            row.addProperty("stuId", stuId(mine, c));
            row.addProperty("show_progress", c.get("status").getAsInt() == 1 ? 0 : 1);
            (h.get("day").getAsInt() == 0 ? today : earlier).add(row);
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
        JsonObject invoice = new JsonObject();
        invoice.addProperty("email", call.require("email"));
        invoice.addProperty("apply_date", LocalDateTime.now().format(STAMP));
        invoice.addProperty("invoice_image", "");
        invoice.addProperty("status", 0);
        invoice.addProperty("status_name", "申请中");
        invoice.addProperty("type", type);
        for (String name : new String[]{"company", "taxNo", "company_address_tel", "company_bank", "mark"}) {
            invoice.addProperty(name, call.param(name));
        }
        JsonArray list = new JsonArray();
        list.add(invoice);
        list.addAll(mine.getAsJsonArray("invoices"));
        mine.add("invoices", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** GET userId, sessionKey: the user's invoice requests, newest first. */
    private Object invoices(Call call) throws Fail {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", mine(call).getAsJsonArray("invoices"));
        answer.addProperty("success", true);
        return answer;
    }

    private Object applyList(Call call) throws Fail {
        JsonObject answer = new JsonObject();
        answer.add("applyList", mine(call).getAsJsonArray("applyList"));
        return answer;
    }

    // ---- helpers ----

    /** The session user's data (their name kept for rankings); a cancelled account is refused. */
    private JsonObject mine(Call call) throws Fail {
        JsonObject user = call.user();
        if (user.has("cancelled")) {
            throw new Fail(401, "账号已注销");
        }
        String id = user.get("userId").getAsString();
        if (!users.has(id)) {
            users.add(id, JsonParser.parseString(EMPTY_USER));
        }
        JsonObject mine = users.getAsJsonObject(id);
        mine.add("nickname", user.get("nickname"));
        mine.add("avatar", user.get("avatar"));
        return mine;
    }

    private JsonObject ownSeries(JsonObject mine, Call call) throws Fail {
        int stuId = number(call, "stuId", 0);
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            if (e.getAsJsonObject().get("type").getAsInt() == 2 && e.getAsJsonObject().get("stuId").getAsInt() == stuId) {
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
        return "ACTIVE".equals(str(coupon, "couponStatus"))
                && (names.contains(new JsonPrimitive("全部课程")) || names.contains(goods.get("name")));
    }

    private static boolean bought(JsonObject mine, int type, int ref) {
        for (JsonElement e : mine.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("type").getAsInt() == type && o.get("status").getAsInt() == 2 && o.get("ref").getAsInt() == ref) {
                return true;
            }
        }
        return false;
    }

    private JsonObject ownOrder(JsonObject mine, String orderId) throws Fail {
        for (JsonElement e : mine.getAsJsonArray("orders")) {
            if (orderId.equals(str(e.getAsJsonObject(), "orderId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(1, "订单不存在");
    }

    private JsonObject newOrder(JsonObject mine, int type, int ref, String name, String price) {
        String id = "KD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%03d", ++orderCount % 1000);
        JsonObject order = order(id, type, ref, name, price, 1, LocalDateTime.now().format(STAMP));
        JsonArray list = new JsonArray();
        list.add(order);
        list.addAll(mine.getAsJsonArray("orders"));
        mine.add("orders", list);
        return order;
    }

    /** An order row; type 1 registration (ref: university), 2 camp (term), 3 deposit (course), 4 series (stuId). */
    private JsonObject order(String id, int type, int ref, String name, String price, int status, String at) {
        JsonObject term = type == 2 ? terms.get(ref) : null;
        JsonObject s = type == 4 ? series.get(ref) : null;
        JsonObject o = new JsonObject();
        o.addProperty("orderId", id);
        o.addProperty("type", type);
        o.addProperty("ref", ref);
        o.addProperty("name", name);
        o.addProperty("price", price);
        o.addProperty("status", status);
        o.addProperty("poster", "");
        o.addProperty("createdAt", at);
        o.addProperty("updatedAt", at);
        o.addProperty("paiedAt", status == 1 ? "" : at);
        o.addProperty("serviceEndAt", status == 2 || status == 4 ? LocalDate.parse(at.substring(0, 10)).plusYears(1).toString() : "");
        o.addProperty("seriesId", s == null ? "" : s.get("seriesId").getAsString());
        o.addProperty("stuId", s == null ? 0 : ref);
        o.addProperty("trainingCampId", term == null ? 0 : term.get("campId").getAsInt());
        o.addProperty("trainingCampTermId", term == null ? 0 : ref);
        return o;
    }

    private JsonObject payment(JsonObject order) {
        JsonObject payment = new JsonObject();
        payment.addProperty("paymentUrl", server.base() + "index.php?r=pay/cashier&orderId=" + str(order, "orderId"));
        return payment;
    }

    private static JsonObject goods(String name, String img, String price, String intro, boolean bought) {
        JsonObject answer = new JsonObject();
        answer.addProperty("goodsName", name);
        answer.addProperty("goodsImg", img);
        answer.addProperty("price", price);
        answer.addProperty("costIntro", intro);
        answer.addProperty("isBuy", bought ? 1 : 0);
        return answer;
    }

    /** The camps on offer, each with its lessons and whether the user enrolled. */
    private JsonArray camps(JsonObject mine) {
        Set<Integer> enrolled = enrolled(mine);
        JsonArray list = new JsonArray();
        for (JsonObject term : terms.values()) {
            if (!term.get("onOffer").getAsBoolean()) {
                continue;
            }
            JsonArray lessons = new JsonArray();
            for (JsonObject c : termCourses(term.get("termId").getAsInt())) {
                JsonObject row = new JsonObject();
                row.addProperty("courseId", c.get("id").getAsString());
                row.addProperty("courseName", str(c, "name"));
                row.add("courseStatus", c.get("status"));
                row.addProperty("courseSummary", "第" + c.get("index").getAsInt() + "天");
                row.addProperty("courseTime", time(c));
                row.addProperty("courseType", "1");
                row.addProperty("teacherName", str(c, "teacher"));
                row.addProperty("teacherTitle", "主讲老师");
                for (String img : new String[]{"teacherAvatar", "img1", "img2", "img3", "img4"}) {
                    row.addProperty(img, "");
                }
                lessons.add(row);
            }
            JsonObject camp = new JsonObject();
            camp.addProperty("campId", term.get("campId").getAsString());
            camp.add("campName", term.get("name"));
            camp.add("courses", lessons);
            camp.add("enrollNum", term.get("enrollNum"));
            camp.addProperty("hasEnroll", enrolled.contains(term.get("termId").getAsInt()) ? 1 : 0);
            camp.add("poster", term.get("poster"));
            camp.add("termId", term.get("termId"));
            list.add(camp);
        }
        return list;
    }

    private static Set<Integer> enrolled(JsonObject mine) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : mine.getAsJsonArray("enrolled")) {
            ids.add(e.getAsInt());
        }
        return ids;
    }

    /** The terms the user bought, and with withEnrolled those they enrolled in. */
    private static Set<Integer> termIds(JsonObject mine, boolean withEnrolled) {
        Set<Integer> ids = withEnrolled ? enrolled(mine) : new HashSet<>();
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            if (e.getAsJsonObject().get("type").getAsInt() == 1) {
                ids.add(e.getAsJsonObject().get("id").getAsInt());
            }
        }
        return ids;
    }

    private List<JsonObject> termCourses(int termId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            if (c.get("type").getAsInt() == 1 && c.get("termId").getAsInt() == termId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether the course belongs to a class of the user (a bought series or term, an enrolled camp). */
    private boolean isMine(JsonObject mine, JsonObject c) {
        if (c.get("type").getAsInt() == 1) {
            return termIds(mine, true).contains(c.get("termId").getAsInt());
        }
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            if (e.getAsJsonObject().get("type").getAsInt() == 2 && e.getAsJsonObject().get("stuId").equals(c.get("stuId"))) {
                return true;
            }
        }
        return false;
    }

    /** The class id the player is opened with: the series' stuId, or the stuId of the bought term. */
    private static String stuId(JsonObject mine, JsonObject c) {
        if (c.get("type").getAsInt() == 2) {
            return c.get("stuId").getAsString();
        }
        for (JsonElement e : mine.getAsJsonArray("purchased")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("type").getAsInt() == 1 && p.get("id").equals(c.get("termId"))) {
                return p.get("stuId").getAsString();
            }
        }
        return "";
    }

    /** One calendar day of the user's lessons. */
    private JsonObject calendarDay(JsonObject mine, LocalDate date) {
        JsonArray list = new JsonArray();
        for (JsonObject c : courses.values()) {
            if (day(c).equals(date) && isMine(mine, c)) {
                boolean camp = c.get("type").getAsInt() == 1;
                JsonObject row = new JsonObject();
                row.add("id", c.get("id"));
                row.addProperty("title", str(c, "name"));
                row.add("type", c.get("type"));
                row.addProperty("days", camp ? c.get("index").getAsInt() : 0);
                row.addProperty("unitIndex", camp ? 0 : c.get("idx").getAsInt());
                row.add("courseStatus", c.get("status"));
                row.addProperty("startTime", str(c, "start"));
                row.addProperty("endTime", str(c, "end"));
                row.addProperty("oriStart", start(c).format(STAMP));
                String stuId = stuId(mine, c);
                row.addProperty("stuId", stuId.isEmpty() ? null : stuId);
                list.add(row);
            }
        }
        JsonObject day = new JsonObject();
        day.addProperty("date", date.toString());
        day.addProperty("today", date.equals(LocalDate.now()) ? 1 : 0);
        day.addProperty("num", list.size());
        day.add("courses", list);
        return day;
    }

    /** A class of the course calendar home: a series (s) or a camp term. */
    private JsonObject classRow(JsonObject s, JsonObject term) {
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonObject c : courses.values()) {
            if (s != null ? c.get("type").getAsInt() == 2 && c.get("stuId").equals(s.get("stuId"))
                    : c.get("type").getAsInt() == 1 && c.get("termId").equals(term.get("termId"))) {
                lessons.add(c);
            }
        }
        lessons.sort((a, b) -> a.get("day").getAsInt() - b.get("day").getAsInt());
        JsonObject row = new JsonObject();
        row.addProperty("type", s != null ? 2 : 1);
        row.addProperty("name", s != null ? str(s, "title") : str(term, "name"));
        row.addProperty("teacherName", str(lessons.get(0), "teacher"));
        row.addProperty("teacherAvatar", "");
        row.addProperty("tutorName", s != null ? str(s, "tutor") : "");
        row.addProperty("tutorAvatar", "");
        row.addProperty("startTime", day(lessons.get(0)).toString());
        row.addProperty("endTime", day(lessons.get(lessons.size() - 1)).toString());
        row.addProperty("courseNum", lessons.size());
        row.addProperty("seriesBatchId", s != null ? s.get("stuId").getAsString() : "");
        row.addProperty("trainingCampId", s != null ? 0 : term.get("campId").getAsInt());
        row.addProperty("trainingCampTermId", s != null ? 0 : term.get("termId").getAsInt());
        return row;
    }

    /** A series lesson row. */
    private static JsonObject seriesCourse(JsonObject c) {
        JsonObject row = new JsonObject();
        row.add("id", c.get("id"));
        row.add("idx", c.get("idx"));
        row.addProperty("course_name", str(c, "name"));
        row.addProperty("teacher_name", str(c, "teacher"));
        row.addProperty("time", time(c));
        row.add("course_status", c.get("status"));
        row.add("assignment_id", c.get("assignment"));
        row.addProperty("start_time", start(c).atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
        row.add("hasMaterials", c.get("materials"));
        return row;
    }

    private static JsonObject subjectItem(JsonObject subject, JsonObject s, int selected) {
        JsonObject item = new JsonObject();
        item.add("id", subject.get("id"));
        item.add("name", subject.get("name"));
        item.addProperty("overdue_date", "");
        item.addProperty("selected", subject.get("id").getAsInt() == selected);
        item.add("stuId", s.get("stuId"));
        item.addProperty("type", 2);
        item.addProperty("updated_at", "");
        return item;
    }

    /** {study days, lessons, minutes} of the user's history in the lessons matching, watched since the day given. */
    private int[] study(JsonObject mine, java.util.function.Predicate<JsonObject> lessons, int since) {
        Set<Integer> days = new HashSet<>();
        Set<Integer> seen = new HashSet<>();
        int seconds = 0;
        for (JsonElement e : mine.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            if (lessons.test(courses.get(h.get("course").getAsInt())) && h.get("day").getAsInt() >= since) {
                days.add(h.get("day").getAsInt());
                seen.add(h.get("course").getAsInt());
                seconds += h.get("progress").getAsInt();
            }
        }
        return new int[]{days.size(), seen.size(), seconds / 60};
    }

    /** The term's ranking by study minutes (all time, or the last seven days): the seeded learners and every user with history in it. */
    private JsonArray ranked(int termId, boolean total) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : terms.get(termId).getAsJsonArray("learners")) {
            JsonObject l = e.getAsJsonObject();
            rows.add(rankRow(str(l, "nickname"), "", l.get(total ? "total" : "week").getAsInt()));
        }
        for (Map.Entry<String, JsonElement> u : users.entrySet()) {
            JsonObject data = u.getValue().getAsJsonObject();
            int minutes = study(data, c -> c.get("type").getAsInt() == 1 && c.get("termId").getAsInt() == termId, total ? -10000 : -6)[2];
            if (minutes > 0) {
                JsonObject row = rankRow(str(data, "nickname"), str(data, "avatar"), minutes);
                row.addProperty("userId", u.getKey());
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(str(b, "time_length")) - Integer.parseInt(str(a, "time_length")));
        JsonArray ranked = new JsonArray();
        for (JsonObject row : rows) {
            row.addProperty("rank", String.valueOf(ranked.size() + 1));
            ranked.add(row);
        }
        return ranked;
    }

    /** The session user's row of a ranking, or a row "未上榜". */
    private static JsonObject own(JsonArray rows, Call call) throws Fail {
        String id = call.user().get("userId").getAsString();
        for (JsonElement e : rows) {
            if (id.equals(str(e.getAsJsonObject(), "userId"))) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        JsonObject row = rankRow("", "", 0);
        row.addProperty("rank", "未上榜");
        return row;
    }

    private static JsonObject rankRow(String nickname, String avatar, int minutes) {
        JsonObject row = new JsonObject();
        row.addProperty("nickname", nickname);
        row.addProperty("avatar", avatar);
        row.addProperty("time_length", String.valueOf(minutes));
        return row;
    }

    /** Page (from 1) of rows, size a page, under key, with hasMore 1 while rows are left. */
    private static JsonObject page(JsonArray rows, int page, int size, String key) {
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * size;
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            list.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add(key, list);
        answer.addProperty("hasMore", rows.size() > from + size ? 1 : 0);
        return answer;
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
        return LocalDate.now().plusDays(o.get("day").getAsInt());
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

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
