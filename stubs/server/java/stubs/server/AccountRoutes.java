// Replacement for the app's backend: sign-in, SMS codes, registration (phone and WeChat), logout,
// profile edits, feedback, the version check, and WeChat's two web calls (/sns/...).
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stubs.server.StubServer.Call;
import stubs.server.StubServer.Fail;

import static stubs.server.StubServer.isBlank;
import static stubs.server.StubServer.obj;

/**
 * Registers the account routes on the StubServer, keeping users and feedback in its shared Store
 * and sign-in state in each call's session. Phone flows depend on the session: sendAuthCode stores
 * a code for the phone, validateAuthCode marks that phone as verified, and forgetPwd needs that
 * mark, while register checks the code directly. Sign-in, registration and password reset all set
 * the session's userId, and logout clears it. The two /sns routes play WeChat's web side: a code
 * becomes a token, and the token becomes a profile.
 */
class AccountRoutes {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final long TOKEN_SECONDS = 7200;

    private final StubServer s;
    private final Store db;
    /** WeChat codes already exchanged, and the live access tokens. */
    private final List<String> usedCodes = new ArrayList<String>();
    private final Map<String, WxUser> tokens = new HashMap<String, WxUser>();

    /** A WeChat person made up from the code handed to the access_token call. */
    private static class WxUser {
        String openid;
        String unionid;
        String nickname;
        int sex;
        String province;
        String city;
        String headimgurl;
        long expires;
    }

    AccountRoutes(StubServer s) {
        this.s = s;
        this.db = s.store;
    }

    void register() {
        s.route("GET", "login/isAuthenticated", c -> obj("result", c.session.userId != null
                && db.users.containsKey(c.session.userId)));
        s.route("POST", "login/revert", this::login);
        s.route("POST", "login/userLogin", this::login);
        s.route("GET", "login/sendAuthCode", this::sendAuthCode);
        s.route("GET", "login/validateAuthCode", this::validateAuthCode);
        s.route("POST", "login/forgetPwd", this::forgetPassword);
        s.route("POST", "register/step2", this::register);
        s.route("POST", "register/1.1/step2", this::registerWeChat);
        s.route("GET", "logout", c -> {
            c.session.userId = null;
            return obj();
        });
        for (final String field : new String[] {"name", "sex", "signature", "openInfo", "sysPush", "changeAvatar"}) {
            s.route("POST", "profile/" + field, c -> profile(c, field));
        }
        s.route("POST", "profile/pswd", this::changePassword);
        s.route("GET", "feedback/query", this::feedbacks);
        s.route("POST", "feedback/create", this::createFeedback);
        s.route("GET", "version/fetch", this::version);
        s.rawRoute("GET", "/sns/oauth2/access_token", this::wxAccessToken);
        s.rawRoute("GET", "/sns/userinfo", this::wxUserInfo);
    }

    /**
     * {username, password}. A WeChat user signs in again with a blank username and the unionid as
     * the password, as the client caches it.
     */
    private JsonObject login(Call c) throws Fail {
        String username = c.bodyStr("username");
        String password = c.bodyStr("password");
        if (isBlank(password)) {
            throw new Fail(1002, "请输入密码");
        }
        Store.User u;
        if (isBlank(username)) {
            u = db.userByUnionid(password);
        } else {
            u = db.userByPhone(username.trim());
            u = u != null && u.checkPassword(password) ? u : null;
        }
        if (u == null) {
            throw new Fail(1010, "用户名或密码错误");
        }
        c.session.userId = u.id;
        return obj("User", s.userJson(u));
    }

    private JsonObject sendAuthCode(Call c) throws Fail {
        String phone = phone(c.param("phone"));
        s.sendSms(c.session, phone, String.format("%06d", s.random.nextInt(1000000)));
        return obj();
    }

    private JsonObject validateAuthCode(Call c) throws Fail {
        String code = c.param("authCode");
        if (isBlank(code)) {
            throw new Fail(1002, "请输入验证码");
        }
        String phone = c.session.codePhone;
        if (phone == null) {
            throw new Fail(1011, "请先获取验证码");
        }
        if (!code.trim().equals(c.session.codes.get(phone))) {
            throw new Fail(1011, "验证码错误");
        }
        c.session.verifiedPhone = phone;
        return obj();
    }

