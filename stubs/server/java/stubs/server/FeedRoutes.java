// Replacement for the app's backend: circle feeds, posting and relaying ideas, idea details,
// praise (a toggle), comments and reports.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer.Call;
import stubs.server.StubServer.Fail;

import static stubs.server.StubServer.isBlank;
import static stubs.server.StubServer.normalTime;
import static stubs.server.StubServer.obj;

class FeedRoutes {

    private final StubServer s;
    private final Store db;

    FeedRoutes(StubServer s) {
        this.s = s;
        this.db = s.store;
    }

    void register() {
        s.route("GET", "action/mix/query", this::circleFeed);
        s.route("GET", "action/query/user/mix/type", this::userFeed);
        s.route("POST", "idea/share", this::share);
        s.route("POST", "circle/share", this::relay);
        s.route("GET", "idea/view", this::view);
        s.route("GET", "praise/up", this::praise);
        s.route("GET", "comment/query", this::comments);
        s.route("POST", "comment/create", this::comment);
        s.route("GET", "repport/create", this::report);
    }

    /** circleId, fromId (0 = newest, else the last row id seen), pageSize: one circle's feed. */
    private JsonObject circleFeed(Call c) throws Fail {
        Store.User me = c.me();
        long circleId = c.longParam("circleId");
        if (circleId != Store.FRIENDS_CIRCLE) {
            member(circleId, me.id);
        }
        return feed(c, me, circleId, 0);
    }

    /** userId, fromId, pageSize, type: what one user posted or relayed, as far as the caller may see. */
    private JsonObject userFeed(Call c) throws Fail {
        Store.User me = c.me();
        return feed(c, me, 0, s.user(c.longParam("userId")).id);
    }

    private JsonObject feed(Call c, Store.User me, long circleId, long userId) throws Fail {
        long fromId = c.longParam("fromId", 0);
        long pageSize = c.longParam("pageSize", 10);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (int i = db.actions.size() - 1; i >= 0; i--) {
            Store.Action a = db.actions.get(i);
            boolean mine = circleId != 0 ? a.circleId == circleId : a.userId == userId;
            if (mine && (fromId <= 0 || a.id < fromId) && (a.userId == me.id || db.canSee(a, me.id))) {
                rows.add(rowJson(a, me.id));
            }
        }
        return StubServer.page(rows, 1, pageSize);
    }

    /** {circleId, visible, content: [text, voice?, images...]}. */
    private JsonObject share(Call c) throws Fail {
        Store.User me = c.me();
        long circleId = c.bodyLong("circleId");
        if (circleId != Store.FRIENDS_CIRCLE) {
            member(circleId, me.id);
        }
        JsonArray content = StubServer.items(c.bodyArray("content"));
        if (content.size() == 0) {
            throw new Fail(1002, "分享内容不能为空");
        }
        Store.Idea idea = new Store.Idea();
        idea.id = db.newId();
        idea.circleId = circleId;
        idea.userId = me.id;
        idea.content = content;
        idea.createTime = System.currentTimeMillis();
        db.ideas.put(idea.id, idea);
        Store.Action a = db.newAction(idea.id, circleId, me.id, idea.createTime);
        return obj("ideaId", idea.id, "actionId", a.id);
    }

    /** {actionId, sourceCircleId, targetCircleId, judgeContent}: relays a feed row to another circle. */
    private JsonObject relay(Call c) throws Fail {
        Store.User me = c.me();
        long actionId = c.bodyLong("actionId");
        Store.Action source = null;
        for (Store.Action a : db.actions) {
            source = a.id == actionId ? a : source;
        }
        if (source == null || !db.canSee(source, me.id)) {
            throw new Fail(1004, "分享不存在");
        }
        long target = c.bodyLong("targetCircleId");
        if (target != Store.FRIENDS_CIRCLE) {
            member(target, me.id);
        }
        Store.Idea idea = db.ideas.get(source.ideaId);
        long now = System.currentTimeMillis();
        Store.Action a = db.newAction(idea.id, target, me.id, now);
        a.shared = true;
        a.sourceCircleId = source.circleId;
        a.judgeContent = c.bodyStr("judgeContent");
        db.notify(me.id, idea.userId, "SHARE_RELAY", "转发了你的分享", a.judgeContent == null ? "" : a.judgeContent,
                idea.id, a.id, now);
        return obj("actionId", a.id);
    }

