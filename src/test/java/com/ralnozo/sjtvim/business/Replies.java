package com.ralnozo.sjtvim.business;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Test data over HTTP: a tiny server that answers each path with the body given for it (by its
 * last segment), for replies the server replacement does not give. Point the app at it with
 * sjtv.server = url().
 */
public final class Replies {

    private final HttpServer http;
    private final Map<String, String> bodies = new HashMap<>();

    public Replies() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = bodies.get(path.substring(path.lastIndexOf('/') + 1));
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
    }

    public Replies on(String lastSegment, String body) {
        bodies.put(lastSegment, body);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }
}
