/*
 * Stand-in for the content services the app and its library call: the services2 content API (with the
 * sign-in calls oauth/token and me/*), authFeeds, onLive, the live broadcast, the onlive poll and rate,
 * matrix, smartTopEncoded, push subscribe and reception, rights, the load-balance XML, the Eu Vi upload
 * and the image hosts. It is not the real service: it serves the data files in stubs/server/data.
 *
 * Requests arrive as <base>/<original host>/<original path>?<query> (URLService.rewrite, property
 * iol.services.base). Started in-process by start(port) or standalone by main (prints the base URL).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ContentServer {

    private static HttpServer server;
    private static Store store;
    private static final AtomicInteger seq = new AtomicInteger(1000);
    /** Eu Vi uploads: id -> parts (each the text fields plus the file name and size). */
    static final Map<String, List<Map<String, String>>> uploads = new ConcurrentHashMap<>();
    /** Tokens handed out by oauth/token: token -> user email. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Onlive rates: onlive id -> list of ratings. */
    static final Map<String, List<Integer>> rates = new ConcurrentHashMap<>();
    /** Push registrations and reception acknowledgements received. */
    static final List<String> pushTokens = Collections.synchronizedList(new ArrayList<>());

    /** Every request seen, as "METHOD /host/path?query", for callers that send and expect nothing back. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ContentServer() {}

    /** Starts on the loopback interface; port 0 picks a free port. Returns the base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server != null) return baseUrl();
        store = new Store(dataDir());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * Test hook: appControl answers as if the current and the minimum version were these (a version
     * below the current one is WARNING, below the minimum BLOCKED); null, null goes back to the data file's.
     */
    public static void appControlVersions(String atual, String minima) {
        Store.appControlAtual = atual;
        Store.appControlMinima = minima;
    }

    public static String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println(base);
        System.out.println("Point the app at it with -Diol.services.base=" + base);
        Thread.currentThread().join();
    }

    private static File dataDir() {
        String p = System.getProperty("iol.stub.data");
        if (p != null) return new File(p);
        File f = new File("stubs/server/data");
        return f.isDirectory() ? f : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            // A second "?" (ctagEsp, setTimeLineId after a query) stays in the query as a separator.
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            if (requests.size() > 2000) requests.remove(0);
            Query q = new Query(query);
            String host = "";
            String rest = path.startsWith("/") ? path.substring(1) : path;
            int slash = rest.indexOf('/');
            if (slash > 0 && rest.substring(0, slash).contains(".")) {
                host = rest.substring(0, slash);
                rest = rest.substring(slash + 1);
            }
            rest = Query.decode(rest);
            route(ex, host, rest, q, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"error\":\"server_error\",\"error_description\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String host, String rest, Query q, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        int s2 = rest.indexOf("proxy/services2/");
        if (s2 >= 0) {
            String sub = rest.substring(s2 + "proxy/services2/".length());
            if (sub.equals("oauth/token") || sub.startsWith("me/")) {
                Users.handle(ex, store, sub, body);
                return;
            }
            services2(ex, sub, q);
            return;
        }
        if (rest.matches("status/\\d{3}.*")) {
            // A fault on demand: /status/500 answers 500, for the clients' error paths
            send(ex, Integer.parseInt(rest.substring(7, 10)), "application/json", "{\"error\":\"status\"}");
        } else if (rest.startsWith("tvi24/ultimassondagens")) {
            json(ex, 200, store.list("Sondagem", q.withDefault("_ordenar", "-data")));
        } else if (rest.startsWith("tvi24/ultimas")) {
            json(ex, 200, store.list("Publicacao", q.with("_ctag", "tvi24").withDefault("_ordenar", "-data").withDefault("_quantidade", "15")));
        } else if (rest.startsWith("tvi24/seccoes")) {
            json(ex, 200, store.list("Publicacao", q.withDefault("_ordenar", "-data").withDefault("_quantidade", "15")));
        } else if (rest.startsWith("authFeeds/tops/populares")) {
            String type = "video".equals(q.first("contentType")) ? "Multimedia" : "Artigo";
            Query pq = new Query("_ordenar=-visitas&_quantidade=10");
            if (type.equals("Multimedia")) pq = pq.with("tipoMultimedia", "VIDEO");
            JsonArray out = new JsonArray();
            for (JsonElement e : store.list(type, pq).getAsJsonArray("elem")) {
                JsonObject d = new JsonObject();
                if (type.equals("Multimedia")) {
                    // The apps read a popular video as an article carrying it in "video"
                    JsonObject a = new JsonObject();
                    a.add("id", e.getAsJsonObject().get("id"));
                    a.add("titulo", e.getAsJsonObject().get("titulo"));
                    a.add("video", e);
                    e = a;
                }
                d.add("detalhes", e);
                out.add(d);
            }
            json(ex, 200, out);
        } else if (rest.startsWith("authFeeds/public/appControl")) {
            json(ex, 200, store.appControl(q.first("version")));
        } else if (rest.startsWith("onLive/getLivesByProject")) {
            json(ex, 200, store.other.get("lives"));
        } else if (rest.contains("api/v1/live/broadcast")) {
            json(ex, 200, store.other.get("broadcast"));
        } else if (rest.contains("/poll")) {
            Polls.handle(ex, store, rest, q, body);
        } else if (rest.matches(".*onLive/[^/]+/rate.*")) {
            Polls.rate(ex, rest, body);
        } else if (rest.startsWith("matrix")) {
            // A short-lived signed token, as the streaming servers expect after wmsAuthSign=
            String token = "server_time=" + System.currentTimeMillis() + "&hash_value=" + Integer.toHexString((q.first("userId") + seq.incrementAndGet()).hashCode()) + "&validminutes=60";
            send(ex, 200, "text/plain", java.util.Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        } else if (rest.startsWith("smartTopEncoded") || rest.contains("notification-producer")) {
            send(ex, 200, "text/plain", "");
        } else if (rest.contains("notification-service/v1/subscribe")) {
            pushTokens.add(q.first("token"));
            send(ex, 200, "application/json", "{}");
        } else if (rest.startsWith("rights")) {
            send(ex, 200, "text/plain", store.other.get("rights").getAsString());
        } else if (rest.contains("balance") || rest.endsWith(".xml")) {
            send(ex, 200, "application/xml", "<redirect>" + store.other.get("videoServer").getAsString() + "</redirect>");
        } else if (rest.contains("upload") && "POST".equals(method)) {
            EuVi.handle(ex, body, seq);
        } else if ("GET".equals(method) && (host.contains("image") || host.contains("img") || rest.matches(".*\\.(png|jpe?g|gif|webp)$") || rest.startsWith("img/"))) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            byte[] png = png(160, 90, 0x9e9e9e);
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
        } else {
            send(ex, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }

    private static void services2(HttpExchange ex, String sub, Query q) throws IOException {
        int dollar = sub.indexOf('$');
        if (dollar > 0) {
            // Enum lookup, e.g. tv.Emissao$Canal/TVI24
            JsonElement e = store.other.getAsJsonObject("enums").get(sub);
            if (e == null) { send(ex, 404, "application/json", "{\"error\":\"not_found\"}"); return; }
            JsonObject o = new JsonObject();
            o.add("elemento", e);
            json(ex, 200, o);
            return;
        }
        int slash = sub.indexOf('/');
        if (slash < 0) {
            json(ex, 200, store.list(sub, q));
            return;
        }
        String type = sub.substring(0, slash), id = sub.substring(slash + 1);
        if (type.equals("Sondagem") && "POST".equals(ex.getRequestMethod()) && q.first("answer") != null) {
            // A poll vote: the option named by answer counts one more, so later poll lists show it.
            JsonObject poll = store.vote(id, q.first("answer"));
            if (poll == null) { send(ex, 404, "application/json", "{\"error\":\"not_found\"}"); return; }
            JsonObject o = new JsonObject();
            o.add("elemento", poll);
            json(ex, 200, o);
            return;
        }
        if (id.equals("relacionadosSearch")) {
            json(ex, 200, store.related(type, q));
            return;
        }
        JsonObject item = store.byId(type, id);
        if (item == null) { send(ex, 404, "application/json", "{\"error\":\"not_found\",\"error_description\":\"" + type + "/" + id + "\"}"); return; }
        JsonObject o = new JsonObject();
        o.add("elemento", item);
        json(ex, 200, o);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Image addresses in the data name the image host; they are sent pointing at this server, as the
     * client reached it (Host header), so every image loader of the app gets the placeholder.
     */
    static void json(HttpExchange ex, int status, JsonElement e) throws IOException {
        String host = header(ex, "Host");
        String text = e.toString();
        if (!host.isEmpty()) text = text.replace("\"" + Store.IMG, "\"http://" + host + "/" + Store.IMG.substring(8));
        send(ex, status, "application/json; charset=utf-8", text);
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    /** A solid-colour RGB PNG, built by hand so that no imaging library is needed. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** Text fields of a form body: url-encoded, multipart or JSON. */
    static Map<String, String> fields(HttpExchange ex, byte[] body) {
        String type = header(ex, "Content-Type");
        Map<String, String> out = new LinkedHashMap<>();
        if (type.startsWith("multipart/")) {
            for (Map<String, String> p : Multipart.parse(type, body)) {
                if (p.get("filename") == null) out.put(p.get("name"), p.get("value"));
                else out.put(p.get("name"), "file:" + p.get("filename") + ":" + p.get("size"));
            }
        } else {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet())
                    out.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else {
                for (String kv : s.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) out.put(java.net.URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            java.net.URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    static JsonPrimitive str(String s) {
        return new JsonPrimitive(s);
    }

    static String nextId(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
