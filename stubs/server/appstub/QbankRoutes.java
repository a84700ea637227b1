/**
 * Routes of the question bank (tiku/*), the homework of training camps and series (training-camp-paper/*,
 * series-paper/*), exams (exam/exam/*) and the wrong and favourite lists, for the stand-in backend. Data from
 * qbank-seed.json beside this file ("at" minutes and "startDay"/"endDay" days relative to the server's start),
 * held in memory: answers are graded against the stored keys and kept per submission, the lists are worked
 * out from them. Also the small helpers (numbers, paging, times) ForumRoutes shares.
 */
package appstub;

import appstub.AppServer.Call;
import appstub.AppServer.Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

final class QbankRoutes {
    static final long MINUTE = 60_000L;
    static final long DAY = 1440 * MINUTE;
    static final long START = System.currentTimeMillis();
    private static final String TIKU = "tiku";
    private static final String CAMP = "camp";
    private static final String SERIES = "series";

    private final Map<Integer, JsonObject> subjects = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> questions = new HashMap<>();
    private final Map<Integer, JsonObject> papers = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> assignments = new HashMap<>();
    private final Map<Integer, JsonObject> exams = new LinkedHashMap<>();
    /** kind:id -> a training term or a series */
    private final Map<String, JsonObject> owners = new HashMap<>();
    /** course id -> its course, with kind, owner and unit added */
    private final Map<Integer, JsonObject> courses = new HashMap<>();
    /** in the order made: id, userId, kind, paperId, courseId, start, end, finished, answers {qid: {answer, correct, at}} */
    private final List<JsonObject> submissions = new ArrayList<>();
    /** userId -> question id -> when it was added */
    private final Map<String, Map<Integer, Long>> favorites = new HashMap<>();
    /** userId:examId -> the result */
    private final Map<String, JsonObject> examResults = new HashMap<>();

    static void install(AppServer server) {
        QbankRoutes r = new QbankRoutes(AppServer.seed("qbank-seed.json"));
        server.route("tiku/subject/subjects", r::subjects);
        server.route("tiku/paper/list", r::paperList);
        server.route("tiku/paper/enter", r::paperEnter);
        server.route("tiku/paper/answer", r::paperAnswer);
        server.route("tiku/favorite/favorite", r::favorite);
        server.route("tiku/favorite/subject-list", r::listSubjects);
        server.route("tiku/favorite/view", r::listView);
        server.route("training-camp-paper/list", c -> r.homeworkList(c, CAMP, "trimId"));
        server.route("series-paper/list", c -> r.homeworkList(c, SERIES, "stuId"));
        server.route("training-camp-paper/enter", c -> r.homeworkEnter(c, CAMP));
        server.route("series-paper/enter", c -> r.homeworkEnter(c, SERIES));
        server.route("training-camp-paper/submit", c -> r.homeworkSubmit(c, CAMP));
        server.route("series-paper/submit", c -> r.homeworkSubmit(c, SERIES));
        server.route("training-camp-paper/share", c -> r.homeworkShare(c, CAMP));
        server.route("series-paper/share", c -> r.homeworkShare(c, SERIES));
        server.route("exam/exam/list", r::examList);
        server.route("exam/exam/info", r::examInfo);
        server.path("/h5/exam.html", r::examPage);
        server.path("/h5/kandianTextAllTwo.html", r::practicePage);
    }

