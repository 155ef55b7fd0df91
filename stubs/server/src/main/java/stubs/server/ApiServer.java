/*
 * Stand-in for the app's backend. The real servers (api.example, service.example and the other
 * hosts that stubs/server/hosts names) can't be had, so this small HTTP and HTTPS server answers
 * in their place over in-memory data seeded from seed.json. What a request changes, later
 * requests see. The app reaches it through the JVM's jdk.net.hosts.file (stubs/server/hosts)
 * and javax.net.ssl.trustStore (target/trust.jks); the app's URLs stay as they are.
 */
package stubs.server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    /** One request as a handler sees it: query and form parameters merged, and the caller. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, List<String>> headers;
        public final Api.User user;

        Request(String method, String path, Map<String, List<String>> headers, Api.User user) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.user = user;
        }

        public String param(String name) {
            return params.get(name);
        }

        public long longParam(String name, long def) {
            String v = params.get(name);
            try {
                return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** A handler's answer: a status, a body and the headers to send with it. */
    public static final class Response {
        public int status = 200;
        public byte[] body = new byte[0];
        public String type = "application/json; charset=utf-8";
        public final Map<String, String> headers = new HashMap<>();

        public static Response json(ObjectNode node) {
            Response r = new Response();
            r.body = node.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response status(int status) {
            Response r = new Response();
            r.status = status;
            return r;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** The loopback address it listens on, the one the hosts file maps the API hosts to. */
    static final String ADDRESS = System.getProperty("stub.server.address", "127.0.0.1");

    private static ApiServer running;

    private final Api api;
    private HttpServer http;
    private HttpsServer https;

    public ApiServer(Api api) {
        this.api = api;
    }

    public Api api() {
        return api;
    }

    /** Starts the shared server once on ports 80 and 443, seeded afresh; later calls reseed it. */
    public static synchronized ApiServer startDefault() throws Exception {
        if (running == null) {
            running = new ApiServer(new Api(Store.seeded()));
            running.start(80, 443, System.getProperty("stub.server.keystore"));
        } else {
            running.api.reset(Store.seeded());
        }
        return running;
    }

    /**
     * Builds the JDK's TLS tables (named groups, signature schemes) once with the JDK's own
     * providers: under Robolectric Conscrypt comes first, and it cannot describe every curve those
     * tables name, which would break every handshake of the https server.
     */
    private static void initJdkTls(SSLContext ssl) {
        java.security.Provider first = java.security.Security.getProviders()[0];
        if (!"Conscrypt".equals(first.getName())) {
            ssl.createSSLEngine();
            return;
        }
        java.security.Security.removeProvider(first.getName());
        try {
            ssl.createSSLEngine();
        } finally {
            java.security.Security.insertProviderAt(first, 1);
        }
    }

    public void start(int httpPort, int httpsPort, String keyStorePath) throws Exception {
        http = HttpServer.create(new InetSocketAddress(ADDRESS, httpPort), 64);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        api.push.start(ADDRESS);
        // Without a readable keystore file only the plain HTTP server starts, so nothing listens
        // on the HTTPS port and the app's HTTPS requests fail to connect, whereas the hosts this
        // server answers for do accept HTTPS.
        if (keyStorePath != null && new File(keyStorePath).isFile()) {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keyStorePath)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            initJdkTls(ssl);
            https = HttpsServer.create(new InetSocketAddress(ADDRESS, httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    public void stop() {
        try {
            api.push.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            Handler handler = api.route(request.path);
            response = handler == null ? Response.status(404) : api.call(handler, request);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.status(500);
        }
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        boolean empty = response.body.length == 0 || response.status == 304;
        exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Request read(HttpExchange exchange) throws IOException {
        Map<String, List<String>> headers = exchange.getRequestHeaders();
        String cookie = null;
        List<String> cookies = headers.get("Cookie");
        if (cookies != null) {
            cookie = String.join("; ", cookies);
        }
        String path = exchange.getRequestURI().getRawPath();
        Request request = new Request(exchange.getRequestMethod(), path, headers, api.sessionUser(cookie));
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, request.params, request.files);
            } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            } else {
                request.files.put("body", body);
            }
        }
        return request;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: ApiServer [httpPort httpsPort keystore]. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        String keyStore = args.length > 2 ? args[2] : System.getProperty("stub.server.keystore");
        new ApiServer(new Api(Store.seeded())).start(httpPort, httpsPort, keyStore);
        System.out.println("stub server on http " + httpPort + ", https " + httpsPort);
    }
}
