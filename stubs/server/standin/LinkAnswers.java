package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stands in for AppsFlyer's link services. A OneLink create request (POST /shortlink-sdk/v2/
 * {oneLinkId}, JSON with brand_domain and the link's data) gets a short link made from it,
 * https://{brand_domain}/{oneLinkId}/{new code}, as plain text, and the link's data is kept. A GET of
 * a kept link (a browser opening it through the proxy) counts as a click on this device. The
 * deep-link request of a first launch (dlsdk host, /v1.0/android/) finds the latest click not yet
 * matched and matches it: found, with the link's data as a deferred click_event; without one it
 * answers not found.
 */
public final class LinkAnswers implements Answers {
    private static final Map<String, JSONObject> LINKS = new LinkedHashMap<>();
    private static final List<JSONObject> CLICKS = new ArrayList<>();

    /** Forgets the links and clicks (see {@link StandInServer#clear()}). */
    static synchronized void forget() {
        LINKS.clear();
        CLICKS.clear();
    }

    @Override
    public Reply answer(Recorded request) {
        synchronized (LinkAnswers.class) {
            try {
                if (request.path.contains("/shortlink-sdk/v2/")) {
                    JSONObject body = new JSONObject(request.body);
                    String link = "https://" + body.optString("brand_domain", request.host)
                            + request.path.substring(request.path.lastIndexOf('/')) + "/"
                            + UUID.randomUUID().toString().substring(0, 8);
                    JSONObject data = body.optJSONObject("data");
                    LINKS.put(link, data == null ? new JSONObject() : data);
                    return new Reply(200, "text/plain", link);
                }
                JSONObject clicked = LINKS.get("https://" + request.host + request.path);
                if ("GET".equals(request.method) && clicked != null) {
                    CLICKS.add(new JSONObject(clicked.toString()).put("link", "https://" + request.host + request.path));
                    return new Reply(200, "text/html", "<html><body>" + clicked + "</body></html>");
                }
                if (request.host.contains("dlsdk.") && request.path.contains("/v1.0/android/")) {
                    if (CLICKS.isEmpty()) {
                        return Reply.json("{\"found\":false,\"is_second_ping\":false}");
                    }
                    JSONObject click = CLICKS.remove(CLICKS.size() - 1).put("is_deferred", true);
                    return Reply.json(new JSONObject().put("found", true).put("is_second_ping", false)
                            .put("click_event", click).toString());
                }
            } catch (Exception e) {
                return new Reply(400, "application/json", "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}");
            }
            return null;
        }
    }
}