    /** ideaId: the idea itself (data is the detail, not nested); each view is counted. */
    private JsonObject view(Call c) throws Fail {
        Store.User me = c.me();
        Store.Idea idea = idea(c.longParam("ideaId"), me.id);
        idea.viewCount++;
        Store.Action origin = null;
        for (Store.Action a : db.actions) {
            origin = origin == null && a.ideaId == idea.id && !a.shared ? a : origin;
        }
        StringBuilder images = new StringBuilder();
        for (JsonElement e : idea.content) {
            JsonObject item = e.getAsJsonObject();
            if ("image".equals(item.get("type").getAsString())) {
                images.append(images.length() > 0 ? "," : "").append(item.get("value").getAsString());
            }
        }
        Store.User author = db.users.get(idea.userId);
        Store.Circle circle = db.circles.get(idea.circleId);
        String voice = idea.first("voice");
        return obj("actionId", origin.id, "circleId", idea.circleId, "createTime", normalTime(idea.createTime),
                "deleted", false, "images", images.toString(), "voice", voice.isEmpty() ? null : voice,
                "userId", author.id, "userName", author.name, "userAvatar", author.avatar,
                "commentCount", idea.comments.size(),
                "currentUserIsInGroup", circle != null && circle.members.containsKey(me.id),
                "viewCount", idea.viewCount, "praiseCount", idea.praises.size(), "praises", praises(idea),
                "currentUserIsPraise", idea.praiseBy(me.id) != null, "contentItems", idea.content);
    }

    /** dataId, type=IDEA: praises the idea, or takes the praise back when given already. */
    private JsonObject praise(Call c) throws Fail {
        Store.User me = c.me();
        Store.Idea idea = idea(c.longParam("dataId"), me.id);
        Store.Praise p = idea.praiseBy(me.id);
        if (p != null) {
            idea.praises.remove(p);
            final long praiseId = p.id;
            db.notices.removeIf(n -> n.dealId == praiseId && "SHARE_PRAISE".equals(n.type));
        } else {
            p = new Store.Praise();
            p.id = db.newId();
            p.userId = me.id;
            p.createTime = System.currentTimeMillis();
            idea.praises.add(0, p);
            db.notify(me.id, idea.userId, "SHARE_PRAISE", "赞了你的分享", idea.first("text"), idea.id, p.id,
                    p.createTime);
        }
        return obj("currentUserIsPraise", idea.praiseBy(me.id) != null, "praiseCount", idea.praises.size());
    }

