/*
 * Part of the backend stand-in (see ApiServer): the settings screen's requests that hold no
 * account setting. The feedback thread of a user or device and the published versions of the app.
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

final class WebApi {

    private final Api api;

    WebApi(Api api) {
        this.api = api;
    }

    void addRoutes(Map<String, ApiServer.Handler> routes) {
        routes.put("/feedback/2/list/", this::feedbackList);
        routes.put("/feedback/1/post_message/", this::feedbackPost);
        routes.put("/check_version/v6/", this::checkVersion);
        routes.put("/client_auth/js_sdk/config/v1/", this::jsConfig);
        routes.put("/in_app/app_recommend/", this::recommendApps);
    }

    /** The packages of the published versions, at the paths their download_url names. */
    void addDownloadRoutes(Map<String, ApiServer.Handler> prefixRoutes) {
        prefixRoutes.put("/apk/", this::apk);
    }

    private Store store() {
        return api.store();
    }

    /** The caller's feedback thread, oldest first; with min_id only the later messages. */
    private ApiServer.Response feedbackList(ApiServer.Request r) {
        String owner = Api.actor(r);
        if (owner == null) {
            return Api.error("params_error", "缺少设备");
        }
        long minId = r.longParam("min_id", 0);
        ArrayNode data = Store.MAPPER.createArrayNode();
        for (ObjectNode f : store().feedbacks) {
            if (owner.equals(f.path("owner").asText()) && f.path("id").asLong() > minId) {
                ObjectNode item = f.deepCopy();
                item.remove("owner");
                item.remove("contact");
                data.add(item);
            }
        }
        ObjectNode n = Api.success();
        n.set("data", data);
        n.putArray("extra");
        return ApiServer.Response.json(n);
    }

    /** Adds the caller's message, with its screenshot when one is sent, to their thread. */
    private ApiServer.Response feedbackPost(ApiServer.Request r) {
        String owner = Api.actor(r);
        String content = r.param("content") == null ? "" : r.param("content").trim();
        if (owner == null || content.isEmpty()) {
            return Api.error("params_error", "缺少参数");
        }
        ObjectNode f = Store.MAPPER.createObjectNode();
        f.put("id", store().newId());
        f.put("owner", owner);
        f.put("type", 0);
        f.put("content", content);
        f.put("contact", r.param("contact") == null ? "" : r.param("contact"));
        byte[] image = r.files.get("image");
        if (image != null && image.length > 0) {
            Store.Upload u = FeedApi.saveUpload(store(), r.user == null ? 0 : r.user.id, "feedback_image",
                    "image/jpeg", image);
            f.put("image_url", FeedApi.uploadUrl(u));
        } else {
            f.put("image_url", "");
        }
        f.put("timestamp", Api.now());
        store().feedbacks.add(f);
        return ApiServer.Response.json(Api.success());
    }

    /** The package of the published version whose download_url ends in the path asked for. */
    private ApiServer.Response apk(ApiServer.Request r) {
        for (ObjectNode v : store().releases) {
            if (v.path("download_url").asText().endsWith(r.path)) {
                ApiServer.Response resp = new ApiServer.Response();
                resp.body = ("package of version " + v.path("real_version_code").asInt())
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8);
                resp.type = "application/vnd.android.package-archive";
                return resp;
            }
        }
        return ApiServer.Response.status(404);
    }

    /** The recommended apps, leaving out the asking app itself (app_name). */
    private ApiServer.Response recommendApps(ApiServer.Request r) {
        ArrayNode data = Store.MAPPER.createArrayNode();
        for (ObjectNode app : store().recommendApps) {
            if (!app.path("name").asText().equals(r.param("app_name"))) {
                data.add(app.deepCopy());
            }
        }
        ObjectNode n = Api.success();
        n.set("data", data);
        return ApiServer.Response.json(n);
    }

    /** The newest published version; the app compares its code with its own. */
    private ApiServer.Response checkVersion(ApiServer.Request r) {
        ObjectNode newest = null;
        for (ObjectNode v : store().releases) {
            if (newest == null || v.path("real_version_code").asInt() > newest.path("real_version_code").asInt()) {
                newest = v;
            }
        }
        if (newest == null) {
            newest = Store.MAPPER.createObjectNode();
            newest.put("real_version_code", (int) r.longParam("version_code", 0));
        }
        return Api.ok(newest.deepCopy());
    }

    /** What a page client on its domain may use through the JS bridge; unknown clients get none. */
    private ApiServer.Response jsConfig(ApiServer.Request r) {
        for (ObjectNode c : store().jsClients) {
            if (c.path("client_id").asText().equals(r.param("client_id"))
                    && c.path("domain").asText().equals(r.param("partner_domain"))) {
                ObjectNode data = Store.MAPPER.createObjectNode();
                data.set("call", c.path("call").deepCopy());
                data.set("info", c.path("info").deepCopy());
                return Api.ok(data);
            }
        }
        return Api.error("client_not_found", "未注册的客户端");
    }
}
