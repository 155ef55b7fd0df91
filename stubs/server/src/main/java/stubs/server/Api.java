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

import javax.imageio.ImageIO;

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
    private final Map<String, ApiServer.Handler> routes = new HashMap<>();

    public Api(Store store) {
        this.store = store;
        routes.put("/service/tabs/", this::tabs);
        routes.put("/2/essay/settings/", r -> ok(store().settings.deepCopy()));
        routes.put("/stream/mix/v1/", this::feed);
        routes.put("/2/essay/zone/feed/count/", this::newCount);
        routes.put("/2/essay/zone/category/count/", this::newCount);
        routes.put("/img/", this::image);
    }

    void reset(Store fresh) {
        this.store = fresh;
    }

    Store store() {
        return store;
    }

    ApiServer.Handler route(String path) {
        ApiServer.Handler h = routes.get(path);
        if (h == null && path.indexOf('/', 1) > 0) {
            h = routes.get("/*" + path.substring(path.indexOf('/', 1)));
        }
        if (h == null && path.startsWith("/img/")) {
            h = routes.get("/img/");
        }
        return h;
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
        ObjectNode n = Store.MAPPER.createObjectNode();
        n.put("message", "error");
        ObjectNode data = n.putObject("data");
        data.put("name", name);
        data.put("description", description);
        return ApiServer.Response.json(n);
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
            return p -> p.hasNonNull("city");
        } else if (category > 0) {
            return p -> p.path("category_id").asLong() == category;
        }
        return p -> true;
    }

    private List<ObjectNode> newestFirst(Predicate<ObjectNode> filter) {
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
        List<ObjectNode> all = newestFirst(feedFilter(r));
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
            item.set("group", withCaller(p, r.user));
        }
        if (!page.isEmpty()) {
            data.put("min_time", page.get(0).path("create_time").asLong());
            data.put("max_time", page.get(page.size() - 1).path("create_time").asLong());
        }
        data.put("tip", page.isEmpty() ? "" : page.size() + "条新内容");
        return ok(data);
    }

    /** A post as the caller sees it: user_digg, user_bury and user_repin from what they did. */
    static ObjectNode withCaller(ObjectNode post, User user) {
        ObjectNode copy = post.deepCopy();
        copy.remove("digg_users");
        copy.remove("bury_users");
        copy.remove("repin_users");
        if (user != null) {
            copy.put("user_digg", contains(post.get("digg_users"), user.id) ? 1 : 0);
            copy.put("user_bury", contains(post.get("bury_users"), user.id) ? 1 : 0);
            copy.put("user_repin", contains(post.get("repin_users"), user.id) ? 1 : 0);
        }
        return copy;
    }

    static boolean contains(JsonNode array, long id) {
        if (array != null) {
            for (JsonNode n : array) {
                if (n.asLong() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many posts of the list are newer than min_time. */
    private ApiServer.Response newCount(ApiServer.Request r) {
        long minTime = r.longParam("min_time", 0);
        int n = 0;
        for (ObjectNode p : newestFirst(feedFilter(r))) {
            if (p.path("create_time").asLong() > minTime) {
                n++;
            }
        }
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("count", n);
        data.put("tips", n > 0 ? n + "条新内容" : "");
        return ok(data);
    }

    /** /img/<rrggbb>[-<w>x<h>].png: a solid image of that colour, for the seeded posts' URLs. */
    private ApiServer.Response image(ApiServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceAll("\\.\\w+$", "");
        String[] parts = name.split("-");
        int w = 64;
        int h = 64;
        if (parts.length > 1 && parts[1].contains("x")) {
            w = Integer.parseInt(parts[1].split("x")[0]);
            h = Integer.parseInt(parts[1].split("x")[1]);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Integer.parseInt(parts[0], 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ApiServer.Response resp = new ApiServer.Response();
        resp.body = out.toByteArray();
        resp.type = "image/png";
        return resp;
    }
}
