package standin;

import java.nio.charset.StandardCharsets;

/**
 * An answer of the stand-in server (see {@link StandInServer}): status, content type and body, text
 * or bytes.
 */
public final class Reply {
    public final int status;
    public final String contentType;
    public final String body;
    public final byte[] content;

    public Reply(int status, String contentType, String body) {
        this(status, contentType, body, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    public Reply(int status, String contentType, byte[] content) {
        this(status, contentType, null, content);
    }

    private Reply(int status, String contentType, String body, byte[] content) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.content = content;
    }

    /** A 200 answer with a JSON body. */
    public static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }
}