    /** {phone, newPassword}: the phone must have passed validateAuthCode in this session. */
    private JsonObject forgetPassword(Call c) throws Fail {
        String phone = c.bodyStr("phone");
        String password = c.bodyStr("newPassword");
        if (phone == null || !phone.trim().equals(c.session.verifiedPhone)) {
            throw new Fail(1012, "请先验证手机号");
        }
        Store.User u = db.userByPhone(phone.trim());
        if (u == null) {
            throw new Fail(1004, "该手机号未注册");
        }
        if (isBlank(password)) {
            throw new Fail(1002, "新密码不能为空");
        }
        u.setPassword(password);
        c.session.verifiedPhone = null;
        c.session.codes.remove(u.phone);
        c.session.userId = u.id;
        return obj("User", s.userJson(u));
    }

    /** {phone, nickname, password, sex, authCode}: the code sent to that phone from this session. */
    private JsonObject register(Call c) throws Fail {
        String phone = phone(c.bodyStr("phone"));
        String nickname = c.bodyStr("nickname");
        String password = c.bodyStr("password");
        String code = c.bodyStr("authCode");
        if (db.userByPhone(phone) != null) {
            throw new Fail(1013, "该手机号已注册");
        }
        if (isBlank(code) || !code.trim().equals(c.session.codes.get(phone))) {
            throw new Fail(1011, "验证码错误");
        }
        if (isBlank(nickname)) {
            throw new Fail(1002, "昵称不能为空");
        }
        if (isBlank(password)) {
            throw new Fail(1002, "密码不能为空");
        }
        Store.User u = db.newUser(nickname.trim(), c.bodyStr("sex"), secret(), secret());
        u.phone = phone;
        u.setPassword(password);
        c.session.codes.remove(phone);
        c.session.userId = u.id;
        return obj("LoginUserResult", s.userJson(u));
    }

    /** {nickname, unionid, sex, headimgurl}: the WeChat user is created on first use. */
    private JsonObject registerWeChat(Call c) throws Fail {
        String unionid = c.bodyStr("unionid");
        if (isBlank(unionid)) {
            throw new Fail(1002, "缺少微信unionid");
        }
        Store.User u = db.userByUnionid(unionid);
        if (u == null) {
            String nickname = c.bodyStr("nickname");
            String sex = c.bodyStr("sex");
            sex = "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : sex;
            u = db.newUser(isBlank(nickname) ? "微信用户" : nickname.trim(), sex, secret(), secret());
            u.unionid = unionid;
            u.avatar = isBlank(c.bodyStr("headimgurl")) ? null : c.bodyStr("headimgurl");
        }
        c.session.userId = u.id;
        return obj("User", s.userJson(u));
    }

    /** {data}: one field of the signed-in user; the reply is the whole updated user. */
    private JsonObject profile(Call c, String field) throws Fail {
        Store.User u = c.me();
        String value = c.bodyStr("data");
        if ("name".equals(field)) {
            if (isBlank(value)) {
                throw new Fail(1002, "昵称不能为空");
            }
            u.name = value.trim();
        } else if ("sex".equals(field)) {
            if (!"男".equals(value) && !"女".equals(value)) {
                throw new Fail(1002, "性别只能是男或女");
            }
            u.sex = value;
        } else if ("signature".equals(field)) {
            u.signature = value == null ? "" : value;
        } else if ("openInfo".equals(field)) {
            u.openInfo = flag(value);
        } else if ("sysPush".equals(field)) {
            u.receiveSysPush = flag(value);
        } else {
            if (isBlank(value)) {
                throw new Fail(1002, "头像地址不能为空");
            }
            if (u.avatar != null) {
                u.avatarHistory = u.avatarHistory == null ? u.avatar : u.avatarHistory + "," + u.avatar;
            }
            u.avatar = value.trim();
        }
        return obj("User", s.userJson(u));
    }

    private JsonObject changePassword(Call c) throws Fail {
        Store.User u = c.me();
        if (!u.checkPassword(c.bodyStr("oldPassword"))) {
            throw new Fail(1010, "原密码错误");
        }
        String password = c.bodyStr("newPassword");
        if (isBlank(password)) {
            throw new Fail(1002, "新密码不能为空");
        }
        u.setPassword(password);
        return obj();
    }

