package standin;

/**
 * Stands in for the platform's red-dot endpoint (getNewRedDot.app on platform.example, the app's
 * pd_url_base), which the floating menu polls. The platform has news in every language from the
 * start of the run (or the last clear): the first ask in a language gets code "1000" (something
 * new), later asks in that language "1001" (nothing new since the last ask).
 */
public class FloatAnswers implements Answers {

    @Override
    public Reply answer(Recorded request) {
        if (!"platform.example".equals(request.host) || !request.path.endsWith("/getNewRedDot.app")) {
            return null;
        }
        String language = String.valueOf(request.param("language"));
        for (Recorded earlier : StandInServer.requests("getNewRedDot.app")) {
            if (language.equals(String.valueOf(earlier.param("language")))) {
                return Reply.json("{\"code\":\"1001\",\"message\":\"nothing new\"}");
            }
        }
        return Reply.json("{\"code\":\"1000\",\"message\":\"news in " + language + "\"}");
    }
}
