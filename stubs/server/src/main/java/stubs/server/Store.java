/*
 * Part of the backend stand-in (see ApiServer): the in-memory data, seeded from seed.json.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final ObjectMapper MAPPER = new ObjectMapper();

    final List<ObjectNode> users = new ArrayList<>();
    final List<ObjectNode> posts = new ArrayList<>();
    final List<ObjectNode> comments = new ArrayList<>();
    final List<ObjectNode> channels = new ArrayList<>();
    final Map<String, Long> sessions = new HashMap<>();
    ArrayNode tabs;
    ObjectNode settings;
    long nextId = 100000;

    /** {from, to, time, is_new}: from follows to; is_new until to reads their fans list. */
    final List<ObjectNode> follows = new ArrayList<>();
    /** {from, to, time}: from blocks to. */
    final List<ObjectNode> blocks = new ArrayList<>();
    /** {id, user_id (owner), list_type, update_type, create_time, from_user_id, ...}. */
    final List<ObjectNode> notifications = new ArrayList<>();
    /** Private messages {id, from_id, to_id, type, content, create_time, deleted_by[]}. */
    final List<ObjectNode> messages = new ArrayList<>();
    final List<ObjectNode> activities = new ArrayList<>();
    final List<ObjectNode> banners = new ArrayList<>();
    /** In-feed ads: {id, type ("web"/"app"), web_url, open_url, package, display_info, label, source}. */
    final List<ObjectNode> ads = new ArrayList<>();
    final List<ObjectNode> alerts = new ArrayList<>();
    final List<ObjectNode> fonts = new ArrayList<>();
    /** What the app sent that only gets recorded: reports, dislikes, shares, net errors. */
    final List<ObjectNode> reports = new ArrayList<>();
    final List<ObjectNode> dislikes = new ArrayList<>();
    final List<ObjectNode> shares = new ArrayList<>();
    final List<ObjectNode> netErrors = new ArrayList<>();
    /** Uploaded files by id: images and videos for posts, chat images, avatars. */
    final Map<Long, Upload> uploads = new HashMap<>();
    /** The verification code last sent to each mobile number. */
    final Map<String, String> codes = new HashMap<>();
    /** Wrong passwords given for each mobile number since its last sign-in. */
    final Map<String, Integer> loginFailures = new HashMap<>();
    /** Settings a device sent through collect_settings, by user id or device id. */
    final Map<String, ObjectNode> collectedSettings = new HashMap<>();
    ObjectNode appSettings;
    ObjectNode defaultUserSettings;
    /** Client files by name: {ver, files: {arch: base64}}. */
    ObjectNode clientFiles;
    /** Static web pages by path. */
    ObjectNode pages;
    /** Feedback messages {id, owner (user or device), type, content, contact, image_url, timestamp}. */
    final List<ObjectNode> feedbacks = new ArrayList<>();
    /** Published versions of the app, as check_version answers them. */
    final List<ObjectNode> releases = new ArrayList<>();
    /** Web page clients of the JS bridge {client_id, domain, call, info}: what each may use. */
    final List<ObjectNode> jsClients = new ArrayList<>();
    /** The apps the recommended-apps screen lists, as banners or rows. */
    final List<ObjectNode> recommendApps = new ArrayList<>();
    /** The partner apps whose push services the app's push service wakes, as check_partners names them. */
    final List<ObjectNode> partners = new ArrayList<>();

    /** One uploaded file. */
    static final class Upload {
        long id;
        long owner;
        String kind;
        String contentType;
        byte[] bytes;
        int width;
        int height;
        int posterDelay = -1;
        /** A video's length in seconds and its cover, as read from the file. */
        int duration;
        Upload cover;
    }

    static Store seeded() throws IOException {
        Store s;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            s = from((ObjectNode) MAPPER.readTree(in));
        }
        publishClientFiles(s, System.getProperty("stub.server.clientfiles"));
        return s;
    }

    /**
     * Publishes each zip of a directory as a client file at version 1, named as the app asks for
     * it ("x.zip" as "x_zip"), for every architecture: the build puts the media engine's stand-in
     * there.
     */
    static void publishClientFiles(Store s, String dir) throws IOException {
        File[] zips = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".zip"));
        if (zips == null) {
            return;
        }
        for (File zip : zips) {
            String bytes = Base64.getEncoder().encodeToString(Files.readAllBytes(zip.toPath()));
            ObjectNode entry = s.clientFiles.putObject(zip.getName().replace(".zip", "_zip"));
            entry.put("ver", 1);
            ObjectNode files = entry.putObject("files");
            for (String arch : new String[] {"", "armv7", "arm", "x86"}) {
                files.put(arch, bytes);
            }
        }
    }

    static Store from(ObjectNode seed) {
        Store s = new Store();
        addAll(seed.get("users"), s.users);
        addAll(seed.get("posts"), s.posts);
        addAll(seed.get("comments"), s.comments);
        addAll(seed.get("channels"), s.channels);
        addAll(seed.get("follows"), s.follows);
        addAll(seed.get("blocks"), s.blocks);
        addAll(seed.get("notifications"), s.notifications);
        addAll(seed.get("messages"), s.messages);
        addAll(seed.get("activities"), s.activities);
        addAll(seed.get("banners"), s.banners);
        addAll(seed.get("ads"), s.ads);
        addAll(seed.get("alerts"), s.alerts);
        addAll(seed.get("fonts"), s.fonts);
        addAll(seed.get("feedbacks"), s.feedbacks);
        addAll(seed.get("releases"), s.releases);
        addAll(seed.get("js_clients"), s.jsClients);
        addAll(seed.get("recommend_apps"), s.recommendApps);
        addAll(seed.get("partners"), s.partners);
        s.tabs = (ArrayNode) seed.get("tabs");
        s.settings = (ObjectNode) seed.get("settings");
        s.appSettings = object(seed, "app_settings");
        s.defaultUserSettings = object(seed, "default_user_settings");
        s.clientFiles = object(seed, "client_files");
        s.pages = object(seed, "pages");
        JsonNode sessions = seed.get("sessions");
        if (sessions != null) {
            sessions.fields().forEachRemaining(e -> s.sessions.put(e.getKey(), e.getValue().asLong()));
        }
        return s;
    }

    private static ObjectNode object(ObjectNode seed, String name) {
        JsonNode n = seed.get(name);
        return n instanceof ObjectNode ? (ObjectNode) n.deepCopy() : MAPPER.createObjectNode();
    }

    private static void addAll(JsonNode array, List<ObjectNode> into) {
        if (array != null) {
            for (JsonNode n : array) {
                into.add((ObjectNode) n.deepCopy());
            }
        }
    }

    synchronized long newId() {
        return ++nextId;
    }

    ObjectNode user(long id) {
        for (ObjectNode u : users) {
            if (u.path("user_id").asLong() == id) {
                return u;
            }
        }
        return null;
    }

    ObjectNode comment(long id) {
        for (ObjectNode c : comments) {
            if (c.path("id").asLong() == id && !c.path("deleted").asBoolean()) {
                return c;
            }
        }
        return null;
    }

    ObjectNode channel(long id) {
        for (ObjectNode c : channels) {
            if (c.path("id").asLong() == id) {
                return c;
            }
        }
        return null;
    }

    ObjectNode activity(long id) {
        for (ObjectNode a : activities) {
            if (a.path("id").asLong() == id) {
                return a;
            }
        }
        return null;
    }

    ObjectNode userByMobile(String mobile) {
        for (ObjectNode u : users) {
            if (mobile != null && mobile.equals(u.path("mobile").asText(null))) {
                return u;
            }
        }
        return null;
    }

    boolean follows(long from, long to) {
        return find(follows, from, to) != null;
    }

    boolean blocks(long from, long to) {
        return find(blocks, from, to) != null;
    }

    static ObjectNode find(List<ObjectNode> relations, long from, long to) {
        for (ObjectNode f : relations) {
            if (f.path("from").asLong() == from && f.path("to").asLong() == to) {
                return f;
            }
        }
        return null;
    }

    ObjectNode post(long groupId) {
        for (ObjectNode p : posts) {
            if (p.path("group_id").asLong() == groupId) {
                return p;
            }
        }
        return null;
    }
}
