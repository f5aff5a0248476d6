// Replacement for the app's backend: friends, friend requests, phone-book matching, user search,
// a user's home page, and the system messages the server's own events leave (message/query/all).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.StubServer.Call;
import stubs.server.StubServer.Fail;

import static stubs.server.StubServer.isBlank;
import static stubs.server.StubServer.normalTime;
import static stubs.server.StubServer.obj;

class FriendRoutes {

    private static final int NOTICE_PAGE_SIZE = 20;

    private final StubServer s;
    private final Store db;

    FriendRoutes(StubServer s) {
        this.s = s;
        this.db = s.store;
    }

    void register() {
        s.route("GET", "friendship/query", this::friends);
        s.route("GET", "friendship/friendRequest/v1", this::requests);
        s.route("GET", "friendship/havenewstatus", this::hasNew);
        s.route("GET", "friendship/deleteFriend", this::deleteFriend);
        s.route("GET", "friendship/sendRequestWithId", this::sendRequest);
        s.route("GET", "friendship/agreeRequest", this::agree);
        s.route("GET", "friendship/deleteRequest", this::deleteRequest);
        s.route("POST", "friendship/contactWithDevice", this::phoneBook);
        s.route("GET", "friendship/searchUserByPhone", this::search);
        s.route("GET", "friendship/personalCenter", this::personalCenter);
        s.route("GET", "message/query/all", this::messages);
    }

    private JsonObject friends(Call c) throws Fail {
        Store.User me = c.me();
        List<JsonObject> users = new ArrayList<JsonObject>();
        List<JsonObject> links = new ArrayList<JsonObject>();
        Map<Long, Long> mine = db.friends.get(me.id);
        if (mine != null) {
            for (Map.Entry<Long, Long> e : mine.entrySet()) {
                Store.User u = db.users.get(e.getKey());
                String since = normalTime(e.getValue());
                users.add(obj("userId", u.id, "name", u.name, "nickname", null, "createTime", since,
                        "lastUpdate", e.getValue(), "avatar", u.avatar, "phone", u.phone, "sex", u.sex,
                        "qrcodeUrl", s.qrUrl("user", u.id), "emchatKey", "user_" + u.id, "deleted", false));
                links.add(obj("friendId", u.id, "nickname", null, "createTime", since, "lastUpdate", e.getValue(),
                        "deleted", false));
            }
        }
        return obj("friendUsers", StubServer.array(users), "friendships", StubServer.array(links),
                "ts", System.currentTimeMillis());
    }

    /**
     * Requests to me (NOHANDLER until agreed), my own waiting ones (VALIDATING), and app users from my
     * phone book who are not friends yet (USER, contactId = their user id). Newest first, one row per user.
     */
    private JsonObject requests(Call c) throws Fail {
        Store.User me = c.me();
        Map<Long, JsonObject> rows = new LinkedHashMap<Long, JsonObject>();
        for (int i = db.friendRequests.size() - 1; i >= 0; i--) {
            Store.FriendRequest r = db.friendRequests.get(i);
            boolean toMe = r.toId == me.id && !r.deletedByTo;
            boolean fromMe = r.fromId == me.id && !r.deletedByFrom && !r.agreed;
            long other = toMe ? r.fromId : r.toId;
            if ((toMe || fromMe) && !rows.containsKey(other)) {
                String status = db.areFriends(me.id, other) ? "FRIEND"
                        : toMe ? (r.agreed ? "USER" : "NOHANDLER") : "VALIDATING";
                rows.put(other, contactJson(db.users.get(other), status, r.id, 0, r.content));
            }
        }
        Map<String, String> book = db.phoneBooks.get(me.id);
        if (book != null) {
            for (Map.Entry<String, String> e : book.entrySet()) {
                Store.User u = db.userByPhone(e.getKey());
                if (u != null && u.id != me.id && !rows.containsKey(u.id) && !db.areFriends(me.id, u.id)
                        && !db.dismissed.contains(me.id + ":" + u.id)) {
                    rows.put(u.id, contactJson(u, "USER", 0, u.id, "手机通讯录好友: " + e.getValue()));
                }
            }
        }
        return obj("friendRequests", StubServer.array(new ArrayList<JsonObject>(rows.values())),
                "ts", System.currentTimeMillis());
    }

