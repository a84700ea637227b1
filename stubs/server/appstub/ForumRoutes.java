/**
 * Routes of Q&A (forum/doubt/*) and the community (forum/album/*, forum/post/*) for the stand-in backend. Data
 * from forum-seed.json beside this file ("at" minutes relative to the server's start), held in memory: questions,
 * follow-ups, posts, comments and their replies, likes, collections and reports are stored and listed back,
 * newest first; the post lists page by the id of the last row shown (lastId).
 */
package appstub;

import static appstub.QbankRoutes.MINUTE;
import static appstub.QbankRoutes.START;
import static appstub.QbankRoutes.need;
import static appstub.QbankRoutes.now;
import static appstub.QbankRoutes.num;
import static appstub.QbankRoutes.time;
import static appstub.QbankRoutes.uid;

import appstub.AppServer.Call;
import appstub.AppServer.Fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves every forum route from in-memory maps keyed by id. New ids are lastKey() + 1, so
 * ascending id order is creation order and descendingMap() lists newest first. Rows are
 * JsonObjects changed in place. Deleting sets a flag (delete_flag on posts, deleted on comments
 * and replies) and keeps the row, and the listing helpers filter on those flags.
 */
final class ForumRoutes {
    /**
     * Rows per page of the post lists: postPage sends at most this many and sets hasMore when more
     * remain after lastId.
     */
    private static final int POSTS_PAGE = 5;
    /**
     * Comments per postInfo answer; the replies of one comment page by the caller's limit instead.
     */
    private static final int COMMENTS_PAGE = 5;
    /**
     * Cap on pictures per question, follow-up or post, checked after parsing in images() and in
     * submit().
     */
    private static final int MAX_IMAGES = 9;
    /**
     * Answer for a post that is missing, deleted or hidden from the caller; shownPost and report
     * both use it.
     */
    private static final String GONE = "该帖子已经失踪了~";

    /**
     * Read only through base(), to build the linkUrl of each question.
     */
    private final AppServer server;
    /** userId -> the user as app-seed.json has it (the caller's own user is read from the session) */
    private final Map<String, JsonObject> people = new HashMap<>();
    /**
     * Sorted by subjectId, so subjectList gets the subjects in id order.
     */
    private final Map<Integer, JsonObject> subjects = new TreeMap<>();
    /**
     * Users allowed Q&A. For anyone else, doubtList answers isShow false with no rows, and
     * doubtSubmit refuses.
     */
    private final Set<String> doubtUsers = new HashSet<>();
    /**
     * Questions by id; a follow-up is kept in its question's adds array, not as a row here.
     */
    private final TreeMap<Integer, JsonObject> doubts = new TreeMap<>();
    private final TreeMap<Integer, JsonObject> albums = new TreeMap<>();
    /**
     * Every post id needs a set in postLikes and a links array, because postRow and postInfo read
     * both directly; the constructor and submit() set both.
     */
    private final TreeMap<Integer, JsonObject> posts = new TreeMap<>();
    /** comments (parentId 0) and the replies to them */
    private final TreeMap<Integer, JsonObject> replies = new TreeMap<>();
    /**
     * Collections as {id, userId, postId}. operate adds one only when the user has none for that
     * post. The user's collected list pages by these ids, not by post ids.
     */
    private final TreeMap<Integer, JsonObject> collections = new TreeMap<>();
    /** post or reply id -> the users who like it */
    private final Map<Integer, Set<String>> postLikes = new HashMap<>();
    /**
     * Every comment and reply id needs a set here, because slave() and operate read it directly;
     * the constructor and reply() create one per row.
     */
    private final Map<Integer, Set<String>> replyLikes = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();

    /**
     * Builds one instance from forum-seed.json and binds its methods to routes. doubt/list and
     * doubt/mine share doubtList, differing only in the flag. The Q&A page is registered with
     * path() because linkUrl points at /h5/doubt.html, which is outside index.php.
     */
    static void install(AppServer server) {
        ForumRoutes r = new ForumRoutes(AppServer.seed("forum-seed.json"), server);
        server.route("forum/doubt/subjects", r::doubtSubjects);
        server.route("forum/doubt/list", c -> r.doubtList(c, false));
        server.route("forum/doubt/mine", c -> r.doubtList(c, true));
        server.route("forum/doubt/submit", r::doubtSubmit);
        server.route("forum/doubt/submit-add", r::doubtAdd);
        server.route("forum/album/main-list", r::albumList);
        server.route("forum/post/album-posts", r::albumPosts);
        server.route("forum/post/user-posts", r::userPosts);
        server.route("forum/post/info", r::postInfo);
        server.route("forum/post/reply", r::reply);
        server.route("forum/post/child-replies", r::childReplies);
        server.route("forum/post/operate", r::operate);
        server.route("forum/post/report", r::report);
        server.route("forum/post/upload", r::upload);
        server.route("forum/post/submit", r::submit);
        server.path("/h5/doubt.html", r::doubtPage);
    }

