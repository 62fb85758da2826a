/*
 * Stand-in for the app's data server (stubs/, see README): a small HTTP server that keeps JSON
 * records per table in memory.
 *   GET   /tables/<T>              lists the records; ?field=value keeps those whose field equals value
 *   GET   /tables/<T>/<id>         gives one record, 404 when absent
 *   POST  /tables/<T>              stores the body under a new "id" and returns it
 *   PATCH /tables/<T>/<id>         merges the body's fields into the record and returns it
 *                                  (also as POST with the header X-HTTP-Method-Override: PATCH)
 * Run by itself: java -cp ... standin.TableServer [port]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class TableServer {
    public static final int PORT = 18080;
    private static final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();
    private static HttpServer server;

    private TableServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/tables/");
    }

    /** Starts the server once per process. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tables/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                TableServer.handle(exchange);
            }
        });
        server.start();
    }

    /** Empties every table. */
    public static synchronized void clear() {
        tables.clear();
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/tables/".length()).split("/");
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null) {
            method = override;
        }
        Map<String, JsonObject> table = tables.get(path[0]);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(path[0], table);
        }
        String id = path.length > 1 ? path[1] : null;
        JsonElement answer = null;
        if ("GET".equals(method) && id == null) {
            JsonArray list = new JsonArray();
            for (JsonObject record : table.values()) {
                if (matches(record, exchange.getRequestURI().getRawQuery())) {
                    list.add(record);
                }
            }
            answer = list;
        } else if ("GET".equals(method)) {
            answer = table.get(id);
        } else if ("POST".equals(method) && id == null) {
            JsonObject record = readBody(exchange);
            record.addProperty("id", UUID.randomUUID().toString());
            table.put(record.get("id").getAsString(), record);
            answer = record;
        } else if ("PATCH".equals(method) && id != null && table.containsKey(id)) {
            JsonObject record = table.get(id);
            for (Map.Entry<String, JsonElement> field : readBody(exchange).entrySet()) {
                record.add(field.getKey(), field.getValue());
            }
            record.addProperty("id", id);
            answer = record;
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean matches(JsonObject record, String query) throws IOException {
        if (query == null || query.isEmpty()) {
            return true;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            JsonElement value = record.get(URLDecoder.decode(parts[0], "UTF-8"));
            String wanted = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
            if (value == null || !value.isJsonPrimitive() || !value.getAsString().equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
