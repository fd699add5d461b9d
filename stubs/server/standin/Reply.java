package standin;

/**
 * An answer of the stand-in server (see {@link StandInServer}): status, content type and body.
 */
public final class Reply {
    public final int status;
    public final String contentType;
    public final String body;

    public Reply(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** A 200 answer with a JSON body. */
    public static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }
}