    private ForumRoutes(JsonObject seed, AppServer server) {
        this.server = server;
        // A fresh parse of app-seed.json, so these user objects are separate from AppServer's;
        // person() takes the caller from the session, not from this map.
        for (JsonElement e : AppServer.seed("app-seed.json").getAsJsonArray("users")) {
            people.put(e.getAsJsonObject().get("userId").getAsString(), e.getAsJsonObject());
        }
        seed.getAsJsonArray("doubtUsers").forEach(e -> doubtUsers.add(e.getAsString()));
        load(seed, "doubtSubjects", "subjectId", subjects);
        load(seed, "doubts", "id", doubts);
        load(seed, "albums", "id", albums);
        load(seed, "posts", "id", posts);
        load(seed, "replies", "id", replies);
        load(seed, "collections", "id", collections);
        // Each seeded post must carry a likes array. A missing links array becomes empty because
        // the post rows iterate it.
        for (JsonObject p : posts.values()) {
            likes(postLikes, p);
            if (!p.has("links")) {
                p.add("links", new JsonArray());
            }
        }
        // Numbers each post's comments 1, 2, 3… in ascending id order, and gives replies (parentId
        // not 0) floor 0. Example: comments 4 and 7 on post 3, with reply 5 to comment 4, get
        // floors 1, 2 and 0. Every seeded reply needs a likes array too.
        Map<Integer, Integer> floors = new HashMap<>();
        for (JsonObject r : replies.values()) {
            likes(replyLikes, r);
            r.addProperty("floor", r.get("parentId").getAsInt() == 0 ? floors.merge(r.get("postId").getAsInt(), 1, Integer::sum) : 0);
        }
    }

