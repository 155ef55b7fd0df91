/*
 * Part of the backend stand-in (see ApiServer): notifications (comments on one's posts, replies,
 * diggs on one's comments, system messages), their unread counts, a user's comment history, and
 * private messages between users with their images.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageApi {

    /** The notification lists: 10 what others did to one's posts and comments, 11 system messages. */
    static final int LIST_INTERACTIONS = 10;
    static final int LIST_SYSTEM = 11;

    private final Api api;

    MessageApi(Api api) {
        this.api = api;
    }

    void addRoutes(Map<String, ApiServer.Handler> routes) {
        routes.put("/2/essay/zone/notifications/v3/", this::notifications);
        routes.put("/2/essay/zone/notification_count/v2/", this::notificationCount);
        routes.put("/10/update/count/", this::updateCount);
        routes.put("/10/update/recent/", this::commentHistory);
        routes.put("/14/update/user/", this::commentHistory);
        routes.put("/*/user/notification/delete/", this::deleteNotifications);
        routes.put("/message/check/v1/", this::check);
        routes.put("/message/get/v1/", this::messages);
        routes.put("/message/send/v1/", this::send);
        routes.put("/message/upload/", this::upload);
        routes.put("/message/delete/", this::deleteMessages);
        routes.put("/message/conversation/delete/", this::deleteConversation);
    }

    private Store store() {
        return api.store();
    }

    // ---- notifications

    /**
     * Tells owner what from did: 20 commented on their post, 32 replied to their comment
     * (parent), 40 digged their comment. Nothing for one's own doings or from someone blocked.
     */
    static void notify(Store s, long owner, long from, int type, ObjectNode post, ObjectNode comment, ObjectNode parent) {
        if (owner <= 0 || owner == from || s.blocks(owner, from) || post == null) {
            return;
        }
        ObjectNode n = Store.MAPPER.createObjectNode();
        n.put("id", s.newId());
        n.put("user_id", owner);
        n.put("list_type", LIST_INTERACTIONS);
        n.put("update_type", type);
        n.put("create_time", Api.now());
        n.put("from_user_id", from);
        n.put("group_id", post.path("group_id").asLong());
        n.put("comment_id", comment.path("id").asLong());
        if (parent != null) {
            n.put("parent_comment_id", parent.path("id").asLong());
        }
        s.notifications.add(n);
    }

    /** How many of the user's notifications of a list (0: all lists) are unread. */
    static int unread(Store s, long userId, int listType) {
        int n = 0;
        for (ObjectNode note : s.notifications) {
            if (note.path("user_id").asLong() == userId && !note.path("read").asBoolean()
                    && (listType == 0 || note.path("list_type").asInt() == listType)) {
                n++;
            }
        }
        return n;
    }

    /** A notification as UpdateMessage reads it, with its post and comment as they are now. */
    private ObjectNode view(ObjectNode n, ApiServer.Request r) {
        Store s = store();
        ObjectNode v = Store.MAPPER.createObjectNode();
        int type = n.path("update_type").asInt();
        v.put("update_id", String.valueOf(n.path("id").asLong()));
        v.put("notify_id", n.path("id").asLong());
        v.put("update_type", type);
        v.put("create_time", n.path("create_time").asLong());
        ObjectNode from = s.user(n.path("from_user_id").asLong());
        if (from != null) {
            v.put("user_id", from.path("user_id").asLong());
            v.put("user_screen_name", from.path("name").asText());
            v.put("avatar_url", from.path("avatar_url").asText());
        }
        if (type == 50) {
            v.put("update_desc", n.path("text").asText());
            v.put("description", n.path("text").asText());
            return v;
        }
        ObjectNode post = s.post(n.path("group_id").asLong());
        ObjectNode comment = commentAny(n.path("comment_id").asLong());
        if (post != null) {
            v.put("group_id", post.path("group_id").asLong());
            v.put("content", post.path("content").asText());
            JsonNode image = post.has("middle_image") ? post.get("middle_image") : post.get("medium_cover");
            if (image != null) {
                v.putArray("image_url_list").add(image.deepCopy());
                v.put("show_style", 2);
            }
        }
        if (comment != null) {
            String text = comment.path("text").asText();
            v.put("comment_id", comment.path("id").asLong());
            v.put("text", text);
            v.put("update_desc", text);
            v.put("target_id", comment.path("id").asLong());
            v.put("digg_count", comment.path("digg_count").asInt());
            v.put("bury_count", comment.path("bury_count").asInt());
            String actor = Api.actor(r);
            v.put("user_digg", Api.containsText(comment.get("digg_users"), actor) ? 1 : 0);
            v.put("user_bury", Api.containsText(comment.get("bury_users"), actor) ? 1 : 0);
        }
        if (type == 32) {
            ObjectNode parent = commentAny(n.path("parent_comment_id").asLong());
            v.put("self_comment", parent == null ? "" : parent.path("text").asText());
            v.put("reply_comment", comment == null ? "" : comment.path("text").asText());
        }
        return v;
    }

    /** A comment by id, deleted or not, as old notifications still show it. */
    private ObjectNode commentAny(long id) {
        for (ObjectNode c : store().comments) {
            if (c.path("id").asLong() == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * A page (count, newer than min_create_time or older than max_create_time) of the caller's
     * notifications of list type (10, 11; any other type means all), newest first. Loading from
     * the top marks the list read.
     */
    private ApiServer.Response notifications(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        int type = (int) r.longParam("type", 0);
        boolean oneList = type == LIST_INTERACTIONS || type == LIST_SYSTEM;
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode n : store().notifications) {
            if (n.path("user_id").asLong() == r.user.id && (!oneList || n.path("list_type").asInt() == type)) {
                mine.add(n);
            }
        }
        return timeList(r, mine, n -> view(n, r), r.longParam("max_create_time", 0) <= 0);
    }

    /** A top-level data array and has_more, paged by create_time. */
    private ApiServer.Response timeList(ApiServer.Request r, List<ObjectNode> items,
                                        java.util.function.Function<ObjectNode, ObjectNode> view, boolean markRead) {
        items.sort(Comparator.comparingLong((ObjectNode n) -> n.path("create_time").asLong()).reversed());
        long min = r.longParam("min_create_time", 0);
        long max = r.longParam("max_create_time", 0);
        int count = (int) r.longParam("count", 20);
        ArrayNode data = Store.MAPPER.createArrayNode();
        boolean more = false;
        for (ObjectNode n : items) {
            long t = n.path("create_time").asLong();
            if ((min > 0 && t <= min) || (max > 0 && t >= max)) {
                continue;
            }
            if (data.size() == count) {
                more = true;
                break;
            }
            data.add(view.apply(n));
            if (markRead) {
                n.put("read", true);
            }
        }
        ObjectNode answer = Api.success();
        answer.set("data", data);
        answer.put("has_more", more);
        return ApiServer.Response.json(answer);
    }

    /** params=[{"list_type":n},...] gives data[{list_type, count}] of unread notifications. */
    private ApiServer.Response notificationCount(ApiServer.Request r) throws Exception {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        JsonNode params = Store.MAPPER.readTree(r.param("params") == null ? "[]" : r.param("params"));
        ArrayNode data = Store.MAPPER.createArrayNode();
        for (JsonNode p : params) {
            int listType = p.path("list_type").asInt();
            ObjectNode item = data.addObject();
            item.put("list_type", listType);
            item.put("count", unread(store(), r.user.id, listType));
        }
        return Api.ok(data);
    }

    /** total_count: the caller's notifications newer than min_create_time. */
    private ApiServer.Response updateCount(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long min = r.longParam("min_create_time", 0);
        int n = 0;
        for (ObjectNode note : store().notifications) {
            n += note.path("user_id").asLong() == r.user.id && note.path("create_time").asLong() > min ? 1 : 0;
        }
        ObjectNode answer = Api.success();
        answer.put("total_count", n);
        return ApiServer.Response.json(answer);
    }

    /** The comments a user (user_id, else the caller) wrote, as update entries of type 20. */
    private ApiServer.Response commentHistory(ApiServer.Request r) {
        long userId = r.longParam("user_id", 0);
        if (userId <= 0) {
            if (r.user == null) {
                return Api.notLoggedIn();
            }
            userId = r.user.id;
        }
        if (store().user(userId) == null) {
            return UserApi.noUser();
        }
        List<ObjectNode> comments = new ArrayList<>();
        for (ObjectNode c : store().comments) {
            ObjectNode p = store().post(c.path("group_id").asLong());
            if (c.path("user_id").asLong() == userId && !c.path("deleted").asBoolean()
                    && p != null && !p.path("deleted").asBoolean()) {
                comments.add(c);
            }
        }
        return timeList(r, comments, c -> {
            ObjectNode n = Store.MAPPER.createObjectNode();
            n.put("id", c.path("id").asLong());
            n.put("update_type", 20);
            n.put("create_time", c.path("create_time").asLong());
            n.put("from_user_id", c.path("user_id").asLong());
            n.put("group_id", c.path("group_id").asLong());
            n.put("comment_id", c.path("id").asLong());
            return view(n, r);
        }, false);
    }

    /** Deletes the caller's notifications: all of list_type (clear=true) or those of notify_ids. */
    private ApiServer.Response deleteNotifications(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long listType = r.longParam("list_type", 0);
        boolean clear = "true".equals(r.param("clear"));
        Set<Long> ids = new HashSet<>(Api.ids(r.param("notify_ids")));
        store().notifications.removeIf(n -> n.path("user_id").asLong() == r.user.id
                && (clear ? listType == 0 || n.path("list_type").asLong() == listType : ids.contains(n.path("id").asLong())));
        return ApiServer.Response.json(Api.success());
    }

    // ---- private messages

    private static boolean involves(ObjectNode m, long userId) {
        return (m.path("from_id").asLong() == userId || m.path("to_id").asLong() == userId)
                && !Api.containsText(m.get("deleted_by"), String.valueOf(userId));
    }

    private ObjectNode sender(long id) {
        ObjectNode u = store().user(id);
        ObjectNode v = Store.MAPPER.createObjectNode();
        v.put("user_id", id);
        v.put("name", u == null ? "" : u.path("name").asText());
        v.put("avatar_url", u == null ? "" : u.path("avatar_url").asText());
        return v;
    }

    private ObjectNode messageView(ObjectNode m) {
        ObjectNode v = m.deepCopy();
        v.remove("deleted_by");
        v.put("from_type", 1);
        v.put("to_type", 1);
        v.put("modify_time", m.path("create_time").asLong());
        v.put("status", 1);
        v.set("from_user", sender(m.path("from_id").asLong()));
        v.set("to_user", sender(m.path("to_id").asLong()));
        return v;
    }

    /** Whether messages to the caller arrived after message_cursor. */
    private ApiServer.Response check(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long cursor = r.longParam("message_cursor", -1);
        boolean fresh = false;
        for (ObjectNode m : store().messages) {
            fresh |= m.path("to_id").asLong() == r.user.id && involves(m, r.user.id) && m.path("id").asLong() > cursor;
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_new_message", fresh);
        return Api.ok(data);
    }

    /**
     * Without from_id: all the caller's messages after message_cursor, oldest first. With
     * from_id: the conversation with that user before message_cursor (from its end when the
     * cursor is 0 or less), the latest count of them. support_type keeps only those types.
     */
    private ApiServer.Response messages(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long cursor = r.longParam("message_cursor", -1);
        long other = r.longParam("from_id", 0);
        int count = (int) r.longParam("count", 20);
        Set<Long> types = new HashSet<>(Api.ids(r.param("support_type")));
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : store().messages) {
            if (!involves(m, r.user.id) || (!types.isEmpty() && !types.contains(m.path("type").asLong()))) {
                continue;
            }
            long id = m.path("id").asLong();
            if (other > 0) {
                boolean between = m.path("from_id").asLong() == other || m.path("to_id").asLong() == other;
                if (between && (cursor <= 0 || id < cursor)) {
                    list.add(m);
                }
            } else if (id > cursor) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingLong(m -> m.path("id").asLong()));
        boolean more = list.size() > count;
        if (more) {
            list = other > 0 ? list.subList(list.size() - count, list.size()) : list.subList(0, count);
        }
        if (other <= 0 && !list.isEmpty()) {
            // What the caller has fetched of their new messages, for has_new_message on a send.
            long last = list.get(list.size() - 1).path("id").asLong();
            r.user.node.put("pm_cursor", Math.max(last, r.user.node.path("pm_cursor").asLong(-1)));
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_more", more);
        ArrayNode out = data.putArray("message_list");
        list.forEach(m -> out.add(messageView(m)));
        return Api.ok(data);
    }

    /** A send refused: data{code, description}. */
    private static ApiServer.Response sendError(int code, String description) {
        ObjectNode n = Api.errorNode("send_error", description);
        ((ObjectNode) n.get("data")).put("code", code);
        return ApiServer.Response.json(n);
    }

    /**
     * type 1 text (content), 2 an image uploaded before (image_uri). Refused to unknown users,
     * across a block, and to users who take messages only from those they follow (block_type 1).
     */
    private ApiServer.Response send(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long to = r.longParam("to_id", 0);
        ObjectNode target = store().user(to);
        if (target == null || to == r.user.id) {
            return sendError(101, "用户不存在");
        }
        if (store().blocks(to, r.user.id) || store().blocks(r.user.id, to)) {
            return sendError(102, "你们之间有拉黑关系，无法发送");
        }
        if (UserApi.setting(target).path("block_type").asInt() == 1 && !store().follows(to, r.user.id)) {
            return sendError(103, "对方只接收关注的人的私信");
        }
        int type = (int) r.longParam("type", 1);
        String text = r.param("content") == null ? "" : r.param("content");
        ObjectNode content = Store.MAPPER.createObjectNode();
        if (type == 2) {
            String uri = r.param("image_uri") == null ? "" : r.param("image_uri");
            Store.Upload img = null;
            try {
                img = store().uploads.get(Long.parseLong(uri.replace("pm/", "")));
            } catch (NumberFormatException ignored) {
            }
            if (img == null || !"pm image".equals(img.kind) || img.owner != r.user.id) {
                return sendError(104, "图片无效");
            }
            content.put("url", FeedApi.uploadUrl(img));
            content.put("is_gif", "image/gif".equals(img.contentType));
            content.set("large_image", FeedApi.imageNode(img));
            content.set("thumb_image", FeedApi.imageNode(img));
        } else if (type == 1) {
            if (text.trim().isEmpty()) {
                return sendError(105, "内容不能为空");
            }
            content.put("text", text);
        } else {
            return sendError(106, "不支持的消息类型");
        }
        ObjectNode m = Store.MAPPER.createObjectNode();
        m.put("id", store().newId());
        m.put("from_id", r.user.id);
        m.put("to_id", to);
        m.put("type", type);
        m.set("content", content);
        m.put("create_time", Api.now());
        m.put("local_id", r.param("local_id") == null ? "" : r.param("local_id"));
        store().messages.add(m);
        boolean fresh = false;
        long seen = r.user.node.path("pm_cursor").asLong(-1);
        for (ObjectNode other : store().messages) {
            fresh |= other.path("to_id").asLong() == r.user.id && involves(other, r.user.id) && other.path("id").asLong() > seen;
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("id", m.path("id").asLong());
        data.put("create_time", m.path("create_time").asLong());
        data.set("content", content.deepCopy());
        data.put("has_new_message", fresh);
        return Api.ok(data);
    }

    private ApiServer.Response upload(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        Store.Upload img = FeedApi.saveImage(store(), r, "file", "pm image");
        if (img == null) {
            return Api.error("image_invalid", "图片无效");
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("uri", "pm/" + img.id);
        return Api.ok(data);
    }

    /** Deletes messages for the caller only; the other side keeps them. */
    private ApiServer.Response deleteMessages(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        Set<Long> ids = new HashSet<>(Api.ids(r.param("msg_ids")));
        for (ObjectNode m : store().messages) {
            if (ids.contains(m.path("id").asLong()) && involves(m, r.user.id)) {
                Api.addTo(m, "deleted_by", String.valueOf(r.user.id));
            }
        }
        return ApiServer.Response.json(Api.success());
    }

    private ApiServer.Response deleteConversation(ApiServer.Request r) {
        if (r.user == null) {
            return Api.notLoggedIn();
        }
        long other = r.longParam("related_user_id", 0);
        if (store().user(other) == null) {
            return UserApi.noUser();
        }
        for (ObjectNode m : store().messages) {
            if (involves(m, r.user.id) && (m.path("from_id").asLong() == other || m.path("to_id").asLong() == other)) {
                Api.addTo(m, "deleted_by", String.valueOf(r.user.id));
            }
        }
        return ApiServer.Response.json(Api.success());
    }
}
