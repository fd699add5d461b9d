package standin;

/**
 * The client log collector's endpoint on the stand-in server (see {@link StandInServer}):
 * {@code POST /clientlog} with a form holding the loading step is taken (200, echoing the step);
 * one without a step is refused (400).
 */
public final class ClientLogAnswers implements Answers {
    @Override
    public Reply answer(Recorded request) {
        if (!request.path.equals("/clientlog")) {
            return null;
        }
        String step = request.param("loading_step");
        if (!"POST".equals(request.method) || step == null || step.isEmpty()) {
            return new Reply(400, "application/json", "{\"code\":400,\"msg\":\"no loading_step\"}");
        }
        return Reply.json("{\"code\":0,\"loading_step\":\"" + step.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }
}
