package standin;

import org.json.JSONObject;

/**
 * The ad-event log endpoint (AdvertUrls.SURL, path reportAdTest) that the ad plugins report each
 * sent event to: answers success, naming the platform and the event id it got.
 */
public final class AdAnswers implements Answers {

    @Override
    public Reply answer(Recorded request) {
        if (!request.path.endsWith("/reportAdTest")) {
            return null;
        }
        String eventId = "";
        try {
            eventId = new JSONObject(request.param("data")).optString("eventId");
        } catch (Exception e) {
            return new Reply(400, "application/json", "{\"code\":-1,\"msg\":\"bad data\"}");
        }
        JSONObject body = new JSONObject();
        try {
            body.put("code", 0).put("msg", "success").put("plantform", request.param("plantform")).put("eventId", eventId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Reply.json(body.toString());
    }
}
