package standin;

/**
 * One area's endpoints on the stand-in server (see {@link StandInServer}): computes the answer from
 * the request, or returns null when the request is not one of its endpoints.
 */
public interface Answers {
    Reply answer(Recorded request);
}
