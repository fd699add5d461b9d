package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stands in for the collect servers (saas-api.collect-cn / collect-global): token, device report and
 * device id. A token is issued for the ids it is asked with (signed MD5 of the sorted ids) and
 * expires an hour later. Report and device-id requests must be signed MD5(sorted query params and
 * data=body, then a token issued here), else code 507. The fingerprint id is derived from the
 * app id and the device's android id; a device reporting another old id is told to get a new one.
 */
public class CollectAnswers implements Answers {

    private static final Map<String, Long> ISSUED = new ConcurrentHashMap<>();
    private static final AtomicInteger COUNT = new AtomicInteger();

    @Override
    public Reply answer(Recorded request) {
        if (request.host == null || !request.host.startsWith("saas-api.collect-")) {
            return null;
        }
        try {
            if (request.path.startsWith("/api/get-token/")) {
                return token(request);
            }
            Map<String, String> params = new TreeMap<>(request.params);
            String sign = params.remove("sign");
            params.put("data", request.body);
            if (!issuedTokenSigned(params, sign)) {
                return Reply.json("{\"code\":507,\"msg\":\"token invalid or expired\"}");
            }
            JSONObject body = new JSONObject(request.body);
            if (request.path.startsWith("/api/report/")) {
                JSONObject device = new JSONObject(body.getString("device_info"));
                String fpId = fingerprint(params.get("app_id"), device.optString("android_id"));
                String old = device.optString("old_fingerprint_id");
                String renew = old.isEmpty() || old.equals(fpId) ? "0" : "1";
                return Reply.json(new JSONObject().put("code", 0).put("get_new_device_id", renew)
                        .put("report_id", fpId).toString());
            }
            if (request.path.startsWith("/api/get-device-id/")) {
                return Reply.json(new JSONObject().put("code", 0)
                        .put("prinodor_id", fingerprint(params.get("app_id"), body.optString("android_id"))).toString());
            }
        } catch (Exception e) {
            return Reply.json("{\"code\":400,\"msg\":\"bad request: " + e.getMessage() + "\"}");
        }
        return null;
    }

    private static Reply token(Recorded request) throws Exception {
        Map<String, String> ids = new TreeMap<>();
        for (String key : new String[]{"app_id", "game_id", "op_id"}) {
            ids.put(key, request.param(key) == null ? "" : request.param(key));
        }
        if (!md5(join(ids)).equals(request.param("sign"))) {
            return Reply.json("{\"code\":401,\"msg\":\"bad sign\"}");
        }
        String token = md5(join(ids) + "#" + COUNT.incrementAndGet());
        long expired = System.currentTimeMillis() / 1000 + 3600;
        ISSUED.put(token, expired);
        return Reply.json(new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("token", token).put("expired", expired)).toString());
    }

    private static boolean issuedTokenSigned(Map<String, String> params, String sign) {
        String signed = join(params);
        for (String token : ISSUED.keySet()) {
            if (md5(signed + token).equals(sign)) {
                return true;
            }
        }
        return false;
    }

    private static String fingerprint(String appId, String androidId) {
        return "fp" + md5(appId + "|" + androidId).substring(0, 16);
    }

    /** k1=v1&k2=v2 in key order, as the app signs. */
    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