    /**
     * Puts each row under the integer at idKey, so a later row with the same id replaces an
     * earlier one. A row with "at" gets time = START + at × MINUTE; for example, at -90 lands 90
     * minutes before the server's start.
     */
    private static void load(JsonObject seed, String key, String idKey, Map<Integer, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("at")) {
                o.addProperty("time", START + o.get("at").getAsLong() * MINUTE);
            }
            into.put(o.get(idKey).getAsInt(), o);
        }
    }

    /**
     * Copies the row's likes array into a set under the row's id, so a user listed twice counts
     * once.
     */
    private static void likes(Map<Integer, Set<String>> into, JsonObject o) {
        Set<String> users = new HashSet<>();
        o.getAsJsonArray("likes").forEach(e -> users.add(e.getAsString()));
        into.put(o.get("id").getAsInt(), users);
    }

    // ---- Q&A ----

    private Object doubtSubjects(Call call) throws Fail {
        // Needs a session (a 401 Fail without one) before answering the subjects.
        call.user();
        return QbankRoutes.subjectList(subjects);
    }

    /** GET page, limit: every question (or the user's own), newest first; isShow 0 and no rows for a user without Q&A. */
    private Object doubtList(Call call, boolean mine) throws Fail {
        // Every matching row is built before paging, so total counts them all. When show is false,
        // no row passes and the list stays empty.
        String uid = uid(call);
        boolean show = doubtUsers.contains(uid);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : doubts.descendingMap().values()) {
            if (show && (!mine || d.get("userId").getAsString().equals(uid))) {
                // person() needs the caller's session; an asker missing from app-seed.json shows
                // as 学员<id> with an empty avatar.
                JsonObject asker = person(call, d.get("userId").getAsString());
                JsonObject row = new JsonObject();
                row.add("id", d.get("id"));
                row.add("title", d.get("title"));
                row.add("name", asker.get("nickname"));
                row.add("avatar", asker.get("avatar"));
                row.addProperty("createdTime", time(d.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
                row.addProperty("linkUrl", server.base() + "h5/doubt.html?id=" + d.get("id").getAsInt());
                // The question's subjectId must name a loaded subject; doubtSubmit checks this for
                // new questions, and seeded ones must match.
                row.add("subjectName", subjects.get(d.get("subjectId").getAsInt()).get("subjectName"));
                rows.add(row);
            }
        }
        int page = num(call, "page", 1);
        int limit = num(call, "limit", 10);
        JsonObject data = new JsonObject();
        data.addProperty("isShow", show);
        data.addProperty("hasMore", QbankRoutes.hasMore(rows, page, limit));
        data.addProperty("total", rows.size());
        data.add("list", QbankRoutes.array(QbankRoutes.page(rows, page, limit)));
        return data;
    }

    /** POST subjectId, teacherName, title, content (all required), imgs (JSON list of uploaded URLs). */
    private Object doubtSubmit(Call call) throws Fail {
        // Checks run in order: permission, subject, then teacherName, title and content. The first
        // one that fails gives its message.
        String uid = uid(call);
        if (!doubtUsers.contains(uid)) {
            throw new Fail(1, "暂无提问权限");
        }
        if (!subjects.containsKey(num(call, "subjectId", 0))) {
            throw new Fail(1, "请选择科目");
        }
        JsonObject d = new JsonObject();
        // One past the highest id, or 1 for an empty map; for example, ids 1 to 6 give 7.
        d.addProperty("id", doubts.isEmpty() ? 1 : doubts.lastKey() + 1);
        // Stored as a number; the other code reads userId with getAsString, so 5 still matches the
        // session's "5".
        d.addProperty("userId", Integer.parseInt(uid));
        d.addProperty("subjectId", num(call, "subjectId", 0));
        d.addProperty("teacherName", text(call, "teacherName", "请填写老师姓名"));
        d.addProperty("title", text(call, "title", "请填写问题"));
        d.addProperty("content", text(call, "content", "请填写问题描述"));
        d.add("imgs", images(call.param("imgs")));
        d.addProperty("time", now());
        d.add("adds", new JsonArray());
        doubts.put(d.get("id").getAsInt(), d);
        // A success carries an empty array as its data.
        return new JsonArray();
    }

    /** POST doubtId (one of the user's questions), content, imgs: a follow-up question. */
    private Object doubtAdd(Call call) throws Fail {
        String uid = uid(call);
        // Only the asker may add; a missing question and another user's question fail with
        // different messages.
        JsonObject d = doubts.get(need(call, "doubtId"));
        if (d == null) {
            throw new Fail(1, "问题不存在");
        } else if (!d.get("userId").getAsString().equals(uid)) {
            throw new Fail(1, "只能追问自己的问题");
        }
        JsonObject add = new JsonObject();
        add.addProperty("content", text(call, "content", "请填写追问内容"));
        add.add("imgs", images(call.param("imgs")));
        add.addProperty("time", now());
        // A seeded question may lack adds, so the array is made on first use.
        if (!d.has("adds")) {
            d.add("adds", new JsonArray());
        }
        d.getAsJsonArray("adds").add(add);
        return new JsonArray();
    }

    /** The Q&A detail page (linkUrl + userId): the question, its images and follow-ups; its asker gets 追问, which calls the app's bridge. */
    private void doubtPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = QbankRoutes.query(exchange);
        JsonObject d;
        try {
            // A missing id reaches parseInt as "null" and a non-numeric one fails too; either way
            // d stays null and the page says the question doesn't exist.
            d = doubts.get(Integer.parseInt(String.valueOf(query.get("id"))));
        } catch (NumberFormatException e) {
            d = null;
        }
        StringBuilder html = new StringBuilder();
        if (d == null) {
            html.append("<p>问题不存在</p>");
        } else {
            html.append("<h3>").append(QbankRoutes.esc(d.get("title"))).append("</h3><p>").append(QbankRoutes.esc(d.get("content"))).append("</p>");
            // The question is part 0 and each follow-up is a later part, so only follow-ups get
            // the 追问： prefix, while every part's pictures are shown in order.
            JsonArray parts = new JsonArray();
            parts.add(d);
            if (d.has("adds")) parts.addAll(d.getAsJsonArray("adds"));
            for (int i = 0; i < parts.size(); i++) {
                JsonObject part = parts.get(i).getAsJsonObject();
                if (i > 0) html.append("<p>追问：").append(QbankRoutes.esc(part.get("content"))).append("</p>");
                if (part.has("imgs")) part.getAsJsonArray("imgs").forEach(img -> html.append("<img src=\"").append(QbankRoutes.esc(img)).append("\" width=\"100%\">"));
            }
            // The button appears only when the page's userId parameter equals the asker's id, and
            // it hands the question id to the app's android.H5ToNativeAskQuestion bridge.
            if (d.get("userId").getAsString().equals(query.get("userId"))) {
                html.append("<button onclick=\"android.H5ToNativeAskQuestion('").append(d.get("id").getAsInt()).append("')\">追问</button>");
            }
        }
        QbankRoutes.html(exchange, html);
    }

    // ---- community ----

    private Object albumList(Call call) throws Fail {
        String uid = uid(call);
        JsonArray list = new JsonArray();
        // postNum counts the posts in the album that the caller can see, including the caller's
        // own hidden ones. The album is copied so postNum isn't written into the stored row.
        for (JsonObject a : albums.values()) {
            int n = 0;
            for (JsonObject p : posts.values()) {
                n += p.get("albumId").equals(a.get("id")) && visible(p, uid) ? 1 : 0;
            }
            JsonObject row = a.deepCopy();
            row.addProperty("postNum", n);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** GET lastId, albumMainId (empty: every album): the posts others may see, and the user's own. */
    private Object albumPosts(Call call) throws Fail {
        String uid = uid(call);
        // 0, when albumMainId is absent, means no album filter.
        int album = num(call, "albumMainId", 0);
        List<JsonObject> rows = new ArrayList<>();
        // Newest first; each row's id is the post id, which is what lastId refers to here.
        for (JsonObject p : posts.descendingMap().values()) {
            if (visible(p, uid) && (album == 0 || p.get("albumId").getAsInt() == album)) {
                rows.add(postRow(call, p, p.get("id").getAsInt()));
            }
        }
        return postPage(rows, num(call, "lastId", 0));
    }

    /** GET lastId, userPostsType (1 the user's posts, 2 the posts they collected: row id = the collection's id). */
    private Object userPosts(Call call) throws Fail {
        String uid = uid(call);
        // Type 1 lists the user's non-deleted posts, hidden ones included. Type 2 lists one row
        // per collection, newest collection first. Only the collection is checked, so a collected
        // post is listed even if it is now deleted or hidden.
        int type = need(call, "userPostsType");
        List<JsonObject> rows = new ArrayList<>();
        if (type == 1) {
            for (JsonObject p : posts.descendingMap().values()) {
                if (p.get("userId").getAsString().equals(uid) && !deleted(p)) {
                    rows.add(postRow(call, p, p.get("id").getAsInt()));
                }
            }
        } else if (type == 2) {
            for (JsonObject c : collections.descendingMap().values()) {
                if (c.get("userId").getAsString().equals(uid)) {
                    rows.add(postRow(call, posts.get(c.get("postId").getAsInt()), c.get("id").getAsInt()));
                }
            }
        } else {
            throw new Fail(1, "类型错误");
        }
        return postPage(rows, num(call, "lastId", 0));
    }

    /** The rows after lastId (0: from the first), one page, as PostEntity. */
    private static JsonObject postPage(List<JsonObject> rows, int lastId) {
        List<JsonObject> rest = after(rows, lastId);
        JsonObject data = new JsonObject();
        data.addProperty("hasMore", rest.size() > POSTS_PAGE);
        data.addProperty("total", rows.size());
        data.add("list", QbankRoutes.array(rest.subList(0, Math.min(POSTS_PAGE, rest.size()))));
        return data;
    }

    /** Rows newest first after the one with id lastId (all of them for 0). */
    private static List<JsonObject> after(List<JsonObject> rows, int lastId) {
        for (int i = 0; lastId > 0 && i < rows.size(); i++) {
            if (rows.get(i).get("id").getAsInt() == lastId) {
                return rows.subList(i + 1, rows.size());
            }
        }
        return lastId > 0 ? Collections.emptyList() : rows;
    }

    /**
     * rowId becomes id so that postPage's lastId paging works on whichever ids the list uses;
     * post_master_id is always the post's id. reply_count counts non-deleted comments only, not
     * the replies under them.
     */
    private JsonObject postRow(Call call, JsonObject p, int rowId) throws Fail {
        String uid = uid(call);
        JsonObject author = person(call, p.get("userId").getAsString());
        int id = p.get("id").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("id", rowId);
        row.addProperty("post_master_id", id);
        row.add("user_id", p.get("userId"));
        JsonObject user = new JsonObject();
        user.add("name", author.get("nickname"));
        user.add("avatar", author.get("avatar"));
        row.add("user", user);
        row.add("content", p.get("content"));
        row.addProperty("create_time", time(p.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
        row.addProperty("interval", interval(p.get("time").getAsLong()));
        row.add("post_subject", albums.get(p.get("albumId").getAsInt()).get("name"));
        row.addProperty("is_self", p.get("userId").getAsString().equals(uid));
        row.addProperty("liked", postLikes.get(id).contains(uid));
        row.addProperty("collected", collection(uid, id) != null);
        row.addProperty("praise_count", postLikes.get(id).size());
        row.addProperty("reply_count", comments(id, false).size());
        // A post without is_hide counts as shown (0).
        row.addProperty("is_hide", p.has("is_hide") ? p.get("is_hide").getAsInt() : 0);
        row.addProperty("delete_flag", deleted(p) ? 1 : 0);
        // Links are numbered 1, 2, … in stored order. Each stored link must be an object with a
        // url, whether from seed links or submit's files.
        JsonArray links = new JsonArray();
        for (JsonElement l : p.getAsJsonArray("links")) {
            JsonObject link = new JsonObject();
            link.addProperty("link_id", String.valueOf(links.size() + 1));
            link.addProperty("link_type", "1");
            link.add("link_url", l.getAsJsonObject().get("url"));
            link.addProperty("post_master_id", String.valueOf(id));
            links.add(link);
        }
        row.add("links", links);
        row.addProperty("external_links", links.size());
        // 1 when the post has any link, otherwise 0.
        row.addProperty("post_style_type", links.size() > 0 ? 1 : 0);
        return row;
    }

    /** GET id, lastId: the post and a page of its comments after lastId. */
    private Object postInfo(Call call) throws Fail {
        String uid = uid(call);
        // shownPost fails with GONE for a post that is missing, deleted, or hidden from the
        // caller.
        JsonObject p = shownPost(need(call, "id"), uid);
        JsonObject author = person(call, p.get("userId").getAsString());
        int id = p.get("id").getAsInt();
        List<JsonObject> comments = comments(id, false);
        // Comments page by comment id after lastId, COMMENTS_PAGE at a time; slaveTotal counts
        // every non-deleted comment.
        List<JsonObject> rest = after(comments, num(call, "lastId", 0));
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(id));
        post.addProperty("user_id", p.get("userId").getAsString());
        post.add("content", p.get("content"));
        post.add("avatar", author.get("avatar"));
        post.add("name", author.get("nickname"));
        post.addProperty("isPraise", postLikes.get(id).contains(uid) ? 1 : 0);
        post.addProperty("praise", postLikes.get(id).size());
        post.addProperty("isSelf", p.get("userId").getAsString().equals(uid) ? 1 : 0);
        post.addProperty("isCollect", collection(uid, id) != null ? 1 : 0);
        post.addProperty("slaveTotal", String.valueOf(comments.size()));
        post.addProperty("slavehasMore", rest.size() > COMMENTS_PAGE ? 1 : 0);
        JsonArray links = new JsonArray();
        for (JsonElement l : p.getAsJsonArray("links")) {
            JsonObject link = new JsonObject();
            link.addProperty("link_type", "1");
            link.add("link_url", l.getAsJsonObject().get("url"));
            links.add(link);
        }
        post.add("links", links);
        post.addProperty("external_links", String.valueOf(links.size()));
        JsonArray slave = new JsonArray();
        for (JsonObject c : rest.subList(0, Math.min(COMMENTS_PAGE, rest.size()))) {
            slave.add(slave(call, c));
        }
        JsonObject data = new JsonObject();
        data.add("post", post);
        data.add("slave", slave);
        return data;
    }

    /** A comment as SlaveBean, with its reply count and its latest reply. */
    private JsonObject slave(Call call, JsonObject c) throws Fail {
        String uid = uid(call);
        JsonObject author = person(call, c.get("userId").getAsString());
        int id = c.get("id").getAsInt();
        // Replies come newest first, so children.get(0) is the latest one. Only that reply is
        // embedded, and slavehasMore is "1" whenever there is more than one reply.
        List<JsonObject> children = children(id);
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(id));
        row.add("content", c.get("content"));
        row.addProperty("user_id", c.get("userId").getAsString());
        // Every comment needs a floor, set in the constructor or in reply().
        row.addProperty("post_floor", c.get("floor").getAsString());
        row.addProperty("create_time", time(c.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
        row.addProperty("publishTime", time(c.get("time").getAsLong(), "MM-dd HH:mm"));
        row.add("avatar", author.get("avatar"));
        row.add("name", author.get("nickname"));
        row.addProperty("isSelf", c.get("userId").getAsString().equals(uid) ? 1 : 0);
        row.addProperty("praise", replyLikes.get(id).size());
        row.addProperty("isPraise", replyLikes.get(id).contains(uid) ? 1 : 0);
        row.addProperty("replyTotal", String.valueOf(children.size()));
        row.addProperty("slaveTotal", String.valueOf(children.size()));
        row.addProperty("slavehasMore", children.size() > 1 ? "1" : "0");
        if (!children.isEmpty()) {
            JsonObject last = children.get(0);
            JsonObject replier = person(call, last.get("userId").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("id", last.get("id").getAsString());
            reply.add("content", last.get("content"));
            reply.addProperty("user_id", last.get("userId").getAsString());
            reply.add("name", replier.get("nickname"));
            reply.add("avatar", replier.get("avatar"));
            reply.addProperty("isSelf", last.get("userId").getAsString().equals(uid) ? 1 : 0);
            row.add("reply", reply);
        }
        return row;
    }

    /** POST content, type (1 a comment on post id, 2 a reply to comment id), id: the comment (for 2 with the new reply). */
    private Object reply(Call call) throws Fail {
        String uid = uid(call);
        // Trimmed first; length() counts UTF-16 units, so the 2000 limit applies to those.
        String content = text(call, "content", "请输入内容");
        if (content.length() > 2000) {
            throw new Fail(1, "内容不能超过2000字");
        }
        int type = need(call, "type");
        int id = need(call, "id");
        JsonObject comment = type == 2 ? replies.get(id) : null;
        // A type-2 target must be a live top-level comment (parentId 0). A reply to a reply is
        // refused, so every reply sits directly under a comment.
        if (type == 2 && (comment == null || comment.has("deleted") || comment.get("parentId").getAsInt() != 0)) {
            throw new Fail(1, "评论不存在");
        } else if (type != 1 && type != 2) {
            throw new Fail(1, "类型错误");
        }
        // For a reply, the post is the comment's. shownPost then refuses a post that is gone or
        // hidden from the caller.
        int postId = type == 1 ? id : comment.get("postId").getAsInt();
        shownPost(postId, uid);
        JsonObject r = new JsonObject();
        r.addProperty("id", replies.isEmpty() ? 1 : replies.lastKey() + 1);
        r.addProperty("postId", postId);
        r.addProperty("parentId", type == 1 ? 0 : id);
        r.addProperty("userId", Integer.parseInt(uid));
        r.addProperty("content", content);
        r.addProperty("time", now());
        // Deleted comments still count, so a floor is never reused. With floors 1 to 3 and floor 3
        // deleted, the next comment gets 4.
        r.addProperty("floor", type == 1 ? comments(postId, true).size() + 1 : 0);
        replies.put(r.get("id").getAsInt(), r);
        replyLikes.put(r.get("id").getAsInt(), new HashSet<>());
        // Answers the new comment, or for a reply the parent comment. That comment's latest reply
        // is now the new one, since it has the highest id.
        return slave(call, type == 1 ? r : comment);
    }

    /** GET id (a comment), lastId, limit: its replies, newest first. */
    private Object childReplies(Call call) throws Fail {
        String uid = uid(call);
        JsonObject comment = replies.get(need(call, "id"));
        if (comment == null || comment.has("deleted")) {
            throw new Fail(1, "评论不存在");
        }
        List<JsonObject> children = children(comment.get("id").getAsInt());
        List<JsonObject> rest = after(children, num(call, "lastId", 0));
        // A limit below 1 becomes 1. Deleted replies are left out of both the list and total.
        int limit = Math.max(1, num(call, "limit", 10));
        JsonArray list = new JsonArray();
        for (JsonObject c : rest.subList(0, Math.min(limit, rest.size()))) {
            JsonObject author = person(call, c.get("userId").getAsString());
            JsonObject user = new JsonObject();
            user.add("name", author.get("nickname"));
            user.add("avatar", author.get("avatar"));
            JsonObject row = new JsonObject();
            row.add("id", c.get("id"));
            row.add("user", user);
            row.add("user_id", c.get("userId"));
            row.add("content", c.get("content"));
            row.addProperty("interval", interval(c.get("time").getAsLong()));
            row.addProperty("create_timListBeane", time(c.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
            row.addProperty("isSelf", c.get("userId").getAsString().equals(uid) ? 1 : 0);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("hasMore", rest.size() > limit);
        data.addProperty("total", children.size());
        data.add("list", list);
        return data;
    }

    /** POST id, operation (1 collect, 2 like, 3 delete), forMain (1: id is a post, else a comment or reply), stat (1 do, 2 undo). */
    private Object operate(Call call) throws Fail {
        String uid = uid(call);
        int id = need(call, "id");
        int operation = need(call, "operation");
        // stat 2 undoes; any other value, or none, does.
        boolean undo = num(call, "stat", 1) == 2;
        if (num(call, "forMain", 0) == 1) {
            JsonObject p = posts.get(id);
            // Un-collecting runs before any visibility check, so a collection can be dropped after
            // its post is deleted or hidden. With no collection, remove(null) removes nothing.
            if (operation == 1 && undo && p != null) {
                collections.values().remove(collection(uid, id));
            } else if (operation == 3) {
                // Only the author may delete, and shownPost comes first, so a missing or hidden
                // post fails with GONE. Deletion only sets delete_flag 1; the row and its
                // collections stay.
                if (!shownPost(id, uid).get("userId").getAsString().equals(uid)) {
                    throw new Fail(1, "只能删除自己的帖子");
                }
                p.addProperty("delete_flag", 1);
            } else if (operation == 1) {
                shownPost(id, uid);
                // Collecting twice keeps a single collection.
                if (collection(uid, id) == null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", collections.isEmpty() ? 1 : collections.lastKey() + 1);
                    c.addProperty("userId", Integer.parseInt(uid));
                    c.addProperty("postId", id);
                    collections.put(c.get("id").getAsInt(), c);
                }
            } else if (operation == 2) {
                shownPost(id, uid);
                // A set add or remove, so repeated likes or unlikes change the count at most once.
                like(postLikes.get(id), uid, undo);
            } else {
                throw new Fail(1, "操作错误");
            }
        } else {
            JsonObject r = replies.get(id);
            // Otherwise id is a comment or a reply. Only liking it and deleting one's own are
            // allowed; deleting another user's row and any other operation fail.
            if (r == null || r.has("deleted")) {
                throw new Fail(1, "评论不存在");
            } else if (operation == 2) {
                like(replyLikes.get(id), uid, undo);
            } else if (operation == 3 && r.get("userId").getAsString().equals(uid)) {
                // Marks the row only. The replies under a deleted comment stay, but childReplies
                // refuses the comment and comments() skips it.
                r.addProperty("deleted", true);
            } else {
                throw new Fail(1, operation == 3 ? "只能删除自己的评论" : "操作错误");
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        return data;
    }

    /**
     * Undo removes the user and do adds them; both are no-ops when already so.
     */
    private static void like(Set<String> users, String uid, boolean undo) {
        if (undo) {
            users.remove(uid);
        } else {
            users.add(uid);
        }
    }

    /** POST reportedId (a post), reason. */
    private Object report(Call call) throws Fail {
        String uid = uid(call);
        // Checks only that the post id exists, so a deleted or hidden post can still be reported.
        int id = need(call, "reportedId");
        if (!posts.containsKey(id)) {
            throw new Fail(1, GONE);
        }
        JsonObject r = new JsonObject();
        r.addProperty("userId", uid);
        r.addProperty("postId", id);
        r.addProperty("reason", text(call, "reason", "请选择举报原因"));
        r.addProperty("time", now());
        reports.add(r);
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        return data;
    }

    /** POST multipart file: stores it, answers its name and the URL it is served under. */
    private Object upload(Call call) throws Fail {
        call.user();
        JsonObject data = new JsonObject();
        // saveUpload fails without a non-empty "file" part. The title is the part's file name
        // after its last '/', or the whole name when there is none.
        data.addProperty("url", call.saveUpload("file"));
        data.addProperty("title", call.param("file").substring(call.param("file").lastIndexOf('/') + 1));
        return data;
    }

    /** POST content, files (JSON [{url, width, height ...}]), albumMainId: a new post; text or pictures needed. */
    private Object submit(Call call) throws Fail {
        String uid = uid(call);
        // The album is checked first. Content is trimmed, and a missing one counts as empty.
        JsonObject album = albums.get(num(call, "albumMainId", 0));
        if (album == null) {
            throw new Fail(1, "请选择话题");
        }
        String content = String.valueOf(call.param("content") == null ? "" : call.param("content")).trim();
        JsonArray files = new JsonArray();
        try {
            String raw = call.param("files");
            // Blank files counts as no pictures. Otherwise it must be a JSON array of objects,
            // each with a non-empty url; any other shape, including the exception thrown below,
            // becomes 图片格式错误.
            for (JsonElement f : raw == null || raw.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(raw).getAsJsonArray()) {
                JsonObject file = f.getAsJsonObject();
                if (!file.has("url") || file.get("url").getAsString().isEmpty()) {
                    throw new IllegalArgumentException();
                }
                files.add(file);
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "图片格式错误");
        }
        // At most 9 pictures, and at least some text or one picture.
        if (files.size() > MAX_IMAGES) {
            throw new Fail(1, "最多上传9张图片");
        } else if (content.isEmpty() && files.size() == 0) {
            throw new Fail(1, "请输入内容");
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", posts.isEmpty() ? 1 : posts.lastKey() + 1);
        p.addProperty("userId", Integer.parseInt(uid));
        p.add("albumId", album.get("id"));
        p.addProperty("content", content);
        p.addProperty("time", now());
        // The files become the post's links, so postRow later reads each file's url.
        p.add("links", files);
        posts.put(p.get("id").getAsInt(), p);
        postLikes.put(p.get("id").getAsInt(), new HashSet<>());
        // Echoes the new post with fixed flags; post_master_id is 0, not the new post's id.
        JsonObject data = new JsonObject();
        data.addProperty("album_parent_id", album.get("id").getAsString());
        data.addProperty("content", content);
        data.addProperty("rich_text", content);
        data.addProperty("mobile_text", content);
        data.addProperty("post_subject", album.get("name").getAsString());
        data.addProperty("external_links", files.size());
        data.addProperty("device_type", call.param("platform") == null ? "" : call.param("platform"));
        data.addProperty("user_id", Integer.parseInt(uid));
        data.addProperty("delete_flag", 0);
        data.addProperty("is_hide", 0);
        data.addProperty("post_master_id", 0);
        data.addProperty("source_type", 1);
        data.addProperty("sensitive_word", "");
        data.addProperty("topic_text", "");
        return data;
    }

    // ---- helpers ----

    private static boolean deleted(JsonObject p) {
        // Only delete_flag 1 counts as deleted.
        return p.has("delete_flag") && p.get("delete_flag").getAsInt() == 1;
    }

    /** Not deleted, and not hidden unless it is the user's own. */
    private static boolean visible(JsonObject p, String uid) {
        // A hidden post (is_hide not 0) shows to its author only; a deleted one shows to nobody.
        return !deleted(p) && (!p.has("is_hide") || p.get("is_hide").getAsInt() == 0 || p.get("userId").getAsString().equals(uid));
    }

    private JsonObject shownPost(int id, String uid) throws Fail {
        JsonObject p = posts.get(id);
        if (p == null || !visible(p, uid)) {
            throw new Fail(1, GONE);
        }
        return p;
    }

    /**
     * A linear scan that returns the user's first collection of the post, or null.
     */
    private JsonObject collection(String uid, int postId) {
        for (JsonObject c : collections.values()) {
            if (c.get("userId").getAsString().equals(uid) && c.get("postId").getAsInt() == postId) {
                return c;
            }
        }
        return null;
    }

    /** The post's comments newest first (withDeleted: also the deleted ones, to number the floors). */
    private List<JsonObject> comments(int postId, boolean withDeleted) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : replies.descendingMap().values()) {
            if (r.get("postId").getAsInt() == postId && r.get("parentId").getAsInt() == 0 && (withDeleted || !r.has("deleted"))) {
                found.add(r);
            }
        }
        return found;
    }

    /** The replies to a comment, newest first. */
    private List<JsonObject> children(int commentId) {
        // Only replies have a non-zero parentId, so this never returns a comment; deleted replies
        // are skipped.
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : replies.descendingMap().values()) {
            if (r.get("parentId").getAsInt() == commentId && !r.has("deleted")) {
                found.add(r);
            }
        }
        return found;
    }

    /** A user by id: the caller's own from the session, others as app-seed.json has them. */
    private JsonObject person(Call call, String userId) throws Fail {
        // call.user() runs first, so looking up any user needs a session (a 401 Fail without one).
        // An id missing from app-seed.json gets a placeholder 学员<id> with an empty avatar.
        JsonObject me = call.user();
        if (me.get("userId").getAsString().equals(userId)) {
            return me;
        }
        JsonObject other = people.get(userId);
        if (other == null) {
            other = new JsonObject();
            other.addProperty("nickname", "学员" + userId);
            other.addProperty("avatar", "");
        }
        return other;
    }

    /** A required text parameter, trimmed; msg when it is blank. */
    private static String text(Call call, String name, String msg) throws Fail {
        String value = call.param(name);
        // Null, empty and blank all fail with msg; a value that passes comes back trimmed.
        if (value == null || value.trim().isEmpty()) {
            throw new Fail(1, msg);
        }
        return value.trim();
    }

    /** imgs: a JSON list of at most 9 URLs, or nothing. */
    private static JsonArray images(String raw) throws Fail {
        JsonArray imgs = new JsonArray();
        // Input that isn't a JSON array, or an element Gson can't read as a string, becomes
        // 图片格式错误; null or blank gives an empty list.
        try {
            if (raw != null && !raw.trim().isEmpty()) {
                for (JsonElement e : JsonParser.parseString(raw).getAsJsonArray()) {
                    imgs.add(e.getAsString());
                }
            }
        } catch (RuntimeException e) {
            throw new Fail(1, "图片格式错误");
        }
        if (imgs.size() > MAX_IMAGES) {
            throw new Fail(1, "最多上传9张图片");
        }
        return imgs;
    }

    /** "刚刚", "n分钟前", "n小时前", "n天前", then the date. */
    private static String interval(long at) {
        // Elapsed whole minutes, with a future time clamped to 0. Examples: 90 minutes gives 1小时前,
        // 3000 gives 2天前, and 10080 or more gives the MM-dd date.
        long minutes = Math.max(0, (now() - at) / MINUTE);
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 1440) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 1440) {
            return minutes / 1440 + "天前";
        }
        return time(at, "MM-dd");
    }
}
