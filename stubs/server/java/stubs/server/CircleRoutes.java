// Replacement for the app's backend: circles (lists, create/update, join rules, shortcuts, quit,
// members, join requests) and circle announcements.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Call;
import stubs.server.StubServer.Fail;

import static stubs.server.StubServer.isBlank;
import static stubs.server.StubServer.obj;

/**
 * Registers the circle and announcement routes on the StubServer over its shared Store; most
 * handlers start from the caller returned by c.me() and report refusals as Fail codes. Circles
 * have two levels: create refuses a parent that has its own parent, joining a sub-circle needs
 * membership of its parent, and quitting a circle also drops the user from its sub-circles, except
 * those the user created. A CONFIRM join creates a pending JoinRequest and notifies the admins,
 * and joinReply settles it and notifies the asker. Publishing an announcement notifies every
 * member.
 */
class CircleRoutes {

    private static final List<String> JOIN_RULES = Arrays.asList("UNRESERVED", "CONFIRM", "PASSWORD");
    private static final List<String> CREATE_RULES = Arrays.asList("CREATOR", "MANAGER", "MEMBER");

    private final StubServer s;
    private final Store db;

    CircleRoutes(StubServer s) {
        this.s = s;
        this.db = s.store;
    }

    void register() {
        s.route("GET", "circle/query/all/joined", this::joined);
        s.route("GET", "circle/query/feedback", this::updates);
        s.route("POST", "circle/query/page", this::page);
        s.route("POST", "circle/create", this::create);
        s.route("POST", "circle/update", this::update);
        s.route("GET", "circle/viewCircle", this::view);
        s.route("POST", "circle/join", this::join);
        s.route("GET", "circle/joinlink", c -> shortcut(c, true));
        s.route("GET", "circle/quitlink", c -> shortcut(c, false));
        s.route("GET", "circle/quit", this::quit);
        s.route("POST", "circle/users/condition", this::members);
        s.route("GET", "circle/join/query", this::joinQuery);
        s.route("GET", "circle/join/reply", this::joinReply);
        s.route("GET", "notice/view", this::announces);
        s.route("POST", "notice/publish", this::publish);
    }

