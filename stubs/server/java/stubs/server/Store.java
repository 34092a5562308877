/*
 * Stand-in for the content services: the items it serves, read from stubs/server/data, and the
 * services2 query rules (type and id lookup, tags, control tags, field and date filters, order, pages).
 *
 * Data conventions: a date written "@-5h" is five hours before start, "@+1d 21:30" is tomorrow at 21:30
 * (local time), so screens that filter by date show items on any day. A string where an object is
 * expected (capa, autor1, galerias, ...) names another item by id and is replaced by a copy of it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

    static final String IMG = "https://images.media.example/img/";
    /** Items in a page (_pagina) when _quantidade is not given. */
    static final int PAGE = 15;
    private static final Map<String, String> REF = new HashMap<>();
    static {
        for (String f : new String[]{"autor1", "autor2", "autor3"}) REF.put(f, "Autor");
        REF.put("personalidade", "Personalidade");
        REF.put("video", "Multimedia");
        REF.put("multimedia", "Multimedia");
        REF.put("multimedias", "Multimedia");
        REF.put("galeria", "Galeria");
        REF.put("galerias", "Galeria");
        REF.put("artigo", "Artigo");
        REF.put("relacionados", "Artigo");
        REF.put("timeline", "Timeline");
        REF.put("sondagem", "Sondagem");
        REF.put("programa", "tv.Programa");
        REF.put("episodio", "tv.Episodio");
        REF.put("equipa", "maisfutebol.Equipa");
        REF.put("equipaA", "maisfutebol.Equipa");
        REF.put("equipaB", "maisfutebol.Equipa");
        REF.put("competicao", "maisfutebol.Competicao");
        REF.put("pessoa", "maisfutebol.Pessoa");
        REF.put("estadio", "maisfutebol.Estadio");
        REF.put("pais", "maisfutebol.Pais");
    }

    final Map<String, List<JsonObject>> types = new HashMap<>();
    final JsonObject other;
    private final JsonObject raw;
    private final long start = System.currentTimeMillis();

    Store(File dir) throws IOException {
        raw = dates(JsonParser.parseString(ContentServer.read(new File(dir, "services2.json")))).getAsJsonObject();
        other = dates(JsonParser.parseString(ContentServer.read(new File(dir, "other.json")))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            for (JsonElement i : e.getValue().getAsJsonArray()) {
                JsonObject o = i.getAsJsonObject();
                if (e.getKey().equals("Multimedia")) {
                    if (!o.has("id2")) o.addProperty("id2", o.get("id").getAsString());
                    if (!o.has("caminhoAbsoluto")) o.addProperty("caminhoAbsoluto", IMG + o.get("id").getAsString());
                }
                if (e.getKey().equals("Galeria") && o.has("multimedias")) o.addProperty("tamanho", o.getAsJsonArray("multimedias").size());
            }
        }
        for (Map.Entry<String, JsonElement> e : raw.entrySet()) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement i : e.getValue().getAsJsonArray()) l.add(expand(i.getAsJsonObject().deepCopy(), 2));
            types.put(e.getKey(), l);
        }
        List<JsonObject> pub = new ArrayList<>();
        for (String t : new String[]{"Artigo", "Galeria", "Multimedia"})
            for (JsonObject o : types.getOrDefault(t, List.of())) {
                JsonObject p = o.deepCopy();
                p.addProperty("objectType", t);
                pub.add(p);
            }
        types.put("Publicacao", pub);
        List<JsonObject> opcoes = new ArrayList<>();
        for (JsonObject o : types.getOrDefault("Sondagem", List.of()))
            for (JsonElement op : o.getAsJsonArray("opcoes")) {
                JsonObject c = op.getAsJsonObject().deepCopy();
                c.addProperty("sondagemId", o.get("id").getAsString());
                opcoes.add(c);
            }
        types.put("Opcoes", opcoes);
        types.put("tv.Emissao", grelha());
    }

    // ---------------------------------------------------------------- data loading

    private static final Pattern HOURS = Pattern.compile("@([+-]?\\d+(?:\\.\\d+)?)h");
    private static final Pattern DAY = Pattern.compile("@([+-]?\\d+)d (\\d\\d):(\\d\\d)");

    private JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) f.setValue(dates(f.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, dates(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Long t = relative(e.getAsString());
            if (t != null) return new JsonPrimitive(t);
        }
        return e;
    }

    private Long relative(String s) {
        Matcher m = HOURS.matcher(s);
        if (m.matches()) return start + (long) (Double.parseDouble(m.group(1)) * 3600_000L);
        m = DAY.matcher(s);
        if (m.matches())
            return LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
                    .atTime(LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return null;
    }

    private JsonObject rawItem(String type, String id) {
        JsonElement l = raw.get(type);
        if (l == null) return null;
        for (JsonElement e : l.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o.get("id"))) || id.equals(str(o.get("id2")))) return o;
        }
        return null;
    }

    /** Replaces id strings in reference fields by copies of the items they name. */
    private JsonObject expand(JsonObject o, int depth) {
        for (Map.Entry<String, JsonElement> f : o.entrySet()) {
            String k = f.getKey();
            JsonElement v = f.getValue();
            if ((k.equals("capa") || k.equals("foto")) && v.isJsonPrimitive()) {
                f.setValue(image(v.getAsString()));
            } else if (REF.containsKey(k) && v.isJsonPrimitive()) {
                f.setValue(ref(REF.get(k), v.getAsString(), depth, k.equals("relacionados")));
            } else if (v.isJsonArray()) {
                JsonArray a = v.getAsJsonArray();
                for (int i = 0; i < a.size(); i++) {
                    JsonElement x = a.get(i);
                    if (REF.containsKey(k) && x.isJsonPrimitive()) a.set(i, ref(REF.get(k), x.getAsString(), depth, k.equals("relacionados")));
                    else if (x.isJsonObject()) expand(x.getAsJsonObject(), depth);
                }
            } else if (v.isJsonObject()) {
                expand(v.getAsJsonObject(), depth);
            }
        }
        return o;
    }

    private JsonElement ref(String type, String id, int depth, boolean summary) {
        JsonObject r = rawItem(type, id);
        if (r == null) return JsonNull.INSTANCE;
        JsonObject c = r.deepCopy();
        if (summary) {
            JsonObject s = new JsonObject();
            for (String k : new String[]{"id", "titulo", "capa", "data"}) if (c.has(k)) s.add(k, c.get(k));
            c = s;
        }
        if (depth <= 0) {
            // Deeper references are dropped rather than left as strings the parsers would misread.
            for (String k : new ArrayList<>(c.keySet()))
                if (REF.containsKey(k) && !c.get(k).isJsonObject() && !c.get(k).isJsonArray()) c.remove(k);
            if (c.has("capa") && c.get("capa").isJsonPrimitive()) c.add("capa", image(c.get("capa").getAsString()));
            if (c.has("foto") && c.get("foto").isJsonPrimitive()) c.add("foto", image(c.get("foto").getAsString()));
            return c;
        }
        return expand(c, depth - 1);
    }

    private JsonObject image(String id) {
        JsonObject m = rawItem("Multimedia", id);
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("id2", id);
        c.addProperty("titulo", m != null && m.has("titulo") ? m.get("titulo").getAsString() : "");
        c.addProperty("tipoMultimedia", "IMAGEM");
        c.addProperty("caminhoAbsoluto", IMG + id);
        return c;
    }

    /**
     * TV schedule from the day before yesterday (before its morning start hour the guide's day is still
     * yesterday) to five days ahead, from the slot template in other.json.
     */
    private List<JsonObject> grelha() {
        List<JsonObject> out = new ArrayList<>();
        JsonArray slots = other.getAsJsonObject("grelha").getAsJsonArray("slots");
        LocalDate today = LocalDate.now();
        for (int d = -2; d <= 5; d++) {
            for (int i = 0; i < slots.size(); i++) {
                JsonObject s = slots.get(i).getAsJsonObject();
                String[] hm = s.get("hora").getAsString().split(":");
                long t = today.plusDays(d).atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                JsonObject e = new JsonObject();
                e.addProperty("id", "em" + (d + 1) + "-" + i);
                JsonObject prog = (JsonObject) ref("tv.Programa", s.get("programa").getAsString(), 1, false);
                e.addProperty("titulo", prog.get("titulo").getAsString());
                e.addProperty("data", t);
                e.addProperty("dataFim", t + s.get("minutos").getAsLong() * 60_000L);
                e.addProperty("canal", "TVI24");
                e.add("programa", prog);
                if (s.has("episodio")) {
                    JsonObject ep = (JsonObject) ref("tv.Episodio", s.get("episodio").getAsString(), 1, false);
                    e.add("episodio", ep);
                    if (ep.has("temporada")) e.add("temporada", ep.get("temporada"));
                }
                out.add(e);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- queries

    List<JsonObject> items(String type) {
        return types.getOrDefault(type, List.of());
    }

    JsonObject byId(String type, String id) {
        for (JsonObject o : items(type))
            if (id.equals(str(o.get("id"))) || id.equals(str(o.get("id2")))) return o;
        return null;
    }

    JsonObject list(String type, Query q) {
        List<JsonObject> l = filter(type, items(type), q);
        String ord = q.first("_ordenar");
        if (ord != null) {
            boolean desc = ord.startsWith("-");
            String f = desc ? ord.substring(1) : ord;
            if (f.startsWith("calcPreviousTimeSlot")) f = "visitas";
            String field = f;
            Comparator<JsonObject> c = (a, b) -> compare(get(a, field, type), get(b, field, type));
            l.sort(desc ? c.reversed() : c);
        }
        int total = l.size();
        // A page asked for without a size has the service's default size.
        int n = intOr(q.first("_quantidade"), q.first("_pagina") != null ? PAGE : -1);
        int from = Math.max(0, intOr(q.first("_primeiro"), 0));
        if (n > 0 && q.first("_pagina") != null) from += (Math.max(1, intOr(q.first("_pagina"), 1)) - 1) * n;
        int to = n < 0 ? total : Math.min(total, from + n);
        JsonArray elem = new JsonArray();
        for (int i = from; i < to; i++) elem.add(l.get(i));
        JsonObject out = new JsonObject();
        out.add("elem", elem);
        if ("true".equals(q.first("_contar"))) out.addProperty("contSemPaginacao", String.valueOf(total));
        return out;
    }

    /** Counts a vote for an option of a poll (numeroVotos is a numeric string); null if either is unknown. */
    synchronized JsonObject vote(String sondagemId, String opcaoId) {
        JsonObject poll = byId("Sondagem", sondagemId);
        if (poll == null || !poll.has("opcoes")) return null;
        for (JsonElement op : poll.getAsJsonArray("opcoes")) {
            JsonObject o = op.getAsJsonObject();
            if (opcaoId.equals(str(o.get("id")))) {
                o.addProperty("numeroVotos", String.valueOf(intOr(str(o.get("numeroVotos")), 0) + 1));
                return poll;
            }
        }
        return null;
    }

    /** relacionadosSearch: the related items of the items the field filters pick. */
    JsonObject related(String type, Query q) {
        JsonArray elem = new JsonArray();
        for (JsonObject o : filter(type, items(type), q)) {
            JsonElement rel = o.get("relacionados");
            if (rel == null || !rel.isJsonArray()) continue;
            for (JsonElement r : rel.getAsJsonArray()) {
                JsonObject full = r.isJsonObject() ? byId(type, str(r.getAsJsonObject().get("id"))) : null;
                elem.add(full != null ? full : r);
            }
        }
        JsonObject out = new JsonObject();
        out.add("elem", elem);
        if ("true".equals(q.first("_contar"))) out.addProperty("contSemPaginacao", String.valueOf(elem.size()));
        return out;
    }

    private List<JsonObject> filter(String type, List<JsonObject> in, Query q) {
        List<String> locals = q.all("_local");
        List<String> tags = new ArrayList<>(q.all("_tag"));
        for (String t : q.all("_tags")) tags.addAll(List.of(t.split("--")));
        List<String> ctags = new ArrayList<>(q.all("_ctag"));
        for (String t : q.all("_ctags")) ctags.addAll(List.of(t.split("--")));
        boolean tagOr = "OR".equalsIgnoreCase(q.first("_operador"));
        boolean ctagOr = "OR".equalsIgnoreCase(q.first("_coperador"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : in) {
            if (!locals.isEmpty() && o.has("objectType") && !locals.contains(o.get("objectType").getAsString())) continue;
            if (!tagsMatch(o.get("palavrasChave"), tags, tagOr)) continue;
            if (!tagsMatch(o.get("palavrasChaveControlo"), ctags, ctagOr)) continue;
            boolean ok = true;
            for (String[] p : q.pairs) {
                if (p[0].startsWith("_") || p[0].isEmpty()) continue;
                if (!fieldMatch(o, p[0], p[1], type)) { ok = false; break; }
            }
            if (ok) out.add(o);
        }
        return out;
    }

    /** Positive tags: all (or any, with OR) must be there; NE:: tags must all be absent. */
    private static boolean tagsMatch(JsonElement have, List<String> want, boolean or) {
        List<String> h = new ArrayList<>();
        if (have != null && have.isJsonArray()) for (JsonElement e : have.getAsJsonArray()) h.add(norm(str(e)));
        else if (have != null && have.isJsonPrimitive()) h.add(norm(have.getAsString()));
        boolean anyPositive = false, positiveHit = false;
        for (String w : want) {
            if (w.startsWith("NE::")) {
                if (h.contains(norm(w.substring(4)))) return false;
            } else {
                anyPositive = true;
                boolean hit = h.contains(norm(w));
                if (!or && !hit) return false;
                positiveHit |= hit;
            }
        }
        return !anyPositive || !or || positiveHit;
    }

    private static final Pattern CMP = Pattern.compile("(GT|GE|LT|LE)::(.*?)(::nullable)?");

    private boolean fieldMatch(JsonObject o, String key, String val, String type) {
        for (String k : key.split("\\|")) if (fieldMatch1(o, k, val, type)) return true;
        return false;
    }

    private boolean fieldMatch1(JsonObject o, String key, String val, String type) {
        String[] path = key.split("\\.");
        if (path.length > 1 && !path[0].isEmpty() && Character.isUpperCase(path[0].charAt(0))) {
            // "Multimedia.tipoMultimedia=VIDEO" applies only to items of that type
            String ot = o.has("objectType") ? o.get("objectType").getAsString() : type;
            if (!path[0].equals(ot)) return true;
            key = key.substring(path[0].length() + 1);
        }
        JsonElement v = get(o, key, type);
        boolean isNull = v == null || v.isJsonNull();
        Matcher m = CMP.matcher(val);
        if (m.matches()) {
            Long ref = when(m.group(2));
            if (ref == null) return true;
            if (isNull) return m.group(3) != null;
            double x;
            try { x = v.getAsDouble(); } catch (Exception e) { return false; }
            switch (m.group(1)) {
                case "GT": return x > ref;
                case "GE": return x >= ref;
                case "LT": return x < ref;
                default: return x <= ref;
            }
        }
        if (val.startsWith("EQNULL::")) return isNull;
        if (val.startsWith("NENULL::")) return !isNull;
        if (val.startsWith("NEEMPTY::")) return !isNull && !(v.isJsonArray() ? v.getAsJsonArray().isEmpty() : str(v).isEmpty());
        if (val.startsWith("NE::")) return isNull || !equalsAny(v, val.substring(4));
        if (val.regionMatches(true, 0, "LIKE::", 0, 6) || val.startsWith("SEARCH::")) {
            String needle = norm(val.substring(val.indexOf("::") + 2));
            return !isNull && norm(v.toString()).contains(needle);
        }
        return !isNull && equalsAny(v, val);
    }

    private static boolean equalsAny(JsonElement v, String val) {
        for (String alt : val.split("\\|")) {
            if (v.isJsonArray()) {
                for (JsonElement e : v.getAsJsonArray()) if (norm(str(e)).equals(norm(alt))) return true;
            } else if (norm(str(v)).equals(norm(alt))) return true;
        }
        return false;
    }

    /** agora, hoje, ontem, -18h, Date(ms), a day offset, or yyyy-MM-dd_HH-mm. Null: no condition. */
    static Long when(String s) {
        long now = System.currentTimeMillis();
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (s.equals("agora")) return now;
        if (s.equals("hoje")) return today;
        if (s.equals("ontem")) return today - 86_400_000L;
        if (s.matches("-?\\d+h")) return now + Long.parseLong(s.substring(0, s.length() - 1)) * 3600_000L;
        if (s.matches("Date\\(-?\\d+\\)")) return Long.parseLong(s.substring(5, s.length() - 1));
        if (s.matches("-?\\d+")) {
            long n = Long.parseLong(s);
            return Math.abs(n) < 100_000 ? today + n * 86_400_000L : n;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.ROOT).parse(s).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement get(JsonObject o, String path, String type) {
        JsonElement cur = o;
        for (String p : path.split("\\.")) {
            if (cur == null || !cur.isJsonObject()) return null;
            cur = cur.getAsJsonObject().get(p);
        }
        return cur;
    }

    private static int compare(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) return (b == null || b.isJsonNull()) ? 0 : 1;
        if (b == null || b.isJsonNull()) return -1;
        try {
            return Double.compare(Double.parseDouble(str(a)), Double.parseDouble(str(b)));
        } catch (NumberFormatException e) {
            return norm(str(a)).compareTo(norm(str(b)));
        }
    }

    static String str(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Case- and accent-insensitive form, since names in URLs arrive unencoded and in any case. */
    static String norm(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static int intOr(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; }
    }

    // ---------------------------------------------------------------- appControl

    /** Set through ContentServer.appControlVersions; null: the data file's. */
    static volatile String appControlAtual, appControlMinima;

    /** ALLOWED (0) from the current version up, WARNING (1) from the minimum, BLOCKED (2) below. */
    JsonObject appControl(String version) {
        JsonObject c = other.getAsJsonObject("appControl");
        String atual = appControlAtual != null ? appControlAtual : c.get("atual").getAsString();
        String minima = appControlMinima != null ? appControlMinima : c.get("minima").getAsString();
        int status = cmpVersion(version, atual) >= 0 ? 0
                : cmpVersion(version, minima) >= 0 ? 1 : 2;
        JsonObject o = new JsonObject();
        o.add("app", c.get("app"));
        o.add("os", c.get("os"));
        o.add("message", c.getAsJsonArray("mensagens").get(status));
        o.addProperty("version", version == null ? "" : version);
        o.addProperty("status", status);
        return o;
    }

    private static int cmpVersion(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? intOr(x[i], 0) : 0, r = i < y.length ? intOr(y[i], 0) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }
}