    private JsonObject hasNew(Call c) throws Fail {
        Store.User me = c.me();
        long ts = c.longParam("ts", 0);
        boolean found = false;
        for (Store.FriendRequest r : db.friendRequests) {
            found |= r.toId == me.id && !r.agreed && !r.deletedByTo && r.createTime > ts;
        }
        return obj("haveNewStatus", found, "ts", System.currentTimeMillis());
    }

    private JsonObject deleteFriend(Call c) throws Fail {
        Store.User me = c.me();
        long userId = c.longParam("userId");
        if (!db.areFriends(me.id, userId)) {
            throw new Fail(1004, "你们还不是好友");
        }
        db.unfriend(me.id, userId);
        return obj();
    }

    /** id, message: asks the user to be friends (a waiting request is renewed with the new message). */
    private JsonObject sendRequest(Call c) throws Fail {
        Store.User me = c.me();
        Store.User to = s.user(c.longParam("id"));
        if (to.id == me.id) {
            throw new Fail(1003, "不能添加自己为好友");
        }
        if (db.areFriends(me.id, to.id)) {
            throw new Fail(1005, "你们已经是好友了");
        }
        long now = System.currentTimeMillis();
        Store.FriendRequest r = db.pendingFriendRequest(me.id, to.id);
        if (r == null) {
            r = new Store.FriendRequest();
            r.id = db.newId();
            r.fromId = me.id;
            r.toId = to.id;
            db.friendRequests.add(r);
        } else {
            db.friendRequests.remove(r);
            db.friendRequests.add(r);
        }
        r.content = c.param("message") == null ? "" : c.param("message");
        r.createTime = now;
        r.deletedByFrom = false;
        db.notify(me.id, to.id, "FRIEND_REQUEST", "请求添加你为好友", r.content, me.id, r.id, now);
        return obj("friendRequestId", r.id);
    }

    /** userId: agrees to that user's waiting request; both become friends. */
    private JsonObject agree(Call c) throws Fail {
        Store.User me = c.me();
        long userId = c.longParam("userId");
        Store.FriendRequest r = db.pendingFriendRequest(userId, me.id);
        if (r == null) {
            throw new Fail(1004, "没有找到该好友请求");
        }
        long now = System.currentTimeMillis();
        r.agreed = true;
        Store.FriendRequest mine = db.pendingFriendRequest(me.id, userId);
        if (mine != null) {
            mine.agreed = true;
        }
        db.befriend(me.id, userId, now);
        db.notify(me.id, userId, "AGREE_REQUEST", "同意了你的好友请求", "", me.id, r.id, now);
        return obj();
    }

    /** friendRequestId (a request row) or contactId (a phone-book row): removes it from my list. */
    private JsonObject deleteRequest(Call c) throws Fail {
        Store.User me = c.me();
        long requestId = c.longParam("friendRequestId", 0);
        long contactId = c.longParam("contactId", 0);
        if (requestId > 0) {
            for (Store.FriendRequest r : db.friendRequests) {
                if (r.id == requestId && (r.toId == me.id || r.fromId == me.id)) {
                    r.deletedByTo |= r.toId == me.id;
                    r.deletedByFrom |= r.fromId == me.id;
                    return obj();
                }
            }
            throw new Fail(1004, "没有找到该好友请求");
        }
        if (contactId > 0) {
            db.dismissed.add(me.id + ":" + contactId);
            return obj();
        }
        throw new Fail(1002, "缺少参数: friendRequestId");
    }

    /** {ts, uuid, contactors: [{name, phone, status}] or ""}: which numbers belong to app users. */
    private JsonObject phoneBook(Call c) throws Fail {
        Store.User me = c.me();
        Map<String, String> book = db.phoneBooks.get(me.id);
        if (book == null) {
            book = new LinkedHashMap<String, String>();
            db.phoneBooks.put(me.id, book);
        }
        List<JsonObject> inApp = new ArrayList<JsonObject>();
        List<JsonObject> notInApp = new ArrayList<JsonObject>();
        Set<String> seen = new HashSet<String>();
        JsonArray contactors = c.bodyArray("contactors");
        for (JsonElement e : contactors == null ? new JsonArray() : contactors) {
            if (!e.isJsonObject()) {
                continue;
            }
            String phone = StubServer.str(e.getAsJsonObject(), "phone");
            String name = StubServer.str(e.getAsJsonObject(), "name");
            if (isBlank(phone) || !seen.add(phone.trim())) {
                continue;
            }
            phone = phone.trim();
            book.put(phone, name == null ? phone : name);
            Store.User u = db.userByPhone(phone);
            if (u == null) {
                notInApp.add(obj("name", name, "phone", phone, "status", "NONE"));
            } else if (u.id != me.id) {
                JsonObject row = contactJson(u, db.friendStatus(me.id, u.id), 0, u.id, null);
                row.addProperty("nickname", name);
                inApp.add(row);
            }
        }
        return obj("nonappUsers", StubServer.array(notInApp), "inappUsers", StubServer.array(inApp),
                "ts", System.currentTimeMillis());
    }

