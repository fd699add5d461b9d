package standin;

/**
 * The endpoints the stand-in server knows, one {@link Answers} per area; the first that answers a
 * request wins, and a request none of them knows gets 200 {@code {}}.
 */
public final class Endpoints {
    public static final Answers[] ALL = {
            new PushAnswers(),
            new ClientLogAnswers(),
            new CsAnswers(),
            new FloatAnswers(),
            new AdAnswers(),
            new CollectAnswers(),
            new VideoAnswers(),
            new LinkAnswers(),
    };

    private Endpoints() {
    }
}