    /** The circles userId is a member of, seen by the caller (currentUserIs* are the caller's). */
    private JsonObject joined(Call c) throws Fail {
        Store.User me = c.me();
        long userId = s.user(c.longParam("userId", me.id)).id;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Circle circle : db.circles.values()) {
            if (circle.members.containsKey(userId)) {
                list.add(s.circleJson(circle, me.id));
            }
        }
        return obj("circles", StubServer.array(list), "ts", System.currentTimeMillis());
    }

    /** Per circle, how many posts by others arrived since ts (parentId 0: all my circles). */
    private JsonObject updates(Call c) throws Fail {
        Store.User me = c.me();
        long ts = c.longParam("ts", 0);
        long parentId = c.longParam("parentId", 0);
        Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        for (Store.Action a : db.actions) {
            Store.Circle circle = db.circles.get(a.circleId);
            boolean inScope = parentId == 0 || (circle != null && circle.parentId == parentId);
            if (a.createTime > ts && a.userId != me.id && inScope && db.canSee(a, me.id)) {
                Integer n = counts.get(a.circleId);
                counts.put(a.circleId, n == null ? 1 : n + 1);
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            list.add(obj("circleId", e.getKey(), "countFeedBack", e.getValue()));
        }
        return obj("feedback", StubServer.array(list), "ts", System.currentTimeMillis());
    }

    /** {parentId, key, pageNum, pageSize}: circles under parentId whose name or summary has key. */
    private JsonObject page(Call c) throws Fail {
        Store.User me = c.me();
        long parentId = c.bodyLong("parentId", 0);
        String key = c.bodyStr("key");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Circle circle : db.circles.values()) {
            boolean match = isBlank(key) || circle.name.contains(key.trim())
                    || (circle.summary != null && circle.summary.contains(key.trim()));
            if (circle.parentId == parentId && match) {
                list.add(s.circleJson(circle, me.id));
            }
        }
        return StubServer.page(list, c.bodyLong("pageNum", 1), c.bodyLong("pageSize", 0));
    }

    private JsonObject create(Call c) throws Fail {
        Store.User me = c.me();
        long parentId = c.bodyLong("parentId", 0);
        String name = c.bodyStr("name");
        if (isBlank(name)) {
            throw new Fail(1002, "圈子名称不能为空");
        }
        if (parentId != 0) {
            Store.Circle parent = s.circle(parentId);
            if (parent.parentId != 0) {
                throw new Fail(1003, "小圈下不能再创建圈子");
            }
            if (!mayCreateIn(parent, me.id)) {
                throw new Fail(1003, "你没有在该圈创建小圈的权限");
            }
        }
        for (Store.Circle other : db.circles.values()) {
            if (other.parentId == parentId && other.name.equals(name.trim())) {
                throw new Fail(1005, "同名的圈子已存在");
            }
        }
        Store.Circle circle = new Store.Circle();
        circle.id = db.newId();
        circle.parentId = parentId;
        circle.creatorId = me.id;
        circle.type = isBlank(c.bodyStr("type")) ? "COMMON" : c.bodyStr("type");
        circle.name = name.trim();
        circle.icon = c.bodyStr("icon");
        circle.summary = c.bodyStr("summary");
        circle.description = StubServer.items(c.bodyArray("description"));
        circle.groupId = "group_" + circle.id;
        circle.createTime = System.currentTimeMillis();
        circle.joinRule = "UNRESERVED";
        circle.createRule = "CREATOR";
        rules(c, circle);
        db.circles.put(circle.id, circle);
        db.addMember(circle, me.id, true);
        return obj("circle", s.circleJson(circle, me.id));
    }

    /** {circleId, icon?, summary, description?, joinRule, joinPassword, createRule}: creator or admin. */
    private JsonObject update(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.bodyLong("circleId"));
        if (!db.isAdmin(circle, me.id)) {
            throw new Fail(1003, "只有圈主或管理员可以修改圈子");
        }
        JsonArray description = StubServer.items(c.bodyArray("description"));
        rules(c, circle);
        if (!isBlank(c.bodyStr("icon"))) {
            circle.icon = c.bodyStr("icon");
        }
        if (c.has("summary")) {
            circle.summary = c.bodyStr("summary");
        }
        if (description.size() > 0) {
            circle.description = description;
        }
        return obj("circle", s.circleJson(circle, me.id));
    }

    /** Checks and applies joinRule/joinPassword/createRule; a PASSWORD circle keeps its password if none is sent. */
    private void rules(Call c, Store.Circle circle) throws Fail {
        String joinRule = isBlank(c.bodyStr("joinRule")) ? circle.joinRule : c.bodyStr("joinRule");
        String createRule = isBlank(c.bodyStr("createRule")) ? circle.createRule : c.bodyStr("createRule");
        String password = c.bodyStr("joinPassword");
        if (!JOIN_RULES.contains(joinRule)) {
            throw new Fail(1002, "加入规则不正确");
        }
        for (String rule : createRule.split(",")) {
            if (!CREATE_RULES.contains(rule.trim())) {
                throw new Fail(1002, "创建规则不正确");
            }
        }
        if ("PASSWORD".equals(joinRule)) {
            password = isBlank(password) ? circle.joinPassword : password;
            if (isBlank(password)) {
                throw new Fail(1002, "请设置加入密码");
            }
        }
        circle.joinRule = joinRule;
        circle.joinPassword = "PASSWORD".equals(joinRule) ? password : null;
        circle.createRule = createRule;
    }

    /** Who may create sub-circles: the creator always; admins with MANAGER; members with MEMBER. */
    private boolean mayCreateIn(Store.Circle parent, long userId) {
        Store.Member m = parent.members.get(userId);
        if (m == null) {
            return false;
        }
        List<String> rules = Arrays.asList(parent.createRule.replace(" ", "").split(","));
        return parent.creatorId == userId || rules.contains("MEMBER") || (m.admin && rules.contains("MANAGER"));
    }

    private JsonObject view(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.longParam("circleId"));
        JsonObject o = s.circleJson(circle, me.id);
        JsonArray description = circle.description;
        if (description.size() == 0) {
            description = new JsonArray();
            description.add(obj("type", "text", "value", "", "length", ""));
        }
        o.addProperty("qrcodeUrl", s.qrUrl("circle", circle.id));
        o.add("description", description);
        return obj("circle", o);
    }

    /** {circleId, message, joinPassword}: UNRESERVED joins, PASSWORD checks, CONFIRM asks the admins. */
    private JsonObject join(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.bodyLong("circleId"));
        if (circle.members.containsKey(me.id)) {
            throw new Fail(1005, "你已经是该圈成员");
        }
        if (circle.parentId != 0 && !s.circle(circle.parentId).members.containsKey(me.id)) {
            throw new Fail(1003, "请先加入上级圈子");
        }
        long now = System.currentTimeMillis();
        if ("PASSWORD".equals(circle.joinRule)) {
            String password = c.bodyStr("joinPassword");
            if (isBlank(password)) {
                throw new Fail(1002, "请输入加入密码");
            }
            if (!password.equals(circle.joinPassword)) {
                throw new Fail(1014, "密码错误");
            }
            db.addMember(circle, me.id, false);
        } else if ("CONFIRM".equals(circle.joinRule)) {
            Store.JoinRequest r = db.pendingJoin(circle.id, me.id);
            boolean fresh = r == null;
            if (fresh) {
                r = new Store.JoinRequest();
                r.id = db.newId();
                r.circleId = circle.id;
                r.userId = me.id;
                r.status = Store.REQUEST_JOIN;
                db.joinRequests.add(r);
            }
            r.message = c.bodyStr("message");
            r.createTime = now;
            if (fresh) {
                for (Store.Member m : circle.members.values()) {
                    if (db.isAdmin(circle, m.userId)) {
                        db.notify(me.id, m.userId, Store.REQUEST_JOIN, "申请加入" + circle.name,
                                r.message == null ? "" : r.message, circle.id, r.id, now);
                    }
                }
            }
        } else {
            db.addMember(circle, me.id, false);
        }
        return obj("currentUserIsJoin", db.joinState(circle, me.id), "circle", s.circleJson(circle, me.id));
    }

    /** joinlink/quitlink: the circle's tile on the member's home screen. */
    private JsonObject shortcut(Call c, boolean on) throws Fail {
        Store.User me = c.me();
        Store.Member m = member(s.circle(c.longParam("circleId")), me.id);
        m.shortcut = on;
        return obj("currentUserIsJoin", on ? 2 : 1);
    }

    /** Leaving a circle leaves its sub-circles too; the creator cannot leave. */
    private JsonObject quit(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.longParam("circleId"));
        member(circle, me.id);
        if (circle.creatorId == me.id) {
            throw new Fail(1003, "圈主不能退出自己创建的圈子");
        }
        circle.members.remove(me.id);
        for (Store.Circle sub : db.circles.values()) {
            if (sub.parentId == circle.id && sub.creatorId != me.id) {
                sub.members.remove(me.id);
            }
        }
        return obj();
    }

    /** {circleId, pageNum, pageSize (0 = all), condition}: members whose name has condition. */
    private JsonObject members(Call c) throws Fail {
        c.me();
        final Store.Circle circle = s.circle(c.bodyLong("circleId"));
        String condition = c.bodyStr("condition");
        List<Store.Member> list = new ArrayList<Store.Member>(circle.members.values());
        Collections.sort(list, new Comparator<Store.Member>() {
            @Override
            public int compare(Store.Member a, Store.Member b) {
                int rank = Boolean.compare(db.isAdmin(circle, b.userId), db.isAdmin(circle, a.userId));
                return rank != 0 ? rank : Long.compare(a.seq, b.seq);
            }
        });
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (Store.Member m : list) {
            Store.User u = db.users.get(m.userId);
            if (isBlank(condition) || u.name.contains(condition.trim())) {
                users.add(obj("userId", u.id, "userName", u.name, "userAvatar", u.avatar,
                        "admin", db.isAdmin(circle, u.id), "creator", circle.creatorId == u.id));
            }
        }
        JsonObject page = StubServer.page(users, c.bodyLong("pageNum", 1), c.bodyLong("pageSize", 0))
                .getAsJsonObject("PageContent");
        return obj("users", page.get("pageData"), "total", users.size());
    }

    /** The latest join request of userId (id 0 when there is none); for the admins or the asker. */
    private JsonObject joinQuery(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.longParam("circleId"));
        long userId = c.longParam("userId");
        if (userId != me.id && !db.isAdmin(circle, me.id)) {
            throw new Fail(1003, "无权查看该申请");
        }
        Store.JoinRequest r = db.latestJoin(circle.id, userId);
        JsonObject result = r == null ? obj("id", 0, "circleId", circle.id, "userId", userId, "message", null,
                "dealStatus", null, "dealName", null, "dealTime", null, "createTime", null) : requestJson(r);
        return obj("CircleRequestResult", result);
    }

    private JsonObject joinReply(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.longParam("circleId"));
        long userId = c.longParam("userId");
        boolean agree = c.longParam("isAgree") == 1;
        if (!db.isAdmin(circle, me.id)) {
            throw new Fail(1003, "只有圈主或管理员可以处理申请");
        }
        Store.JoinRequest r = db.pendingJoin(circle.id, userId);
        if (r == null) {
            throw db.latestJoin(circle.id, userId) == null ? new Fail(1004, "没有找到该申请")
                    : new Fail(1005, "该申请已处理");
        }
        long now = System.currentTimeMillis();
        r.status = agree ? Store.AGREE_JOIN : Store.REFUSED_JOIN;
        r.dealerId = me.id;
        r.dealTime = now;
        if (agree && !circle.members.containsKey(userId)) {
            db.addMember(circle, userId, false);
        }
        db.notify(me.id, userId, r.status, (agree ? "同意了你加入" : "拒绝了你加入") + circle.name + "的申请",
                r.message == null ? "" : r.message, circle.id, r.id, now);
        return obj("CircleRequestResult", requestJson(r));
    }

    private JsonObject requestJson(Store.JoinRequest r) {
        Store.User dealer = db.users.get(r.dealerId);
        boolean dealt = !Store.REQUEST_JOIN.equals(r.status);
        return obj("id", r.id, "circleId", r.circleId, "userId", r.userId, "message", r.message,
                "dealStatus", r.status, "dealName", dealer == null ? null : dealer.name,
                "dealTime", dealt ? StubServer.isoTime(r.dealTime) : null,
                "createTime", StubServer.isoTime(r.createTime));
    }

    /** dataId (circle), type=CIRCLE: the announcements, newest first, for members. */
    private JsonObject announces(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.longParam("dataId"));
        member(circle, me.id);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Announce a : db.announces) {
            if (a.circleId == circle.id) {
                Store.User u = db.users.get(a.userId);
                list.add(0, obj("id", a.id, "dataId", a.circleId, "type", a.type, "title", a.title,
                        "content", a.content, "userId", u.id, "userName", u.name, "userAvatar", u.avatar,
                        "createTime", StubServer.normalTime(a.createTime)));
            }
        }
        return obj("notices", StubServer.array(list));
    }

    /** {dataId, type: CIRCLE, content: [items]}: by the creator or an admin; members are notified. */
    private JsonObject publish(Call c) throws Fail {
        Store.User me = c.me();
        Store.Circle circle = s.circle(c.bodyLong("dataId"));
        if (!db.isAdmin(circle, me.id)) {
            throw new Fail(1003, "只有圈主或管理员可以发布公告");
        }
        JsonArray content = StubServer.items(c.bodyArray("content"));
        if (content.size() == 0) {
            throw new Fail(1002, "公告内容不能为空");
        }
        Store.Announce a = new Store.Announce();
        a.id = db.newId();
        a.circleId = circle.id;
        a.userId = me.id;
        a.type = isBlank(c.bodyStr("type")) ? "CIRCLE" : c.bodyStr("type");
        a.title = c.bodyStr("title");
        a.content = content;
        a.createTime = System.currentTimeMillis();
        db.announces.add(a);
        String text = content.get(0).getAsJsonObject().get("value").getAsString();
        for (Store.Member m : circle.members.values()) {
            db.notify(me.id, m.userId, "CIRCLE_NOTIFICATION", "发布了" + circle.name + "的公告", text,
                    circle.id, a.id, a.createTime);
        }
        return obj("noticeId", a.id);
    }

    private static Store.Member member(Store.Circle circle, long userId) throws Fail {
        Store.Member m = circle.members.get(userId);
        if (m == null) {
            throw new Fail(1003, "你还不是该圈成员");
        }
        return m;
    }
}
