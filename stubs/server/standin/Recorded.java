package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request the stand-in server received (see {@link StandInServer}). {@code params} holds the
 * query's parameters and those of a urlencoded form body, decoded.
 */
public final class Recorded {
    public final String method;
    public final String host;
    public final String path;
    public final String query;
    public final String body;
    public final Map<String, String> headers;
    public final Map<String, String> params;

    Recorded(String method, String host, String path, String query, Map<String, String> headers, String body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body;
        Map<String, String> all = new LinkedHashMap<>();
        addForm(all, query);
        String type = headers.get("content-type");
        if (type != null && type.toLowerCase().contains("application/x-www-form-urlencoded")) {
            addForm(all, body);
        }
        this.params = Collections.unmodifiableMap(all);
    }

    public String param(String name) {
        return params.get(name);
    }

    private static void addForm(Map<String, String> into, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + host + path + (query.isEmpty() ? "" : "?" + query) + (body.isEmpty() ? "" : " body " + body);
    }
}
