/*
 * Part of the backend stand-in (see ApiServer): posts beyond the start feed. Detail and counts,
 * digg/bury/favourite and other item actions, the lists the feed loader reads (a user's posts,
 * favourites, an event's posts, hot comments, followed users' posts, posts to review), review
 * votes, dislikes, publishing with its uploads, channels and subscriptions, events, shares, and
 * the web pages over posts (essence, my channels, search, a post's or an event's share page).
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

import javax.imageio.ImageIO;

final class FeedApi {

    private final Api api;

    FeedApi(Api api) {
        this.api = api;
    }

    void addRoutes(Map<String, ApiServer.Handler> routes, Map<String, ApiServer.Handler> prefixRoutes) {
        routes.put("/2/essay/zone/detail/", this::detail);
        routes.put("/*/stream/group_stats_data/v1/", this::groupStats);
        routes.put("/2/data/item_action/", this::itemAction);
        routes.put("/2/essay/zone/user/posts/", this::userPosts);
        routes.put("/2/data/get_favorites/", this::favorites);
        routes.put("/2/essay/zone/activity/essays/", this::activityPosts);
        routes.put("/2/essay/zone/god_comments/", this::godComments);
        routes.put("/*/dongtai/dongtai_list/v1/", this::followingPosts);
        routes.put("/2/essay/zone/auditing/list/", this::auditList);
        routes.put("/essay/auditing/action/", this::auditAction);
        routes.put("/2/essay/zone/dislike/", this::dislike);
        routes.put("/2/essay/zone/ugc/post/v2/", this::publish);
        routes.put("/2/essay/ugc/delete/", this::deletePost);
        routes.put("/*/file/upload/v1/image/", this::uploadImage);
        routes.put("/*/video/upload_info/", this::videoUploadInfo);
        routes.put("/*/file/upload/v1/video/", this::uploadVideo);
        prefixRoutes.put("/upload/", this::served);
        prefixRoutes.put("/video/", this::seededVideo);
        routes.put("/app/service/god_comment_image/", this::godCommentImage);
        routes.put("/2/essay/discovery/v3/", this::discovery);
        routes.put("/2/essay/zone/subscribe/", r -> subscribe(r, true));
        routes.put("/2/essay/zone/unsubscribe/", r -> subscribe(r, false));
        routes.put("/api/2/essay/zone/activities/", this::activities);
        routes.put("/2/essay/zone/activities/count/", this::activityCount);
        routes.put("/2/data/share_message/", this::shareMessage);
        routes.put("/2/data/v2/app_share/", this::appShare);
        routes.put("/in_app/essence_list/", this::essencePage);
        routes.put("/in_app/mybar_list/", this::myChannelsPage);
        routes.put("/search/essay/", this::searchPage);
        prefixRoutes.put("/share/", this::sharePage);
    }

    private Store store() {
        return api.store();
    }

    /** A live post by group_id, or null. */
    private ObjectNode livePost(ApiServer.Request r) {
        ObjectNode p = store().post(r.longParam("group_id", 0));
        return p == null || p.path("deleted").asBoolean() ? null : p;
    }

    static ApiServer.Response noPost() {
        return Api.error("group_not_exist", "内容不存在");
    }

    // ---- detail and counts

    private ApiServer.Response detail(ApiServer.Request r) {
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        ObjectNode data = api.postView(p, r);
        ObjectNode channel = store().channel(p.path("category_id").asLong());
        data.put("category_visible", channel != null && channel.path("visible").asBoolean());
        data.setAll(Api.feedback(p));
        return Api.ok(data);
    }

    private ApiServer.Response groupStats(ApiServer.Request r) {
        ArrayNode data = Store.MAPPER.createArrayNode();
        for (long id : Api.ids(r.param("group_ids"))) {
            ObjectNode p = store().post(id);
            if (p == null || p.path("deleted").asBoolean()) {
                continue;
            }
            long author = p.path("user").path("user_id").asLong();
            ObjectNode item = data.addObject();
            item.put("group_id", id);
            item.put("digg_count", p.path("digg_count").asInt());
            item.put("bury_count", p.path("bury_count").asInt());
            item.put("comment_count", p.path("comment_count").asInt());
            item.put("favorite_count", p.path("repin_count").asInt());
            item.put("is_following_author", r.user != null && store().follows(r.user.id, author));
            ObjectNode u = api.userView(author, r.user);
            if (u != null) {
                ObjectNode stats = item.putObject("user_stats");
                stats.put("ugc_count", u.path("ugc_count").asInt());
                stats.put("followers", u.path("followers").asInt());
                stats.put("followings", u.path("followings").asInt());
            }
        }
        return Api.ok(data);
    }

    // ---- item actions

    private ApiServer.Response itemAction(ApiServer.Request r) {
        String action = r.param("action");
        if (action == null || action.isEmpty()) {
            return Api.error("invalid_action", "缺少操作");
        }
        String platform = r.param("platform");
        String expired = null;
        if (platform != null && !platform.isEmpty()) {
            if (r.user == null) {
                return Api.notLoggedIn();
            }
            expired = UserApi.unboundPlatforms(r.user.node, platform);
        }
        if (r.param("url") != null && r.param("group_id") == null) {
            // An action on a web page: recorded as a share of its url.
            ObjectNode share = Store.MAPPER.createObjectNode();
            share.put("actor", Api.actor(r));
            share.put("action", action);
            share.put("url", r.param("url"));
            share.put("time", Api.now());
            store().shares.add(share);
            return ApiServer.Response.json(Api.success());
        }
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        String actor = Api.actor(r);
        String exist = null;
        switch (action) {
            case "digg":
            case "bury":
                if (Api.containsText(p.get("digg_users"), actor)) {
                    exist = "digg";
                } else if (Api.containsText(p.get("bury_users"), actor)) {
                    exist = "bury";
                } else {
                    Api.addTo(p, action + "_users", actor);
                    Api.add(p, action + "_count", 1);
                }
                break;
            case "repin":
                if (Api.addTo(p, "repin_users", actor)) {
                    Api.add(p, "repin_count", 1);
                    if (actor != null) {
                        (p.has("repin_times") ? (ObjectNode) p.get("repin_times") : p.putObject("repin_times"))
                                .put(actor, Api.now());
                    }
                } else {
                    exist = "repin";
                }
                break;
            case "unrepin":
                if (Api.removeFrom(p, "repin_users", actor)) {
                    Api.add(p, "repin_count", -1);
                    ((ObjectNode) p.get("repin_times")).remove(actor);
                }
                break;
            case "like":
                if (Api.addTo(p, "like_users", actor)) {
                    Api.add(p, "like_count", 1);
                } else {
                    exist = "like";
                }
                break;
            case "unlike":
                if (Api.removeFrom(p, "like_users", actor)) {
                    Api.add(p, "like_count", -1);
                }
                break;
            case "play":
                Api.add(p, "play_count", 1);
                break;
            case "download":
                Api.add(p, "download_count", 1);
                break;
            case "dislike":
                recordDislike(actor, p, "");
                break;
            case "undislike":
                store().dislikes.removeIf(d -> d.path("actor").asText().equals(actor)
                        && d.path("group_id").asLong() == p.path("group_id").asLong());
                break;
            case "comment":
            case "enter_bar":
            case "enter_detail":
                break;
            default:
                if (!action.startsWith("share")) {
                    return Api.error("invalid_action", "未知操作");
                }
                Api.add(p, "share_count", 1);
                ObjectNode share = Store.MAPPER.createObjectNode();
                share.put("actor", actor);
                share.put("action", action);
                share.put("group_id", p.path("group_id").asLong());
                share.put("time", Api.now());
                store().shares.add(share);
        }
        ObjectNode n = Api.success();
        if (exist != null) {
            n.put("action_exist", exist);
        }
        if (expired != null) {
            n.put("expired_platform", expired);
        }
        n.put("digg_count", p.path("digg_count").asInt());
        n.put("bury_count", p.path("bury_count").asInt());
        n.put("repin_count", p.path("repin_count").asInt());
        n.put("comment_count", p.path("comment_count").asInt());
        n.put("like_count", p.path("like_count").asInt());
        n.putObject("data");
        return ApiServer.Response.json(n);
    }

    private void recordDislike(String actor, ObjectNode p, String reasons) {
        ObjectNode d = Store.MAPPER.createObjectNode();
        d.put("actor", actor);
        d.put("group_id", p.path("group_id").asLong());
        d.put("category_id", p.path("category_id").asLong());
        d.put("reason_ids", reasons);
        d.put("time", Api.now());
        store().dislikes.add(d);
    }

    private ApiServer.Response dislike(ApiServer.Request r) {
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        recordDislike(Api.actor(r), p, r.param("reason_ids") == null ? "" : r.param("reason_ids"));
        return ApiServer.Response.json(Api.success());
    }

    // ---- lists read by the feed loader

    /**
     * One page of a list sorted newest first by key: newer than min_time (refresh) or older than
     * max_time (more), count at most. more[0] tells whether the list goes on.
     */
    static <T> List<T> page(List<T> sorted, ToLongFunction<T> key, ApiServer.Request r, boolean[] more) {
        long minTime = r.longParam("min_time", 0);
        long maxTime = r.longParam("max_time", 0);
        int count = (int) r.longParam("count", 20);
        List<T> page = new ArrayList<>();
        for (T item : sorted) {
            long t = key.applyAsLong(item);
            if ((minTime > 0 && t <= minTime) || (maxTime > 0 && t >= maxTime)) {
                continue;
            }
            if (page.size() == count) {
                more[0] = true;
                break;
            }
            page.add(item);
        }
        return page;
    }

    /** The answer of a post list: data{has_more, min_time, max_time, tip, data[{type, group}]}. */
    private ApiServer.Response postList(ApiServer.Request r, List<ObjectNode> posts, ToLongFunction<ObjectNode> key) {
        return Api.ok(postListData(r, posts, key));
    }

    private ObjectNode postListData(ApiServer.Request r, List<ObjectNode> posts, ToLongFunction<ObjectNode> key) {
        posts.removeIf(p -> !api.visible(p, r));
        posts.sort(Comparator.comparingLong(key).reversed());
        boolean[] more = {false};
        List<ObjectNode> page = page(posts, key, r, more);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_more", more[0]);
        ArrayNode items = data.putArray("data");
        for (ObjectNode p : page) {
            ObjectNode item = items.addObject();
            item.put("type", 1);
            item.set("group", api.postView(p, r));
            item.set("feedback", Api.feedback(p));
        }
        if (!page.isEmpty()) {
            data.put("min_time", key.applyAsLong(page.get(0)));
            data.put("max_time", key.applyAsLong(page.get(page.size() - 1)));
        }
        data.put("tip", page.isEmpty() ? "" : page.size() + "条新内容");
        return data;
    }

    private static long createTime(ObjectNode p) {
        return p.path("create_time").asLong();
    }

    /** The user a list is about: user_id, else the caller; 0 when neither. */
    private static long listUser(ApiServer.Request r) {
        long id = r.longParam("user_id", 0);
        return id > 0 ? id : r.user != null ? r.user.id : 0;
    }

    private ApiServer.Response userPosts(ApiServer.Request r) {
        long userId = listUser(r);
        if (userId == 0) {
            return Api.notLoggedIn();
        }
        if (store().user(userId) == null) {
            return UserApi.noUser();
        }
        boolean self = r.user != null && r.user.id == userId;
        List<ObjectNode> posts = new ArrayList<>();
        for (ObjectNode p : store().posts) {
            if (p.path("user").path("user_id").asLong() == userId && (self || !p.path("is_anonymous").asBoolean())) {
                posts.add(p);
            }
        }
        return postList(r, posts, FeedApi::createTime);
    }

    private ApiServer.Response favorites(ApiServer.Request r) {
        long userId = listUser(r);
        String actor = r.longParam("user_id", 0) > 0 ? String.valueOf(userId) : Api.actor(r);
        if (actor == null) {
            return Api.notLoggedIn();
        }
        List<ObjectNode> posts = new ArrayList<>();
        for (ObjectNode p : store().posts) {
            if (p.path("repin_times").has(actor)) {
                posts.add(p);
            }
        }
        return postList(r, posts, p -> p.path("repin_times").path(actor).asLong());
    }

    private ApiServer.Response activityPosts(ApiServer.Request r) {
        long id = r.longParam("activity_id", 0);
        if (store().activity(id) == null) {
            return Api.error("activity_not_exist", "活动不存在");
        }
        List<ObjectNode> posts = new ArrayList<>();
        for (ObjectNode p : store().posts) {
            if (p.path("activity_id").asLong() == id) {
                posts.add(p);
            }
        }
        if (r.longParam("order_type", 1) == 2) {
            // Hottest first: one page of the most digged posts.
            posts.removeIf(p -> !api.visible(p, r));
            posts.sort(Comparator.comparingLong((ObjectNode p) -> p.path("digg_count").asLong()).reversed());
            int count = (int) r.longParam("count", 20);
            ObjectNode data = Store.MAPPER.createObjectNode();
            data.put("has_more", false);
            ArrayNode items = data.putArray("data");
            for (ObjectNode p : posts.subList(0, Math.min(count, posts.size()))) {
                ObjectNode item = items.addObject();
                item.put("type", 1);
                item.set("group", api.postView(p, r));
                item.set("feedback", Api.feedback(p));
            }
            data.put("tip", "");
            data.set("activity", api.activityView(store().activity(id), r));
            return Api.ok(data);
        }
        ObjectNode data = postListData(r, posts, FeedApi::createTime);
        data.set("activity", api.activityView(store().activity(id), r));
        return Api.ok(data);
    }

    private ApiServer.Response followingPosts(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        List<ObjectNode> posts = new ArrayList<>();
        for (ObjectNode p : store().posts) {
            if (store().follows(r.user.id, p.path("user").path("user_id").asLong())
                    && !p.path("is_anonymous").asBoolean()) {
                posts.add(p);
            }
        }
        return postList(r, posts, FeedApi::createTime);
    }

    /** Posts the app's users sent that the caller has neither written nor voted on yet. */
    private ApiServer.Response auditList(ApiServer.Request r) {
        String actor = Api.actor(r);
        List<ObjectNode> posts = new ArrayList<>();
        for (ObjectNode p : store().posts) {
            if (p.path("ugc").asBoolean() && !Api.containsText(p.get("audit_users"), actor)
                    && (r.user == null || p.path("user").path("user_id").asLong() != r.user.id)) {
                posts.add(p);
            }
        }
        return postList(r, posts, FeedApi::createTime);
    }

    /** Action 8 funny, 6 not funny, 9 to 14 a report reason; one vote per post and caller. */
    private ApiServer.Response auditAction(ApiServer.Request r) {
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        int action = (int) r.longParam("action", 0);
        if (action != 8 && action != 6 && (action < 9 || action > 14)) {
            return Api.error("invalid_action", "未知操作");
        }
        if (Api.addTo(p, "audit_users", Api.actor(r))) {
            if (action == 8) {
                Api.add(p, "digg_count", 1);
            } else if (action == 6) {
                Api.add(p, "bury_count", 1);
            } else {
                ObjectNode report = Store.MAPPER.createObjectNode();
                report.put("kind", "item");
                report.put("actor", Api.actor(r));
                report.put("group_id", p.path("group_id").asLong());
                report.put("report_type", action);
                report.put("time", Api.now());
                store().reports.add(report);
            }
        }
        ObjectNode n = Api.success();
        n.put("digg_count", p.path("digg_count").asInt());
        n.put("bury_count", p.path("bury_count").asInt());
        return ApiServer.Response.json(n);
    }

    // ---- hot comments

    static boolean isHot(ObjectNode c) {
        return c.path("digg_count").asInt() >= 3;
    }

    private ApiServer.Response godComments(ApiServer.Request r) {
        List<ObjectNode> hot = new ArrayList<>();
        for (ObjectNode c : store().comments) {
            ObjectNode p = store().post(c.path("group_id").asLong());
            if (!c.path("deleted").asBoolean() && isHot(c) && p != null && api.visible(p, r)) {
                hot.add(c);
            }
        }
        hot.sort(Comparator.comparingLong(FeedApi::createTime).reversed());
        boolean[] more = {false};
        List<ObjectNode> page = page(hot, FeedApi::createTime, r, more);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_more", more[0]);
        ArrayNode items = data.putArray("data");
        for (ObjectNode c : page) {
            ObjectNode item = items.addObject();
            item.put("type", 1);
            ObjectNode p = store().post(c.path("group_id").asLong());
            item.set("group", api.postView(p, r));
            item.set("comment", CommentApi.view(api, c, r));
        }
        if (!page.isEmpty()) {
            data.put("min_time", createTime(page.get(0)));
            data.put("max_time", createTime(page.get(page.size() - 1)));
        }
        data.put("tip", "");
        return Api.ok(data);
    }

    /** A picture of the post and its most digged hot comment, to share. */
    private ApiServer.Response godCommentImage(ApiServer.Request r) throws Exception {
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        ObjectNode best = null;
        for (ObjectNode c : store().comments) {
            if (c.path("group_id").asLong() == p.path("group_id").asLong() && !c.path("deleted").asBoolean()
                    && isHot(c) && (best == null || c.path("digg_count").asInt() > best.path("digg_count").asInt())) {
                best = c;
            }
        }
        if (best == null) {
            return Api.error("no_god_comment", "没有神评论");
        }
        ObjectNode author = store().user(best.path("user_id").asLong());
        String[] texts = {p.path("content").asText(),
                (author == null ? "" : author.path("name").asText()) + ": " + best.path("text").asText()};
        // An upright card, at least twice as tall as wide: the share screen lays it out at screen width
        // and at least as tall as the space below its bars, so a low card would be cropped at the sides.
        int width = 480;
        int margin = 24;
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 24);
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
        List<String> rows = new ArrayList<>();
        for (String text : texts) {
            rows.addAll(wrap(text, metrics, width - 2 * margin));
            rows.add("");
        }
        int height = Math.max(2 * width, 2 * margin + rows.size() * metrics.getHeight());
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(font);
        for (int i = 0; i < rows.size(); i++) {
            g.drawString(rows.get(i), margin, margin + i * metrics.getHeight() + metrics.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Store.Upload u = saveUpload(store(), 0, "image", "image/png", out.toByteArray());
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("url", uploadUrl(u));
        data.put("width", u.width);
        data.put("height", u.height);
        return Api.ok(data);
    }

    /** The text's lines, broken between characters where the next one would pass the width. */
    static List<String> wrap(String text, FontMetrics metrics, int width) {
        List<String> rows = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < paragraph.length(); i = paragraph.offsetByCodePoints(i, 1)) {
                String next = new String(Character.toChars(paragraph.codePointAt(i)));
                if (row.length() > 0 && metrics.stringWidth(row + next) > width) {
                    rows.add(row.toString());
                    row.setLength(0);
                }
                row.append(next);
            }
            rows.add(row.toString());
        }
        return rows;
    }

    // ---- publishing and uploads

    static String uploadUrl(Store.Upload u) {
        return "http://cdn.example/upload/" + u.id;
    }

    /** An upload as the image JSON posts carry: uri, size and url_list. */
    static ObjectNode imageNode(Store.Upload u) {
        ObjectNode n = Store.MAPPER.createObjectNode();
        n.put("uri", "upload/" + u.id);
        n.put("width", u.width);
        n.put("height", u.height);
        n.putArray("url_list").addObject().put("url", uploadUrl(u));
        return n;
    }

    static Store.Upload saveUpload(Store store, long owner, String kind, String contentType, byte[] bytes) {
        Store.Upload u = new Store.Upload();
        u.id = store.newId();
        u.owner = owner;
        u.kind = kind;
        u.contentType = contentType;
        u.bytes = bytes;
        if (bytes != null && kind.endsWith("image")) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                if (img != null) {
                    u.width = img.getWidth();
                    u.height = img.getHeight();
                }
            } catch (Exception ignored) {
            }
        }
        store.uploads.put(u.id, u);
        return u;
    }

    /** The image file of a request, or null when it is missing or no image. */
    static Store.Upload saveImage(Store store, ApiServer.Request r, String field, String kind) {
        byte[] bytes = r.files.get(field);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        boolean gif = bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F';
        Store.Upload u = saveUpload(store, r.user.id, kind, gif ? "image/gif" : "image/jpeg", bytes);
        if (u.width == 0) {
            store.uploads.remove(u.id);
            return null;
        }
        if (!gif && bytes[0] == (byte) 0x89 && bytes[1] == 'P') {
            u.contentType = "image/png";
        }
        return u;
    }

    private ApiServer.Response uploadImage(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        Store.Upload u = saveImage(store(), r, "file", "image");
        if (u == null) {
            return Api.error("image_invalid", "图片无效");
        }
        ObjectNode data = imageNode(u);
        data.put("material_id", u.id);
        return Api.ok(data);
    }

    /** A video upload in two steps: this gives the place to send the file to. */
    private ApiServer.Response videoUploadInfo(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        Store.Upload u = saveUpload(store(), r.user.id, "video", "video/mp4", null);
        String prefix = r.path.substring(0, r.path.indexOf('/', 1));
        String host = r.header("Host") == null ? "api.example" : r.header("Host");
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("material_id", u.id);
        data.put("upload_url", "http://" + host + prefix + "/file/upload/v1/video/?material_id=" + u.id);
        return Api.ok(data);
    }

    private ApiServer.Response uploadVideo(ApiServer.Request r) {
        Store.Upload u = store().uploads.get(r.longParam("material_id", 0));
        if (u == null || !"video".equals(u.kind) || (r.user != null && r.user.id != u.owner)) {
            return Api.error("material_not_exist", "上传地址无效");
        }
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) {
            return Api.error("video_invalid", "视频无效");
        }
        u.bytes = bytes;
        u.posterDelay = (int) r.longParam("poster_delay", 0);
        readMp4(store(), u);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("material_id", u.id);
        return Api.ok(data);
    }

    /**
     * What an uploaded MP4 tells without a decoder: its length (mvhd), and for a first track of
     * raw 4:2:0 frames (I420) the luma of the frame at the poster delay, kept as the cover picture.
     */
    private static void readMp4(Store store, Store.Upload u) {
        ByteBuffer b = ByteBuffer.wrap(u.bytes);
        Map<String, Integer> at = new HashMap<>();
        boxes(b, 0, u.bytes.length, at);
        Integer mvhd = at.get("mvhd");
        if (mvhd == null) {
            return;
        }
        boolean v1 = b.get(mvhd) == 1;
        long duration = v1 ? b.getLong(mvhd + 24) : b.getInt(mvhd + 16) & 0xffffffffL;
        u.duration = (int) Math.round((double) duration / b.getInt(mvhd + (v1 ? 20 : 12)));
        Integer stsd = at.get("stsd");
        if (stsd == null || !"I420".equals(new String(u.bytes, stsd + 12, 4, StandardCharsets.US_ASCII))) {
            return;
        }
        int w = b.getShort(stsd + 40) & 0xffff;
        int h = b.getShort(stsd + 42) & 0xffff;
        int mdhd = at.get("mdhd");
        long scale = b.getInt(mdhd + (b.get(mdhd) == 1 ? 20 : 12));
        int stsz = at.get("stsz");
        int size = b.getInt(stsz + 4);
        int count = b.getInt(stsz + 8);
        int frame = (int) Math.min(count - 1, Math.max(0, u.posterDelay) * scale / b.getInt(at.get("stts") + 12));
        int perChunk = b.getInt(at.get("stsc") + 12);
        int offset = b.getInt(at.get("stco") + 8 + 4 * (frame / perChunk)) + frame % perChunk * size;
        if (size != w * h * 3 / 2) {
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        img.getRaster().setDataElements(0, 0, w, h, Arrays.copyOfRange(u.bytes, offset, offset + w * h));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            return;
        }
        u.cover = saveUpload(store, u.owner, "image", "image/png", out.toByteArray());
    }

    /** The offset of the content of each box type's first box, through the boxes that hold a track's tables. */
    private static void boxes(ByteBuffer b, int from, int to, Map<String, Integer> at) {
        while (from + 8 <= to) {
            int size = b.getInt(from);
            String type = new String(b.array(), from + 4, 4, StandardCharsets.US_ASCII);
            if (size < 8 || size > to - from) {
                return;
            }
            at.putIfAbsent(type, from + 8);
            if (type.matches("moov|trak|mdia|minf|stbl")) {
                boxes(b, from + 8, from + size, at);
            }
            from += size;
        }
    }

    /** An uploaded file, by /upload/<id>. */
    /** /video/<name>.mp4: the clip a seeded post names in one of its video url lists. */
    private ApiServer.Response seededVideo(ApiServer.Request r) {
        for (ObjectNode p : store().posts) {
            for (String quality : new String[] {"360p_video", "720p_video"}) {
                for (com.fasterxml.jackson.databind.JsonNode u : p.path(quality).path("url_list")) {
                    if (u.path("url").asText().endsWith(r.path)) {
                        ApiServer.Response resp = new ApiServer.Response();
                        // The body is a one-line text naming the quality and the post, not video
                        // data, though it is sent as video/mp4, so a player given this URL gets no
                        // playable clip, unlike a video host, which returns the MP4 file itself.
                        resp.body = ("mp4 " + quality + " of " + p.path("group_id").asLong()).getBytes();
                        resp.type = "video/mp4";
                        return resp;
                    }
                }
            }
        }
        return ApiServer.Response.status(404);
    }

    private ApiServer.Response served(ApiServer.Request r) {
        String name = r.path.substring("/upload/".length()).replaceAll("\\..*$", "");
        Store.Upload u;
        try {
            u = store().uploads.get(Long.parseLong(name));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null || u.bytes == null) {
            return ApiServer.Response.status(404);
        }
        ApiServer.Response resp = new ApiServer.Response();
        resp.body = u.bytes;
        resp.type = u.contentType;
        return resp;
    }

    private ApiServer.Response publish(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        if (r.user.node.path("banned").asBoolean()) {
            return Api.error("user_ban_error", "你已被禁止发布");
        }
        String text = r.param("text") == null ? "" : r.param("text").trim();
        List<Long> materialIds = Api.ids(r.param("material_id"));
        int contentType = (int) r.longParam("content_type", 0);
        if (text.isEmpty() && materialIds.isEmpty()) {
            return Api.error("content_empty", "内容不能为空");
        }
        List<Store.Upload> materials = new ArrayList<>();
        for (long id : materialIds) {
            Store.Upload u = store().uploads.get(id);
            boolean wanted = contentType == 2 ? u != null && "video".equals(u.kind) && u.bytes != null
                    : u != null && "image".equals(u.kind);
            if (!wanted || u.owner != r.user.id) {
                return Api.error("content_type_error", "内容类型错误");
            }
            materials.add(u);
        }
        if (contentType == 2 && materials.size() != 1) {
            return Api.error("content_type_error", "内容类型错误");
        }
        long activityId = r.longParam("activity_id", -1);
        ObjectNode activity = activityId > 0 ? store().activity(activityId) : null;
        if (activityId > 0) {
            if (activity == null) {
                return Api.error("activity_not_exist", "活动不存在");
            }
            if (activity.path("end_time").asLong() < Api.now()) {
                return Api.error("activity_end", "活动已结束");
            }
        }
        long categoryId = r.longParam("category_id", -1);
        if (categoryId <= 0) {
            categoryId = activity != null ? activity.path("category_id").asLong() : 1;
        }
        ObjectNode channel = store().channel(categoryId);
        if (channel == null) {
            return Api.error("category_not_exist", "频道不存在");
        }
        if (postedTooFast(r.user.id)) {
            return Api.error("ugc_post_too_fast", "发布太频繁，请稍后再试");
        }
        for (ObjectNode p : store().posts) {
            if (p.path("user").path("user_id").asLong() == r.user.id && !p.path("deleted").asBoolean()
                    && p.path("content").asText().equals(text)
                    && Api.ids(p.path("material_ids").toString().replaceAll("[\\[\\]]", "")).equals(materialIds)) {
                ObjectNode n = Api.errorNode("antispam_error", "请勿重复发布");
                n.put("duplicate_id", p.path("group_id").asLong());
                return ApiServer.Response.json(n);
            }
        }
        ObjectNode p = Store.MAPPER.createObjectNode();
        long id = store().newId();
        p.put("group_id", id);
        p.put("content", text);
        p.put("create_time", Api.now());
        p.put("category_id", categoryId);
        p.put("category_name", channel.path("name").asText());
        ObjectNode user = p.putObject("user");
        user.put("user_id", r.user.id);
        user.put("name", r.user.node.path("name").asText());
        user.put("avatar_url", r.user.node.path("avatar_url").asText());
        for (String count : new String[] {"digg_count", "bury_count", "comment_count", "repin_count", "share_count"}) {
            p.put(count, 0);
        }
        p.put("is_anonymous", r.longParam("is_anonymous", 0) == 1);
        p.put("ugc", true);
        p.put("tag", r.param("tag") == null ? "" : r.param("tag"));
        p.set("material_ids", materialIdsNode(materialIds));
        if (activity != null) {
            p.put("activity_id", activityId);
        }
        String city = UserApi.city(r);
        if (city != null) {
            p.put("city", city);
        }
        double[] here = UserApi.here(r);
        if (here != null) {
            p.putObject("location").put("latitude", here[0]).put("longitude", here[1]);
        }
        String artwork = r.param("artwork_meta");
        if (artwork != null) {
            try {
                p.set("artwork_meta", Store.MAPPER.readTree(artwork));
            } catch (Exception e) {
                return Api.error("artwork_meta_invalid", "参数错误");
            }
        }
        if (contentType == 2) {
            Store.Upload video = materials.get(0);
            p.put("is_video", true);
            p.put("play_count", 0);
            p.put("duration", video.duration);
            ObjectNode v = p.putObject("360p_video");
            v.putArray("url_list").addObject().put("url", uploadUrl(video));
            p.set("large_cover", video.cover != null ? imageNode(video.cover) : coverNode(video, 480, 270));
            p.set("medium_cover", video.cover != null ? imageNode(video.cover) : coverNode(video, 240, 135));
        } else if (materials.size() == 1) {
            Store.Upload img = materials.get(0);
            p.put("is_gif", "image/gif".equals(img.contentType));
            p.set("large_image", imageNode(img));
            p.set("middle_image", imageNode(img));
        } else if (materials.size() > 1) {
            p.put("is_multi_image", true);
            ArrayNode thumbs = p.putArray("thumb_image_list");
            ArrayNode large = p.putArray("large_image_list");
            for (Store.Upload img : materials) {
                thumbs.add(imageNode(img));
                large.add(imageNode(img).put("is_gif", "image/gif".equals(img.contentType)));
            }
        }
        store().posts.add(p);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("group_id", id);
        return Api.ok(data);
    }

    /** At most POSTS_PER_MINUTE posts of one user within the last minute. */
    private static final int POSTS_PER_MINUTE = 5;

    private boolean postedTooFast(long userId) {
        long since = Api.now() - 60;
        int recent = 0;
        for (ObjectNode p : store().posts) {
            if (p.path("user").path("user_id").asLong() == userId && p.path("create_time").asLong() > since) {
                recent++;
            }
        }
        return recent >= POSTS_PER_MINUTE;
    }

    private static ArrayNode materialIdsNode(List<Long> ids) {
        ArrayNode a = Store.MAPPER.createArrayNode();
        ids.forEach(a::add);
        return a;
    }

    /** A video's cover where no frame can be read here (a coded one): a plain picture named after the video. */
    private static ObjectNode coverNode(Store.Upload video, int w, int h) {
        ObjectNode n = Store.MAPPER.createObjectNode();
        n.put("uri", "upload/" + video.id + "/cover");
        n.put("width", w);
        n.put("height", h);
        String colour = String.format("%06x", (int) (video.id * 2654435761L) & 0xffffff);
        n.putArray("url_list").addObject().put("url", "http://cdn.example/img/" + colour + "-" + w + "x" + h + ".png");
        return n;
    }

    private ApiServer.Response deletePost(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        if (p.path("user").path("user_id").asLong() != r.user.id) {
            return Api.error("permission_denied", "只能删除自己的内容");
        }
        p.put("deleted", true);
        return ApiServer.Response.json(Api.success());
    }

    // ---- channels, subscriptions, events

    /** A channel with its post counts, in all and since today began, from its live posts. */
    private ObjectNode channelView(ObjectNode c) {
        ObjectNode v = c.deepCopy();
        v.remove("subscribers");
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int total = 0;
        int todays = 0;
        for (ObjectNode p : store().posts) {
            if (p.path("category_id").asLong() == c.path("id").asLong() && !p.path("deleted").asBoolean()) {
                total++;
                todays += createTime(p) >= today ? 1 : 0;
            }
        }
        v.put("total_updates", total);
        v.put("today_updates", todays);
        return v;
    }

    private ApiServer.Response discovery(ApiServer.Request r) {
        String actor = Api.actor(r);
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode list = data.putObject("categories").putArray("category_list");
        ArrayNode mine = data.putArray("my_category_list");
        for (ObjectNode c : store().channels) {
            list.add(channelView(c));
            if (Api.containsText(c.get("subscribers"), actor)) {
                mine.add(channelView(c));
            }
        }
        ObjectNode rotate = data.putObject("rotate_banner");
        ArrayNode banners = rotate.putArray("banners");
        store().banners.forEach(b -> banners.add(b.deepCopy()));
        rotate.put("count", banners.size());
        return Api.ok(data);
    }

    private ApiServer.Response subscribe(ApiServer.Request r, boolean subscribe) {
        ObjectNode c = store().channel(r.longParam("category_id", 0));
        if (c == null) {
            return Api.error("category_not_exist", "频道不存在");
        }
        String actor = Api.actor(r);
        if (actor == null) {
            return Api.notLoggedIn();
        }
        if (subscribe ? Api.addTo(c, "subscribers", actor) : Api.removeFrom(c, "subscribers", actor)) {
            Api.add(c, "subscribe_count", subscribe ? 1 : -1);
        }
        return ApiServer.Response.json(Api.success());
    }

    private List<ObjectNode> startedActivities() {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode a : store().activities) {
            if (a.path("start_time").asLong() <= Api.now()) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((ObjectNode a) -> a.path("start_time").asLong()).reversed());
        return list;
    }

    private ApiServer.Response activities(ApiServer.Request r) {
        boolean[] more = {false};
        List<ObjectNode> page = page(startedActivities(), a -> a.path("start_time").asLong(), r, more);
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_more", more[0]);
        ArrayNode items = data.putArray("data");
        page.forEach(a -> items.add(api.activityView(a, r)));
        if (!page.isEmpty()) {
            data.put("min_time", page.get(page.size() - 1).path("start_time").asLong());
            data.put("max_time", page.get(0).path("start_time").asLong());
        }
        return Api.ok(data);
    }

    private ApiServer.Response activityCount(ApiServer.Request r) {
        long minTime = r.longParam("min_time", 0);
        int n = 0;
        for (ObjectNode a : startedActivities()) {
            n += a.path("start_time").asLong() > minTime ? 1 : 0;
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("count", n);
        data.put("tips", n > 0 ? n + "个新活动" : "");
        return Api.ok(data);
    }

    // ---- shares

    /** A post shared to a linked platform through the server. */
    private ApiServer.Response shareMessage(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        String platform = r.param("platform");
        String unbound = UserApi.unboundPlatforms(r.user.node, platform == null ? "" : platform);
        if (platform == null || unbound != null) {
            ObjectNode n = Api.errorNode("session_expired", "请先绑定" + platform);
            n.put("expired_platform", unbound == null ? "" : unbound);
            return ApiServer.Response.json(n);
        }
        ObjectNode p = livePost(r);
        if (p == null) {
            return noPost();
        }
        Api.add(p, "share_count", 1);
        ObjectNode share = Store.MAPPER.createObjectNode();
        share.put("actor", Api.actor(r));
        share.put("action", "share_message");
        share.put("platform", platform);
        share.put("group_id", p.path("group_id").asLong());
        share.put("text", r.param("text") == null ? "" : r.param("text"));
        share.put("time", Api.now());
        store().shares.add(share);
        return ApiServer.Response.json(Api.success());
    }

    /** The app itself shared to a platform after signing in with it. */
    private ApiServer.Response appShare(ApiServer.Request r) {
        ObjectNode share = Store.MAPPER.createObjectNode();
        share.put("actor", Api.actor(r));
        share.put("action", "app_share");
        share.put("platform", r.param("platform") == null ? "" : r.param("platform"));
        share.put("time", Api.now());
        store().shares.add(share);
        return ApiServer.Response.json(Api.success());
    }

    // ---- web pages over posts

    static ApiServer.Response html(String title, CharSequence body) {
        ApiServer.Response resp = new ApiServer.Response();
        resp.type = "text/html; charset=utf-8";
        resp.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return resp;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String postLink(ObjectNode p) {
        return "<li><a href=\"sslocal://detail?groupid=" + p.path("group_id").asLong() + "\">"
                + escape(p.path("content").asText()) + "</a> (" + p.path("digg_count").asInt() + ")</li>";
    }

    /** The most digged posts. */
    private ApiServer.Response essencePage(ApiServer.Request r) {
        List<ObjectNode> posts = api.newestFirst(p -> api.visible(p, r));
        posts.sort(Comparator.comparingLong((ObjectNode p) -> p.path("digg_count").asLong()).reversed());
        StringBuilder b = new StringBuilder("<h1>精华</h1><ul>");
        posts.subList(0, Math.min(10, posts.size())).forEach(p -> b.append(postLink(p)));
        return html("精华", b.append("</ul>"));
    }

    /**
     * The page side of the app's JS bridge: a call is queued and the app told, which then asks for
     * the queue. The page first configures itself as the client "in-app-pages" (seed's js_clients).
     */
    static final String BRIDGE = "<script>var ToutiaoJSBridge={q:[],n:0,"
            + "call:function(f,p){this.q.push({__msg_type:'call',__callback_id:f+'-'+(++this.n),func:f,params:p,JSSDK:2});"
            + "location.href='bytedance://dispatch_message/';},"
            + "_fetchQueue:function(){var s=JSON.stringify(this.q);this.q=[];"
            + "location.href='bytedance://private/setresult/SCENE_FETCHQUEUE&'+btoa(unescape(encodeURIComponent(s)));},"
            + "_handleMessageFromToutiao:function(m){}};"
            + "ToutiaoJSBridge.call(\"config\",{\"client_id\":\"in-app-pages\"});</script>";

    /** The channels the caller subscribed to; a channel's link opens it through the JS bridge. */
    private ApiServer.Response myChannelsPage(ApiServer.Request r) {
        String actor = Api.actor(r);
        StringBuilder b = new StringBuilder(BRIDGE + "<h1>我的订阅</h1><ul>");
        for (ObjectNode c : store().channels) {
            if (Api.containsText(c.get("subscribers"), actor)) {
                b.append("<li><a href='javascript:ToutiaoJSBridge.call(\"goto_category_page\",{\"category_id\":")
                        .append(c.path("id").asLong()).append("})'>")
                        .append(escape(c.path("name").asText())).append("</a></li>");
            }
        }
        return html("我的订阅", b.append("</ul>"));
    }

    /** The search page's listener: the app's joke:search event reloads the page with its keyword. */
    private static final String SEARCH_LISTENER = "<script>var ToutiaoJSBridge={_handleMessageFromToutiao:function(m){"
            + "if(m.__event_id==\"joke:search\")location.href=\"/search/essay/?keyword=\"+encodeURIComponent(m.__params.keyword);}};</script>";

    /** Posts whose text holds the keyword, newest first. */
    private ApiServer.Response searchPage(ApiServer.Request r) {
        String keyword = r.param("keyword") == null ? "" : r.param("keyword").trim();
        StringBuilder b = new StringBuilder(SEARCH_LISTENER + "<form action=\"/search/essay/\"><input name=\"keyword\" value=\"")
                .append(escape(keyword)).append("\"><button>搜索</button></form><ul>");
        if (!keyword.isEmpty()) {
            for (ObjectNode p : api.newestFirst(p -> api.visible(p, r) && p.path("content").asText().contains(keyword))) {
                b.append(postLink(p));
            }
        }
        return html("搜索", b.append("</ul>"));
    }

    /** What a post's or an event's share_url shows: /share/group/<id>/ or /share/activity/<id>/. */
    private ApiServer.Response sharePage(ApiServer.Request r) {
        String[] parts = r.path.split("/");
        String kind = parts.length == 4 && parts[3].matches("\\d{1,18}") ? parts[2] : "";
        ObjectNode p = kind.equals("group") ? store().post(Long.parseLong(parts[3])) : null;
        ObjectNode a = kind.equals("activity") ? store().activity(Long.parseLong(parts[3])) : null;
        ObjectNode item = p != null && !p.path("deleted").asBoolean() ? p : a;
        if (item == null) {
            return ApiServer.Response.status(404);
        }
        String title = item.path(item == p ? "content" : "title").asText();
        StringBuilder b = new StringBuilder("<h1>").append(escape(title)).append("</h1>");
        if (item == a) {
            b.append("<p>").append(escape(a.path("text").asText())).append("</p>");
        }
        List<com.fasterxml.jackson.databind.JsonNode> images = new ArrayList<>();
        item.path("large_image_list").forEach(images::add);
        for (String f : new String[] {"large_image", "large_cover", "image"}) {
            images.add(item.path(f));
        }
        for (com.fasterxml.jackson.databind.JsonNode image : images) {
            if (image.path("url_list").has(0)) {
                b.append("<img src=\"").append(escape(image.path("url_list").path(0).path("url").asText())).append("\">");
            }
        }
        return html(title, b);
    }
}
