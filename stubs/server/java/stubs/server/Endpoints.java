/*
 * Stand-in for the content services: the endpoints that keep state while the stand-in runs. The
 * sign-in calls are a plain stand-in of a sign-in service (users from other.json, a token for the
 * right password, 400/404/409 otherwise); Eu Vi uploads; each live's poll and its votes, one per device;
 * onlive rates; multipart bodies.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Users {

    private static final String[] PUBLIC = {"id", "nome", "email", "avatar", "dataNascimento", "sexo", "morada", "codigoPostal",
            "localidade", "contactoMovel", "contactoFixo", "pais", "marketing", "marketingOutros", "condicoes"};

    static synchronized void handle(HttpExchange ex, Store store, String sub, byte[] body) throws IOException {
        JsonArray users = store.other.getAsJsonArray("users");
        Map<String, String> f = ContentServer.fields(ex, body);
        if (sub.equals("oauth/token")) {
            JsonObject u = find(users, f.get("username"));
            if (u == null) { error(ex, 404, "user_not_found", "Utilizador não registado"); return; }
            if (!u.get("password").getAsString().equals(f.get("password"))) { error(ex, 400, "invalid_grant", "Credenciais inválidas"); return; }
            String token = UUID.randomUUID().toString();
            ContentServer.tokens.put(token, u.get("email").getAsString());
            ContentServer.json(ex, 200, obj("access_token", token, "token_type", "bearer"));
            return;
        }
        if (sub.equals("me/register")) {
            if (find(users, f.get("email")) != null) { error(ex, 409, "already_registered", "Email já registado"); return; }
            if (f.get("email") == null || f.get("password") == null) { error(ex, 400, "invalid_request", "Faltam campos"); return; }
            JsonObject u = new JsonObject();
            u.addProperty("id", ContentServer.nextId("u"));
            for (Map.Entry<String, String> e : f.entrySet()) u.addProperty(e.getKey(), e.getValue());
            users.add(u);
            ContentServer.json(ex, 200, view(u));
            return;
        }
        if (sub.equals("me/social")) {
            JsonObject u = find(users, f.get("email"));
            if (u == null) {
                u = new JsonObject();
                u.addProperty("id", ContentServer.nextId("u"));
                u.addProperty("password", UUID.randomUUID().toString());
                users.add(u);
            }
            for (Map.Entry<String, String> e : f.entrySet()) if (!e.getValue().startsWith("file:")) u.addProperty(e.getKey(), e.getValue());
            ContentServer.json(ex, 200, view(u));
            return;
        }
        String auth = ContentServer.header(ex, "Authorization");
        String email = auth.startsWith("Bearer ") ? ContentServer.tokens.get(auth.substring(7).trim()) : null;
        JsonObject u = find(users, email);
        if (u == null) { error(ex, 401, "invalid_token", "Token inválido"); return; }
        switch (sub) {
            case "me/getdetails":
                ContentServer.json(ex, 200, view(u));
                return;
            case "me/logout":
                ContentServer.tokens.remove(auth.substring(7).trim());
                ContentServer.json(ex, 200, new JsonObject());
                return;
            case "me/updateprofile":
                for (Map.Entry<String, String> e : f.entrySet()) {
                    if (e.getValue() == null || e.getKey().equals("id") || e.getKey().equals("email")) continue;
                    if (e.getValue().startsWith("file:")) u.addProperty("avatar", Store.IMG + "avatar-" + u.get("id").getAsString());
                    else u.addProperty(e.getKey(), e.getValue());
                }
                ContentServer.json(ex, 200, view(u));
                return;
            case "me/deleteavatar":
                u.remove("avatar");
                ContentServer.json(ex, 200, new JsonObject());
                return;
            default:
                error(ex, 404, "not_found", sub);
        }
    }

    private static JsonObject find(JsonArray users, String email) {
        if (email == null) return null;
        for (JsonElement e : users) if (email.equalsIgnoreCase(e.getAsJsonObject().get("email").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject view(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : PUBLIC) if (u.has(k)) o.add(k, u.get(k));
        return o;
    }

    static void error(HttpExchange ex, int status, String error, String description) throws IOException {
        JsonObject o = obj("error", error, "error_description", description);
        JsonArray v = new JsonArray();
        v.add(obj("title", error, "description", description));
        o.add("validationErrors", v);
        ContentServer.json(ex, status, o);
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}

final class Polls {

    /** pollId -> device id -> answer id: one vote per device, counted on top of the votes in other.json. */
    private static final Map<String, Map<String, String>> ballots = new HashMap<>();
    private static final Pattern POLL = Pattern.compile(".*onLive/([^/]+)/poll(?:/([^/?]+))?/?");

    /**
     * onLive/<live>/poll: in an array, the poll whose "onlive" names that live ([] when none), as the
     * device in the "email" field sees it. onLive/<live>/poll/<poll>?answer=<id>: the device in
     * "shareData" votes (a later vote replaces its own earlier one); the poll comes back alone. Each
     * answer's value is its share of the votes in percent.
     */
    static synchronized void handle(HttpExchange ex, Store store, String rest, Query q, byte[] body) throws IOException {
        Matcher m = POLL.matcher(rest);
        JsonObject polls = store.other.getAsJsonObject("onlivePolls");
        String pollId = m.matches() ? m.group(2) : null;
        if (m.matches() && pollId == null) {
            for (Map.Entry<String, JsonElement> e : polls.entrySet())
                if (m.group(1).equals(Store.str(e.getValue().getAsJsonObject().get("onlive")))) pollId = e.getKey();
            if (pollId == null) { ContentServer.json(ex, 200, new JsonArray()); return; }
        }
        JsonObject poll = pollId != null && polls.has(pollId) ? polls.getAsJsonObject(pollId) : null;
        if (poll == null) { ContentServer.send(ex, 404, "application/json", "{\"error\":\"not_found\"}"); return; }
        Map<String, String> f = ContentServer.fields(ex, body);
        Map<String, String> votes = ballots.computeIfAbsent(pollId, k -> new HashMap<>());
        String answer = q.first("answer");
        String device = f.get(answer != null ? "shareData" : "email");
        Map<String, Integer> count = new HashMap<>();
        for (JsonElement a : poll.getAsJsonArray("answers")) count.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject().get("votos").getAsInt());
        if (answer != null && count.containsKey(answer)) votes.put(device, answer);
        for (String v : votes.values()) count.merge(v, 1, Integer::sum);
        int total = count.values().stream().mapToInt(Integer::intValue).sum();
        JsonObject out = new JsonObject();
        out.addProperty("id", pollId);
        out.add("title", poll.get("title"));
        out.addProperty("open", true);
        out.addProperty("userVoted", votes.containsKey(device));
        out.addProperty("showResults", true);
        JsonArray answers = new JsonArray();
        for (JsonElement a : poll.getAsJsonArray("answers")) {
            JsonObject o = new JsonObject();
            String id = a.getAsJsonObject().get("id").getAsString();
            o.addProperty("id", id);
            o.add("text", a.getAsJsonObject().get("text"));
            o.addProperty("value", total == 0 ? 0 : count.get(id) * 100.0 / total);
            answers.add(o);
        }
        out.add("answers", answers);
        if (answer != null) {
            ContentServer.json(ex, 200, out);
        } else {
            JsonArray arr = new JsonArray();
            arr.add(out);
            ContentServer.json(ex, 200, arr);
        }
    }

    /** The rating is the first number in the body (form, JSON or plain). */
    static synchronized void rate(HttpExchange ex, String rest, byte[] body) throws IOException {
        Matcher m = Pattern.compile(".*onLive/([^/]+)/rate.*").matcher(rest);
        m.matches();
        List<Integer> l = ContentServer.rates.computeIfAbsent(m.group(1), k -> new ArrayList<>());
        Matcher n = Pattern.compile("\\d+").matcher(new String(body, StandardCharsets.UTF_8));
        Integer mine = null;
        if (n.find()) { mine = Integer.parseInt(n.group()); l.add(mine); }
        double avg = l.stream().mapToInt(Integer::intValue).average().orElse(0);
        JsonObject o = new JsonObject();
        o.addProperty("rating", avg);
        o.addProperty("userRating", mine == null ? 0 : mine);
        o.addProperty("userVoted", mine != null);
        o.addProperty("usersCount", l.size());
        ContentServer.json(ex, 200, o);
    }
}

