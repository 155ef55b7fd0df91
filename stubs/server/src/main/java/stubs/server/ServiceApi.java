/*
 * Part of the backend stand-in (see ApiServer): the app's service requests that hold no user
 * content. Alerts, client files (the native media engine, by version and architecture), fonts,
 * the partner apps to wake, the static web pages, network error reports, and the staff page of a post.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class ServiceApi {

    private final Api api;

    ServiceApi(Api api) {
        this.api = api;
    }

    void addRoutes(Map<String, ApiServer.Handler> routes, Map<String, ApiServer.Handler> prefixRoutes) {
        routes.put("/service/2/app_alert/", this::alerts);
        routes.put("/*/service/check_client_file_version/v1/", this::clientFileVersion);
        routes.put("/*/service/client_file/v1/", this::clientFile);
        routes.put("/*/service/fonts/", this::fonts);
        routes.put("/service/1/check_partners/", this::partners);
        prefixRoutes.put("/net_debug/", this::netError);
        routes.put("/siteadmin/admin_article/", this::adminArticle);
        api.store().pages.fieldNames().forEachRemaining(path -> routes.put(path, this::page));
    }

    private Store store() {
        return api.store();
    }

    /** The alerts to show; those marked market_only only where an app market is installed. */
    private ApiServer.Response alerts(ApiServer.Request r) {
        boolean market = r.longParam("has_market", 0) == 1;
        ArrayNode data = Store.MAPPER.createArrayNode();
        for (ObjectNode a : store().alerts) {
            if (market || !a.path("market_only").asBoolean()) {
                ObjectNode v = a.deepCopy();
                v.remove("market_only");
                data.add(v);
            }
        }
        return Api.ok(data);
    }

    /** The published version of a client file; 0 when none is published. */
    private ApiServer.Response clientFileVersion(ApiServer.Request r) {
        String file = r.param("file") == null ? "" : r.param("file");
        ObjectNode data = Store.MAPPER.createObjectNode();
        data.put("ver", store().clientFiles.path(file).path("ver").asInt(0));
        return Api.ok(data);
    }

    /** A client file's bytes for an architecture, if one is published. */
    private ApiServer.Response clientFile(ApiServer.Request r) {
        JsonNode files = store().clientFiles.path(r.param("file") == null ? "" : r.param("file")).path("files");
        String arch = r.param("arch") == null ? "" : r.param("arch");
        if (!files.has(arch)) {
            return ApiServer.Response.status(404);
        }
        ApiServer.Response resp = new ApiServer.Response();
        resp.type = "application/zip";
        resp.body = Base64.getDecoder().decode(files.path(arch).asText());
        return resp;
    }

    private ApiServer.Response fonts(ApiServer.Request r) {
        ObjectNode data = Store.MAPPER.createObjectNode();
        ArrayNode fonts = data.putArray("fonts");
        store().fonts.forEach(f -> fonts.add(f.deepCopy()));
        return Api.ok(data);
    }

    /**
     * The partner apps to wake, as the push protocol sends them: the JSON text {"partners": [...]}
     * as UTF-8, each byte XORed with the protocol's key (5), in hex.
     */
    private ApiServer.Response partners(ApiServer.Request r) {
        ObjectNode config = Store.MAPPER.createObjectNode();
        store().partners.forEach(config.putArray("partners")::add);
        StringBuilder hex = new StringBuilder();
        for (byte b : config.toString().getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", (b ^ 5) & 0xff));
        }
        return Api.ok(Store.MAPPER.getNodeFactory().textNode(hex.toString()));
    }

    private ApiServer.Response page(ApiServer.Request r) {
        ApiServer.Response resp = new ApiServer.Response();
        resp.type = "text/html; charset=utf-8";
        resp.body = store().pages.path(r.path).asText().getBytes(StandardCharsets.UTF_8);
        return resp;
    }

    /** A failed request the app reports: /net_debug/<service>/ with url, status and the rest. */
    private ApiServer.Response netError(ApiServer.Request r) {
        ObjectNode report = Store.MAPPER.createObjectNode();
        report.put("service", r.path.substring("/net_debug/".length()).replace("/", ""));
        r.params.forEach(report::put);
        report.put("time", Api.now());
        store().netErrors.add(report);
        return ApiServer.Response.json(Api.success());
    }

    /** What staff see of a post: all that is stored about it. */
    private ApiServer.Response adminArticle(ApiServer.Request r) {
        ObjectNode p = store().post(r.longParam("group_id", 0));
        if (p == null) {
            return ApiServer.Response.status(404);
        }
        return FeedApi.html("post " + p.path("group_id").asLong(),
                "<pre>" + FeedApi.escape(p.toPrettyString()) + "</pre>");
    }
}