    private QbankRoutes(JsonObject seed) {
        index(seed.getAsJsonArray("subjects"), "subjectId", subjects);
        index(seed.getAsJsonArray("questions"), "id", questions);
        index(seed.getAsJsonArray("papers"), "id", papers);
        index(seed.getAsJsonArray("assignments"), "id", assignments);
        index(seed.getAsJsonArray("exams"), "id", exams);
        for (JsonElement t : seed.getAsJsonArray("terms")) {
            addCourses(t.getAsJsonObject(), CAMP, null);
        }
        for (JsonElement s : seed.getAsJsonArray("series")) {
            for (JsonElement u : s.getAsJsonObject().getAsJsonArray("units")) {
                addCourses(s.getAsJsonObject(), SERIES, u.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("submissions")) {
            JsonObject s = e.getAsJsonObject();
            long at = START + s.get("at").getAsLong() * MINUTE;
            JsonObject sub = newSubmission(s.get("userId").getAsString(), s.get("kind").getAsString(),
                    s.get("paperId").getAsInt(), s.has("courseId") ? s.get("courseId").getAsInt() : 0, at);
            try {
                for (Map.Entry<String, JsonElement> a : s.getAsJsonObject("answers").entrySet()) {
                    answer(sub, Integer.parseInt(a.getKey()), a.getValue().getAsString(), at + MINUTE);
                }
            } catch (Fail fail) {
                throw new IllegalStateException(fail);
            }
            sub.addProperty("finished", s.has("finished") ? s.get("finished").getAsBoolean() : answeredAll(sub));
            sub.addProperty("end", at + 10 * MINUTE);
        }
        for (JsonElement e : seed.getAsJsonArray("favorites")) {
            JsonObject f = e.getAsJsonObject();
            favorites.computeIfAbsent(f.get("userId").getAsString(), k -> new HashMap<>())
                    .put(f.get("questionId").getAsInt(), START + f.get("at").getAsLong() * MINUTE);
        }
        for (JsonElement e : seed.getAsJsonArray("examResults")) {
            JsonObject r = e.getAsJsonObject();
            examResults.put(r.get("userId").getAsString() + ":" + r.get("examId").getAsString(), r);
        }
    }

    private void addCourses(JsonObject owner, String kind, JsonObject unit) {
        owners.put(kind + ":" + owner.get("id").getAsInt(), owner);
        for (JsonElement c : (unit == null ? owner : unit).getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            course.addProperty("kind", kind);
            course.addProperty("owner", owner.get("id").getAsInt());
            if (unit != null) {
                course.add("unitId", unit.get("id"));
                course.add("unitTitle", unit.get("title"));
            }
            courses.put(course.get("id").getAsInt(), course);
        }
    }

    // ---- question bank ----

    private Object subjects(Call call) throws Fail {
        call.user();
        return subjectList(subjects);
    }

    /** The subjects as the app lists them: each row also gives subjectName as name. */
    static JsonObject subjectList(Map<Integer, JsonObject> subjects) {
        JsonArray list = new JsonArray();
        for (JsonObject s : subjects.values()) {
            JsonObject row = s.deepCopy();
            row.add("name", s.get("subjectName"));
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** GET treeId (subject), type (3 chapters, 1 past papers, 2 mock), page, limit: the papers with the user's progress. */
    private Object paperList(Call call) throws Fail {
        String uid = uid(call);
        int subject = num(call, "treeId", 0);
        int type = num(call, "type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : papers.values()) {
            if (p.get("subjectId").getAsInt() != subject || p.get("type").getAsInt() != type) {
                continue;
            }
            JsonObject sub = latest(uid, TIKU, p.get("id").getAsInt());
            JsonObject row = new JsonObject();
            row.add("id", p.get("id"));
            row.add("name", p.get("name"));
            row.addProperty("question_num", p.getAsJsonArray("questions").size());
            row.addProperty("answer_num", sub == null ? 0 : sub.getAsJsonObject("answers").size());
            row.addProperty("error_num", sub == null ? 0 : sub.getAsJsonObject("answers").size() - right(sub));
            row.addProperty("beyond_rate", String.valueOf(beyondRate(uid, sub)));
            boolean done = sub != null && sub.get("finished").getAsBoolean();
            row.addProperty("done", done);
            row.addProperty("show_result", done);
            rows.add(row);
        }
        int page = num(call, "page", 1);
        int limit = num(call, "limit", 10);
        JsonObject data = new JsonObject();
        data.addProperty("hasMore", hasMore(rows, page, limit));
        data.add("list", array(page(rows, page, limit)));
        return data;
    }

    /** Share of the other users whose latest attempt at the same paper is less accurate than this one. */
    private int beyondRate(String uid, JsonObject sub) {
        if (sub == null) {
            return 0;
        }
        Map<String, JsonObject> others = new HashMap<>();
        for (JsonObject s : submissions) {
            if (!s.get("userId").getAsString().equals(uid) && s.get("kind").getAsString().equals(TIKU)
                    && s.get("paperId").getAsInt() == sub.get("paperId").getAsInt()) {
                others.put(s.get("userId").getAsString(), s);
            }
        }
        int below = 0;
        for (JsonObject s : others.values()) {
            below += right(s) < right(sub) ? 1 : 0;
        }
        return others.isEmpty() ? 0 : below * 100 / others.size();
    }

    /** GET type, treeId, chapterId or paperId, isNew: the paper's questions and the user's attempt (a new one when isNew is 1). */
    private Object paperEnter(Call call) throws Fail {
        JsonObject user = call.user();
        String uid = user.get("userId").getAsString();
        int id = num(call, "paperId", 0) > 0 ? num(call, "paperId", 0) : num(call, "chapterId", 0);
        JsonObject paper = papers.get(id);
        if (paper == null || paper.get("type").getAsInt() != num(call, "type", 0)) {
            throw new Fail(1, "试卷不存在");
        }
        JsonArray ids = paper.getAsJsonArray("questions");
        if (ids.size() == 0) {
            throw new Fail(1, "试题正在上传中！");
        }
        JsonObject sub = latest(uid, TIKU, id);
        if (sub == null || num(call, "isNew", 0) == 1) {
            sub = newSubmission(uid, TIKU, id, 0, now());
        }
        JsonObject answers = sub.getAsJsonObject("answers");
        JsonArray list = new JsonArray();
        int score = 0;
        int current = 0;
        for (int i = 0; i < ids.size(); i++) {
            JsonObject q = questions.get(ids.get(i).getAsInt());
            JsonObject a = answers.getAsJsonObject(q.get("id").getAsString());
            list.add(question(q, uid, a, true));
            score += a != null && a.get("correct").getAsBoolean() ? q.get("score").getAsInt() : 0;
            current = a == null && current == 0 ? i + 1 : current;
        }
        int accuracy = Math.round(right(sub) * 100f / ids.size());
        JsonObject data = new JsonObject();
        data.add("submissionId", sub.get("id"));
        data.add("name", user.get("nickname"));
        data.add("avatar", user.get("avatar"));
        data.addProperty("score", score);
        data.addProperty("accuracy", accuracy);
        data.addProperty("total", ids.size());
        data.addProperty("current", current == 0 ? ids.size() : current);
        data.addProperty("finished", sub.get("finished").getAsBoolean() ? 1 : 0);
        JsonArray tip = new JsonArray();
        tip.add(accuracy >= 90 ? "太棒了！" : accuracy >= 60 ? "还不错！" : "继续加油！");
        tip.add(accuracy >= 90 ? "知识点掌握得很扎实，继续保持！" : accuracy >= 60 ? "大部分知识点已掌握，再巩固一下错题吧。" : "建议回顾本章知识点后重新挑战。");
        data.add("tip", tip);
        data.add("questionList", list);
        return data;
    }

    /** GET type, submissionId, questionId, answer (option letters; empty takes the answer back): graded against the key. */
    private Object paperAnswer(Call call) throws Fail {
        JsonObject sub = own(uid(call), num(call, "submissionId", 0), TIKU);
        JsonObject paper = papers.get(sub.get("paperId").getAsInt());
        int qid = need(call, "questionId");
        if (paper.get("type").getAsInt() != num(call, "type", 0) || !paper.getAsJsonArray("questions").contains(new JsonPrimitive(qid))) {
            throw new Fail(1, "试题不在该试卷中");
        }
        String answer = String.valueOf(call.param("answer") == null ? "" : call.param("answer")).trim();
        boolean right = !answer.isEmpty() && answer(sub, qid, answer, now());
        if (answer.isEmpty()) {
            sub.getAsJsonObject("answers").remove(String.valueOf(qid));
        }
        sub.addProperty("finished", answeredAll(sub));
        return answer.isEmpty() ? "" : right ? "回答正确" : "回答错误";
    }

    /** GET isFavorite (1 add, 0 remove), questionMainId. */
    private Object favorite(Call call) throws Fail {
        String uid = uid(call);
        int qid = need(call, "questionMainId");
        if (!questions.containsKey(qid)) {
            throw new Fail(1, "试题不存在");
        }
        Map<Integer, Long> mine = favorites.computeIfAbsent(uid, k -> new HashMap<>());
        if (need(call, "isFavorite") == 1) {
            mine.putIfAbsent(qid, now());
            return "已收藏";
        }
        mine.remove(qid);
        return "已取消收藏";
    }

    /** GET type (1 wrong, 2 favourites): the subjects with their count of listed questions. */
    private Object listSubjects(Call call) throws Fail {
        Map<Integer, Long> listed = listed(uid(call), need(call, "type"));
        JsonArray list = new JsonArray();
        for (JsonObject s : subjects.values()) {
            int n = 0;
            for (int qid : listed.keySet()) {
                n += questions.get(qid).get("subjectId").equals(s.get("subjectId")) ? 1 : 0;
            }
            if (n > 0) {
                JsonObject row = new JsonObject();
                row.add("name", s.get("subjectName"));
                row.addProperty("questionNum", String.valueOf(n));
                row.addProperty("treeId", s.get("subjectId").getAsString());
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** GET type (1 wrong, 2 favourites), treeId: the listed questions of the subject, newest first, with the user's answers. */
    private Object listView(Call call) throws Fail {
        String uid = uid(call);
        int type = need(call, "type");
        int subject = need(call, "treeId");
        List<Map.Entry<Integer, Long>> listed = new ArrayList<>(listed(uid, type).entrySet());
        listed.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Long> e : listed) {
            JsonObject q = questions.get(e.getKey());
            if (q.get("subjectId").getAsInt() != subject) {
                continue;
            }
            int answered = 0;
            int wrong = 0;
            JsonObject last = null;
            for (JsonObject a : answersOf(uid, e.getKey())) {
                answered++;
                wrong += a.get("correct").getAsBoolean() ? 0 : 1;
                last = last == null || a.get("at").getAsLong() >= last.get("at").getAsLong() ? a : last;
            }
            JsonObject row = question(q, uid, null, true);
            boolean right = last != null && last.get("correct").getAsBoolean();
            row.addProperty("addTime", time(e.getValue(), "yyyy-MM-dd HH:mm"));
            row.addProperty("answerNum", String.valueOf(answered));
            row.addProperty("wrongNum", String.valueOf(wrong));
            row.addProperty("isCorrect", right ? 1 : 0);
            row.addProperty("myAnswer", last == null ? "" : last.get("answer").getAsString());
            row.addProperty("getScore", right ? q.get("score").getAsString() : "0");
            row.addProperty("shortTitle", shortText(q.get("title").getAsString(), 40));
            row.addProperty("parentQuestionId", 0);
            row.add("subQuestionList", new JsonArray());
            row.addProperty("treeId", subject);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("paperTitle", subjects.containsKey(subject) ? subjects.get(subject).get("subjectName").getAsString() : "");
        data.addProperty("totalNum", list.size());
        data.add("questionList", list);
        return data;
    }

    /** Question id -> when it was listed: type 1 answered wrong at least once (last time), type 2 favourites. */
    private Map<Integer, Long> listed(String uid, int type) throws Fail {
        if (type == 2) {
            return favorites.getOrDefault(uid, Collections.emptyMap());
        } else if (type != 1) {
            throw new Fail(1, "类型错误");
        }
        Map<Integer, Long> wrong = new HashMap<>();
        for (JsonObject s : submissions) {
            if (counts(s, uid)) {
                for (Map.Entry<String, JsonElement> a : s.getAsJsonObject("answers").entrySet()) {
                    JsonObject answer = a.getValue().getAsJsonObject();
                    if (!answer.get("correct").getAsBoolean()) {
                        wrong.merge(Integer.parseInt(a.getKey()), answer.get("at").getAsLong(), Math::max);
                    }
                }
            }
        }
        return wrong;
    }

    /** The user's answers to a question, one per attempt (practice, and homework once handed in). */
    private List<JsonObject> answersOf(String uid, int qid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : submissions) {
            if (counts(s, uid) && s.getAsJsonObject("answers").has(String.valueOf(qid))) {
                found.add(s.getAsJsonObject("answers").getAsJsonObject(String.valueOf(qid)));
            }
        }
        return found;
    }

    private static boolean counts(JsonObject s, String uid) {
        return s.get("userId").getAsString().equals(uid) && (s.get("kind").getAsString().equals(TIKU) || s.get("finished").getAsBoolean());
    }

    // ---- homework of training camps and series ----

    /** GET trimId (a training term: its courses) or stuId (a series: its units with their courses), each with its homework. */
    private Object homeworkList(Call call, String kind, String key) throws Fail {
        String uid = uid(call);
        JsonObject owner = owners.get(kind + ":" + num(call, key, 0));
        if (owner == null) {
            throw new Fail(1, kind.equals(CAMP) ? "训练营不存在" : "系列课不存在");
        }
        JsonArray list = new JsonArray();
        if (kind.equals(CAMP)) {
            for (JsonElement c : owner.getAsJsonArray("courses")) {
                JsonObject row = courseRow(uid, c.getAsJsonObject());
                row.add("title", owner.get("name"));
                row.addProperty("uid", uid);
                row.add("courses", new JsonArray());
                list.add(row);
            }
        } else {
            for (JsonElement u : owner.getAsJsonArray("units")) {
                JsonArray rows = new JsonArray();
                for (JsonElement c : u.getAsJsonObject().getAsJsonArray("courses")) {
                    JsonObject row = courseRow(uid, c.getAsJsonObject());
                    row.addProperty("course_type", "1");
                    row.addProperty("series_batch_unit_id", u.getAsJsonObject().get("id").getAsString());
                    row.add("utitle", u.getAsJsonObject().get("title"));
                    rows.add(row);
                }
                JsonObject unit = new JsonObject();
                unit.add("title", u.getAsJsonObject().get("title"));
                unit.add("courses", rows);
                list.add(unit);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private JsonObject courseRow(String uid, JsonObject course) {
        JsonObject paper = assignments.get(course.get("assignment").getAsInt());
        JsonObject sub = latest(uid, course.get("kind").getAsString(), paper.get("id").getAsInt());
        long start = START + course.get("startDay").getAsLong() * DAY;
        JsonObject row = new JsonObject();
        row.addProperty("course_id", course.get("id").getAsString());
        row.add("course_name", course.get("name"));
        row.addProperty("assignment_id", paper.get("id").getAsString());
        row.add("assignment_title", paper.get("title"));
        row.addProperty("submission_id", sub == null ? 0 : sub.get("id").getAsInt());
        row.addProperty("start_time", time(start, "yyyy-MM-dd HH:mm"));
        row.addProperty("started", start <= now() ? 1 : 0);
        row.addProperty("flag", 0);
        return row;
    }

    /** GET courseId, paperId (its homework), isNew (1: a new attempt, if the homework may be repeated). */
    private Object homeworkEnter(Call call, String kind) throws Fail {
        String uid = uid(call);
        int courseId = num(call, "courseId", 0);
        int paperId = num(call, "paperId", 0);
        JsonObject course = courses.get(courseId);
        if (course == null || !course.get("kind").getAsString().equals(kind) || course.get("assignment").getAsInt() != paperId) {
            throw new Fail(1, "作业不存在");
        }
        JsonObject sub = latest(uid, kind, paperId);
        boolean isNew = num(call, "isNew", 0) == 1;
        if (isNew && sub != null && sub.get("finished").getAsBoolean() && assignments.get(paperId).get("isRepeat").getAsInt() != 1) {
            throw new Fail(1, "该作业不能重复练习");
        }
        if (sub == null || isNew) {
            sub = newSubmission(uid, kind, paperId, courseId, now());
        }
        return homework(uid, sub);
    }

    /** POST submissionId, answer (JSON [{id, answer}]): every question answered, graded, the attempt closed. */
    private Object homeworkSubmit(Call call, String kind) throws Fail {
        String uid = uid(call);
        JsonObject sub = own(uid, num(call, "submissionId", 0), kind);
        if (sub.get("finished").getAsBoolean()) {
            throw new Fail(1, "作业已提交");
        }
        Map<Integer, String> given = new HashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(call.require("answer")).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                String id = item.has("id") ? item.get("id").getAsString() : "";
                String answer = item.has("answer") ? item.get("answer").getAsString().trim() : "";
                if (!id.isEmpty() && !answer.isEmpty()) {
                    given.put(Integer.parseInt(id), answer);
                }
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "答案格式错误");
        }
        JsonArray ids = assignments.get(sub.get("paperId").getAsInt()).getAsJsonArray("questions");
        for (JsonElement id : ids) {
            if (!given.containsKey(id.getAsInt())) {
                throw new Fail(1, "有未答题目,请完成全部题目后提交");
            }
            normalize(questions.get(id.getAsInt()), given.get(id.getAsInt()));
        }
        for (JsonElement id : ids) {
            answer(sub, id.getAsInt(), given.get(id.getAsInt()), now());
        }
        sub.addProperty("finished", true);
        sub.addProperty("end", now());
        return homework(uid, sub);
    }

    /** The attempt as QuestionsEntity: the keys only once it is handed in. */
    private JsonObject homework(String uid, JsonObject sub) {
        JsonObject paper = assignments.get(sub.get("paperId").getAsInt());
        boolean done = sub.get("finished").getAsBoolean();
        JsonArray list = new JsonArray();
        for (JsonElement id : paper.getAsJsonArray("questions")) {
            JsonObject q = question(questions.get(id.getAsInt()), uid, sub.getAsJsonObject("answers").getAsJsonObject(id.getAsString()), false);
            if (!done) {
                q.addProperty("correctAnswer", "");
                for (JsonElement o : q.getAsJsonArray("options")) {
                    o.getAsJsonObject().addProperty("isRight", false);
                }
            }
            list.add(q);
        }
        JsonObject data = new JsonObject();
        data.addProperty("finished", done ? 1 : 0);
        data.add("submissionId", sub.get("id"));
        data.add("isRepeat", paper.get("isRepeat"));
        data.add("questionList", list);
        return data;
    }

    /** GET submissionId: the poster of a handed-in homework (score, time, ranking among the latest attempts, lessons begun). */
    private Object homeworkShare(Call call, String kind) throws Fail {
        JsonObject user = call.user();
        String uid = user.get("userId").getAsString();
        JsonObject sub = own(uid, num(call, "submissionId", 0), kind);
        if (!sub.get("finished").getAsBoolean()) {
            throw new Fail(1, "请先提交作业");
        }
        JsonObject course = courses.get(sub.get("courseId").getAsInt());
        JsonObject owner = owners.get(kind + ":" + course.get("owner").getAsInt());
        JsonObject paper = assignments.get(sub.get("paperId").getAsInt());
        int score = score(sub);
        Map<String, Integer> best = new HashMap<>();
        for (JsonObject s : submissions) {
            if (s.get("kind").getAsString().equals(kind) && s.get("paperId").equals(sub.get("paperId")) && s.get("finished").getAsBoolean()) {
                best.put(s.get("userId").getAsString(), score(s));
            }
        }
        int ranking = 1;
        for (int other : best.values()) {
            ranking += other > score ? 1 : 0;
        }
        int learned = 0;
        long first = Long.MAX_VALUE;
        for (JsonObject c : courses.values()) {
            long start = START + c.get("startDay").getAsLong() * DAY;
            if (c.get("kind").getAsString().equals(kind) && c.get("owner").equals(course.get("owner")) && start <= now()) {
                learned++;
                first = Math.min(first, start);
            }
        }
        int total = paper.getAsJsonArray("questions").size();
        int accuracy = Math.round(right(sub) * 100f / total);
        long end = sub.get("end").getAsLong();
        JsonObject data = new JsonObject();
        data.addProperty("accuracy", accuracy + "%");
        data.add("avatar", user.get("avatar"));
        data.add("name", user.get("nickname"));
        data.add("courseName", course.get("name"));
        data.add("seriesName", owner.get("name"));
        data.add("title", paper.get("title"));
        data.addProperty("totalScore", String.valueOf(score));
        data.addProperty("ranking", String.valueOf(ranking));
        data.addProperty("timelong", Math.max(1, (end - sub.get("start").getAsLong()) / MINUTE) + "分钟");
        data.addProperty("learnClass", String.valueOf(learned));
        data.addProperty("learndays", first == Long.MAX_VALUE ? 0 : (int) ((now() - first) / DAY) + 1);
        data.addProperty("day", time(end, "dd"));
        data.addProperty("month", time(end, "yyyy.MM"));
        data.addProperty("qecode", "");
        data.addProperty("tip", accuracy >= 90 ? "全部掌握，继续保持！" : accuracy >= 60 ? "再接再厉，错题要回顾哦！" : "多复习课程内容，下次一定更好！");
        return data;
    }

    // ---- exams ----

    /** GET isFinish (0 all, 1 taken, 2 not taken), sort (1 by end time up, 2 down), page, pageSize. */
    private Object examList(Call call) throws Fail {
        String uid = uid(call);
        int isFinish = num(call, "isFinish", 0);
        List<JsonObject> sorted = new ArrayList<>(exams.values());
        sorted.sort(Comparator.comparingInt(e -> e.get("endDay").getAsInt()));
        if (num(call, "sort", 1) == 2) {
            Collections.reverse(sorted);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : sorted) {
            boolean taken = examResults.containsKey(uid + ":" + e.get("id").getAsString());
            if (isFinish == 1 && !taken || isFinish == 2 && taken) {
                continue;
            }
            long end = START + e.get("endDay").getAsLong() * DAY;
            JsonObject row = new JsonObject();
            row.addProperty("examId", e.get("id").getAsString());
            row.add("title", e.get("title"));
            row.addProperty("leftDays", Math.max(0, (end - now() + DAY - 1) / DAY));
            row.addProperty("isAttend", taken ? 1 : 0);
            row.addProperty("endTime", time(end, "yyyy-MM-dd HH:mm"));
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("examList", array(page(rows, num(call, "page", 1), num(call, "pageSize", 10))));
        return data;
    }

    /** GET examId: the exam, its state (begun, ended, joined) and the user's result. */
    private Object examInfo(Call call) throws Fail {
        String uid = uid(call);
        JsonObject e = exams.get(need(call, "examId"));
        if (e == null) {
            throw new Fail(1, "考试不存在");
        }
        long start = START + e.get("startDay").getAsLong() * DAY;
        long end = START + e.get("endDay").getAsLong() * DAY;
        JsonObject r = examResults.get(uid + ":" + e.get("id").getAsString());
        JsonObject data = new JsonObject();
        for (String key : new String[]{"title", "duration", "totalScore", "notice", "isRepeat", "isResult"}) {
            data.add(key, e.get(key));
        }
        data.addProperty("endTime", time(end, "yyyy-MM-dd HH:mm"));
        data.addProperty("hasBegin", start <= now() ? 1 : 0);
        data.addProperty("hasEnd", end <= now() ? 1 : 0);
        data.addProperty("hasJoined", r == null ? 0 : 1);
        JsonObject score = new JsonObject();
        if (r != null) {
            for (String key : new String[]{"useTime", "getScore", "finishNum", "totalNum", "rightNum", "wrongNum"}) {
                score.add(key, r.get(key));
            }
            score.addProperty("accuracy", Math.round(r.get("rightNum").getAsInt() * 100f / r.get("totalNum").getAsInt()) + "%");
            score.addProperty("dateTime", time(START + r.get("at").getAsLong() * MINUTE, "yyyy-MM-dd HH:mm"));
            score.add("totalScore", e.get("totalScore"));
        }
        data.add("examScore", score);
        return data;
    }

    /** The exam page (h5/exam.html?examId&userId&pageType): the exam and its notes to enter; with pageType=view the user's result. */
    private void examPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject e = exams.get((int) Math.max(0, num(query.get("examId"))));
        JsonObject r = e == null ? null : examResults.get(query.get("userId") + ":" + e.get("id").getAsString());
        StringBuilder html = new StringBuilder();
        if (e == null) {
            html.append("<p>考试不存在</p>");
        } else if ("view".equals(query.get("pageType"))) {
            html.append("<h3>").append(esc(e.get("title"))).append(" 答案解析</h3>");
            html.append(r == null ? "<p>暂无成绩</p>" : "<p>得分 " + esc(r.get("getScore")) + "/" + esc(e.get("totalScore"))
                    + "</p><p>答对 " + r.get("rightNum") + " 题，答错 " + r.get("wrongNum") + " 题</p>");
        } else {
            html.append("<h3>").append(esc(e.get("title"))).append("</h3><p>考试时长：").append(esc(e.get("duration")))
                    .append("</p><p>总分：").append(esc(e.get("totalScore"))).append("</p>");
            e.getAsJsonArray("notice").forEach(n -> html.append("<p>*").append(esc(n)).append("</p>"));
        }
        html(exchange, html);
    }

    /**
     * The practice page (h5/kandianTextAllTwo.html): the questions of paperId, or of the user's wrong (tiType 1) or
     * favourite (tiType 2) questions of the subject treeId; mode 2 practice, 1 exam; pageType=view adds keys and analysis.
     */
    private void practicePage(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject paper = papers.get((int) num(query.get("paperId")));
        List<JsonObject> list = new ArrayList<>();
        StringBuilder html = new StringBuilder("<h3>");
        if (paper != null) {
            html.append(esc(paper.get("name")));
            paper.getAsJsonArray("questions").forEach(id -> list.add(questions.get(id.getAsInt())));
        } else {
            JsonObject subject = subjects.get((int) num(query.get("treeId")));
            html.append(subject == null ? "" : esc(subject.get("subjectName")));
            try {
                for (int id : listed(String.valueOf(query.get("userId")), (int) num(query.get("tiType"))).keySet()) {
                    if (subject != null && questions.get(id).get("subjectId").equals(subject.get("subjectId"))) list.add(questions.get(id));
                }
            } catch (Fail fail) {
                html.append(fail.getMessage());
            }
        }
        html.append("</h3><p>").append("2".equals(query.get("mode")) ? "练习模式：答完显示解析" : "考试模式：交卷显示解析").append("</p>");
        for (int i = 0; i < list.size(); i++) {
            JsonObject q = list.get(i);
            html.append("<p>").append(i + 1).append(". ").append(esc(q.get("title"))).append("</p>");
            JsonArray options = q.getAsJsonArray("options");
            for (int o = 0; o < options.size(); o++) {
                html.append("<p><label><input type=\"").append(q.get("type").getAsString().equals("MULTI_CHOICE") ? "checkbox" : "radio")
                        .append("\" name=\"q").append(q.get("id")).append("\"> ").append((char) ('A' + o)).append(". ").append(esc(options.get(o))).append("</label></p>");
            }
            if ("view".equals(query.get("pageType"))) {
                html.append("<p>正确答案 ").append(esc(q.get("answer"))).append("</p><p>").append(esc(q.get("analysis"))).append("</p>");
            }
        }
        html(exchange, html);
    }

    // ---- attempts and grading ----

    private JsonObject newSubmission(String uid, String kind, int paperId, int courseId, long start) {
        JsonObject sub = new JsonObject();
        sub.addProperty("id", submissions.size() + 1);
        sub.addProperty("userId", uid);
        sub.addProperty("kind", kind);
        sub.addProperty("paperId", paperId);
        sub.addProperty("courseId", courseId);
        sub.addProperty("start", start);
        sub.addProperty("finished", false);
        sub.add("answers", new JsonObject());
        submissions.add(sub);
        return sub;
    }

    /** The user's last attempt at the paper, or null. */
    private JsonObject latest(String uid, String kind, int paperId) {
        JsonObject found = null;
        for (JsonObject s : submissions) {
            if (s.get("userId").getAsString().equals(uid) && s.get("kind").getAsString().equals(kind) && s.get("paperId").getAsInt() == paperId) {
                found = s;
            }
        }
        return found;
    }

    private JsonObject own(String uid, int id, String kind) throws Fail {
        JsonObject sub = id > 0 && id <= submissions.size() ? submissions.get(id - 1) : null;
        if (sub == null || !sub.get("userId").getAsString().equals(uid) || !sub.get("kind").getAsString().equals(kind)) {
            throw new Fail(1, "答题记录不存在");
        }
        return sub;
    }

    /** Grades and stores an answer; true when it matches the key. */
    private boolean answer(JsonObject sub, int qid, String raw, long at) throws Fail {
        JsonObject q = questions.get(qid);
        String answer = normalize(q, raw);
        JsonObject a = new JsonObject();
        a.addProperty("answer", answer);
        a.addProperty("correct", answer.equals(q.get("answer").getAsString()));
        a.addProperty("at", at);
        sub.getAsJsonObject("answers").add(String.valueOf(qid), a);
        return a.get("correct").getAsBoolean();
    }

    /** The option letters in order ("CA" -> "AC"); one letter unless the question is multiple choice. */
    private static String normalize(JsonObject q, String raw) throws Fail {
        TreeSet<Character> letters = new TreeSet<>();
        for (char c : raw.trim().toUpperCase(Locale.ROOT).toCharArray()) {
            if (c < 'A' || c >= 'A' + q.getAsJsonArray("options").size()) {
                throw new Fail(1, "答案无效");
            }
            letters.add(c);
        }
        if (letters.isEmpty() || letters.size() > 1 && !q.get("type").getAsString().equals("MULTI_CHOICE")) {
            throw new Fail(1, "该题只能选择一个答案");
        }
        StringBuilder answer = new StringBuilder();
        for (char c : letters) {
            answer.append(c);
        }
        return answer.toString();
    }

    private boolean answeredAll(JsonObject sub) {
        JsonObject paper = (sub.get("kind").getAsString().equals(TIKU) ? papers : assignments).get(sub.get("paperId").getAsInt());
        return sub.getAsJsonObject("answers").size() == paper.getAsJsonArray("questions").size();
    }

    private static int right(JsonObject sub) {
        int n = 0;
        for (Map.Entry<String, JsonElement> a : sub.getAsJsonObject("answers").entrySet()) {
            n += a.getValue().getAsJsonObject().get("correct").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

    private int score(JsonObject sub) {
        int n = 0;
        for (Map.Entry<String, JsonElement> a : sub.getAsJsonObject("answers").entrySet()) {
            n += a.getValue().getAsJsonObject().get("correct").getAsBoolean() ? questions.get(Integer.parseInt(a.getKey())).get("score").getAsInt() : 0;
        }
        return n;
    }

    /** A question as the app reads it, with options A, B ... (isRight an int for practice, a boolean for homework) and the user's answer. */
    private JsonObject question(JsonObject q, String uid, JsonObject answer, boolean practice) {
        JsonObject row = new JsonObject();
        row.addProperty("questionMainId", q.get("id").getAsString());
        row.addProperty("questionSubId", "0");
        row.add("questionType", q.get("type"));
        row.add("title", q.get("title"));
        row.add("analysis", q.get("analysis"));
        row.add("correctAnswer", q.get("answer"));
        row.addProperty("score", q.get("score").getAsString());
        row.addProperty("isFavorite", favorites.getOrDefault(uid, Collections.emptyMap()).containsKey(q.get("id").getAsInt()) ? 1 : 0);
        JsonArray options = new JsonArray();
        JsonArray contents = q.getAsJsonArray("options");
        for (int i = 0; i < contents.size(); i++) {
            String letter = String.valueOf((char) ('A' + i));
            boolean isRight = q.get("answer").getAsString().contains(letter);
            JsonObject o = new JsonObject();
            o.addProperty("optionTitle", letter);
            o.add("optionContent", contents.get(i));
            if (practice) {
                o.addProperty("isRight", isRight ? 1 : 0);
            } else {
                o.addProperty("isRight", isRight);
            }
            options.add(o);
        }
        row.add("options", options);
        if (answer != null) {
            JsonObject mine = new JsonObject();
            mine.add("answer", answer.get("answer"));
            mine.addProperty("isCorrect", answer.get("correct").getAsBoolean() ? 1 : 0);
            row.add("myAnswer", mine);
        }
        return row;
    }

    // ---- helpers, shared with ForumRoutes ----

    static long now() {
        return System.currentTimeMillis();
    }

    static String uid(Call call) throws Fail {
        return call.user().get("userId").getAsString();
    }

    /** An int parameter, def when absent. */
    static int num(Call call, String name, int def) throws Fail {
        String value = call.param(name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误 " + name);
        }
    }

    static int need(Call call, String name) throws Fail {
        call.require(name);
        return num(call, name, 0);
    }

    /** Page page (from 1) of size rows. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * Math.max(1, size));
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + Math.max(1, size)));
    }

    static boolean hasMore(List<?> all, int page, int size) {
        return (long) page * Math.max(1, size) < all.size();
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /** The text of HTML, cut to max characters. */
    static String shortText(String html, int max) {
        String text = html.replaceAll("<[^>]*>", "").trim();
        return text.length() > max ? text.substring(0, max) + "…" : text;
    }

    /** The query of a page request, decoded. */
    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    static long num(String value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String esc(JsonElement text) {
        return text.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Answers a plain page with the body given. */
    static void html(HttpExchange exchange, StringBuilder body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void index(JsonArray rows, String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : rows) {
            into.put(e.getAsJsonObject().get(key).getAsInt(), e.getAsJsonObject());
        }
    }
}
