// Stand-in for the site's API: a small local server of the news data in stubs/server/resources, for runs and tests on this machine.
package co.velbetro.lgn.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ApiServer {

    private static final DateTimeFormatter START_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    private static final String PLACEHOLDER = "{server}";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<JsonObject> articles = new ArrayList<JsonObject>();
    private final List<JsonObject> eventTemplates = new ArrayList<JsonObject>();
    private final byte[] image;
    private final HttpServer server;
    private final String origin;

    /** Thrown by request helpers to answer with an error status. */
    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ApiServer(int port) throws IOException {
        for (JsonElement e : readJson("/lgn-stub/articles.json")) articles.add(e.getAsJsonObject());
        for (JsonElement e : readJson("/lgn-stub/events.json")) eventTemplates.add(e.getAsJsonObject());
        image = readBytes("/lgn-stub/image.png");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        origin = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port);
        api.server.start();
        return api;
    }

    public String getBaseUrl() {
        return origin + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer api = start(port);
        System.out.println(api.getBaseUrl());
        // The server's dispatcher thread keeps the JVM running until it is killed.
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new HttpError(405, "method not allowed");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.equals("/api/articles") || path.equals("/api/articles/")) {
                sendJson(ex, 200, listArticles(q));
            } else if (path.startsWith("/api/articles/")) {
                sendJson(ex, 200, findArticle(path.substring("/api/articles/".length())));
            } else if (path.equals("/api/events")) {
                sendJson(ex, 200, listEvents(q));
            } else if (path.equals("/api/search")) {
                sendJson(ex, 200, search(q));
            } else if (path.matches("/images/[^/]+\\.png")) {
                send(ex, 200, "image/png", image);
            } else if (path.startsWith("/news/")) {
                JsonObject a = findArticle(path.substring("/news/".length()));
                String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(str(a, "title"))
                        + "</title></head>\n<body><h1>" + escape(str(a, "title")) + "</h1>\n"
                        + nullToEmpty(field(a, "field_4")) + "\n</body></html>\n";
                send(ex, 200, "text/html; charset=utf-8", html.replace(PLACEHOLDER, origin).getBytes(StandardCharsets.UTF_8));
            } else {
                throw new HttpError(404, "not found");
            }
        } catch (HttpError e) {
            JsonObject err = new JsonObject();
            err.addProperty("status", e.status);
            err.addProperty("error", e.getMessage());
            sendJson(ex, e.status, err);
        } catch (RuntimeException e) {
            JsonObject err = new JsonObject();
            err.addProperty("status", 500);
            err.addProperty("error", String.valueOf(e));
            sendJson(ex, 500, err);
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private JsonObject listArticles(Map<String, String> q) throws HttpError {
        String sortBy = q.containsKey("sortBy") ? q.get("sortBy") : "date";
        List<JsonObject> sorted = new ArrayList<JsonObject>(articles);
        if (sortBy.equals("date")) {
            Collections.sort(sorted, byDateDesc());
        } else if (sortBy.equals("views")) {
            Collections.sort(sorted, (a, b) -> Integer.compare(b.get("views").getAsInt(), a.get("views").getAsInt()));
        } else {
            throw new HttpError(400, "sortBy must be date or views");
        }
        return page(sorted, q, 10);
    }

    private JsonObject findArticle(String idText) throws HttpError {
        int id;
        try {
            id = Integer.parseInt(idText);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "no article with id " + idText);
        }
        for (JsonObject a : articles) {
            if (a.get("id").getAsInt() == id) return a;
        }
        throw new HttpError(404, "no article with id " + id);
    }

    private JsonObject listEvents(Map<String, String> q) throws HttpError {
        String fromText = q.get("from");
        if (fromText == null) throw new HttpError(400, "from (yyyy-MM-dd) is required");
        LocalDate from;
        try {
            from = LocalDate.parse(fromText);
        } catch (DateTimeParseException e) {
            throw new HttpError(400, "from must be yyyy-MM-dd");
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonObject t : eventTemplates) {
            LocalDateTime start = today.plusDays(t.get("daysFromToday").getAsLong()).atTime(LocalTime.parse(str(t, "time")));
            if (start.toLocalDate().isBefore(from)) continue;
            JsonObject e = new JsonObject();
            e.addProperty("start", START_FORMAT.format(start));
            e.addProperty("title", str(t, "title"));
            events.add(e);
        }
        // The fixed-width start format sorts chronologically as plain text.
        Collections.sort(events, (a, b) -> str(a, "start").compareTo(str(b, "start")));
        return page(events, q, 50);
    }

    private JsonObject search(Map<String, String> q) throws HttpError {
        String text = q.get("q");
        if (text == null || text.trim().isEmpty()) throw new HttpError(400, "q is required");
        String needle = text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject a : articles) {
            String haystack = (str(a, "title") + "\n" + nullToEmpty(field(a, "field_4"))).toLowerCase(Locale.ROOT);
            if (haystack.contains(needle)) hits.add(a);
        }
        Collections.sort(hits, byDateDesc());
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject a : hits) {
            JsonObject author = a.getAsJsonObject("author");
            JsonObject s = new JsonObject();
            s.addProperty("author", str(author, "name"));
            s.addProperty("authorPhoto", str(author, "photoUrl"));
            s.addProperty("authorPhotoThumbnail", str(author, "photoUrl"));
            s.addProperty("authorUrl", PLACEHOLDER + "/authors/" + str(author, "name").toLowerCase(Locale.ROOT).replace(' ', '-'));
            s.addProperty("class", "cms_Records1");
            s.addProperty("comments", 0);
            s.addProperty("container", "News");
            s.addProperty("containerUrl", PLACEHOLDER + "/news/");
            s.addProperty("content", nullToEmpty(field(a, "field_4")));
            s.addProperty("itemClass", "cms_Records1");
            s.addProperty("itemId", a.get("id").getAsInt());
            s.addProperty("itemUrl", str(a, "url"));
            s.addProperty("objectId", a.get("id").getAsInt());
            s.addProperty("objectUrl", str(a, "url"));
            s.addProperty("reputation", 0);
            s.addProperty("reviews", 0);
            s.addProperty("started", str(a, "date"));
            s.add("tags", new JsonArray());
            s.addProperty("title", str(a, "title"));
            s.addProperty("updated", str(a, "date"));
            items.add(s);
        }
        return page(items, q, 10);
    }

    // ---- helpers ----

    private static JsonObject page(List<JsonObject> all, Map<String, String> q, int defaultPerPage) throws HttpError {
        int page = intParam(q, "page", 1);
        int perPage = intParam(q, "perPage", defaultPerPage);
        JsonArray results = new JsonArray();
        long first = (long) (page - 1) * perPage;
        for (long i = first; i < all.size() && i < first + perPage; i++) results.add(all.get((int) i));
        JsonObject r = new JsonObject();
        r.addProperty("page", page);
        r.addProperty("perPage", perPage);
        r.add("results", results);
        r.addProperty("totalPages", (all.size() + perPage - 1) / perPage);
        r.addProperty("totalResults", all.size());
        return r;
    }

    private static int intParam(Map<String, String> q, String name, int def) throws HttpError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return def;
        try {
            int n = Integer.parseInt(v);
            if (n >= 1) return n;
        } catch (NumberFormatException ignored) {
            // fall through to the error below
        }
        throw new HttpError(400, name + " must be a whole number of at least 1");
    }

    private static Comparator<JsonObject> byDateDesc() {
        return (a, b) -> Instant.parse(str(b, "date")).compareTo(Instant.parse(str(a, "date")));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String field(JsonObject article, String name) {
        JsonElement f = article.get("fields");
        return f == null || f.isJsonNull() ? null : str(f.getAsJsonObject(), name);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String escape(String s) {
        return nullToEmpty(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        String json = gson.toJson(body).replace(PLACEHOLDER, origin);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JsonArray readJson(String resource) throws IOException {
        try (Reader r = new InputStreamReader(open(resource), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, JsonArray.class);
        }
    }

    private static byte[] readBytes(String resource) throws IOException {
        try (InputStream in = open(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static InputStream open(String resource) throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(resource);
        if (in == null) throw new IOException("missing classpath resource " + resource);
        return in;
    }
}
