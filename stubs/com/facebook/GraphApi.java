// Stand-in for Facebook's Graph API, a server that can't be had here: a plain HTTP server on
// 127.0.0.1 that answers the requests FacebookEngine makes from the state it keeps. What Facebook
// would already hold (the signed-in user "me", friends, an album with a photo) comes from
// graph.json beside this file; the likes, posts, albums and photos made through it are added to
// that state. Every request must carry the signed-in user's access token (AccessToken). It logs
// each request with its status (tag "GraphApi").
package com.facebook;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphApi {

    private static final String TAG = "GraphApi";
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type: *([^\r;]+)");
    private static final int FIRST_NEW_ID = 900000;

    private static HttpServer server;
    private static String endpoint;
    private static String me;
    /** Every object by id; "edges" holds the ids on each edge, keyed "id/edge". */
    private static JSONObject objects;
    private static JSONObject edges;
    private static int created;

    private GraphApi() {
    }

    /**
     * Starts the server once, on a free port, and points the setting facebook.graph.endpoint at
     * it. FacebookEngine reads that setting once, so this runs before the engine is first used.
     */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null)
            return;
        try (InputStream in = GraphApi.class.getResourceAsStream("graph.json")) {
            JSONObject graph = new JSONObject(new String(in.readAllBytes(), UTF_8));
            me = graph.getString("me");
            objects = graph.getJSONObject("objects");
            edges = graph.getJSONObject("edges");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", GraphApi::handle);
        server.start();
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("facebook.graph.endpoint", endpoint);
        Log.d(TAG, "serving at " + endpoint);
    }

    /** Answers 200 with the JSON reply, 404 for an unknown object, 400 for a request it refuses. */
    private static void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            reply = answer(exchange.getRequestMethod(), path, params(exchange)).toString();
        } catch (NoSuchElementException e) {
            status = HttpURLConnection.HTTP_NOT_FOUND;
            reply = error(e);
        } catch (IllegalArgumentException | JSONException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            reply = error(e);
        }
        Log.d(TAG, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        byte[] bytes = reply.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String error(Exception e) {
        return "{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
    }

    private static JSONObject answer(String method, String path, Map<String, String> params)
            throws JSONException {
        if (!AccessToken.getCurrent().equals(params.get("access_token")))
            throw new IllegalArgumentException("An active access token must be used");
        String[] parts = path.split("/");
        String id = parts[0].equals("me") ? me : parts[0];
        if (!objects.has(id))
            throw new NoSuchElementException("Object " + parts[0] + " does not exist");
        String edge = parts.length > 1 ? id + "/" + parts[1] : null;
        if (method.equals("GET") && parts.length == 1)
            return objects.getJSONObject(id);
        if (method.equals("GET") && parts.length == 2)
            return page(path, edge(edge), params);
        if (method.equals("GET") && parts.length == 3 && parts[1].equals("likes")) {
            JSONArray data = new JSONArray();
            JSONArray liked = edge(edge);
            for (int i = 0; i < liked.length(); i++)
                if (liked.getString(i).equals(parts[2]))
                    data.put(object(parts[2]));
            return new JSONObject().put("data", data);
        }
        if (method.equals("POST") && parts.length == 2) {
            JSONObject made = new JSONObject(params);
            made.remove("access_token");
            switch (parts[1]) {
                case "og.likes":
                    edge(id + "/likes").put(required(params, "object"));
                    return create(edge, made);
                case "feed":
                    if (!params.containsKey("message") && !params.containsKey("link"))
                        throw new IllegalArgumentException("(#100) Missing message or attachment");
                    return create(edge, made);
                case "albums":
                    required(params, "name");
                    return create(edge, made);
                case "photos":
                    if (!required(params, "source").startsWith("data:image/"))
                        throw new IllegalArgumentException("(#324) Requires upload file");
                    return create(edge, made.put("picture", made.get("source")));
                default:
                    break;
            }
        }
        throw new IllegalArgumentException("Unsupported " + method + " request " + path);
    }

    /** One page of the edge by offset and limit, with paging.next while more remain. */
    private static JSONObject page(String path, JSONArray ids, Map<String, String> params)
            throws JSONException {
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", "25"));
        JSONArray data = new JSONArray();
        for (int i = offset; i < Math.min(offset + limit, ids.length()); i++)
            data.put(object(ids.getString(i)));
        JSONObject paging = new JSONObject();
        if (offset + limit < ids.length())
            paging.put("next", endpoint + path + "?offset=" + (offset + limit) + "&limit=" + limit);
        return new JSONObject().put("data", data).put("paging", paging);
    }

    /** Keeps the new object under a new id, on the edge it was posted to, and answers that id. */
    private static JSONObject create(String edge, JSONObject object) throws JSONException {
        String id = String.valueOf(FIRST_NEW_ID + ++created);
        objects.put(id, object.put("id", id));
        edge(edge).put(id);
        return new JSONObject().put("id", id);
    }

    /** The object with this id; one that Facebook holds elsewhere (a liked page) is its id alone. */
    private static JSONObject object(String id) throws JSONException {
        JSONObject object = objects.optJSONObject(id);
        return object != null ? object : new JSONObject().put("id", id);
    }

    private static JSONArray edge(String key) throws JSONException {
        if (!edges.has(key))
            edges.put(key, new JSONArray());
        return edges.getJSONArray(key);
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null)
            throw new IllegalArgumentException("(#100) The parameter " + name + " is required");
        return value;
    }

    /** The query's parameters and the form or multipart body's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        if (type.startsWith("application/x-www-form-urlencoded"))
            decode(body, params);
        else if (type.startsWith("multipart/form-data"))
            multipart(type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), body, params);
        return params;
    }

    private static void decode(String query, Map<String, String> params) {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
    }

    /**
     * Each part's text; a file part (one with a filename) as a data URL of its type and bytes,
     * the form in which a photo keeps its source. The body is read as ISO-8859-1, byte for char.
     */
    private static void multipart(String boundary, String body, Map<String, String> params) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0)
                continue;
            String headers = part.substring(0, end);
            Matcher name = PART_NAME.matcher(headers);
            Matcher type = PART_TYPE.matcher(headers);
            if (!name.find())
                continue;
            // the line break before the next boundary belongs to the boundary
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(ISO_8859_1);
            params.put(name.group(1), headers.contains("filename=") && type.find()
                    ? "data:" + type.group(1) + ";base64," + Base64.getEncoder().encodeToString(content)
                    : new String(content, UTF_8));
        }
    }
}
