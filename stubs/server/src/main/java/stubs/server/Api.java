/*
 * Part of the backend stand-in (see ApiServer): the endpoints the app calls, by path, over the
 * Store. Paths whose first segment is the app's own name are registered with "*" there.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public final class Api {

    /** The signed-in caller of a request. */
    public static final class User {
        public final long id;
        public final ObjectNode node;

        User(long id, ObjectNode node) {
            this.id = id;
            this.node = node;
        }
    }

    private volatile Store store;
    /** The push server stand-in beside the API (push.example). */
    final PushServer push = new PushServer();
    private final Map<String, ApiServer.Handler> routes = new HashMap<>();
    /** Routes for every path under a prefix. */
    private final Map<String, ApiServer.Handler> prefixRoutes = new HashMap<>();

    public Api(Store store) {
        this.store = store;
        routes.put("/service/tabs/", this::tabs);
        routes.put("/2/essay/settings/", r -> ok(store().settings.deepCopy()));
        routes.put("/stream/mix/v1/", this::feed);
        routes.put("/2/essay/zone/feed/count/", this::newCount);
        routes.put("/2/essay/zone/category/count/", this::newCount);
        prefixRoutes.put("/img/", this::image);
        new FeedApi(this).addRoutes(routes, prefixRoutes);
        new CommentApi(this).addRoutes(routes);
        new UserApi(this).addRoutes(routes);
        new MessageApi(this).addRoutes(routes);
        new ServiceApi(this).addRoutes(routes, prefixRoutes);
        new WebApi(this).addRoutes(routes);
        new WebApi(this).addDownloadRoutes(prefixRoutes);
        routes.put("/push/send/", push::send);
    }

    void reset(Store fresh) {
        this.store = fresh;
        push.reset();
    }

    Store store() {
        return store;
    }

    /** The reports received so far, as "kind id" ("item 6001", "comment 7001", "user 1002"). */
    public List<String> reports() {
        Store s = store();
        synchronized (s) {
            List<String> out = new ArrayList<>();
            for (ObjectNode r : s.reports) {
                String kind = r.path("kind").asText();
                String key = "item".equals(kind) ? "group_id" : "comment".equals(kind) ? "comment_id" : "user_id";
                out.add(kind + " " + r.path(key).asLong());
            }
            return out;
        }
    }

    /** The verification code last sent to a mobile number (no message goes out), or null; for tests. */
    public String sentCode(String mobile) {
        Store s = store();
        synchronized (s) {
            return s.codes.get(mobile);
        }
    }

    /** Moves every post's time back, as if the given seconds had passed since; for tests. */
    public void passTime(long seconds) {
        Store s = store();
        synchronized (s) {
            for (ObjectNode p : s.posts) {
                p.put("create_time", p.path("create_time").asLong() - seconds);
            }
        }
    }

    /** The settings a user ("1001") or device ("d" + id) sent through collect_settings, or null; for tests. */
    public String collectedSettings(String owner) {
        Store s = store();
        synchronized (s) {
            ObjectNode n = s.collectedSettings.get(owner);
            return n == null ? null : n.toString();
        }
    }

    ApiServer.Handler route(String path) {
        ApiServer.Handler h = routes.get(path);
        if (h == null && path.indexOf('/', 1) > 0) {
            h = routes.get("/*" + path.substring(path.indexOf('/', 1)));
        }
        if (h == null) {
            for (Map.Entry<String, ApiServer.Handler> e : prefixRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    h = e.getValue();
                }
            }
        }
        return h;
    }

    /** Runs a handler with the store locked, so that each request sees and leaves it whole. */
    ApiServer.Response call(ApiServer.Handler handler, ApiServer.Request request) throws Exception {
        Store s = store();
        synchronized (s) {
            return handler.handle(request);
        }
    }

    User sessionUser(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("sessionid")) {
                Long id = store.sessions.get(kv[1]);
                ObjectNode u = id == null ? null : store.user(id);
                if (u != null) {
                    return new User(id, u);
                }
            }
        }
        return null;
    }

    // ---- answers

    static ObjectNode success() {
        ObjectNode n = Store.MAPPER.createObjectNode();
        n.put("message", "success");
        return n;
    }

    static ApiServer.Response ok(JsonNode data) {
        ObjectNode n = success();
        n.set("data", data);
        return ApiServer.Response.json(n);
    }

    static ApiServer.Response error(String name, String description) {
        return ApiServer.Response.json(errorNode(name, description));
    }

    static ObjectNode errorNode(String name, String description) {
        ObjectNode n = Store.MAPPER.createObjectNode();
        n.put("message", "error");
        ObjectNode data = n.putObject("data");
        data.put("name", name);
        data.put("description", description);
        return n;
    }

    /** The answer every caller reads as "not logged in" (error 105). */
    static ApiServer.Response notLoggedIn() {
        return error("session_expired", "请先登录");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Who did an action: the signed-in user's id, else the device the common parameters name,
     * else nobody (the action still counts, but is not remembered).
     */
    static String actor(ApiServer.Request r) {
        if (r.user != null) {
            return String.valueOf(r.user.id);
        }
        String device = r.param("device_id");
        return device == null || device.isEmpty() ? null : "d" + device;
    }

    static boolean containsText(JsonNode array, String value) {
        if (array != null && value != null) {
            for (JsonNode n : array) {
                if (n.asText().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds value to the array field unless it is there; false when it was there. */
    static boolean addTo(ObjectNode node, String field, String value) {
        if (value == null) {
            return true;
        }
        if (containsText(node.get(field), value)) {
            return false;
        }
        (node.has(field) ? (ArrayNode) node.get(field) : node.putArray(field)).add(value);
        return true;
    }

    /** Removes value from the array field; false when it was not there. */
    static boolean removeFrom(ObjectNode node, String field, String value) {
        JsonNode array = node.get(field);
        if (array instanceof ArrayNode && value != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).asText().equals(value)) {
                    ((ArrayNode) array).remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    static void add(ObjectNode node, String field, int delta) {
        node.put(field, Math.max(0, node.path(field).asInt() + delta));
    }

    /** The id list a request sends as "1,2,3". */
    static List<Long> ids(String csv) {
        List<Long> ids = new ArrayList<>();
        if (csv != null) {
            for (String part : csv.split(",")) {
                try {
                    ids.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    // ---- shared views of users and posts

    /** A user as others see them, with counts from the data and the caller's relation to them. */
    ObjectNode userView(ObjectNode u, User caller) {
        Store s = store();
        long id = u.path("user_id").asLong();
        ObjectNode v = Store.MAPPER.createObjectNode();
        v.put("user_id", id);
        v.put("name", u.path("name").asText());
        v.put("screen_name", u.path("name").asText());
        v.put("avatar_url", u.path("avatar_url").asText());
        v.put("large_avatar_url", u.path("avatar_url").asText());
        v.put("user_verified", u.path("user_verified").asBoolean());
        v.put("description", u.path("description").asText());
        v.put("gender", u.path("gender").asInt());
        int followings = 0;
        int followers = 0;
        for (ObjectNode f : s.follows) {
            followings += f.path("from").asLong() == id ? 1 : 0;
            followers += f.path("to").asLong() == id ? 1 : 0;
        }
        int posts = 0;
        for (ObjectNode p : s.posts) {
            if (p.path("user").path("user_id").asLong() == id && !p.path("deleted").asBoolean()) {
                posts++;
            }
        }
        v.put("followings", followings);
        v.put("followers", followers);
        v.put("ugc_count", posts);
        if (caller != null) {
            v.put("is_following", s.follows(caller.id, id));
            v.put("is_followed", s.follows(id, caller.id));
            v.put("is_blocking", s.blocks(caller.id, id));
            v.put("is_blocked", s.blocks(id, caller.id));
        }
        return v;
    }

    ObjectNode userView(long id, User caller) {
        ObjectNode u = store().user(id);
        return u == null ? null : userView(u, caller);
    }

    /**
     * A post as the caller sees it: user_digg, user_bury and user_repin from what they did, its
     * author as they are now, and none of the bookkeeping fields.
     */
    ObjectNode postView(ObjectNode post, ApiServer.Request r) {
        ObjectNode copy = post.deepCopy();
        for (String f : new String[] {"digg_users", "bury_users", "repin_users", "repin_times", "like_users",
                "audit_users", "deleted", "activity_id", "material_ids", "ugc"}) {
            copy.remove(f);
        }
        String actor = actor(r);
        copy.put("user_digg", containsText(post.get("digg_users"), actor) ? 1 : 0);
        copy.put("user_bury", containsText(post.get("bury_users"), actor) ? 1 : 0);
        copy.put("user_repin", containsText(post.get("repin_users"), actor) ? 1 : 0);
        copy.put("user_like", containsText(post.get("like_users"), actor) ? 1 : 0);
        if (!copy.has("behot_time")) {
            copy.put("behot_time", post.path("create_time").asLong());
        }
        long authorId = post.path("user").path("user_id").asLong();
        ObjectNode author = userView(authorId, r.user);
        if (post.path("is_anonymous").asBoolean() && (r.user == null || r.user.id != authorId)) {
            // Others don't learn who wrote an anonymous post.
            author = Store.MAPPER.createObjectNode();
            author.put("user_id", 0);
            author.put("name", "匿名用户");
            author.put("avatar_url", "http://cdn.example/img/cccccc-40x40.png");
        }
        if (author != null) {
            copy.set("user", author);
        }
        ObjectNode activity = store().activity(post.path("activity_id").asLong());
        if (activity != null) {
            copy.set("activity", activityView(activity, r));
        }
        hotComments(copy, post, r);
        copy.put("share_url", "http://api.example/share/group/" + post.path("group_id").asLong() + "/");
        return copy;
    }

    /** The post's hot comments, most digged first, at most two, as a feed row shows them. */
    private void hotComments(ObjectNode copy, ObjectNode post, ApiServer.Request r) {
        List<ObjectNode> hot = new ArrayList<>();
        for (ObjectNode c : store().comments) {
            if (c.path("group_id").asLong() == post.path("group_id").asLong() && !c.path("deleted").asBoolean()
                    && FeedApi.isHot(c)) {
                hot.add(c);
            }
        }
        hot.sort(Comparator.comparingInt((ObjectNode c) -> c.path("digg_count").asInt()).reversed());
        copy.put("has_hot_comments", !hot.isEmpty());
        ArrayNode list = copy.putArray("comments");
        hot.subList(0, Math.min(2, hot.size())).forEach(c -> list.add(CommentApi.view(this, c, r)));
    }

    ObjectNode activityView(ObjectNode a, ApiServer.Request r) {
        ObjectNode v = a.deepCopy();
        long id = a.path("id").asLong();
        int groups = 0;
        java.util.Set<Long> authors = new java.util.HashSet<>();
        for (ObjectNode p : store().posts) {
            if (p.path("activity_id").asLong() == id && !p.path("deleted").asBoolean()) {
                groups++;
                authors.add(p.path("user").path("user_id").asLong());
            }
        }
        v.put("group_count", groups);
        v.put("user_count", authors.size());
        long now = now();
        // 1: hidden from the list (one the editors hide, or not started yet), 2: current, 3: ended.
        v.remove("hidden");
        v.put("status", a.path("hidden").asBoolean() || now < a.path("start_time").asLong() ? 1
                : now <= a.path("end_time").asLong() ? 2 : 3);
        ObjectNode host = userView(a.path("user_id").asLong(), r.user);
        v.remove("user_id");
        if (host != null) {
            // The event code reads user_verified as a number.
            host.put("user_verified", host.path("user_verified").asBoolean() ? 1 : 0);
            v.set("user", host);
        }
        v.put("share_url", "http://api.example/share/activity/" + id + "/");
        return v;
    }

    /** Whether the caller may see a post in a list: not deleted, not disliked, no block between. */
    boolean visible(ObjectNode p, ApiServer.Request r) {
        if (p.path("deleted").asBoolean()) {
            return false;
        }
        String actor = actor(r);
        for (ObjectNode d : store().dislikes) {
            if (d.path("actor").asText().equals(actor) && d.path("group_id").asLong() == p.path("group_id").asLong()) {
                return false;
            }
        }
        if (r.user != null) {
            long author = p.path("user").path("user_id").asLong();
            return !store().blocks(r.user.id, author) && !store().blocks(author, r.user.id);
        }
        return true;
    }

    /** The feedback a feed row carries: dislike reasons from the post's author and channel. */
    static ObjectNode feedback(ObjectNode p) {
        ObjectNode f = Store.MAPPER.createObjectNode();
        f.put("allow_dislike", true);
        f.put("quick_comment", true);
        ArrayNode reasons = f.putArray("dislike_reason");
        ObjectNode r1 = reasons.addObject();
        r1.put("id", 1);
        r1.put("type", 1);
        r1.put("title", "不感兴趣");
        ObjectNode r2 = reasons.addObject();
        r2.put("id", 2);
        r2.put("type", 2);
        r2.put("title", "作者:" + p.path("user").path("name").asText());
        ObjectNode r3 = reasons.addObject();
        r3.put("id", 3);
        r3.put("type", 3);
        r3.put("title", "频道:" + p.path("category_name").asText());
        return f;
    }

    // ---- start: channel tabs, feed, counts

    private ApiServer.Response tabs(ApiServer.Request r) throws Exception {
        ArrayNode tabs = store().tabs;
        String etag = '"' + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                .digest(tabs.toString().getBytes("UTF-8"))).substring(0, 16) + '"';
        if (etag.equals(r.header("If-None-Match"))) {
            ApiServer.Response notModified = ApiServer.Response.status(304);
            notModified.headers.put("ETag", etag);
            return notModified;
        }
        ApiServer.Response resp = ok(tabs.deepCopy());
        resp.headers.put("ETag", etag);
        return resp;
    }

    /** Which posts a feed list shows: a mix list by its type, else a channel by category_id. */
    static Predicate<ObjectNode> feedFilter(ApiServer.Request r) {
        long mixType = r.longParam("mix_type", 0);
        long category = r.longParam("category_id", 0);
        if (mixType == -102) {
            return p -> !p.path("is_video").asBoolean() && !p.has("large_image") && !p.path("is_multi_image").asBoolean();
        } else if (mixType == -103) {
            return p -> !p.path("is_video").asBoolean() && (p.has("large_image") || p.path("is_multi_image").asBoolean());
        } else if (mixType == -104) {
            return p -> p.path("is_video").asBoolean();
        } else if (mixType == -201) {
            // Posts of the city the request names, or within 50 km of where it says it is.
            String city = UserApi.city(r);
            double[] here = UserApi.here(r);
            return p -> (city != null && city.equals(p.path("city").asText(null)))
                    || (here != null && p.has("location") && UserApi.distance(here[0], here[1],
                    p.path("location").path("latitude").asDouble(), p.path("location").path("longitude").asDouble()) < 50000);
        } else if (category > 0) {
            return p -> p.path("category_id").asLong() == category;
        }
        return p -> true;
    }

    List<ObjectNode> newestFirst(Predicate<ObjectNode> filter) {
        List<ObjectNode> list = new ArrayList<>();
        synchronized (store()) {
            for (ObjectNode p : store().posts) {
                if (!p.path("deleted").asBoolean() && filter.test(p)) {
                    list.add(p);
                }
            }
        }
        list.sort(Comparator.comparingLong((ObjectNode p) -> p.path("create_time").asLong()).reversed());
        return list;
    }

    /** A page of posts: newer than min_time (refresh) or older than max_time (more), count at most. */
    private ApiServer.Response feed(ApiServer.Request r) {
        long minTime = r.longParam("min_time", 0);
        long maxTime = r.longParam("max_time", 0);
        int count = (int) r.longParam("count", 20);
        List<ObjectNode> all = newestFirst(feedFilter(r).and(p -> visible(p, r)));
        List<ObjectNode> page = new ArrayList<>();
        boolean more = false;
        for (ObjectNode p : all) {
            long t = p.path("create_time").asLong();
            if ((minTime > 0 && t <= minTime) || (maxTime > 0 && t >= maxTime)) {
                continue;
            }
            if (page.size() == count) {
                more = true;
                break;
            }
            page.add(p);
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("has_more", more);
        ArrayNode items = data.putArray("data");
        for (ObjectNode p : page) {
            ObjectNode item = items.addObject();
            item.put("type", 1);
            item.set("group", postView(p, r));
            item.set("feedback", feedback(p));
        }
        if (!page.isEmpty()) {
            data.put("min_time", page.get(0).path("create_time").asLong());
            data.put("max_time", page.get(page.size() - 1).path("create_time").asLong());
        }
        data.put("tip", page.isEmpty() ? "" : page.size() + "条新内容");
        if (r.longParam("mix_type", 0) == -101 && minTime == 0 && maxTime == 0 && !page.isEmpty()) {
            items.add(essenceItem(r, page.get(page.size() - 1).path("create_time").asLong()));
            for (ObjectNode ad : store().ads) {
                ObjectNode item = Store.MAPPER.createObjectNode();
                item.put("type", 5);
                item.set("group", ad.deepCopy());
                items.insert(Math.min(3, items.size()), item);
            }
        }
        return ok(data);
    }

    /**
     * The recommend list's essence article at the end of its first page: the essence page, titled
     * and pictured with its most digged post.
     */
    private ObjectNode essenceItem(ApiServer.Request r, long time) {
        List<ObjectNode> posts = newestFirst(p -> visible(p, r));
        posts.sort(Comparator.comparingLong((ObjectNode p) -> p.path("digg_count").asLong()).reversed());
        ObjectNode top = posts.get(0);
        ObjectNode item = Store.MAPPER.createObjectNode();
        item.put("type", 4);
        ObjectNode article = item.putObject("group");
        article.put("group_id", 9000000 + top.path("group_id").asLong());
        article.put("create_time", time);
        article.put("title", "精华：" + top.path("content").asText());
        article.put("open_url", "http://api.example/in_app/essence_list/");
        boolean video = top.path("is_video").asBoolean();
        article.set("large_image", top.get(video ? "large_cover" : "large_image"));
        article.set("middle_image", top.get(video ? "medium_cover" : "middle_image"));
        return item;
    }

    /** How many posts of the list are newer than min_time. */
    private ApiServer.Response newCount(ApiServer.Request r) {
        long minTime = r.longParam("min_time", 0);
        int n = 0;
        for (ObjectNode p : newestFirst(feedFilter(r).and(p -> visible(p, r)))) {
            if (p.path("create_time").asLong() > minTime) {
                n++;
            }
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("count", n);
        data.put("tips", n > 0 ? n + "条新内容" : "");
        return ok(data);
    }

    /**
     * /img/<rrggbb>[-<w>x<h>].png: a solid image of that colour, for the seeded posts' URLs; .gif
     * instead: an endlessly looping GIF of three frames, that colour and two ever darker shades of it.
     * (The image pipeline takes a GIF for animated when it finds two frame headers each after a
     * block's 0 terminator; the first frame's header follows the colour table, so it takes three.)
     */
    private ApiServer.Response image(ApiServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "");
        String[] parts = name.split("-");
        int w = 64;
        int h = 64;
        if (parts.length > 1 && parts[1].contains("x")) {
            w = Integer.parseInt(parts[1].split("x")[0]);
            h = Integer.parseInt(parts[1].split("x")[1]);
        }
        Color colour = new Color(Integer.parseInt(parts[0], 16));
        boolean gif = r.path.endsWith(".gif");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!gif) {
            ImageIO.write(solid(colour, w, h), "png", out);
        } else {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(stream);
                writer.prepareWriteSequence(null);
                for (Color shade : new Color[] {colour, colour.darker(), colour.darker().darker()}) {
                    BufferedImage img = solid(shade, w, h);
                    IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
                    // Half a second a frame; the first frame carries the loop block (0: forever).
                    IIOMetadataNode tree = new IIOMetadataNode("javax_imageio_gif_image_1.0");
                    IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                    control.setAttribute("disposalMethod", "none");
                    control.setAttribute("userInputFlag", "FALSE");
                    control.setAttribute("transparentColorFlag", "FALSE");
                    control.setAttribute("delayTime", "50");
                    control.setAttribute("transparentColorIndex", "0");
                    tree.appendChild(control);
                    if (shade == colour) {
                        IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                        loop.setAttribute("applicationID", "NETSCAPE");
                        loop.setAttribute("authenticationCode", "2.0");
                        loop.setUserObject(new byte[] {1, 0, 0});
                        IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                        apps.appendChild(loop);
                        tree.appendChild(apps);
                    }
                    meta.mergeTree("javax_imageio_gif_image_1.0", tree);
                    writer.writeToSequence(new IIOImage(img, null, meta), null);
                }
                writer.endWriteSequence();
            }
        }
        ApiServer.Response resp = new ApiServer.Response();
        resp.body = out.toByteArray();
        resp.type = gif ? "image/gif" : "image/png";
        return resp;
    }

    private static BufferedImage solid(Color colour, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }
}
