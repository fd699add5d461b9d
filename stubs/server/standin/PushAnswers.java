package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the push back end (collect.pushhost-a/-b.example): takes the posted JSON array of
 * SetToken (bind) and MessageRead events and answers {"status":1} when every field the event
 * requires is there, else {"status":0} naming the first one missing.
 */
public final class PushAnswers implements Answers {

    @Override
    public Reply answer(Recorded request) {
        if (!request.host.startsWith("collect.pushhost-")) {
            return null;
        }
        JsonObject event;
        try {
            JsonArray events = JsonParser.parseString(request.body).getAsJsonArray();
            event = events.get(0).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json("{\"status\":0,\"msg\":\"body is not a json array of events\"}");
        }
        String name = event.has("event_name") ? event.get("event_name").getAsString() : "";
        String[] required = "SetToken".equals(name)
                ? new String[]{"token", "app_id", "user_id", "game_id", "tag", "sign", "strategy_id"}
                : "MessageRead".equals(name)
                ? new String[]{"app_id", "msg_id", "user_id", "strategy_id", "tag", "sign"}
                : null;
        if (required == null) {
            return Reply.json("{\"status\":0,\"msg\":\"unknown event " + name + "\"}");
        }
        for (String field : required) {
            if (!event.has(field) || event.get(field).isJsonNull() || event.get(field).getAsString().isEmpty()) {
                return Reply.json("{\"status\":0,\"msg\":\"" + name + " without " + field + "\"}");
            }
        }
        return Reply.json("{\"status\":1,\"msg\":\"" + name + " for " + event.get("user_id").getAsString() + "\"}");
    }
}