    private JsonObject search(Call c) throws Fail {
        Store.User me = c.me();
        Store.User u = db.userByPhone(c.need("phone"));
        if (u == null) {
            throw new Fail(1004, "找不到这个用户");
        }
        return obj("User", contactJson(u, u.id == me.id ? "USER" : db.friendStatus(me.id, u.id), 0, 0, null));
    }

    /** A user's home page; the phone is shown only to friends unless the user made the info public. */
    private JsonObject personalCenter(Call c) throws Fail {
        Store.User me = c.me();
        Store.User u = s.user(c.longParam("userId"));
        boolean friend = db.areFriends(me.id, u.id);
        return obj("personalUser", obj("userId", u.id, "name", u.name, "avatar", u.avatar, "sex", u.sex,
                "phone", u.openInfo || friend || u.id == me.id ? u.phone : null, "signature", u.signature,
                "qrcodeUrl", s.qrUrl("user", u.id), "status", u.id == me.id ? "USER" : db.friendStatus(me.id, u.id)));
    }

    /** page (from 1): the caller's system messages, newest first. */
    private JsonObject messages(Call c) throws Fail {
        Store.User me = c.me();
        long page = Math.max(1, c.longParam("page", 1));
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (int i = db.notices.size() - 1; i >= 0; i--) {
            if (db.notices.get(i).toId == me.id) {
                all.add(noticeJson(db.notices.get(i)));
            }
        }
        JsonObject paged = StubServer.page(all, page, NOTICE_PAGE_SIZE).getAsJsonObject("PageContent");
        return obj("content", paged.get("pageData"), "page", page, "total", all.size());
    }

    private JsonObject noticeJson(Store.Notice n) {
        Store.User from = db.users.get(n.fromId);
        int deal = 0;
        String dealName = null;
        if (Store.REQUEST_JOIN.equals(n.type)) {
            for (Store.JoinRequest r : db.joinRequests) {
                if (r.id == n.dealId && !Store.REQUEST_JOIN.equals(r.status)) {
                    deal = Store.AGREE_JOIN.equals(r.status) ? 1 : 2;
                    dealName = db.users.get(r.dealerId).name;
                }
            }
        }
        JsonObject o = obj("messageId", n.id, "createTime", StubServer.isoTime(n.createTime), "deleted", false,
                "fromId", n.fromId, "toId", n.toId, "dealId", n.dealId, "messageType", n.type, "messageMode", "JPUSH",
                "messageTitle", n.title, "messageTitleLight", from.name, "messageContent", n.content,
                "messageDeal", deal, "messageDealName", dealName, "messageDealIcon", from.avatar,
                "contentDataId", n.dataId);
        Store.Circle circle = n.type.startsWith("CIRCLE_") ? db.circles.get(n.dataId) : null;
        Store.Idea idea = n.type.startsWith("SHARE_") ? db.ideas.get(n.dataId) : null;
        if (circle != null) {
            o.addProperty("contentTitle", circle.name);
            o.addProperty("contentUserCount", circle.members.size());
            o.addProperty("contentIcon", circle.icon);
            o.addProperty("contentSummary", circle.summary);
        } else if (idea != null) {
            String image = idea.first("image");
            o.addProperty("contentTitle", idea.first("text"));
            o.addProperty("contentUserCount", 0);
            o.addProperty("contentIcon", image.isEmpty() ? null : image);
            o.addProperty("contentSummary", idea.first("text"));
        }
        return o;
    }

    /** A user as the friend screens read it (ContactRequestEntity). */
    private JsonObject contactJson(Store.User u, String status, long requestId, long contactId, String content) {
        return obj("status", status, "userId", u.id, "name", u.name, "avatar", u.avatar, "phone", u.phone,
                "sex", u.sex, "qrcodeUrl", s.qrUrl("user", u.id), "emchatKey", "user_" + u.id, "nickname", null,
                "deleted", false, "isFriend", "FRIEND".equals(status), "friendRequestId", requestId,
                "content", content, "contactId", contactId);
    }
}
