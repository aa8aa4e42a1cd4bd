/*
 * Stands in for the app's own backend: the HTTP API that business.ApiClient, business.UrlBuilder,
 * the two HttpHelpers (business and sjtv.util) and the app's other clients call under many host
 * names (core.host-a, stats.host-b, api.*.example ...), which can't be had here.
 *
 * A small working replacement on the JDK's com.sun.net.httpserver, no framework. It routes by path
 * (case-insensitive; the host, leading and double slashes are ignored), reads the app's form posts
 * (OkHttp FormBody) and GET queries, decrypts the values that the app encrypts with
 * sjtv.util.DesCipher (see Des), and answers JSON with the field names that the app's beans read and
 * the result codes that its HTTP helpers branch on: 10000 success, 10002 a message for the user,
 * 10003 login needed. Lists come from the data files in stubs/server/data (see Data); likes,
 * collections, comments and the other things users send are kept in memory (see Store). Each path
 * group has one handler class that registers its paths here (StartPaths, NewsPaths).
 *
 * Alone:      java -cp target/test-classes:<gson jar> com.ralnozo.stubserver.StubServer 8123
 *             (run from the project root, where stubs/server/data is found)
 * From tests: StubServer server = StubServer.start(0);   // a free port
 *             System.setProperty("sjtv.server", server.url());  ...  server.stop();
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** One path's work: the reply to a request (a JsonObject, a String sent as it is, or a file's bytes; null: 404). */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public final Data data;
    public final Store store = new Store();
    /** The IM server's state and its socket (ImState, ImSocket), shared by the im-sdk/ path classes. */
    public final ImState im = new ImState();
    public final ImSocket imSocket;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final LiveSocket liveSocket;
    /** The exposés users publish (ActivityPaths), which the exposé channel's paths (NewsPaths) list too. */
    final Exposes exposes = new Exposes();

    private StubServer(int port) throws IOException {
        data = new Data(Data.locate());
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        new StartPaths(this);
        new NewsPaths(this);
        new RecommendPaths(this);
        new BusPaths(this);
        liveSocket = new LiveSocket(this, executor);
        new ChannelPaths(this);
        new LivePaths(this);
        new ActivityPaths(this);
        imSocket = new ImSocket(this, im);
        new ImAccountPaths(this);
        new ImFriendPaths(this);
        new ImTalkPaths(this);
        new ImSettingsPaths(this);
        new ImCollectionPaths(this, new ImGroupPaths(this));
        new FilePaths(this);
        new PushPaths(this);
        new AccountPaths(this);
        new MyPaths(this);
        new UploadPaths(this);
    }

    /** Starts serving on port (0: a free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        server.log("serving " + server.routes.size() + " paths on " + server.url() + " from " + server.data.dir);
        server.log("point the app at it with -Dsjtv.server=" + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for the sjtv.server setting, e.g. http://127.0.0.1:8123/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The port of the live rooms' chat socket (LiveSocket) on 127.0.0.1. */
    public int livePort() {
        return liveSocket.port();
    }

    public void stop() {
        http.stop(0);
        liveSocket.stop();
        imSocket.stop();
        executor.shutdownNow();
    }

    /** Writes a line to the server's log (standard output), where a tester or a test reads it. */
    public void log(String line) {
        synchronized (logLines) {
            logLines.add(line);
        }
        System.out.println("[stubserver] " + line);
    }

    /** The lines logged so far. */
    public List<String> logLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    /** Registers path (any host, any case, with or without leading slashes); "folder/*" takes every path under folder. */
    public void on(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** The route of path: its own, else that of the nearest folder registered as "folder/*". */
    private Route route(String path) {
        Route route = routes.get(path);
        for (String folder = path; route == null && folder.contains("/"); ) {
            folder = folder.substring(0, folder.lastIndexOf('/'));
            route = routes.get(folder + "/*");
        }
        return route;
    }

    /** "//Advert/NewsList/" and "advert/newslist" give the same key. */
    static String normalize(String path) {
        StringBuilder key = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                if (key.length() > 0) {
                    key.append('/');
                }
                key.append(part);
            }
        }
        return key.toString().toLowerCase();
    }

    /** The standard reply: {"code":10000,"msg":msg,"data":data}. */
    public static JsonObject ok(String msg, Object data) {
        JsonObject reply = reply(10000, msg);
        if (data != null) {
            reply.add("data", Data.GSON.toJsonTree(data));
        }
        return reply;
    }

    /** A reply with a code and a message only, e.g. 10002 (shown to the user) or 10003 (login needed). */
    public static JsonObject reply(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        byte[] bytes = null;
        String contentType = "application/json; charset=utf-8";
        try {
            // The request target as sent: URI.getPath would read "//advert/x" as host "advert".
            String target = exchange.getRequestURI().toString();
            int query = target.indexOf('?');
            String path = normalize(query < 0 ? target : target.substring(0, query));
            Route route = route(path);
            Object answer = null;
            if (route != null) {
                Request request = new Request(exchange.getRequestMethod(), path,
                        query < 0 ? null : target.substring(query + 1), exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()), data.secretKey());
                answer = route.answer(request);
            }
            if (answer == null) {
                status = 404;
                body = reply(404, "no such path: " + path).toString();
                log(exchange.getRequestMethod() + " " + path + " -> 404");
            } else {
                if (answer instanceof byte[]) {
                    bytes = (byte[]) answer;
                    contentType = URLConnection.guessContentTypeFromName(path);
                }
                body = answer instanceof String ? (String) answer : bytes != null ? null : Data.GSON.toJson(answer);
            }
        } catch (Exception e) {
            status = 500;
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            log("error: " + trace);
            body = reply(500, String.valueOf(e)).toString();
        }
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
