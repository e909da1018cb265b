package com.zalvetia.android.social.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;

/** Graph stand-in, started before FacebookEngine reads its endpoint: a queued reply, else 404. */
public final class Graph {

    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, Queue<String>> replies = new ConcurrentHashMap<>();

    static {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Graph::handle);
            server.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
            System.setProperty("facebook.graph.endpoint",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        requests.clear();
        replies.clear();
    }

    public static void reply(String path, String body) {
        replies.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(body);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                + new String(exchange.getRequestBody().readAllBytes()));
        Queue<String> queue = replies.get(exchange.getRequestURI().getPath());
        String body = queue == null ? null : queue.poll();
        byte[] bytes = (body == null ? "{}" : body).getBytes();
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
