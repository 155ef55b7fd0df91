/*
 * Part of the backend stand-in (see ApiServer): accounts and users. Signing in (the platform
 * sign-in page, single sign-on results, mobile number and password) gives a "sessionid" cookie
 * that Store.sessions maps to the user; then the account, its linked platforms and mobile
 * number, profiles and their edits, follows and blocks, points and the daily sign-in, nearby
 * users, and the settings saved per user or device.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the account and user requests from in-memory data. Each sign-in path ends in
 * startSession, whose random cookie id Store.sessions maps to a user id, and later handlers find
 * the caller in r.user. Unlike a live service, no platform is contacted and no text message goes
 * out, so platform links and verification codes exist only in this process's Store.
 */
final class UserApi {

    private static final List<String> PLATFORMS = Arrays.asList("sina_weibo", "qq_weibo", "renren_sns",
            "kaixin_sns", "qzone_sns", "weixin");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int SIGN_IN_POINTS = 5;
    /** Code types, first send and resend, of registering (1, 2) and binding a number (8, 9). */
    private static final List<Integer> NEW_NUMBER_TYPES = Arrays.asList(1, 2, 8, 9);
    /** Code types, first send and resend, of recovering a password (4, 5). */
    private static final List<Integer> KNOWN_NUMBER_TYPES = Arrays.asList(4, 5);
    /** Wrong passwords for a number after which signing in with it wants a captcha. */
    private static final int LOGIN_TRIES = 3;

    private final Api api;

    UserApi(Api api) {
        this.api = api;
    }

    void addRoutes(Map<String, ApiServer.Handler> routes) {
        routes.put("/2/auth/login/v2/", this::loginPage);
        routes.put("/2/auth/sso_callback/v2/", this::ssoCallback);
        routes.put("/2/user/info/", this::info);
        routes.put("/2/user/logout/", this::logout);
        routes.put("/2/auth/logout/", this::unbind);
        routes.put("/2/user/mobile/send_code/", this::sendCode);
        routes.put("/2/user/mobile/refresh_captcha/", this::captcha);
        routes.put("/2/user/mobile/login/", this::mobileLogin);
        routes.put("/2/user/mobile/register/", this::register);
        routes.put("/2/user/mobile/reset_password/", this::resetPassword);
        routes.put("/2/user/mobile/bind/", this::bindMobile);
        routes.put("/2/user/mobile/change_password/", this::changePassword);
        routes.put("/*/user/profile/v2/", this::profile);
        routes.put("/2/user/update/v2/", this::update);
        routes.put("/2/user/upload_photo/", this::uploadPhoto);
        routes.put("/2/essay/zone/modify_gender/", this::modifyGender);
        routes.put("/*/user_relation/add_following/v1/", r -> relation(r, true, true));
        routes.put("/*/user_relation/cancel_following/v1/", r -> relation(r, true, false));
        routes.put("/*/user_relation/add_blocking/v1/", r -> relation(r, false, true));
        routes.put("/*/user_relation/cancel_blocking/v1/", r -> relation(r, false, false));
        routes.put("/*/user_relation/get_following/v1/", r -> followList(r, true));
        routes.put("/*/user_relation/get_followed/v1/", r -> followList(r, false));
        routes.put("/*/user_relation/get_blocking/v1/", this::blockList);
        routes.put("/*/user_relation/count/v1/", this::relationCount);
        routes.put("/*/user_relation/recommend_list/v1/", this::recommendList);
        routes.put("/*/dongtai/last_new_dongtai/v1/", this::lastFollowingPost);
        routes.put("/2/essay/zone/user/point/", this::points);
        routes.put("/2/essay/zone/sign_in/", this::signIn);
        routes.put("/user/nearby/v1/", this::nearby);
        routes.put("/user/settings/v1/", this::settings);
        routes.put("/user/update_setting/v1/", this::updateSetting);
        routes.put("/service/1/collect_settings/", this::collectSettings);
        routes.put("/service/settings/v2/", this::appSettings);
    }

    private Store store() {
        return api.store();
    }

    static ApiServer.Response noUser() {
        return Api.error("user_not_exist", "用户不存在");
    }

    // ---- sessions and the account