final class EuVi {

    /** Each multipart POST is one part of an upload; a "_upload" field joins it to an earlier id. */
    static void handle(HttpExchange ex, byte[] body, AtomicInteger seq) throws IOException {
        Map<String, String> part = new HashMap<>();
        for (Map<String, String> p : Multipart.parse(ContentServer.header(ex, "Content-Type"), body)) {
            if (p.get("filename") != null) { part.put("file", p.get("filename")); part.put("size", p.get("size")); }
            else part.put(p.get("name"), p.get("value"));
        }
        if (!part.containsKey("file") && part.isEmpty()) { ContentServer.send(ex, 400, "text/plain", "multipart body expected"); return; }
        String id = part.get("_upload");
        if (id == null || !ContentServer.uploads.containsKey(id)) id = "euvi" + seq.incrementAndGet();
        ContentServer.uploads.computeIfAbsent(id, k -> new ArrayList<>()).add(part);
        ContentServer.send(ex, 200, "text/plain", id);
    }
}

final class Multipart {

    /** Parts as maps: name, and value (text) or filename and size (file). */
    static List<Map<String, String>> parse(String contentType, byte[] body) {
        List<Map<String, String>> out = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return out;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("--" + Pattern.quote(b.group(1)))) {
            int sep = chunk.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = chunk.substring(0, sep);
            String data = chunk.substring(sep + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            Map<String, String> p = new HashMap<>();
            p.put("name", name.group(1));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) { p.put("filename", file.group(1)); p.put("size", String.valueOf(data.length())); }
            else p.put("value", new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            out.add(p);
        }
        return out;
    }
}
