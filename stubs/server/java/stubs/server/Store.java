// Replacement for the app's backend: the in-memory records of the stand-in server and the rules
// the route files share (membership, friendship, who may see a post, system notices).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    /** The client's own "friends" circle: posts there are seen by the poster's friends. */
    static final long FRIENDS_CIRCLE = 1L;
    static final String REQUEST_JOIN = "CIRCLE_REQUEST_JOIN";
    static final String AGREE_JOIN = "CIRCLE_AGREE_JOIN";
    static final String REFUSED_JOIN = "CIRCLE_REFUSED_JOIN";

    private long seq = 1000;

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<Long, Circle> circles = new LinkedHashMap<Long, Circle>();
    final List<JoinRequest> joinRequests = new ArrayList<JoinRequest>();
    final Map<Long, Idea> ideas = new LinkedHashMap<Long, Idea>();
    final List<Action> actions = new ArrayList<Action>();
    final List<Announce> announces = new ArrayList<Announce>();
    final List<Notice> notices = new ArrayList<Notice>();
    final List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
    /** user id -> friend id -> since (millis). */
    final Map<Long, Map<Long, Long>> friends = new HashMap<Long, Map<Long, Long>>();
    /** user id -> phone -> name, from the uploaded phone books. */
    final Map<Long, Map<String, String>> phoneBooks = new HashMap<Long, Map<String, String>>();
    /** "user:recommended user" pairs whose phone-book recommendation was deleted. */
    final Set<String> dismissed = new HashSet<String>();
    final List<Feedback> feedbacks = new ArrayList<Feedback>();
    final List<Report> reports = new ArrayList<Report>();
    /** The Android release offered by version/fetch. */
    int versionCode = 1;
    String versionName = "1.0";

    static class User {
        long id;
        String phone;
        String salt;
        String passwordHash;
        String chatPassword;
        String unionid;
        String name;
        String sex;
        String avatar;
        String avatarHistory;
        String signature;
        boolean receiveSysPush = true;
        boolean openInfo = true;

        void setPassword(String password) {
            passwordHash = password == null ? null : StubServer.sha256(salt + password);
        }

        boolean checkPassword(String password) {
            return passwordHash != null && password != null && passwordHash.equals(StubServer.sha256(salt + password));
        }
    }

    static class Circle {
        long id;
        long parentId;
        long creatorId;
        String type;
        String name;
        String icon;
        String summary;
        JsonArray description;
        String joinRule;
        String joinPassword;
        String createRule;
        String groupId;
        long createTime;
        final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    }

    static class Member {
        long userId;
        boolean admin;
        boolean shortcut;
        long seq;
    }

    static class JoinRequest {
        long id;
        long circleId;
        long userId;
        String message;
        String status;
        long dealerId;
        long createTime;
        long dealTime;
    }

    static class Idea {
        long id;
        long circleId;
        long userId;
        long createTime;
        long viewCount;
        JsonArray content;
        final List<Praise> praises = new ArrayList<Praise>();
        final List<Comment> comments = new ArrayList<Comment>();

        Praise praiseBy(long userId) {
            for (Praise p : praises) {
                if (p.userId == userId) {
                    return p;
                }
            }
            return null;
        }

        /** The first non-empty item of the given type ("text", "image", "voice"), or "". */
        String first(String type) {
            for (JsonElement e : content) {
                JsonObject item = e.getAsJsonObject();
                if (item.has("type") && type.equals(item.get("type").getAsString())) {
                    return item.get("value").getAsString();
                }
            }
            return "";
        }
    }

    /** One row of a circle's feed: an idea posted there, or relayed there from another circle. */
    static class Action {
        long id;
        long ideaId;
        long circleId;
        long userId;
        long createTime;
        boolean shared;
        long sourceCircleId;
        String judgeContent;
    }

    static class Praise {
        long id;
        long userId;
        long createTime;
    }

    static class Comment {
        long id;
        long ideaId;
        long userId;
        long createTime;
        String content;
    }

    static class Announce {
        long id;
        long circleId;
        long userId;
        long createTime;
        String type;
        String title;
        JsonArray content;
    }

    static class Notice {
        long id;
        long fromId;
        long toId;
        long dealId;
        long dataId;
        long createTime;
        String type;
        String title;
        String content;
    }

    static class FriendRequest {
        long id;
        long fromId;
        long toId;
        long createTime;
        String content;
        boolean agreed;
        boolean deletedByFrom;
        boolean deletedByTo;
    }

    static class Feedback {
        long id;
        long userId;
        long createTime;
        String content;
        String type;
        String images;
    }

    static class Report {
        long id;
        long userId;
        long dataId;
        String dataType;
        int type;
        long createTime;
    }

    long newId() {
        return ++seq;
    }

    User newUser(String name, String sex, String chatPassword, String salt) {
        User u = new User();
        u.id = newId();
        u.name = name;
        u.sex = sex;
        u.chatPassword = chatPassword;
        u.salt = salt;
        u.signature = "";
        users.put(u.id, u);
        return u;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User userByUnionid(String unionid) {
        for (User u : users.values()) {
            if (unionid != null && unionid.equals(u.unionid)) {
                return u;
            }
        }
        return null;
    }

    int ideaCount(long userId) {
        int n = 0;
        for (Idea i : ideas.values()) {
            n += i.userId == userId ? 1 : 0;
        }
        return n;
    }

    // ---- circles ----

    void addMember(Circle c, long userId, boolean admin) {
        Member m = new Member();
        m.userId = userId;
        m.admin = admin;
        m.shortcut = true;
        m.seq = newId();
        c.members.put(userId, m);
    }

    boolean isAdmin(Circle c, long userId) {
        Member m = c.members.get(userId);
        return c.creatorId == userId || (m != null && m.admin);
    }

    /** 0 not joined, 1 joined without a home shortcut, 2 joined with one, 3 waiting for approval. */
    int joinState(Circle c, long userId) {
        Member m = c.members.get(userId);
        if (m != null) {
            return m.shortcut ? 2 : 1;
        }
        return pendingJoin(c.id, userId) != null ? 3 : 0;
    }

    JoinRequest latestJoin(long circleId, long userId) {
        JoinRequest latest = null;
        for (JoinRequest r : joinRequests) {
            if (r.circleId == circleId && r.userId == userId) {
                latest = r;
            }
        }
        return latest;
    }

    JoinRequest pendingJoin(long circleId, long userId) {
        JoinRequest r = latestJoin(circleId, userId);
        return r != null && REQUEST_JOIN.equals(r.status) ? r : null;
    }

    // ---- friends ----

    boolean areFriends(long a, long b) {
        Map<Long, Long> mine = friends.get(a);
        return mine != null && mine.containsKey(b);
    }

    void befriend(long a, long b, long now) {
        link(a, b, now);
        link(b, a, now);
    }

    private void link(long a, long b, long now) {
        Map<Long, Long> mine = friends.get(a);
        if (mine == null) {
            mine = new LinkedHashMap<Long, Long>();
            friends.put(a, mine);
        }
        mine.put(b, now);
    }

    void unfriend(long a, long b) {
        if (friends.containsKey(a)) {
            friends.get(a).remove(b);
        }
        if (friends.containsKey(b)) {
            friends.get(b).remove(a);
        }
    }

    /** A request from one user to another still waiting for an answer. */
    FriendRequest pendingFriendRequest(long fromId, long toId) {
        for (FriendRequest r : friendRequests) {
            if (r.fromId == fromId && r.toId == toId && !r.agreed && !r.deletedByTo) {
                return r;
            }
        }
        return null;
    }

    /** FRIEND, VALIDATING (my request waits) or USER, as the friend screens read it. */
    String friendStatus(long me, long other) {
        if (areFriends(me, other)) {
            return "FRIEND";
        }
        return pendingFriendRequest(me, other) != null ? "VALIDATING" : "USER";
    }

    // ---- feeds ----

    /** Friends-circle rows are seen by the poster and the poster's friends, other rows by members. */
    boolean canSee(Action a, long userId) {
        if (a.circleId == FRIENDS_CIRCLE) {
            return a.userId == userId || areFriends(a.userId, userId);
        }
        Circle c = circles.get(a.circleId);
        return c != null && c.members.containsKey(userId);
    }

    boolean canSee(Idea idea, long userId) {
        if (idea.userId == userId) {
            return true;
        }
        for (Action a : actions) {
            if (a.ideaId == idea.id && canSee(a, userId)) {
                return true;
            }
        }
        return false;
    }

    Action newAction(long ideaId, long circleId, long userId, long now) {
        Action a = new Action();
        a.id = newId();
        a.ideaId = ideaId;
        a.circleId = circleId;
        a.userId = userId;
        a.createTime = now;
        actions.add(a);
        return a;
    }

    /** A system message for the user toId about something fromId did; none is sent to oneself. */
    void notify(long fromId, long toId, String type, String title, String content, long dataId, long dealId,
            long now) {
        if (fromId == toId) {
            return;
        }
        Notice n = new Notice();
        n.id = newId();
        n.fromId = fromId;
        n.toId = toId;
        n.type = type;
        n.title = title;
        n.content = content;
        n.dataId = dataId;
        n.dealId = dealId;
        n.createTime = now;
        notices.add(n);
    }
}