    /** The session id the caller's cookie carries, or null. */
    private static String sessionId(ApiServer.Request r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("sessionid")) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** Starts a session for the user and sets its cookie on the answer. */
    private String startSession(long userId, ApiServer.Response resp) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        String id = HexFormat.of().formatHex(bytes);
        store().sessions.put(id, userId);
        resp.headers.put("Set-Cookie", "sessionid=" + id + "; Domain=.service.example; Path=/; Max-Age=2592000");
        return id;
    }

    /** The account as the sign-in code reads it: the user, points, mobile and linked platforms. */
    private ObjectNode account(ObjectNode u) {
        ObjectNode v = api.userView(u, null);
        v.put("score", u.path("point").asInt());
        v.put("mobile", u.path("mobile").asText(""));
        ArrayNode connects = v.putArray("connects");
        for (JsonNode c : u.path("connects")) {
            ObjectNode cv = connects.addObject();
            cv.put("platform", c.path("platform").asText());
            cv.put("platform_uid", c.path("platform_uid").asText());
            cv.put("platform_screen_name", c.path("platform_screen_name").asText(u.path("name").asText()));
            cv.put("profile_name", u.path("name").asText());
            cv.put("profile_image_url", u.path("avatar_url").asText());
            cv.put("description", u.path("description").asText());
        }
        if (u.hasNonNull("mobile")) {
            // The number is one more way to sign in, listed beside the platforms as the app reads them.
            ObjectNode cv = connects.addObject();
            cv.put("platform", "mobile");
            cv.put("platform_uid", u.path("mobile").asText());
            cv.put("platform_screen_name", u.path("mobile").asText());
        }
        return v;
    }

    private ApiServer.Response accountAnswer(ObjectNode u, boolean newSession) {
        ApiServer.Response resp = Api.ok(account(u));
        if (newSession) {
            startSession(u.path("user_id").asLong(), resp);
        }
        return resp;
    }

    private ObjectNode newUser(String name) {
        long id = store().newId();
        ObjectNode u = Store.MAPPER.createObjectNode();
        u.put("user_id", id);
        u.put("name", name + id);
        u.put("avatar_url", "http://cdn.example/img/9b9b9b-40x40.png");
        u.put("user_verified", false);
        u.put("description", "");
        u.put("gender", 0);
        u.put("point", 0);
        store().users.add(u);
        return u;
    }

    /** The platforms of csv the user has no link to, joined by commas; null when all are linked. */
    static String unboundPlatforms(ObjectNode user, String csv) {
        StringBuilder missing = new StringBuilder();
        for (String platform : csv.split(",")) {
            if (!platform.isEmpty() && connect(user, platform) == null) {
                missing.append(missing.length() > 0 ? "," : "").append(platform);
            }
        }
        return missing.length() == 0 ? null : missing.toString();
    }

    private static ObjectNode connect(ObjectNode user, String platform) {
        for (JsonNode c : user.path("connects")) {
            if (c.path("platform").asText().equals(platform)) {
                return (ObjectNode) c;
            }
        }
        return null;
    }

    private ObjectNode userWithConnect(String platform, String uid) {
        for (ObjectNode u : store().users) {
            ObjectNode c = connect(u, platform);
            if (c != null && (uid == null || uid.equals(c.path("platform_uid").asText()))) {
                return u;
            }
        }
        return null;
    }

    private static void addConnect(ObjectNode user, String platform, String uid) {
        ObjectNode c = (user.has("connects") ? (ArrayNode) user.get("connects") : user.putArray("connects")).addObject();
        c.put("platform", platform);
        c.put("platform_uid", uid);
        c.put("platform_screen_name", user.path("name").asText());
    }

    /**
     * The web sign-in page of a platform. The platform itself can't be reached, so the page signs
     * in at once: as the account linked to that platform (a new one if none is), or, for a
     * signed-in caller, links the platform to their account. It ends on the snssdk callback url
     * the app's browser catches, with session_key or error_name and error_description.
     */
    private ApiServer.Response loginPage(ApiServer.Request r) throws Exception {
        String platform = r.param("platform");
        String callback = "snssdk" + (r.param("aid") == null ? "" : r.param("aid")) + "://auth_callback?platform="
                + enc(platform == null ? "" : platform);
        ApiServer.Response resp = ApiServer.Response.status(302);
        if (!PLATFORMS.contains(platform)) {
            callback += "&error_name=invalid_platform&error_description=" + enc("不支持的平台");
        } else if (r.user != null) {
            ObjectNode other = userWithConnect(platform, null);
            if (other != null && other.path("user_id").asLong() != r.user.id) {
                callback += "&error_name=connect_switch&error_description=" + enc("该账号已绑定其他用户");
            } else {
                if (other == null) {
                    // The linked uid is made up from the caller's id with a "web-" prefix, where a
                    // real platform would supply its own account id; ssoCallback, by contrast,
                    // stores the uid or code the request gives.
                    addConnect(r.user.node, platform, "web-" + r.user.id);
                }
                callback += "&session_key=" + sessionId(r) + (other == null ? "&new_platform=1" : "");
            }
        } else {
            ObjectNode u = userWithConnect(platform, null);
            boolean created = u == null;
            if (created) {
                u = newUser(platform + "用户");
                // A new account gets the same made-up "web-" uid, so one platform can link to only
                // one account through this page: every later visit signed out finds that account
                // again.
                addConnect(u, platform, "web-" + u.path("user_id").asLong());
            }
            callback += "&session_key=" + startSession(u.path("user_id").asLong(), resp)
                    + (created ? "&new_platform=1" : "");
        }
        resp.headers.put("Location", callback);
        return resp;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A platform's single sign-on result (uid and token, or a code): sign in or link. */
    private ApiServer.Response ssoCallback(ApiServer.Request r) {
        String platform = r.param("platform");
        if (!PLATFORMS.contains(platform)) {
            return Api.error("invalid_platform", "不支持的平台");
        }
        String uid = r.param("uid") != null ? r.param("uid") : r.param("code");
        if (uid == null || uid.isEmpty()) {
            return Api.error("params_error", "缺少授权信息");
        }
        ObjectNode owner = userWithConnect(platform, uid);
        if (r.user != null) {
            if (owner != null && owner.path("user_id").asLong() != r.user.id) {
                return Api.error("connect_exist", "该账号已绑定其他用户");
            }
            if (owner == null) {
                ObjectNode old = connect(r.user.node, platform);
                if (old != null) {
                    old.put("platform_uid", uid);
                } else {
                    addConnect(r.user.node, platform, uid);
                }
            }
            return accountAnswer(r.user.node, false);
        }
        if (owner == null) {
            owner = newUser(platform + "用户");
            addConnect(owner, platform, uid);
        }
        return accountAnswer(owner, true);
    }

    private ApiServer.Response info(ApiServer.Request r) {
        return r.user == null ? Api.notLoggedIn() : accountAnswer(r.user.node, false);
    }

    private ApiServer.Response logout(ApiServer.Request r) {
        String id = sessionId(r);
        if (id != null) {
            store().sessions.remove(id);
        }
        ApiServer.Response resp = ApiServer.Response.json(Api.success());
        resp.headers.put("Set-Cookie", "sessionid=; Domain=.service.example; Path=/; Max-Age=0");
        return resp;
    }

    /** Unlinks a platform, or the mobile number, unless it is the account's last way to sign in. */
    private ApiServer.Response unbind(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        String platform = r.param("platform");
        ObjectNode u = r.user.node;
        int ways = u.path("connects").size() + (u.hasNonNull("mobile") ? 1 : 0);
        if ("mobile".equals(platform)) {
            if (!u.hasNonNull("mobile")) {
                return Api.error("platform_not_bound", "未绑定手机号");
            }
            if (ways < 2) {
                return Api.error("cannot_unbind", "这是唯一的登录方式，不能解绑");
            }
            u.remove("mobile");
            u.remove("password");
            return ApiServer.Response.json(Api.success());
        }
        ObjectNode c = platform == null ? null : connect(u, platform);
        if (c == null) {
            return Api.error("platform_not_bound", "未绑定该平台");
        }
        if (ways < 2) {
            return Api.error("cannot_unbind", "这是唯一的登录方式，不能解绑");
        }
        ArrayNode connects = (ArrayNode) u.get("connects");
        for (int i = 0; i < connects.size(); i++) {
            if (connects.get(i) == c) {
                connects.remove(i);
                break;
            }
        }
        return ApiServer.Response.json(Api.success());
    }

    // ---- mobile number accounts

    /** A mobile account error: data{error_code, description}. */
    private static ApiServer.Response mobileError(int code, String description) {
        ObjectNode n = Api.errorNode("mobile_error", description);
        ((ObjectNode) n.get("data")).put("error_code", code);
        return ApiServer.Response.json(n);
    }

    private static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** Checks the captcha when one is sent; null when it passes. */
    private ApiServer.Response checkCaptcha(ApiServer.Request r) {
        String captcha = r.param("captcha");
        if (captcha == null || captcha.isEmpty()) {
            return null;
        }
        String key = "captcha:" + Api.actor(r);
        if (!captcha.equalsIgnoreCase(store().codes.get(key))) {
            return mobileError(1103, "图片验证码错误");
        }
        store().codes.remove(key);
        return null;
    }

    /** Whether code is the one last sent to mobile; a matching code is used up. */
    private boolean useCode(String mobile, String code) {
        String sent = mobile == null ? null : store().codes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        store().codes.remove(mobile);
        return true;
    }

    /**
     * Sends a code to the number (kept in Store.codes, as no message can go out). Registering and
     * binding want a number of no other account, recovering a password a known one; a signed-in
     * caller may leave the number out to mean their own.
     */
    private ApiServer.Response sendCode(ApiServer.Request r) {
        String mobile = r.param("mobile");
        if ((mobile == null || mobile.isEmpty()) && r.user != null) {
            mobile = r.user.node.path("mobile").asText(null);
        }
        if (!validMobile(mobile)) {
            return mobileError(1002, "手机号格式错误");
        }
        ApiServer.Response bad = checkCaptcha(r);
        if (bad != null) {
            return bad;
        }
        int type = (int) r.longParam("type", 0);
        ObjectNode owner = store().userByMobile(mobile);
        if (NEW_NUMBER_TYPES.contains(type) && owner != null && (r.user == null || owner != r.user.node)) {
            ObjectNode n = Api.errorNode("mobile_error", "该手机号已注册");
            ((ObjectNode) n.get("data")).put("error_code", 1001);
            ((ObjectNode) n.get("data")).put("mobile", mobile);
            return ApiServer.Response.json(n);
        }
        if (KNOWN_NUMBER_TYPES.contains(type) && owner == null) {
            return mobileError(1003, "该手机号未注册");
        }
        // The four-digit code stays only in Store.codes under the number and nothing delivers it,
        // so the code that register, resetPassword, bindMobile or changePassword need must be read
        // from the store itself.
        store().codes.put(mobile, String.format("%04d", RANDOM.nextInt(10000)));
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("mobile", mobile);
        data.put("retry_time", 60);
        return Api.ok(data);
    }

    /** A new picture captcha, whose answer a later request may carry as captcha. */
    private ApiServer.Response captcha(ApiServer.Request r) throws Exception {
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("captcha", newCaptcha(r));
        return Api.ok(data);
    }

    /** Keeps a new captcha answer for the caller and gives its picture (a png, base64). */
    private String newCaptcha(ApiServer.Request r) throws Exception {
        String code = String.format("%04d", RANDOM.nextInt(10000));
        store().codes.put("captcha:" + Api.actor(r), code);
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(code, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private ApiServer.Response mobileLogin(ApiServer.Request r) throws Exception {
        ApiServer.Response bad = checkCaptcha(r);
        if (bad != null) {
            return bad;
        }
        String mobile = r.param("mobile");
        if (store().loginFailures.getOrDefault(mobile, 0) >= LOGIN_TRIES
                && (r.param("captcha") == null || r.param("captcha").isEmpty())) {
            return captchaWanted(r, "请输入图片验证码");
        }
        ObjectNode u = store().userByMobile(mobile);
        if (u == null || !u.path("password").asText("").equals(r.param("password"))) {
            store().loginFailures.merge(mobile, 1, Integer::sum);
            return mobileError(1009, "手机号或密码错误");
        }
        store().loginFailures.remove(mobile);
        return accountAnswer(u, true);
    }

    /** A mobile error whose data carries a new captcha image, to be answered with the retry. */
    private ApiServer.Response captchaWanted(ApiServer.Request r, String description) throws Exception {
        ObjectNode n = Api.errorNode("mobile_error", description);
        ((ObjectNode) n.get("data")).put("error_code", 1101);
        ((ObjectNode) n.get("data")).put("captcha", newCaptcha(r));
        return ApiServer.Response.json(n);
    }

    private ApiServer.Response register(ApiServer.Request r) {
        String mobile = r.param("mobile");
        if (store().userByMobile(mobile) != null) {
            return mobileError(1001, "该手机号已注册");
        }
        if (!useCode(mobile, r.param("code"))) {
            return mobileError(1202, "验证码错误");
        }
        if (r.param("password") == null || r.param("password").length() < 6) {
            return mobileError(1004, "密码至少6位");
        }
        ObjectNode u = newUser("用户");
        u.put("mobile", mobile);
        u.put("password", r.param("password"));
        return accountAnswer(u, true);
    }

    private ApiServer.Response resetPassword(ApiServer.Request r) {
        String mobile = r.param("mobile");
        ObjectNode u = store().userByMobile(mobile);
        if (u == null) {
            return mobileError(1003, "该手机号未注册");
        }
        if (!useCode(mobile, r.param("code"))) {
            return mobileError(1202, "验证码错误");
        }
        if (r.param("password") == null || r.param("password").length() < 6) {
            return mobileError(1004, "密码至少6位");
        }
        u.put("password", r.param("password"));
        return accountAnswer(u, true);
    }

    private ApiServer.Response bindMobile(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        String mobile = r.param("mobile");
        ObjectNode owner = store().userByMobile(mobile);
        if (owner != null && owner != r.user.node) {
            return mobileError(1001, "该手机号已注册");
        }
        if (!useCode(mobile, r.param("code"))) {
            return mobileError(1202, "验证码错误");
        }
        r.user.node.put("mobile", mobile);
        if (r.param("password") != null && r.param("password").length() >= 6) {
            r.user.node.put("password", r.param("password"));
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("mobile", mobile);
        return Api.ok(data);
    }

    private ApiServer.Response changePassword(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        if (!useCode(r.user.node.path("mobile").asText(null), r.param("code"))) {
            return mobileError(1202, "验证码错误");
        }
        if (r.param("password") == null || r.param("password").length() < 6) {
            return mobileError(1004, "密码至少6位");
        }
        r.user.node.put("password", r.param("password"));
        return ApiServer.Response.json(Api.success());
    }

    // ---- profiles

    /** Keeps where the signed-in caller is, from the location parameters, if they show it. */
    private void noteLocation(ApiServer.Request r) {
        if (r.user == null || !setting(r.user.node).path("location_visibility").asBoolean()) {
            return;
        }
        for (String prefix : new String[] {"", "bd_", "am_"}) {
            String lat = r.param(prefix + "latitude");
            String lon = r.param(prefix + "longitude");
            if (lat != null && lon != null) {
                try {
                    String city = city(r);
                    String before = r.user.node.path("location").path("city").asText("");
                    ObjectNode loc = r.user.node.putObject("location");
                    loc.put("latitude", Double.parseDouble(lat));
                    loc.put("longitude", Double.parseDouble(lon));
                    loc.put("city", city == null ? before : city);
                    loc.put("time", Api.now());
                } catch (NumberFormatException ignored) {
                    r.user.node.remove("location");
                }
                return;
            }
        }
    }

    private ApiServer.Response profile(ApiServer.Request r) {
        noteLocation(r);
        long userId = r.longParam("user_id", 0);
        if (userId <= 0) {
            if (r.user == null) {
                return Api.notLoggedIn();
            }
            userId = r.user.id;
        }
        ObjectNode u = store().user(userId);
        if (u == null) {
            return noUser();
        }
        ObjectNode data = api.userView(u, r.user);
        boolean self = r.user != null && r.user.id == userId;
        String actor = String.valueOf(userId);
        data.put("point", u.path("point").asInt());
        data.put("city", u.path("location").path("city").asText(u.path("city").asText("")));
        int comments = 0;
        for (ObjectNode c : store().comments) {
            comments += c.path("user_id").asLong() == userId && !c.path("deleted").asBoolean() ? 1 : 0;
        }
        int repins = 0;
        for (ObjectNode p : store().posts) {
            repins += p.path("repin_times").has(actor) && !p.path("deleted").asBoolean() ? 1 : 0;
        }
        int subscribed = 0;
        for (ObjectNode c : store().channels) {
            subscribed += Api.containsText(c.get("subscribers"), actor) ? 1 : 0;
        }
        data.put("comment_count", comments);
        data.put("repin_count", repins);
        data.put("subscribe_count", subscribed);
        data.put("new_followers", self ? newFollowers(userId) : 0);
        data.put("notification_count", self ? MessageApi.unread(store(), userId, 0) : 0);
        return Api.ok(data);
    }

    /** Renames (name) or re-describes (description) the signed-in user. */
    private ApiServer.Response update(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        ObjectNode u = r.user.node;
        if (u.path("info_locked").asBoolean()) {
            return Api.error("user_info_locked", "资料审核中，暂不能修改");
        }
        String name = r.param("name");
        if (name != null) {
            name = name.trim();
            if (name.isEmpty() || name.length() > 20) {
                return Api.error("name_invalid", "昵称需为1到20个字");
            }
            for (ObjectNode other : store().users) {
                if (other != u && name.equals(other.path("name").asText())) {
                    return Api.error("name_existed", "昵称已被使用");
                }
            }
            u.put("name", name);
        }
        String description = r.param("description");
        if (description != null) {
            if (description.length() > 60) {
                return Api.error("description_invalid", "签名太长了");
            }
            u.put("description", description.trim());
        }
        return Api.ok(account(u));
    }

    private ApiServer.Response uploadPhoto(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        Store.Upload img = FeedApi.saveImage(store(), r, "photo", "avatar image");
        if (img == null) {
            return Api.error("image_invalid", "图片无效");
        }
        r.user.node.put("avatar_url", FeedApi.uploadUrl(img));
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("avatar_url", FeedApi.uploadUrl(img));
        data.put("web_uri", "upload/" + img.id);
        return Api.ok(data);
    }

    private ApiServer.Response modifyGender(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long gender = r.longParam("gender", -1);
        if (gender < 0 || gender > 2) {
            return Api.error("gender_invalid", "性别错误");
        }
        r.user.node.put("gender", gender);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("gender", gender);
        return Api.ok(data);
    }

    // ---- follows and blocks

    /** Follows (follow true) or blocks, or undoes either, for each of user_ids. */
    private ApiServer.Response relation(ApiServer.Request r, boolean follow, boolean add) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        List<Long> ids = Api.ids(r.param("user_ids"));
        if (ids.isEmpty()) {
            return Api.error("params_error", "缺少用户");
        }
        for (long id : ids) {
            if (store().user(id) == null || id == r.user.id) {
                return noUser();
            }
            if (follow && add && (store().blocks(id, r.user.id) || store().blocks(r.user.id, id))) {
                return Api.error("user_blocked", "你们之间有拉黑关系");
            }
        }
        List<ObjectNode> relations = follow ? store().follows : store().blocks;
        for (long id : ids) {
            ObjectNode existing = Store.find(relations, r.user.id, id);
            if (add && existing == null) {
                ObjectNode f = Store.MAPPER.createObjectNode();
                f.put("from", r.user.id);
                f.put("to", id);
                f.put("time", Api.now());
                if (follow) {
                    f.put("is_new", true);
                } else {
                    store().follows.remove(Store.find(store().follows, r.user.id, id));
                    store().follows.remove(Store.find(store().follows, id, r.user.id));
                }
                relations.add(f);
            } else if (!add && existing != null) {
                relations.remove(existing);
            }
        }
        return ApiServer.Response.json(Api.success());
    }

    private int newFollowers(long userId) {
        int n = 0;
        for (ObjectNode f : store().follows) {
            n += f.path("to").asLong() == userId && f.path("is_new").asBoolean() ? 1 : 0;
        }
        return n;
    }

    private ObjectNode listUser(ObjectNode u, ApiServer.Request r, long since) {
        ObjectNode v = api.userView(u, r.user);
        v.put("last_update", String.valueOf(since));
        return v;
    }

    /**
     * Whom the homepage user follows (following) or who follows them. An empty list of the
     * caller's own comes with recommend_users, and total_cnt counts those then. Reading one's own
     * fans marks them seen.
     */
    private ApiServer.Response followList(ApiServer.Request r, boolean following) {
        long userId = r.longParam("homepage_user_id", 0);
        if (userId <= 0) {
            if (r.user == null) {
                return Api.notLoggedIn();
            }
            userId = r.user.id;
        }
        if (store().user(userId) == null) {
            return noUser();
        }
        List<ObjectNode> relations = new ArrayList<>();
        for (ObjectNode f : store().follows) {
            if ((following ? f.path("from") : f.path("to")).asLong() == userId) {
                relations.add(f);
            }
        }
        relations.sort(Comparator.comparingLong((ObjectNode f) -> f.path("time").asLong()).reversed());
        int offset = (int) r.longParam("offset", 0);
        int count = (int) r.longParam("count", 10);
        boolean self = r.user != null && r.user.id == userId;
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode users = data.putArray("users");
        ArrayNode recommend = data.putArray("recommend_users");
        for (ObjectNode f : relations.subList(Math.min(offset, relations.size()), Math.min(offset + count, relations.size()))) {
            ObjectNode other = store().user((following ? f.path("to") : f.path("from")).asLong());
            if (other != null) {
                ObjectNode v = listUser(other, r, f.path("time").asLong());
                v.put("is_new_fan", !following && f.path("is_new").asBoolean());
                users.add(v);
            }
            if (!following && self) {
                f.put("is_new", false);
            }
        }
        data.put("has_more", offset + count < relations.size());
        data.put("total_cnt", relations.size());
        if (relations.isEmpty() && self) {
            List<ObjectNode> others = recommended(r);
            others.forEach(u -> recommend.add(listUser(u, r, 0)));
            data.put("total_cnt", others.size());
        }
        return Api.ok(data);
    }

    /** Users the caller doesn't follow yet, most followed first. */
    private List<ObjectNode> recommended(ApiServer.Request r) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode u : store().users) {
            long id = u.path("user_id").asLong();
            if (r.user == null || (id != r.user.id && !store().follows(r.user.id, id) && !store().blocks(r.user.id, id))) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparingInt((ObjectNode u) -> api.userView(u, null).path("followers").asInt()).reversed());
        return list;
    }

    private ApiServer.Response recommendList(ApiServer.Request r) {
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode users = data.putArray("users");
        List<ObjectNode> list = recommended(r);
        list.forEach(u -> users.add(listUser(u, r, 0)));
        data.put("total_cnt", list.size());
        data.put("has_more", false);
        return Api.ok(data);
    }

    private ApiServer.Response blockList(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        List<ObjectNode> blocked = new ArrayList<>();
        for (ObjectNode b : store().blocks) {
            if (b.path("from").asLong() == r.user.id) {
                blocked.add(b);
            }
        }
        blocked.sort(Comparator.comparingLong((ObjectNode b) -> b.path("time").asLong()).reversed());
        int offset = (int) r.longParam("offset", 0);
        int count = (int) r.longParam("count", 10);
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode users = data.putArray("users");
        for (ObjectNode b : blocked.subList(Math.min(offset, blocked.size()), Math.min(offset + count, blocked.size()))) {
            ObjectNode u = store().user(b.path("to").asLong());
            if (u != null) {
                users.add(listUser(u, r, b.path("time").asLong()));
            }
        }
        data.put("has_more", offset + count < blocked.size());
        data.put("total_cnt", blocked.size());
        return Api.ok(data);
    }

    private ApiServer.Response relationCount(ApiServer.Request r) {
        long userId = r.longParam("homepage_user_id", 0);
        if (userId <= 0) {
            if (r.user == null) {
                return Api.notLoggedIn();
            }
            userId = r.user.id;
        }
        ObjectNode u = api.userView(userId, r.user);
        if (u == null) {
            return noUser();
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("followings", u.path("followings").asInt());
        data.put("followers", u.path("followers").asInt());
        data.put("new_followers", r.user != null && r.user.id == userId ? newFollowers(userId) : 0);
        return Api.ok(data);
    }

    /** Whether those the caller follows posted after min_time, with the newest poster. */
    private ApiServer.Response lastFollowingPost(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long minTime = r.longParam("min_time", 0);
        ObjectNode newest = null;
        for (ObjectNode p : store().posts) {
            if (!p.path("deleted").asBoolean() && !p.path("is_anonymous").asBoolean()
                    && store().follows(r.user.id, p.path("user").path("user_id").asLong())
                    && p.path("create_time").asLong() > minTime
                    && (newest == null || p.path("create_time").asLong() > newest.path("create_time").asLong())) {
                newest = p;
            }
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_new", newest != null);
        if (newest != null) {
            data.set("user", api.userView(newest.path("user").path("user_id").asLong(), r.user));
        }
        return Api.ok(data);
    }

    // ---- points and sign-in

    private ApiServer.Response points(ApiServer.Request r) {
        long userId = r.longParam("user_id", 0);
        if (userId <= 0) {
            if (r.user == null) {
                return Api.notLoggedIn();
            }
            userId = r.user.id;
        }
        ObjectNode u = store().user(userId);
        if (u == null) {
            return noUser();
        }
        ObjectNode n = Api.success();
        n.put("point", u.path("point").asInt());
        return ApiServer.Response.json(n);
    }

    /** Once a day, for SIGN_IN_POINTS points. */
    private ApiServer.Response signIn(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        String today = LocalDate.now().toString();
        if (today.equals(r.user.node.path("last_sign_in").asText())) {
            return Api.error("already_signed_in", "今天已经签到过了");
        }
        r.user.node.put("last_sign_in", today);
        Api.add(r.user.node, "point", SIGN_IN_POINTS);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("text", "签到成功，积分+" + SIGN_IN_POINTS);
        data.put("html", "<p>签到成功，积分+" + SIGN_IN_POINTS + "，现有积分" + r.user.node.path("point").asInt() + "</p>");
        data.put("point", r.user.node.path("point").asInt());
        return Api.ok(data);
    }

    // ---- nearby users and settings

    /** Others who show their location, nearest first; gender 1 or 2 keeps only that gender. */
    private ApiServer.Response nearby(ApiServer.Request r) {
        noteLocation(r);
        double[] here = here(r);
        if (here == null) {
            return Api.error("location_missing", "无法获取你的位置");
        }
        long gender = r.longParam("gender", -1);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode u : store().users) {
            JsonNode loc = u.get("location");
            long id = u.path("user_id").asLong();
            if (loc == null || (r.user != null && (id == r.user.id || store().blocks(id, r.user.id)))
                    || !setting(u).path("location_visibility").asBoolean()
                    || ((gender == 1 || gender == 2) && u.path("gender").asLong() != gender)) {
                continue;
            }
            ObjectNode v = Store.MAPPER.createObjectNode();
            v.put("user_id", id);
            v.put("screen_name", u.path("name").asText());
            v.put("avatar_url", u.path("avatar_url").asText());
            v.put("description", u.path("description").asText());
            v.put("gender", u.path("gender").asInt());
            v.put("distance", (int) distance(here[0], here[1], loc.path("latitude").asDouble(), loc.path("longitude").asDouble()));
            v.put("last_update", loc.path("time").asLong());
            found.add(v);
        }
        found.sort(Comparator.comparingInt(v -> v.path("distance").asInt()));
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode list = data.putArray("user_list");
        found.forEach(list::add);
        return Api.ok(data);
    }

    /** The latitude and longitude the request carries (GPS, else Baidu's, else the system's), or null. */
    static double[] here(ApiServer.Request r) {
        for (String prefix : new String[] {"", "bd_", "am_"}) {
            try {
                return new double[] {Double.parseDouble(r.param(prefix + "latitude")),
                        Double.parseDouble(r.param(prefix + "longitude"))};
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** The city the request names (Baidu's, else the system's), or null. */
    static String city(ApiServer.Request r) {
        return r.param("bd_city") != null ? r.param("bd_city") : r.param("am_city");
    }

    /** Metres between two points on the earth. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The user's settings with the defaults for what they never set. */
    static ObjectNode setting(ObjectNode u) {
        ObjectNode s = Store.MAPPER.createObjectNode();
        s.put("location_visibility", true);
        s.put("allow_push", true);
        s.put("block_type", 0);
        if (u.get("settings") instanceof ObjectNode) {
            s.setAll((ObjectNode) u.get("settings"));
        }
        return s;
    }

    private ApiServer.Response settings(ApiServer.Request r) {
        return r.user == null ? Api.notLoggedIn() : Api.ok(setting(r.user.node));
    }

    /**
     * location_visibility and allow_push take "true"/"false", block_type 0 (all may write) or 1
     * (only those the user follows). Hiding the location forgets it; showing it keeps the one in
     * extra.
     */
    private ApiServer.Response updateSetting(ApiServer.Request r) throws Exception {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        String key = r.param("key");
        String value = r.param("value");
        ObjectNode u = r.user.node;
        ObjectNode s = u.has("settings") ? (ObjectNode) u.get("settings") : u.putObject("settings");
        if ("location_visibility".equals(key) || "allow_push".equals(key)) {
            if (!"true".equals(value) && !"false".equals(value)) {
                return Api.error("value_invalid", "设置值错误");
            }
            s.put(key, Boolean.parseBoolean(value));
            if ("location_visibility".equals(key) && !s.path(key).asBoolean()) {
                u.remove("location");
            } else if ("location_visibility".equals(key) && r.param("extra") != null) {
                JsonNode extra = Store.MAPPER.readTree(r.param("extra"));
                for (String prefix : new String[] {"", "bd_", "am_"}) {
                    if (extra.has(prefix + "latitude") && extra.has(prefix + "longitude")) {
                        String city = u.path("location").path("city").asText("");
                        ObjectNode loc = u.putObject("location");
                        loc.put("latitude", extra.path(prefix + "latitude").asDouble());
                        loc.put("longitude", extra.path(prefix + "longitude").asDouble());
                        loc.put("city", city);
                        loc.put("time", Api.now());
                        break;
                    }
                }
            }
        } else if ("block_type".equals(key)) {
            if (!"0".equals(value) && !"1".equals(value)) {
                return Api.error("value_invalid", "设置值错误");
            }
            s.put(key, Integer.parseInt(value));
        } else {
            return Api.error("invalid_key", "未知设置");
        }
        return ApiServer.Response.json(Api.success());
    }

    /** The device's own settings (night mode, notifications, auto-repost), kept per user or device. */
    private ApiServer.Response collectSettings(ApiServer.Request r) throws Exception {
        String data = r.param("data");
        if (data == null || data.isEmpty()) {
            return Api.error("params_error", "缺少参数");
        }
        JsonNode json = Store.MAPPER.readTree(data);
        if (!(json instanceof ObjectNode)) {
            return Api.error("params_error", "参数错误");
        }
        String owner = Api.actor(r);
        if (owner == null) {
            return Api.error("params_error", "缺少设备");
        }
        // the app sends only the settings changed since its last send
        store().collectedSettings.computeIfAbsent(owner, k -> Store.MAPPER.createObjectNode()).setAll((ObjectNode) json);
        return ApiServer.Response.json(Api.success());
    }

    /** data.app: the app's settings; data.default: the user's, the defaults when default=1. */
    private ApiServer.Response appSettings(ApiServer.Request r) {
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.set("app", store().appSettings.deepCopy());
        ObjectNode user = store().defaultUserSettings.deepCopy();
        ObjectNode collected = store().collectedSettings.get(Api.actor(r));
        if (collected != null && r.longParam("default", 0) != 1) {
            if (collected.has("repost_digg")) {
                user.put("repost_digg", collected.path("repost_digg").asInt());
            }
            if (collected.has("repost_favor")) {
                user.put("repost_favor", collected.path("repost_favor").asInt());
            }
        }
        data.set("default", user);
        return Api.ok(data);
    }
}
