/*
 * Part of the backend stand-in (see ApiServer): comments (lists of hot, recent and friends'
 * comments, posting and replying, digg/bury, deleting) and the reports on posts, comments and
 * users.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CommentApi {

    private final Api api;

    CommentApi(Api api) {
        this.api = api;
    }

    void addRoutes(Map<String, ApiServer.Handler> routes) {
        routes.put("/2/data/v4/get_comments/", this::comments);
        routes.put("/2/data/v2/post_message/", this::postMessage);
        routes.put("/2/data/comment_action/", this::commentAction);
        routes.put("/2/data/delete_comment/", this::deleteComment);
        routes.put("/2/essay/zone/report/item/", this::reportItem);
        routes.put("/2/essay/zone/report/comment/", this::reportComment);
        routes.put("/2/essay/zone/report/user/", this::reportUser);
    }

    private Store store() {
        return api.store();
    }

    /** A comment as the caller sees it; kept small, as post_message reads at most 1 KB. */
    static ObjectNode view(Api api, ObjectNode c, ApiServer.Request r) {
        Store s = api.store();
        ObjectNode v = Store.MAPPER.createObjectNode();
        long authorId = c.path("user_id").asLong();
        ObjectNode author = s.user(authorId);
        v.put("id", c.path("id").asLong());
        v.put("group_id", c.path("group_id").asLong());
        v.put("item_id", c.path("group_id").asLong());
        v.put("text", c.path("text").asText());
        v.put("create_time", c.path("create_time").asLong());
        v.put("user_id", authorId);
        v.put("user_name", author == null ? "" : author.path("name").asText());
        v.put("avatar_url", author == null ? "" : author.path("avatar_url").asText());
        v.put("user_verified", author != null && author.path("user_verified").asBoolean());
        v.put("digg_count", c.path("digg_count").asInt());
        v.put("bury_count", c.path("bury_count").asInt());
        String actor = Api.actor(r);
        v.put("user_digg", Api.containsText(c.get("digg_users"), actor) ? 1 : 0);
        v.put("user_bury", Api.containsText(c.get("bury_users"), actor) ? 1 : 0);
        List<ObjectNode> replies = new ArrayList<>();
        for (ObjectNode reply : s.comments) {
            if (reply.path("reply_to_comment_id").asLong() == c.path("id").asLong() && !reply.path("deleted").asBoolean()) {
                replies.add(reply);
            }
        }
        v.put("reply_count", replies.size());
        if (!replies.isEmpty()) {
            ArrayNode list = v.putArray("reply_comments");
            for (ObjectNode reply : replies.subList(Math.max(0, replies.size() - 2), replies.size())) {
                ObjectNode replier = s.user(reply.path("user_id").asLong());
                ObjectNode rv = list.addObject();
                rv.put("id", reply.path("id").asLong());
                rv.put("user_id", reply.path("user_id").asLong());
                rv.put("user_name", replier == null ? "" : replier.path("name").asText());
                rv.put("text", reply.path("text").asText());
            }
        }
        if (r.user != null && r.user.id != authorId) {
            v.put("is_blocking", s.blocks(r.user.id, authorId));
            v.put("is_blocked", s.blocks(authorId, r.user.id));
        }
        return v;
    }

    /**
     * tab 1 hot, 2 recent, 3 friends' (those the caller follows); -1 hot with the first recent
     * page, -2 all three. offset and count page the list the tab names (recent for -1 and -2).
     */
    private ApiServer.Response comments(ApiServer.Request r) {
        long groupId = r.longParam("group_id", 0);
        ObjectNode p = store().post(groupId);
        if (p == null || p.path("deleted").asBoolean()) {
            return FeedApi.noPost();
        }
        List<ObjectNode> all = new ArrayList<>();
        for (ObjectNode c : store().comments) {
            if (c.path("group_id").asLong() == groupId && !c.path("deleted").asBoolean()) {
                if (r.user == null || !store().blocks(r.user.id, c.path("user_id").asLong())) {
                    all.add(c);
                }
            }
        }
        all.sort(Comparator.comparingLong((ObjectNode c) -> c.path("create_time").asLong()).reversed());
        List<ObjectNode> hot = new ArrayList<>();
        List<ObjectNode> friends = new ArrayList<>();
        for (ObjectNode c : all) {
            if (FeedApi.isHot(c)) {
                hot.add(c);
            }
            if (r.user != null && store().follows(r.user.id, c.path("user_id").asLong())) {
                friends.add(c);
            }
        }
        hot.sort(Comparator.comparingLong((ObjectNode c) -> c.path("digg_count").asLong()).reversed());
        int tab = (int) r.longParam("tab", 2);
        int offset = (int) r.longParam("offset", 0);
        int count = (int) r.longParam("count", 20);
        List<ObjectNode> paged = tab == 1 ? hot : tab == 3 ? friends : all;
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("total_number", all.size());
        data.put("has_more", offset + count < paged.size());
        data.put("ban_comment", p.path("ban_comment").asBoolean());
        if (tab == 1 || tab < 0) {
            data.set("top_comments", views(tab == 1 ? slice(hot, offset, count) : hot, r));
        }
        if (tab == 2 || tab < 0) {
            data.set("recent_comments", views(slice(all, offset, count), r));
        }
        if (tab == 3 || tab == -2) {
            data.set("friend_comments", views(tab == 3 ? slice(friends, offset, count) : friends, r));
        }
        return Api.ok(data);
    }

    private static List<ObjectNode> slice(List<ObjectNode> list, int offset, int count) {
        return list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()));
    }

    private ArrayNode views(List<ObjectNode> comments, ApiServer.Request r) {
        ArrayNode a = Store.MAPPER.createArrayNode();
        comments.forEach(c -> a.add(view(api, c, r)));
        return a;
    }

    /**
     * is_comment 1 posts text as a comment (a reply with reply_to_comment_id); 0 only shares the
     * post to the platforms named. Platforms the account has no link to come back as
     * expired_platform.
     */
    private ApiServer.Response postMessage(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        ObjectNode p = store().post(r.longParam("group_id", 0));
        if (p == null || p.path("deleted").asBoolean()) {
            return FeedApi.noPost();
        }
        String platform = r.param("platform");
        String expired = platform == null || platform.isEmpty() ? null : UserApi.unboundPlatforms(r.user.node, platform);
        String text = r.param("text") == null ? "" : r.param("text").trim();
        ObjectNode data;
        if (!"0".equals(r.param("is_comment"))) {
            if (text.isEmpty()) {
                return Api.error("comment_empty", "评论不能为空");
            }
            if (text.length() > 400) {
                return Api.error("comment_too_long", "评论太长了");
            }
            long author = p.path("user").path("user_id").asLong();
            if (store().blocks(author, r.user.id)) {
                return Api.error("user_blocked", "对方已将你拉黑");
            }
            if (p.path("ban_comment").asBoolean()) {
                return Api.error("comment_banned", "该内容禁止评论");
            }
            long replyTo = r.longParam("reply_to_comment_id", 0);
            ObjectNode parent = replyTo > 0 ? store().comment(replyTo) : null;
            if (replyTo > 0 && (parent == null || parent.path("group_id").asLong() != p.path("group_id").asLong())) {
                return Api.error("comment_not_exist", "评论不存在");
            }
            ObjectNode c = Store.MAPPER.createObjectNode();
            c.put("id", store().newId());
            c.put("group_id", p.path("group_id").asLong());
            c.put("user_id", r.user.id);
            c.put("text", text);
            c.put("create_time", Api.now());
            c.put("digg_count", 0);
            c.put("bury_count", 0);
            if (parent != null) {
                c.put("reply_to_comment_id", replyTo);
            }
            store().comments.add(c);
            Api.add(p, "comment_count", 1);
            if (parent != null) {
                MessageApi.notify(store(), parent.path("user_id").asLong(), r.user.id, 32, p, c, parent);
            } else {
                MessageApi.notify(store(), author, r.user.id, 20, p, c, null);
            }
            data = view(api, c, r);
        } else {
            ObjectNode share = Store.MAPPER.createObjectNode();
            long id = store().newId();
            share.put("actor", Api.actor(r));
            share.put("action", r.param("action") == null ? "share" : r.param("action"));
            share.put("platform", platform == null ? "" : platform);
            share.put("group_id", p.path("group_id").asLong());
            share.put("time", Api.now());
            store().shares.add(share);
            data = Store.MAPPER.createObjectNode();
            data.put("id", id);
            data.put("group_id", p.path("group_id").asLong());
            data.put("text", text);
            data.put("user_id", r.user.id);
        }
        ObjectNode n = Api.success();
        n.set("data", data);
        if (expired != null) {
            n.put("expired_platform", expired);
        }
        return ApiServer.Response.json(n);
    }

    /** digg or bury, once per caller and comment; the other one then exists already. */
    private ApiServer.Response commentAction(ApiServer.Request r) {
        ObjectNode c = store().comment(r.longParam("comment_id", 0));
        if (c == null) {
            return Api.error("comment_not_exist", "评论不存在");
        }
        String action = r.param("action");
        if (!"digg".equals(action) && !"bury".equals(action)) {
            return Api.error("invalid_action", "未知操作");
        }
        String actor = Api.actor(r);
        String exist = null;
        if (Api.containsText(c.get("digg_users"), actor)) {
            exist = "digg";
        } else if (Api.containsText(c.get("bury_users"), actor)) {
            exist = "bury";
        } else {
            Api.addTo(c, action + "_users", actor);
            Api.add(c, action + "_count", 1);
            if ("digg".equals(action) && r.user != null) {
                ObjectNode p = store().post(c.path("group_id").asLong());
                MessageApi.notify(store(), c.path("user_id").asLong(), r.user.id, 40, p, c, null);
            }
        }
        ObjectNode n = Api.success();
        if (exist != null) {
            n.put("action_exist", exist);
        }
        n.put("digg_count", c.path("digg_count").asInt());
        n.put("bury_count", c.path("bury_count").asInt());
        n.put("user_digg", Api.containsText(c.get("digg_users"), actor) ? 1 : 0);
        n.put("user_bury", Api.containsText(c.get("bury_users"), actor) ? 1 : 0);
        return ApiServer.Response.json(n);
    }

    /** The comment's author or the post's author may delete it. */
    private ApiServer.Response deleteComment(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        ObjectNode c = store().comment(r.longParam("comment_id", 0));
        if (c == null) {
            return Api.error("comment_not_exist", "评论不存在");
        }
        ObjectNode p = store().post(c.path("group_id").asLong());
        long postAuthor = p == null ? 0 : p.path("user").path("user_id").asLong();
        if (c.path("user_id").asLong() != r.user.id && postAuthor != r.user.id) {
            return Api.error("permission_denied", "只能删除自己的评论");
        }
        c.put("deleted", true);
        if (p != null) {
            Api.add(p, "comment_count", -1);
        }
        return ApiServer.Response.json(Api.success());
    }

    // ---- reports

    private ObjectNode report(String kind, ApiServer.Request r) {
        ObjectNode report = Store.MAPPER.createObjectNode();
        report.put("kind", kind);
        report.put("actor", Api.actor(r));
        report.put("time", Api.now());
        store().reports.add(report);
        return report;
    }

    /** The post report comes as a JSON body (gzip on the wire). */
    private ApiServer.Response reportItem(ApiServer.Request r) throws Exception {
        byte[] body = r.files.get("body");
        JsonNode json = body == null ? null : Store.MAPPER.readTree(body);
        if (json == null || !json.has("group_id")) {
            return Api.error("params_error", "缺少参数");
        }
        ObjectNode p = store().post(json.path("group_id").asLong());
        if (p == null || p.path("deleted").asBoolean()) {
            return FeedApi.noPost();
        }
        ObjectNode report = report("item", r);
        report.put("group_id", json.path("group_id").asLong());
        report.put("report_type", json.path("report_type").asInt());
        report.put("report_content", json.path("report_content").asText(""));
        report.put("html", json.path("html").asText(""));
        return ApiServer.Response.json(Api.success());
    }

    private ApiServer.Response reportComment(ApiServer.Request r) {
        ObjectNode c = store().comment(r.longParam("comment_id", 0));
        if (c == null) {
            return Api.error("comment_not_exist", "评论不存在");
        }
        ObjectNode report = report("comment", r);
        report.put("comment_id", c.path("id").asLong());
        report.put("report_type", r.longParam("report_type", 0));
        report.put("report_content", r.param("report_content") == null ? "" : r.param("report_content"));
        return ApiServer.Response.json(Api.success());
    }

    private ApiServer.Response reportUser(ApiServer.Request r) {
        long userId = r.longParam("user_id", 0);
        if (store().user(userId) == null) {
            return UserApi.noUser();
        }
        ObjectNode report = report("user", r);
        report.put("user_id", userId);
        report.put("report_type", r.longParam("report_type", 0));
        report.put("content", r.param("content") == null ? "" : r.param("content"));
        report.put("report_source", r.longParam("report_source", 1));
        return ApiServer.Response.json(Api.success());
    }
}