    /** dataId, fromId (0 = newest, else the last comment id seen), pageSize: newest first. */
    private JsonObject comments(Call c) throws Fail {
        Store.User me = c.me();
        Store.Idea idea = idea(c.longParam("dataId"), me.id);
        long fromId = c.longParam("fromId", 0);
        long pageSize = c.longParam("pageSize", 10);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = idea.comments.size() - 1; i >= 0; i--) {
            Store.Comment cm = idea.comments.get(i);
            if (fromId <= 0 || cm.id < fromId) {
                list.add(commentJson(cm));
            }
        }
        return StubServer.page(list, 1, pageSize);
    }

    /** {dataId, content, type: IDEA} → data.CommentResult. */
    private JsonObject comment(Call c) throws Fail {
        Store.User me = c.me();
        Store.Idea idea = idea(c.bodyLong("dataId"), me.id);
        String content = c.bodyStr("content");
        if (isBlank(content)) {
            throw new Fail(1002, "评论内容不能为空");
        }
        Store.Comment cm = new Store.Comment();
        cm.id = db.newId();
        cm.ideaId = idea.id;
        cm.userId = me.id;
        cm.content = content.trim();
        cm.createTime = System.currentTimeMillis();
        idea.comments.add(cm);
        db.notify(me.id, idea.userId, "SHARE_COMMENT", "评论了你的分享", cm.content, idea.id, cm.id, cm.createTime);
        return obj("CommentResult", commentJson(cm));
    }

    /** dataId, dataType (IDEA), type 0..3 (欺诈骗钱, 色情暴力, 广告骚扰, 其他). */
    private JsonObject report(Call c) throws Fail {
        Store.User me = c.me();
        long dataId = c.longParam("dataId");
        String dataType = c.need("dataType");
        long type = c.longParam("type");
        if (type < 0 || type > 3) {
            throw new Fail(1002, "举报类型不正确");
        }
        if ("IDEA".equals(dataType)) {
            idea(dataId, me.id);
        }
        Store.Report r = new Store.Report();
        r.id = db.newId();
        r.userId = me.id;
        r.dataId = dataId;
        r.dataType = dataType;
        r.type = (int) type;
        r.createTime = System.currentTimeMillis();
        db.reports.add(r);
        return obj("reportId", r.id);
    }

    private JsonObject rowJson(Store.Action a, long viewer) {
        Store.Idea idea = db.ideas.get(a.ideaId);
        Store.User poster = db.users.get(a.userId);
        List<JsonObject> comments = new ArrayList<JsonObject>();
        for (Store.Comment cm : idea.comments) {
            comments.add(0, commentJson(cm)); // newest first, as comment/query lists them
        }
        JsonObject share = null;
        if (a.shared) {
            Store.User author = db.users.get(idea.userId);
            share = obj("sourceCircleId", a.sourceCircleId, "sourceCircleName", circleName(a.sourceCircleId),
                    "sourceCircleIcon", circleIcon(a.sourceCircleId), "taregtCircleId", a.circleId,
                    "targetCircleName", circleName(a.circleId), "targetCircleIcon", circleIcon(a.circleId),
                    "sourceUserId", author.id, "sourceUserName", author.name, "sourceUserAvatar", author.avatar,
                    "judgeContent", a.judgeContent);
        }
        return obj("id", a.id, "dataId", idea.id, "circleId", a.circleId, "circleName", circleName(a.circleId),
                "userId", poster.id, "userName", poster.name, "userAvatar", poster.avatar,
                "createTime", normalTime(a.createTime), "contentItems", idea.content,
                "praiseCount", idea.praises.size(), "currentUserIsPraise", idea.praiseBy(viewer) != null,
                "praises", praises(idea), "commentCount", idea.comments.size(),
                "comments", StubServer.array(comments), "shared", a.shared, "shareContent", share);
    }

    private JsonArray praises(Store.Idea idea) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Praise p : idea.praises) {
            Store.User u = db.users.get(p.userId);
            list.add(obj("id", p.id, "createTime", normalTime(p.createTime), "deleted", false, "userId", u.id,
                    "userName", u.name, "userAvatar", u.avatar, "dataId", idea.id, "opt", "UP", "dataType", "IDEA",
                    "circleName", circleName(idea.circleId)));
        }
        return StubServer.array(list);
    }

    private JsonObject commentJson(Store.Comment cm) {
        Store.User u = db.users.get(cm.userId);
        return obj("id", cm.id, "dataId", cm.ideaId, "dataType", "IDEA", "userId", u.id, "userName", u.name,
                "userAvatar", u.avatar, "content", cm.content, "createTime", normalTime(cm.createTime),
                "deleted", false);
    }

    private String circleName(long circleId) {
        Store.Circle circle = db.circles.get(circleId);
        return circle != null ? circle.name : "朋友圈";
    }

    private String circleIcon(long circleId) {
        Store.Circle circle = db.circles.get(circleId);
        return circle != null ? circle.icon : null;
    }

    private Store.Idea idea(long id, long viewer) throws Fail {
        Store.Idea idea = db.ideas.get(id);
        if (idea == null || !db.canSee(idea, viewer)) {
            throw new Fail(1004, "分享不存在");
        }
        return idea;
    }

    private void member(long circleId, long userId) throws Fail {
        if (!s.circle(circleId).members.containsKey(userId)) {
            throw new Fail(1003, "你还不是该圈成员");
        }
    }
}
