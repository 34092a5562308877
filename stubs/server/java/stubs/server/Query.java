/*
 * Stand-in for the content services: the services2 query string, read leniently (values arrive
 * unencoded, "?" may appear again inside the query, keys repeat).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Query {

    final List<String[]> pairs = new ArrayList<>();

    Query(String raw) {
        if (raw == null) return;
        for (String p : raw.split("[&?]")) {
            if (p.isEmpty()) continue;
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq);
            String v = eq < 0 ? "" : p.substring(eq + 1);
            pairs.add(new String[]{decode(k), decode(v)});
        }
    }

    private Query(List<String[]> pairs) {
        this.pairs.addAll(pairs);
    }

    String first(String key) {
        for (String[] p : pairs) if (p[0].equals(key)) return p[1];
        return null;
    }

    List<String> all(String key) {
        List<String> out = new ArrayList<>();
        for (String[] p : pairs) if (p[0].equals(key)) out.add(p[1]);
        return out;
    }

    Query with(String key, String value) {
        Query q = new Query(pairs);
        q.pairs.add(new String[]{key, value});
        return q;
    }

    Query withDefault(String key, String value) {
        return first(key) == null ? with(key, value) : this;
    }

    /** Percent-decoding that leaves "+" and stray "%" as they are. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else out.write(b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }
}
