/*
 * Part of the backend stand-in (see ApiServer): the in-memory data, seeded from seed.json.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

    static Store seeded() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            return from((ObjectNode) MAPPER.readTree(in));
        }
    }

    static Store from(ObjectNode seed) {
        Store s = new Store();
        addAll(seed.get("users"), s.users);
        addAll(seed.get("posts"), s.posts);
        addAll(seed.get("comments"), s.comments);
        addAll(seed.get("channels"), s.channels);
        s.tabs = (ArrayNode) seed.get("tabs");
        s.settings = (ObjectNode) seed.get("settings");
        return s;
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

    ObjectNode post(long groupId) {
        for (ObjectNode p : posts) {
            if (p.path("group_id").asLong() == groupId) {
                return p;
            }
        }
        return null;
    }
}