    private JsonObject feedbacks(Call c) throws Fail {
        Store.User u = c.me();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Store.Feedback f : db.feedbacks) {
            if (f.userId == u.id) {
                list.add(0, obj("id", f.id, "userId", f.userId, "content", f.content, "type", f.type,
                        "images", f.images, "createTime", StubServer.normalTime(f.createTime)));
            }
        }
        return obj("feedbacks", StubServer.array(list));
    }

    private JsonObject createFeedback(Call c) throws Fail {
        Store.User u = c.me();
        String content = c.bodyStr("content");
        if (isBlank(content)) {
            throw new Fail(1002, "反馈内容不能为空");
        }
        Store.Feedback f = new Store.Feedback();
        f.id = db.newId();
        f.userId = u.id;
        f.content = content.trim();
        f.type = c.bodyStr("type");
        f.images = c.bodyStr("images");
        f.createTime = System.currentTimeMillis();
        db.feedbacks.add(f);
        return obj("feedbackId", f.id);
    }

    /** The release this server offers: the build the client is, downloadable from the OSS store. */
    private JsonObject version(Call c) throws Fail {
        String os = c.need("osType");
        if (!"ANDROID".equals(os)) {
            throw new Fail(1004, "没有该系统的版本");
        }
        return obj("Version", obj("osType", os, "versionCode", db.versionCode, "versionName", db.versionName,
                "downloadUrl", s.baseUrl() + "/oss/release/jihequan.apk", "description", "", "forceUpdate", false));
    }

    /**
     * Unlike WeChat's real access_token call, which returns the account that approved the sign-in,
     * this stub makes up a person from a SHA-256 of "wx:" plus the code. That includes the openid,
     * unionid, nickname, sex, province and city, and a solid-colour PNG avatar stored on the
     * stub's own OSS path. Each code is accepted only once here, and the token lives only in this
     * object's memory.
     */
    private JsonObject wxAccessToken(Call c) {
        String code = c.param("code");
        if (isBlank(c.param("appid"))) {
            return obj("errcode", 41002, "errmsg", "appid missing");
        }
        if (!"authorization_code".equals(c.param("grant_type"))) {
            return obj("errcode", 40002, "errmsg", "invalid grant_type");
        }
        if (isBlank(code) || usedCodes.contains(code)) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        usedCodes.add(code);
        String seed = StubServer.sha256("wx:" + code);
        WxUser w = new WxUser();
        w.openid = "o" + seed.substring(0, 27);
        w.unionid = "u" + seed.substring(27, 54);
        w.nickname = "微信用户" + seed.substring(54, 58);
        w.sex = Character.digit(seed.charAt(58), 16) % 2 + 1;
        String[][] places = {{"广东", "深圳"}, {"北京", "北京"}, {"上海", "上海"}, {"浙江", "杭州"}};
        String[] place = places[Character.digit(seed.charAt(59), 16) % places.length];
        w.province = place[0];
        w.city = place[1];
        w.headimgurl = s.putObject("/oss/wxhead/" + w.openid + ".png",
                StubServer.solidPng(Integer.parseInt(seed.substring(60, 64) + "80", 16)), "image/png");
        w.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        String token = secret();
        tokens.put(token, w);
        return obj("access_token", token, "expires_in", TOKEN_SECONDS, "refresh_token", secret(),
                "openid", w.openid, "scope", "snsapi_userinfo", "unionid", w.unionid);
    }

    /**
     * Like WeChat's userinfo call, this needs a live token and the openid issued with it. The
     * refresh_token handed out by wxAccessToken is never recorded, so it cannot be used for
     * anything.
     */
    private JsonObject wxUserInfo(Call c) {
        WxUser w = tokens.get(c.param("access_token"));
        if (w == null) {
            return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
        }
        if (w.expires < System.currentTimeMillis()) {
            return obj("errcode", 42001, "errmsg", "access_token expired");
        }
        if (!w.openid.equals(c.param("openid"))) {
            return obj("errcode", 40003, "errmsg", "invalid openid");
        }
        return obj("openid", w.openid, "nickname", w.nickname, "sex", w.sex, "province", w.province,
                "city", w.city, "country", "CN", "headimgurl", w.headimgurl, "unionid", w.unionid);
    }

    private static String phone(String phone) throws Fail {
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) {
            throw new Fail(1002, "手机号码格式不正确");
        }
        return phone.trim();
    }

    private static boolean flag(String value) throws Fail {
        if ("1".equals(value) || "-1".equals(value)) {
            return "1".equals(value);
        }
        throw new Fail(1002, "参数错误");
    }

    private String secret() {
        return StubServer.hex(s.randomBytes(16));
    }
}
